/*
 * Generic single-method callback that receives one object of type T.
 */
package org.fenlador.carguide.interfaces;

public interface MethodObject<T> {
	void invoke(T object);
}

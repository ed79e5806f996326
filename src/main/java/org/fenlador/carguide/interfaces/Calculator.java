/*
 * Exposes the monthly and total amounts paid, plus the CalculatorInput that holds the price.
 */
package org.fenlador.carguide.interfaces;

import org.fenlador.carguide.views.CalculatorInput;

public interface Calculator {

	public double getMonthlyPaid();

	public double getTotalPaid();

	public CalculatorInput getPriceInput();

}

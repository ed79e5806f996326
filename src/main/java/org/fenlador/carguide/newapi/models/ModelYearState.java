/*
 * Maps a numeric state id to the new and used checks, and an id other than 1 or 2 is neither.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;

public class ModelYearState implements Serializable {

	public static final int STATE_USED = 1;
	public static final int STATE_NEW = 2;

	private int modelYearStateId;
	private String modelYearStateName;

	public boolean isNew() {
		return modelYearStateId == STATE_NEW;
	}

	public boolean isUsed() {
		return modelYearStateId == STATE_USED;
	}
}

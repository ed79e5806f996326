/*
 * Describes one model year by its ids and year number, with a list of states that the new/used
 * checks read.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.util.List;

public class ModelYearResponseItem implements Serializable {

	private int modelYearId;
	private int modelYear;
	private int modelGenerationId;

	List<ModelYearState> modelYearStates;


	public int getModelYearId() {
		return modelYearId;
	}

	public int getYear() {
		return modelYear;
	}

	public int getModelGenerationId() {
		return modelGenerationId;
	}

	public boolean hasState() {
		return modelYearStates != null && !modelYearStates.isEmpty();
	}

	/**
	 * Only the first state is checked, so a new or used state later in the list does not count.
	 */
	public boolean isNew() {
		return hasState() && modelYearStates.get(0).isNew();
	}

	public boolean isUsed() {
		return hasState() && modelYearStates.get(0).isUsed();
	}
}

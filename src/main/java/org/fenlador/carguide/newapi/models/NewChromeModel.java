/*
 * Describes a model within a model year, with make and year context filled in through setters. Its
 * id is modelId, which also decides equality, and shouldHavePrices looks at the attached style
 * ids.
 */
package org.fenlador.carguide.newapi.models;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.objects.BaseItem;

public class NewChromeModel extends BaseItem {

	private String modelName;

	private int modelId;
	private int modelYearId;
	private int modelYear;
	private int makeId;
	private String makeName;
	private List<Long> trueCarBuildnBuyStyleIds;

	public int getModelYear() {
		return modelYear;
	}

	public void setModelYear(int year) {
		this.modelYear = year;
	}

	public void setModelYearId(int modelYearId) {
		this.modelYearId = modelYearId;
	}

	public void setMakeId(int makeId) {
		this.makeId = makeId;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}

	@Override
	public String getName() {
		// When modelName is null or empty, it falls back to the name held by the inherited
		// BaseItem.
		return StringUtils.isNotEmpty(modelName) ? modelName : name;
	}

	@Override
	public long getId() {
		// Returns modelId in place of the inherited id, so the id here and equals both follow
		// modelId.
		return modelId;
	}

	public int getModelYearId() {
		return modelYearId;
	}

	public int getMakeId() {
		return makeId;
	}

	public String getMakeName() {
		return makeName;
	}


	/**
	 * Returns true as soon as one id is positive and skips null entries. A null list, or ids that
	 * are all zero or negative, give false.
	 */
	public boolean shouldHavePrices() {
		if (trueCarBuildnBuyStyleIds != null) {
			for (Long id : trueCarBuildnBuyStyleIds) {
				if (id != null && id > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NewChromeModel && getId() == ((NewChromeModel)o).getId();
	}

}

/*
 * Groups models under a make, and two makes count as equal when their ids match.
 */
package org.fenlador.carguide.newapi.models;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.objects.BaseItem;

public class NewChromeMake extends BaseItem {

	private List<NewChromeModel> mNewChromeModels;

	public List<NewChromeModel> getNewChromeModels() {
		return mNewChromeModels;
	}

	/**
	 * The list is created on the first add. contains uses NewChromeModel.equals, so a second model
	 * with the same id is not added again.
	 */
	public void addNewChromeModel(NewChromeModel newChromeModel) {
		if (mNewChromeModels == null) {
			mNewChromeModels = new ArrayList<>();
		}
		if (!mNewChromeModels.contains(newChromeModel)) {
			mNewChromeModels.add(newChromeModel);
		}

	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NewChromeMake && getId() == ((NewChromeMake)o).getId();
	}

}

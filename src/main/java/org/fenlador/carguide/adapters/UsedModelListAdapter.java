/*
 * Renders each used-model row of a list. getView reuses a row view and its holder through the view
 * tag, shows the make and model name, and blanks the secondary name text. It then starts an image
 * load for the model's old model year, passing the row's progress view to the loading listener.
 */
package org.fenlador.carguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.utils.ProgressImageLoadingListener;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.ModelItemImageViewHolder;

public class UsedModelListAdapter extends BaseItemListAdapter {
	List<ModelItem> mModelItems;

	public UsedModelListAdapter(Context context, List<? extends BaseItem> models) {
		super(context, models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UsedNewModelHolder holder;
		if (convertView == null) {
			// On the first use of a row, the layout is inflated without attaching it to the
			// parent. The holder is stored on the tag so recycled calls can skip the view lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_used_model, parent, false);
			holder = new UsedNewModelHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UsedNewModelHolder) convertView.getTag();
		}
		
		BaseItem item = getItem(position);
		if(item != null) {
			ModelItem modelItem = (ModelItem) item;
			toggleValues(holder, modelItem);
			convertView.setTag(holder);
		} else {
			// A null item at position 0 shows a pull-to-refresh message instead of a model row. A
			// null item at any other position returns null.
			if(position == 0) {
				return LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_message_view, parent, false);
			}
			return null;
		}

		return convertView;
	}

	private void toggleValues(UsedNewModelHolder holder, ModelItem item) {
		// For example, make "Ford" and name "Focus" give the text "Ford Focus".
		String name = String.format("%s %s", item.getMakeName(), item.getName());
		holder.name.setText(name);
		holder.id = item.getId();
		// The old-name view is kept visible but emptied on every bind, so a recycled row never
		// carries text from a previous item.
		holder.oldName.setVisibility(View.VISIBLE);
		holder.oldName.setText("");
		holder.toggleImageLoader(item);
	}

	static class UsedNewModelHolder extends ModelItemImageViewHolder {
		public CarsFontTextView oldName;

		public UsedNewModelHolder(View root) {
			super(root);

			oldName = (CarsFontTextView) root.findViewById(R.id.text_model_old_name);
		}
		
		void toggleImageLoader(ModelItem modelItem){
			// The icon is cleared and the spinner shown before loading starts, so a recycled row
			// does not keep the previous model's picture while the new one loads.
			icon.setImageDrawable(null);
			progress.setVisibility(View.VISIBLE);
			ModelItem.ModelYearItem modelYearItem = modelItem.getOldModelYearItem();
			
			// Any pending display on this icon is cancelled first, so an older request cannot
			// finish into a row now bound to another model.
			CarBuyerApplication.getImageLoader().cancelDisplayTask(icon);
			CarBuyerApplication.getImageLoader().displayImage(modelYearItem.getImageLinkForCurrentScreenDPWidth(), icon, new ProgressImageLoadingListener(progress));
		}
	}

}

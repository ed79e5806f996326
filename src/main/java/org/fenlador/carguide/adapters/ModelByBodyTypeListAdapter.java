/*
 * Builds list rows for car models of one body type, filling each recycled row from a CarByType
 * item. getView reuses the ModelByBodyHolder kept in the row's tag. fillInitialValuesAndToggle
 * then writes the name, price range and mileage, fillOverallScoreBar sets up the score area, and
 * the holder's toggle starts the picture load. A null item gives a pull-to-refresh message row at
 * position 0 and no row at other positions. The body type passed to the constructor is read only
 * as a fallback label for the score description.
 */
package org.fenlador.carguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.newapi.models.CarByType;
import org.fenlador.carguide.newapi.utils.ProgressImageLoadingListener;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.objects.BodyType;
import org.fenlador.carguide.views.NewModelItemImageHolder;

public class ModelByBodyTypeListAdapter extends BaseItemListAdapter {

    /**
     * Fallback label for the score description when an item has no original category name. It is
     * dereferenced in that case, so it must not be null whenever such an item is shown.
     */
    private BodyType mBodyType;

    public ModelByBodyTypeListAdapter(final Context context, final List<CarByType> model, final BodyType bodyType) {
        super(context, model);
        mBodyType = bodyType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ModelByBodyHolder holder;
        // A new row builds its holder once and stores it as the tag. A recycled row reads the tag
        // back and casts it, so any convertView passed in must carry a ModelByBodyHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_model, parent, false);
            holder = new ModelByBodyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ModelByBodyHolder) convertView.getTag();
        }

        final BaseItem modelItem = getItem(position);
        if (modelItem != null) {
            fillInitialValuesAndToggle(holder, (CarByType) modelItem);
            convertView.setTag(holder);
        } else {
            // With no item, position 0 shows the pull-to-refresh message layout instead of a model
            // row, and every other position returns null.
            if (position == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_message_view, parent, false);
            } else {
                convertView = null;
            }
        }

        return convertView;
    }

    private void fillInitialValuesAndToggle(final ModelByBodyHolder holder, final CarByType item) {
        holder.name.setText(item.getName());
        holder.id = item.getId();
        holder.baseMsrp.setText(item.getBaseMSRPRangeDisplayText());
        holder.overallMpg.setText(item.getCrOverallMpg());

        fillOverallScoreBar(holder, item);

        holder.toggle(item.getImageLinkForCurrentScreenDPWidth());
    }

    private void fillOverallScoreBar(final ModelByBodyHolder holder, final CarByType item) {
        // Each view is null-checked, so the layout may leave any of them out.
        if (holder.overallFailedDashes != null) {
            holder.overallFailedDashes.setVisibility(View.GONE);
        }
        if (holder.overallScoreContainer != null) {
            holder.overallScoreContainer.setVisibility(View.VISIBLE);
        }
        if (holder.overallProgressBar != null) {
            // Example: an item in test that has a score still hides the bar, and an item without a
            // score gets progress 0 and no pointer.
            holder.overallProgressBar.setVisibility((!item.isInTest()) && item.hasCrOverallScore() ? View.VISIBLE : View.GONE);
            holder.overallProgressBar.setCurrentProgress(item.hasCrOverallScore() ? item.getOverallScore() : 0);
            holder.overallProgressBar.setShowPointer(item.hasCrOverallScore());
            holder.overallProgressBar.setMinMaxValues(item.getOverallTestScoreMin(), item.getOverallTestScoreMax());
        }
        if (holder.overallInTestText != null) {
            holder.overallInTestText.setVisibility(item.isInTest() ? View.VISIBLE : View.GONE);
        }
        if (holder.overallDescription != null) {
            String overallScoreSchema = CarBuyerApplication.getContext().getString(R.string.model_item_overall_score_for_car_type_description);
            String vehiclesNameToDisplay;
            // The item's own category name wins. An empty or null name falls back to the body
            // type's display name, and String.format puts that label into the description schema.
            if (StringUtils.isNotEmpty(item.getCategoryOriginalName())) {
                vehiclesNameToDisplay = item.getCategoryOriginalName();
            } else {
                vehiclesNameToDisplay = mBodyType.getDisplayName();
            }
            String text = item.isInTest() ? CarBuyerApplication.getContext().getString(R.string.model_item_this_car_being_tested) :
                    String.format(overallScoreSchema, vehiclesNameToDisplay);
            holder.overallDescription.setText(text);
        }
    }

    static class ModelByBodyHolder extends NewModelItemImageHolder {

        /**
         * Runs once per inflated row: the bar shows its min and max values and uses a text padding
         * from dimensions and the body-type progress drawable.
         */
        public ModelByBodyHolder(View item) {
            super(item);

            if (overallProgressBar != null) {
                overallProgressBar.setDisplayMinMaxProgressValues(true);
                int textPadding = CarBuyerApplication.getContext().getResources().getDimensionPixelSize(R.dimen.cars_model_by_body_progress_text_padding);
                overallProgressBar.setProgressTextPadding(textPadding);
                overallProgressBar.setProgressDrawableResourceID(R.drawable.overall_bar_model_by_body_type_progress);
            }
        }

        public void toggle(String imagePath) {
            // Cancelling first stops a load still pending for this recycled ImageView from landing
            // later with another row's picture. The listener drives the holder's progress view
            // during the load.
            CarBuyerApplication.getImageLoader().cancelDisplayTask(icon);
            CarBuyerApplication.getImageLoader().displayImage(imagePath, icon, new ProgressImageLoadingListener(progress));
        }
    }
}

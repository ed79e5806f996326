/*
 * Builds list rows for models, filling each one from a ModelItem, mostly from its newer model year
 * and that year's default car. getView reuses the ModelItemHolder kept in the row tag.
 * fillInitialValuesAndToggle fills the text, the recommendation state and the score area, and
 * toggleImageLoader restarts the picture load. A null item gives a pull-to-refresh message row at
 * position 0 and no row at other positions.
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
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.TestRatings;
import org.fenlador.carguide.newapi.utils.ProgressImageLoadingListener;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.views.NewModelItemImageHolder;

public class ModelListAdapter extends BaseItemListAdapter {

    public ModelListAdapter(final Context context, final List<? extends BaseItem> model) {
        super(context, model);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_model, parent, false);
            holder = new ModelItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ModelItemHolder) convertView.getTag();
        }

        final BaseItem modelItem = getItem(position);
        if (modelItem != null) {
            fillInitialValuesAndToggle(holder, (ModelItem) modelItem);
            convertView.setTag(holder);
        } else {
            if (position == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_message_view, parent, false);
            } else {
                convertView = null;
            }
        }

        return convertView;
    }

    private void fillInitialValuesAndToggle(final ModelItemHolder holder, final ModelItem item) {

        // The shown name joins make and model with one space, e.g. make "A" and model "B" give "A
        // B".
        final String name = String.format("%s %s", item.getMakeName(), item.getName());
        holder.name.setText(name);
        holder.toggleRecommended(item.isRecommended(), holder.name);
        // The row id is the newer model year's id, not the model's own.
        holder.id = item.getNewerModelYearItem().getModelYearId();
        holder.baseMsrp.setText(item.getNewerModelYearItem().getBaseMSRPRangeDisplayText());

        final Car defaultCar = item.getNewerModelYearItem().getDefaultCar();

        // Mileage shows "--" when there is no default car or the car has no test ratings.
        TestRatings testRatings = null;
        if (defaultCar != null) {
            testRatings = defaultCar.getTestRatings();
        }
        holder.overallMpg.setText(testRatings != null ? testRatings.getOverallMPGDisplayValue() : "--");

        if (holder.overallScoreContainer != null) {
            // Score container and failure dashes are always opposites. A default car not flagged
            // as not tested shows the container, while a missing car or an untested one shows the
            // dashes.
            holder.overallScoreContainer.setVisibility(defaultCar != null && !defaultCar.isNotTested() ? View.VISIBLE : View.GONE);
        }
        if (holder.overallFailedDashes != null) {
            holder.overallFailedDashes.setVisibility(defaultCar != null && !defaultCar.isNotTested() ? View.GONE : View.VISIBLE);
        }

        // The bar, in-test note and description are written only for a default car that is tested
        // or in test.
        if (defaultCar != null && (defaultCar.isTested() || defaultCar.isInTest())) {
            if (holder.overallProgressBar != null) {
                // An in-test car hides the bar and shows the in-test note. A tested car with
                // ratings shows the bar at its overall score, with min and max labels switched
                // off.
                holder.overallProgressBar.setVisibility((!defaultCar.isInTest()) && defaultCar.getTestRatings() != null ? View.VISIBLE : View.GONE);
                holder.overallProgressBar.setCurrentProgress(defaultCar.getTestRatings() != null ? defaultCar.getTestRatings().getOverallTestScore() : 0);
                holder.overallProgressBar.setDisplayMinMaxProgressValues(false);
            }
            if (holder.overallInTestText != null) {
                holder.overallInTestText.setVisibility(defaultCar.isInTest() ? View.VISIBLE : View.GONE);
            }
            if (holder.overallDescription != null) {
                holder.overallDescription.setText(defaultCar.isInTest() ? R.string.model_item_this_car_being_tested : R.string.model_item_overall_rating_description);
            }
        }

        holder.toggleImageLoader(item.getNewerModelYearItem().getImageLinkForCurrentScreenDPWidth());
    }

    static class ModelItemHolder extends NewModelItemImageHolder {

        public ModelItemHolder(View item) {
            super(item);
        }

        public void toggleImageLoader(final String imagePath) {
            // Clearing the image and hiding the progress view first keeps a recycled row from
            // showing its old picture. cancelDisplayTask stops a pending load into this ImageView,
            // and an empty or null path leaves the icon blank.
            icon.setImageDrawable(null);
            progress.setVisibility(View.GONE);
            CarBuyerApplication.getImageLoader().cancelDisplayTask(icon);
            if (StringUtils.isNotEmpty(imagePath)) {
                CarBuyerApplication.getImageLoader().displayImage(imagePath, icon, new ProgressImageLoadingListener(progress));
            }
        }
    }
}

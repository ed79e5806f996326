/*
 * Shows one tested car: a header with an overall score circle, the model and trim names, then its
 * ratings through fillRatings. The car comes from the arguments under KEY_TESTED_CAR_VIEW; without
 * one, the view is hidden and removed from its parent. Card clicks pass through onClick to the
 * listener set by addClickListener, and tapping the score opens a tooltip dialog.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.TestedCarView;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CROverallScoreCircleView;

public class TestedCarFragment extends RatingsFragment implements View.OnClickListener {
    public static final String KEY_TESTED_CAR_VIEW = "tested_car_view";
    /**
     * Holds a single listener; each addClickListener call replaces the previous one.
     */
    private View.OnClickListener mOnClickListener;

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null)
            mOnClickListener.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.tested_trim_layout, container, false)
                .setOnClickListener(this);
        return inflater.inflate(R.layout.tested_trim_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments to have been set.
        TestedCarView testedCarView = (TestedCarView) getArguments().get(KEY_TESTED_CAR_VIEW);
        if (testedCarView != null) {
            // The tag lets the click listener read which car was tapped from the clicked view.
            view.setTag(testedCarView);
            view.setOnClickListener(this);
            fillHeader(view, testedCarView);
            fillRatings(testedCarView.ratings);

            // When this card is its parent's only child, no separating divider is needed; this
            // assumes the view is already attached.
            if (((ViewGroup) view.getParent()).getChildCount() == 1)
                view.findViewById(R.id.tested_car_divider).setVisibility(View.GONE);
            View overallScoreView = view.findViewById(R.id.trim_header_overall_score);
            if(overallScoreView!=null){
                overallScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CarUtils.createTooltipDialog(R.string.tooltip_title_overall_score, R.string.tooltip_message_overall_score, getActivity()).show();
                    }
                });
            }
        } else {
            view.setVisibility(View.GONE);
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void fillHeader(View view, TestedCarView testedCarView) {
        ((CROverallScoreCircleView) view.findViewById(R.id.trim_header_overall_score)).setCurrentScore(testedCarView.overallScore);
        TextView textView = ((TextView) view.findViewById(R.id.text_trim_header_model_description));
        textView.setText(testedCarView.modelName);

        // Removes the layout's compound drawable from the model name when the car is not
        // recommended.
        if (!testedCarView.isRecommended)
            textView.setCompoundDrawables(null, null, null, null);
        ((TextView) view.findViewById(R.id.text_trim_header_trim_description)).setText(testedCarView.trimName);
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return 0;
    }

    public void addClickListener(View.OnClickListener onClickListener) {
        // Replaces any listener set earlier.
        mOnClickListener = onClickListener;
    }

    @Override
    public int getAnimatedContainerID() {
        return R.id.animated_container;
    }
}

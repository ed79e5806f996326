/*
 * Shows the used model's safety remark text, taken from the ModelYearResponse of the hosting
 * UsedModelDetailsActivity. onViewCreated walks from the activity to the response, the model, the
 * remark text and the text view, and each of these must be present. On success the description is
 * made visible and the method returns; every other path falls through to hiding the whole section.
 * The section is never animated and reports 0 as its animated container ID.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.UsedModelDetailsActivity;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.views.CarsFontTextView;

public class UsedModelCrashSafetySpecsFragment extends AnimatedFragment {

    private static final String TAG = UsedModelCrashSafetySpecsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_used_model_crash_safety_specs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The instanceof test lets this fragment sit in other activities without a cast failure;
        // such hosts just get a hidden section.
        if (getActivity() != null && getActivity() instanceof UsedModelDetailsActivity) {

            UsedModelDetailsActivity activity = (UsedModelDetailsActivity) getActivity();
            ModelYearResponse modelYearResponse = activity.getModelYearResponse();

            if (modelYearResponse != null && modelYearResponse.getModel() != null) {
                String usedModelSafetyRemarkText = modelYearResponse.getModel().getUsedModelSafetyRemarkText();
                if (StringUtils.isNotEmpty(usedModelSafetyRemarkText)) {
                    CarsFontTextView description = (CarsFontTextView) view.findViewById(R.id.text_safety_description);
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                        description.setText(usedModelSafetyRemarkText);
                        return;
                    }
                }
            }
        }

        // Reached on any missing link above, including a null or empty remark.
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean needToAnimate() {
        return false;
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_used_safety_equipment_upd;
    }

    @Override
    public int getAnimatedContainerID() {
        return 0;
    }
}

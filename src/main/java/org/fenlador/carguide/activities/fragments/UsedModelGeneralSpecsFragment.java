/*
 * Fills the used model general specs section from the model year specs in the hosting
 * UsedModelDetailsActivity's response, turning them into rows with Utils.buildModelGeneralSpecs.
 * Unlike the other sections shown here, it never sets its own visibility, and it is never
 * animated.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.UsedModelDetailsActivity;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.ModelYearSpecs;
import org.fenlador.carguide.newapi.utils.Utils;

public class UsedModelGeneralSpecsFragment extends RatingsFragment {

    private static final String TAG = UsedModelGeneralSpecsFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_used_model_general_specs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException under any host other than UsedModelDetailsActivity.
        ModelYearResponse modelYearResponse = ((UsedModelDetailsActivity) getActivity()).getModelYearResponse();
        // A missing response or model year yields null specs, and that null is still passed to
        // buildModelGeneralSpecs.
        ModelYearSpecs modelYearSpecs = (modelYearResponse != null && modelYearResponse.getModelYear() != null) ? modelYearResponse.getModelYear().getModelYearSpecs() : null;
        fillRatings(Utils.buildModelGeneralSpecs(modelYearSpecs));
    }


    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_general_specs;
    }

    @Override
    public boolean needToAnimate() {
        return false;
    }

    @Override
    public int getAnimatedContainerID() {
        return 0;
    }
}

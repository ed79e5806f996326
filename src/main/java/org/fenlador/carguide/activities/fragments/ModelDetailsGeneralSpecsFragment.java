/*
 * Shows the model year's general specs as ratings, taking the spec object from the host
 * ModelDetailsActivity on attach and converting it with Utils.buildModelGeneralSpecs.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.ModelYearSpecs;
import org.fenlador.carguide.newapi.utils.Utils;

public class ModelDetailsGeneralSpecsFragment extends RatingsFragment {

    private static final String TAG = "ModelDetailsGeneralSpecsFragment";

    private ModelYearSpecs mModelYearSpecs;

    /**
     * A different host, or a response without a model year, leaves mModelYearSpecs null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ModelDetailsActivity) {

            ModelYearResponse modelYearResponse = ((ModelDetailsActivity) context).getNewModelYearResponse();

            if (modelYearResponse != null && modelYearResponse.getModelYear() != null)
                mModelYearSpecs = modelYearResponse.getModelYear().getModelYearSpecs();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike the crash sections, this view is never hidden; a null mModelYearSpecs goes
        // straight to Utils.buildModelGeneralSpecs.
        fillRatings(Utils.buildModelGeneralSpecs(mModelYearSpecs));
    }

    @Override public int getSectionHeaderStringResourceId() {
        return R.string.section_header_general_specs;
    }
}

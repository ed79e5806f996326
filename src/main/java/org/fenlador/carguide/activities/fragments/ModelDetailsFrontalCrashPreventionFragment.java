/*
 * Shows the model year's frontal crash prevention specs as ratings under their own section header,
 * reading them from the host ModelDetailsActivity when the fragment attaches.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.objects.Spec;

public class ModelDetailsFrontalCrashPreventionFragment extends RatingsFragment {

    private static final String TAG =
            "ModelDetailsFrontalCrashPreventionFragment";

    List<Spec> specs;

    /**
     * Runs before onViewCreated, so specs are set before the view is filled; a different host or a
     * missing model year leaves them null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModelDetailsActivity) {
            ModelYearResponse modelYearResponse =
                    ((ModelDetailsActivity) context).getNewModelYearResponse();

            if (modelYearResponse != null && modelYearResponse.getModelYear() != null) {
                specs = modelYearResponse.getModelYear().getFrontalCrashPreventionSpecs();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hide the section if there are no frontal crash prevention specs
        if (specs == null) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
        }
        // Called even when specs is null and the view was hidden, so fillRatings receives null in
        // that case.
        fillRatings(specs);
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_frontal_crash_prevention;
    }
}

/*
 * Shows the model year's crash and safety specs as ratings under their own section header. The
 * specs come from the host ModelDetailsActivity in onAttach, and the section is hidden when there
 * are none.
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

public class ModelDetailsCrashSafetySpecsFragment extends RatingsFragment {

    private static final String TAG = "ModelDetailsCrashSafetySpecsFragment";


    List<Spec> specs;


    /**
     * Any other host, or a response without a model year, leaves specs null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ModelDetailsActivity) {
            ModelYearResponse modelYearResponse = ((ModelDetailsActivity) context).getNewModelYearResponse();

            if (modelYearResponse != null && modelYearResponse.getModelYear() != null)
                specs = modelYearResponse.getModelYear().getCrashAndSafetySpecs();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The section is hidden, but fillRatings still receives the null list.
        if (specs == null)
            if (getView() != null)
                getView().setVisibility(View.GONE);

        fillRatings(specs);
    }


    @Override public int getSectionHeaderStringResourceId() {
        return R.string.section_header_crash_safety_specs;
    }
}

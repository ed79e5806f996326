/*
 * Shows the header of one tested car (model name and trim name) from the TestedCarView in its
 * arguments and tags the view with that data. When the model is not recommended, the model line
 * loses its compound drawables, and the divider is hidden when the header is its parent's only
 * child.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.TestedCarView;

public class InTestCarFragment extends AnimatedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_test_trim_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must hold KEY_TESTED_CAR_VIEW. Without it, this view is removed from its parent.
        TestedCarView data = (TestedCarView) getArguments().get(TestedCarFragment.KEY_TESTED_CAR_VIEW);
        if (data == null) {
            view.setVisibility(View.GONE);
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            view.setTag(data);
            fillHeader(view, data);

            // A child count of 1 means this header stands alone in its parent, so it needs no
            // divider.
            if(((ViewGroup)view.getParent()).getChildCount() == 1){
                view.findViewById(R.id.tested_car_divider).setVisibility(View.GONE);
            }
        }
    }


    private void fillHeader(View header, TestedCarView data){
        TextView txtModelDescription = (TextView) header.findViewById(R.id.text_trim_header_model_description);
        txtModelDescription.setText(data.modelName);
        if (!data.isRecommended){
            // Passing null for all four sides removes every compound drawable the layout gave this
            // text view.
            txtModelDescription.setCompoundDrawables(null, null, null, null);
        }

        TextView txtTrimDescription = (TextView) header.findViewById(R.id.text_trim_header_trim_description);
        txtTrimDescription.setText(data.trimName);
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return 0;
    }
}

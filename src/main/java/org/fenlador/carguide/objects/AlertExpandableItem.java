/*
 * Builds an expandable alert row. The constructor fixes the text, using a string resource when the
 * given text is empty. prepareView inflates the row into a parent at a position and hides the
 * description. Each click on the row toggles that description, with the row's selected state as
 * the flag. Clicks do nothing until prepareView has found the description view.
 */
package org.fenlador.carguide.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.views.CarsFontTextView;

public class AlertExpandableItem implements View.OnClickListener {

    private String mAlertText;
    private CarsFontTextView mAlertDescriptionView;

    public AlertExpandableItem(String text) {
        mAlertText = TextUtils.isEmpty(text) ? CarBuyerApplication.getContext().getString(R.string.alert_description) : text;
    }

    public void prepareView(final ViewGroup holder, int index) {
        if (holder == null) return;

        Context context = CarBuyerApplication.getContext();

        // Inflating with attachToRoot false takes layout params from holder without adding the
        // row, so addView below can insert it at the chosen index.
        View alertExpandableView = LayoutInflater.from(context).inflate(R.layout.alert_expandable, holder, false);

        if (alertExpandableView == null) return;

        holder.addView(alertExpandableView, index);

        mAlertDescriptionView = (CarsFontTextView) alertExpandableView.findViewById(R.id.text_alert_description);
        if(mAlertDescriptionView != null) {
            mAlertDescriptionView.setText(mAlertText);
            mAlertDescriptionView.setVisibility(View.GONE);
        }

        alertExpandableView.setSelected(false);
        alertExpandableView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mAlertDescriptionView == null) return;

        // Selected means expanded, so a selected row collapses and an unselected one expands, then
        // the flag flips for the next click.
        mAlertDescriptionView.setVisibility(v.isSelected() ? View.GONE : View.VISIBLE);
        v.setSelected(!v.isSelected());
    }
}

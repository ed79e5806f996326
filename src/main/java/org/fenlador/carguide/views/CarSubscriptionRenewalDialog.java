/*
 * Builds a title-less dialog from a layout resource with one description text and three buttons
 * whose click handling comes from the caller. The views are looked up once in the constructor,
 * after the content is set, so each setter can be called any time after construction. The dialog
 * sets no click handling of its own on these buttons.
 */
package org.fenlador.carguide.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.fenlador.carguide.R;

public class CarSubscriptionRenewalDialog extends Dialog {

    private final TextView mDialogDescription;
    private final View mManagePassButton;
    private final View mNeverShowAgainButton;
    private final View mRemindMeLaterButton;

    public CarSubscriptionRenewalDialog(Context context) {
        super(context);
        // Window features must be requested before the content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subscription_renewal);
        mDialogDescription = (TextView) findViewById(R.id.dialog_description);
        mManagePassButton = findViewById(R.id.dialog_manage_pass_button);
        mNeverShowAgainButton = findViewById(R.id.dialog_never_show_again_button);
        mRemindMeLaterButton = findViewById(R.id.dialog_remind_me_later_button);

    }

    public void setDescription(String description) {
        mDialogDescription.setText(description);
    }

    public void setManagePassButtonListener(View.OnClickListener listener) {
        mManagePassButton.setOnClickListener(listener);
    }

    public void setNeverShowAgainButtonListener(View.OnClickListener listener) {
        mNeverShowAgainButton.setOnClickListener(listener);
    }

    public void setRemindMeLaterButtonListener(View.OnClickListener listener) {
        mRemindMeLaterButton.setOnClickListener(listener);
    }
}

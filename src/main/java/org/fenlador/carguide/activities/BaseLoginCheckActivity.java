package org.fenlador.carguide.activities;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.billing.CarPurchase;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carlogin.CRUserHelper;

/**
 * A screen for subscribers only: without a valid CR login or a valid subscription it goes to the
 * login screen. The check runs on every resume, so a subclass may turn it off in onCreate.
 */
public abstract class BaseLoginCheckActivity extends BaseActivity {

    /**
     * A subclass may set this to false in onCreate to let anyone in.
     */
    protected boolean mLoginCheckIsOn = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after BaseActivity.onResume, which may already have gone to the splash screen.
        if (mLoginCheckIsOn && !isAccessGranted()) {
            CarActivitiesUtils.goLoginActivity(this);
            finish();
        }
    }

    private boolean isAccessGranted() {
        if (CRUserHelper.isUserExist(this) && !CRUserHelper.isAuthorizationExpired(this)) {
            return true;
        }
        // The purchase kept on the application, which BaseBillingActivity sets to null unless it
        // is valid.
        CarPurchase purchase = CarBuyerApplication.getSubscriptionPurchase();
        return purchase != null && purchase.isSubscriptionValid();
    }
}

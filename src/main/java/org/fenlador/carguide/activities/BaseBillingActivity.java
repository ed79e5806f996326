package org.fenlador.carguide.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.billing.CarBillingHelper;
import org.fenlador.carguide.billing.CarBillingResult;
import org.fenlador.carguide.billing.CarInventory;
import org.fenlador.carguide.billing.CarPurchase;
import org.fenlador.carguide.billing.CarSkuDetails;
import org.fenlador.carguide.helpers.HttpHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.views.CarSubscriptionRenewalDialog;
import org.fenlador.carlogin.CRUserHelper;
import org.joda.time.DateTime;

/**
 * A screen that knows the subscription: it asks the app store for the subscription and tells the
 * subclass whether it is on sale, owned, or replaced by a valid CR login, and reminds of a renewal
 * that is near.
 */
public abstract class BaseBillingActivity extends BaseActivity {

    public static final String SUBSCRIPTION_SKU = "car_guide_annual_pass";

    /**
     * "Remind me later" waits this long before the renewal reminder shows again.
     */
    private static final long RENEWAL_REMINDER_PERIOD = 1000 * 60 * 60 * 24;

    private CarBillingHelper mBillingHelper;

    /**
     * Called with false and null when the store cannot be set up or queried.
     */
    protected abstract void markSubscriptionIsAvailable(boolean available, CarSkuDetails details);

    protected abstract void markSubscriptionOwned(CarPurchase purchase);

    protected abstract void markCRAccountExist();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingHelper = new CarBillingHelper();
        // The store answers after onCreate, when the subclass has set its content view.
        mBillingHelper.startSetup(new CarBillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(CarBillingResult result) {
                if (!result.isSuccess()) {
                    // With no store, a CR login can still grant access, so the login is checked on
                    // every path.
                    markSubscriptionIsAvailable(false, null);
                    checkCRAccount();
                    return;
                }
                mBillingHelper.queryInventoryAsync(SUBSCRIPTION_SKU, new CarBillingHelper.OnQueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(CarBillingResult result, CarInventory inventory) {
                        if (result.isSuccess()) {
                            onInventory(inventory);
                        } else {
                            markSubscriptionIsAvailable(false, null);
                        }
                        checkCRAccount();
                    }
                });
            }
        });
    }

    private void onInventory(CarInventory inventory) {
        CarPurchase purchase = inventory.getPurchase(SUBSCRIPTION_SKU);
        // An invalid purchase counts as not owned and is not kept on the application.
        boolean owned = purchase != null && purchase.isSubscriptionValid();
        CarBuyerApplication.setSubscriptionPurchase(owned ? purchase : null);
        ((CarBuyerApplication) getApplication()).setSubscriptionOwnState(owned);
        // The drawer's Manage Subscription item follows the purchase.
        if (mNavigationMenuAdapter != null) {
            mNavigationMenuAdapter.notifyDataSetChanged();
        }

        // Availability is reported even when the subscription is owned, and before
        // markSubscriptionOwned.
        markSubscriptionIsAvailable(inventory.hasDetails(SUBSCRIPTION_SKU), inventory.getSkuDetails(SUBSCRIPTION_SKU));
        if (owned) {
            markSubscriptionOwned(purchase);
            checkRenewal(purchase);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login may have changed while the screen was paused. The store itself is queried only
        // in onCreate.
        checkCRAccount();
    }

    private void checkCRAccount() {
        // Only a positive result is passed on. Nothing is called when the login is missing or
        // expired.
        if (CRUserHelper.isUserExist(this) && !CRUserHelper.isAuthorizationExpired(this)) {
            markCRAccountExist();
        }
    }

    private void checkRenewal(final CarPurchase purchase) {
        final SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance();
        // A negative time means "remind me later" was never chosen. For example, chosen at time t,
        // the reminder can show again from t + 86,400,000 ms.
        if (preferences.neverShowAgain() || (preferences.renewalAlertTime() >= 0
                && System.currentTimeMillis() - preferences.renewalAlertTime() < RENEWAL_REMINDER_PERIOD)) {
            return;
        }
        new AsyncTask<Void, Void, DateTime>() {
            @Override
            protected DateTime doInBackground(Void... params) {
                // Runs off the main thread. The server's clock, not the device's, decides whether
                // the renewal is near.
                return HttpHelper.getServerTime();
            }

            @Override
            protected void onPostExecute(DateTime serverTime) {
                // The screen may have closed while the request was running.
                if (!isFinishing() && CarBuyerApplication.isRenewingSoon(serverTime)) {
                    showRenewalDialog(purchase.daysRenewalFrom(serverTime));
                }
            }
        }.execute();
    }

    private void showRenewalDialog(int days) {
        final CarSubscriptionRenewalDialog dialog = new CarSubscriptionRenewalDialog(this);
        dialog.setDescription(getString(R.string.subscription_renewal_description, days));
        dialog.setManagePassButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CarActivitiesUtils.goAndroidPlayStore(BaseBillingActivity.this);
            }
        });
        dialog.setNeverShowAgainButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.getInstance().setNeverShowAgain();
                dialog.dismiss();
            }
        });
        dialog.setRemindMeLaterButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the one-day wait that checkRenewal compares against.
                SharedPreferencesHelper.getInstance().setRenewalAlertTime(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBillingHelper is always set in onCreate, so it is not null here.
        mBillingHelper.dispose();
    }
}

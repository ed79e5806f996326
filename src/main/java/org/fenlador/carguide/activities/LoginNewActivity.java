package org.fenlador.carguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carlogin.CRLoginCallback;
import org.fenlador.carlogin.CRLoginException;
import org.fenlador.carlogin.CRUserHelper;

/**
 * Sign-in with user name and password: carlogin checks them with the sign-in service and keeps
 * the account; on success the ratings open, on failure the reason is shown.
 */
public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The kind of sign-in this screen does, as the login tracking takes it.
     */
    private static final String LOGIN_TYPE = "UserNamePassword";

    private EditText mUsernameEdit;
    private EditText mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHomeAsUpEnabled = true;
        mMenuEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        setActionBarTitle(R.string.title_login);
        mUsernameEdit = (EditText) findViewById(R.id.login_username);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_sign_in).setOnClickListener(this);
        findViewById(R.id.login_help).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackLoginPageView();
        SiteCatalystHelper.trackLoginPageView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_sign_in:
                signIn();
                break;
            case R.id.login_help:
                startActivity(new Intent(this, HelpLoginActivity.class));
                break;
        }
    }

    private void signIn() {
        // The fields are sent as typed, empty ones included, and carlogin checks them.
        String username = mUsernameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        // Paired with imHereAndWeCanProceed, which both callbacks call first, whatever the
        // outcome.
        waitForMePlease();
        CarConstants constants = CarConstants.getInstance();
        CRUserHelper.signUserIn(this, constants.getApiType().getApiKey(constants), username, password,
                new CRLoginCallback() {
                    @Override
                    public void success(String accountName) {
                        imHereAndWeCanProceed();
                        // Read after success from the account carlogin has just kept.
                        String eRightId = CRUserHelper.getERightId(LoginNewActivity.this);
                        FlurryHelper.trackLoginSuccess(LOGIN_TYPE, eRightId);
                        SiteCatalystHelper.trackLogonEvent(eRightId, true);

                        // finish() takes the sign-in screen out of the back stack behind the
                        // ratings.
                        CarActivitiesUtils.goBrandsTypesActivity(LoginNewActivity.this);
                        finish();
                    }

                    @Override
                    public void failure(CRLoginException exception) {
                        imHereAndWeCanProceed();
                        FlurryHelper.trackLoginFail(LOGIN_TYPE);
                        // A failed sign-in has no id to track, hence null.
                        SiteCatalystHelper.trackLogonEvent(null, false);

                        showError(getErrorMessage(exception.getErrorCode()));
                    }
                });
    }

    /**
     * An error code not listed here shows the general server error.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case CRLoginException.VERIFY_FAILURE:
                return getString(R.string.login_error_failure);
            case CRLoginException.VERIFY_FAILURE_EXPIRED_SUBSCRIPTION:
                return getString(R.string.login_error_expired_subscription);
            case CRLoginException.VERIFY_FAILURE_NO_PRODUCT:
                return getString(R.string.login_error_no_product);
            case CRLoginException.VERIFY_NETWORK_ERROR:
                return getString(R.string.message_no_network);
            default:
                return getString(R.string.login_error_server);
        }
    }

    private void showError(String message) {
        getErrorDialog().setMessage(message);
        getErrorDialog().show();
    }
}

/*
 * Home screen that wires the main navigation buttons, shows or hides the 360 video section and
 * tracks whether the user may open ratings. onCreate builds the buttons and can jump straight to
 * the VR video download confirmation when launched with the instant-navigation extra. The
 * overridden billing callbacks all feed toggleSubscriptionState. That flag decides whether the
 * ratings button opens ratings or login, and it sets the button's subtext and padding. The video
 * title comes from a cached info record or a background fetch, and the build-and-buy button's
 * visibility is rechecked on every onStart.
 */
package org.fenlador.carguide.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.billing.CarPurchase;
import org.fenlador.carguide.billing.CarSkuDetails;
import org.fenlador.carguide.helpers.HttpHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.views.CarsFontButton;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carlogin.CRUserHelper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class HomeActivity extends BaseBillingActivity implements View.OnClickListener {

    /**
     * Intent extra whose string value names a screen to open right after this one is created; only
     * VALUE_NAVIGATION_TO_VR_CHOOSER is acted on.
     */
    public static final String KEY_INSTANT_NAVIGATION = "navigate_me_to_next_activity";

    public static final String VALUE_NAVIGATION_TO_VR_CHOOSER = "VRChoosingActivity";

    private CarsFontButton mBuildAndBuyButton;

    private CarsFontButton mRatingsButton;

    private CarsFontTextView mVideoTitle;

    /**
     * False until a billing callback sets it, so a tap on ratings before then goes to login.
     */
    private boolean mSubscribed;
    /**
     * Bottom padding read from the buying guide button before any change; every padding update
     * adds to this base.
     */
    private int mButtonDefaultBottomPadding;
    private int mButtonAdditionalBottomPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);
        setActionBarDrawableAlpha(0);
        setContentView(R.layout.activity_home);

        mButtonAdditionalBottomPadding = getResources().getDimensionPixelSize(R.dimen.cars_home_button_additional_bottom_padding);

        setupButtons();

        if (getIntent().hasExtra(KEY_INSTANT_NAVIGATION)) {
            String flag = getIntent().getStringExtra(KEY_INSTANT_NAVIGATION);
            if (flag != null && flag.equals(VALUE_NAVIGATION_TO_VR_CHOOSER)) {
                CarActivitiesUtils.goVrVideoDownloadConfirmation(this);
            }
        }

        // Tag the header background once its image is set
        ImageView headerBackground = (ImageView) findViewById(R.id.image_home_header_background);
        if (headerBackground != null && headerBackground.getDrawable() != null) {
            headerBackground.setTag("home_header_bg");
        }
    }

    private void setupButtons() {
        // Buying Guide
        CarsFontButton buyingGuideButton = (CarsFontButton) findViewById(R.id.button_home_guide);
        buyingGuideButton.setOnClickListener(this);
        // Must be captured before the first updateBottomPadding call, since that method adds to
        // this value; the same base is then reused for the other buttons.
        mButtonDefaultBottomPadding = buyingGuideButton.getPaddingBottom();
        // With a default of 10 px and an additional 6 px, each of these three buttons ends at 16
        // px; ratings gets the extra only once subscribed.
        updateBottomPadding(buyingGuideButton, mButtonAdditionalBottomPadding);
        // Price Guide
        CarsFontButton priceGuideButton = (CarsFontButton) findViewById(R.id.button_home_price);
        priceGuideButton.setOnClickListener(this);
        updateBottomPadding(priceGuideButton, mButtonAdditionalBottomPadding);
        // Calculators
        CarsFontButton calculatorsButton = (CarsFontButton) findViewById(R.id.button_home_calculate);
        calculatorsButton.setOnClickListener(this);
        updateBottomPadding(calculatorsButton, mButtonAdditionalBottomPadding);
        // Ratings
        mRatingsButton = (CarsFontButton) findViewById(R.id.button_home_ratings);
        mRatingsButton.setOnClickListener(this);
        // Build & Buy
        setupBuildAndBuy();

        // Handle hiding 360 video sections if need
        View section360 = findViewById(R.id.linear_home_360_section);
        View noSection360 = findViewById(R.id.linear_home_no_360_section);
        // The two sections are set to opposite visibility, so when both exist exactly one shows,
        // whichever way hide360Video answers.
        if (section360 != null) {
            section360.setVisibility(CarBuyerApplication.hide360Video() ? View.GONE : View.VISIBLE);
        }
        if (noSection360 != null) {
            noSection360.setVisibility(CarBuyerApplication.hide360Video() ? View.VISIBLE : View.GONE);
        }

        // Returning here leaves mVideoTitle null, which setVideoTitle would treat as nothing to
        // do.
        if (CarBuyerApplication.hide360Video()) {
            return;
        }

        // 360 video play button
        View playButton = findViewById(R.id.image_360_play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        mVideoTitle = (CarsFontTextView) findViewById(R.id.text_home_video_title);
        setVideoTitle();
    }

    private void setupBuildAndBuy() {
        mBuildAndBuyButton = (CarsFontButton) findViewById(R.id.button_home_build_buy);
        // When the feature is hidden the button gets no listener or span; its visibility is
        // decided separately in updateBuildAndBuyButton.
        if (mBuildAndBuyButton != null && !CarBuyerApplication.hideBuildAndBuyFeature()) {
            mBuildAndBuyButton.setOnClickListener(this);
            // Colors the label from the first case-insensitive match of the searched word through
            // to the end of the text.
            mBuildAndBuyButton.addCustomSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.cars_buildbuy_truecar_text)),
                    mBuildAndBuyButton.getText().toString().toLowerCase().indexOf("truecar"),
                    mBuildAndBuyButton.getText().toString().length(), 0);
        }
    }

    private void setVideoTitle() {
        if (mVideoTitle == null) {
            return;
        }
        VRVideoInfo file = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
        // A missing or outdated cache triggers a fetch only when online; offline, the title keeps
        // its layout text and neither waitForMePlease nor imHereAndWeCanProceed is called.
        if (file == null || file.isOutDated()) {
            if (CarBuyerApplication.isOnline()) {
                new AsyncTask<Void, Void, VRVideoInfo>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Paired with imHereAndWeCanProceed in both onPostExecute and onCancelled,
                        // so a null or cancelled fetch still makes the matching call.
                        waitForMePlease();
                    }

                    @Override
                    protected VRVideoInfo doInBackground(Void... params) {
                        return HttpHelper.getVrVideoInfoFileRequest().executeRequest();
                    }

                    @Override
                    protected void onPostExecute(VRVideoInfo info) {
                        super.onPostExecute(info);
                        imHereAndWeCanProceed();
                        if (info != null) {
                            // Only a non-null result is cached and shown; a null result leaves any
                            // older cached record in place.
                            SharedPreferencesHelper.getInstance().saveVrVideoInfoFile(info);
                            // The length is taken as milliseconds from the epoch in UTC, where no zone
                            // offset is added, and shown as minutes:seconds: 95000 gives "1:35".
                            mVideoTitle.setText(getString(R.string.home_video_title_with_time_scheme, new DateTime(info.length, DateTimeZone.UTC).toString("m:ss")));
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        imHereAndWeCanProceed();
                    }
                }.execute();
            }
        } else {
            // A fresh cache is formatted the same way as a fetched record, and
            // imHereAndWeCanProceed is called here without a prior waitForMePlease.
            mVideoTitle.setText(getString(R.string.home_video_title_with_time_scheme, new DateTime(file.length, DateTimeZone.UTC).toString("m:ss")));
            imHereAndWeCanProceed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rechecked on each start, so a login or an expired authorization since the screen was
        // last visible changes the button without recreating it.
        updateBuildAndBuyButton();
    }

    private void updateBottomPadding(CarsFontButton button, int additionalPadding) {
        button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight(), mButtonDefaultBottomPadding + additionalPadding);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_home_guide:
                CarActivitiesUtils.goBuyingGuideActivity(this);
                break;
            case R.id.button_home_price:
                CarActivitiesUtils.goChromeMakeModel(this, null, MILandingActivity.StartedFrom.NAVIGATION);
                break;
            case R.id.button_home_calculate:
                CarActivitiesUtils.goCalculatorsActivity(this);
                break;
            case R.id.button_home_ratings:
                if (mSubscribed) {
                    // Go Ratings
                    CarActivitiesUtils.goBrandsTypesActivity(this);
                } else {
                    // Go login
                    CarActivitiesUtils.goLoginActivity(this);
                }
                break;
            case R.id.image_360_play:
                CarActivitiesUtils.goVrVideoDownloadConfirmation(this);
                break;
            case R.id.button_home_build_buy:
                CarActivitiesUtils.goBuildAndButInterPage(this);
                break;
            default:
                break;
        }
    }

    private void toggleSubscriptionState(boolean state) {
        mSubscribed = state;
        // Subscribed users lose the subtext and gain the extra bottom padding; unsubscribed users
        // see the subtext with only the default padding.
        mRatingsButton.toggleSubText(!mSubscribed);
        updateBottomPadding(mRatingsButton, mSubscribed ? mButtonAdditionalBottomPadding : 0);
    }

    @Override
    protected void markSubscriptionIsAvailable(boolean available, CarSkuDetails details) {
        // Only the unavailable case changes state; availability alone does not mark the user
        // subscribed, which waits for markSubscriptionOwned or markCRAccountExist.
        if (!available) {
            toggleSubscriptionState(false);
        }
    }

    @Override
    protected void markSubscriptionOwned(CarPurchase purchase) {
        toggleSubscriptionState(true);
    }

    @Override
    protected void markCRAccountExist() {
        toggleSubscriptionState(true);
    }

    private void updateBuildAndBuyButton() {
        if (mBuildAndBuyButton != null) {
            // Shown only when a user exists, the authorization has not expired and the feature is
            // not hidden.
            mBuildAndBuyButton.setVisibility(CRUserHelper.isUserExist(this) && !CRUserHelper.isAuthorizationExpired(this) && !CarBuyerApplication.hideBuildAndBuyFeature() ? View.VISIBLE : View.GONE);
        }
    }
}

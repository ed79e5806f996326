/*
 * Sends screen and action analytics through the com.adobe.mobile Analytics library as trackState
 * calls. Most public methods build a state name with buildStateName, giving "CC:<event>" or
 * "CC:<event>:<value>", and attach context data from buildContextDataWithEVar28Included, which
 * adds the stored user's eRightId when one exists. Session tracking depends on call order:
 * pauseSiteCatalystLifecycle records the pause time in a static field, and
 * startSiteCatalystLifecycle compares the current time with it to decide whether to report a new
 * session. Every member is static, and mLastTimePaused is the only mutable state.
 */
package org.fenlador.carguide.helpers;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.Hashtable;
import java.util.Locale;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carlogin.CRUserHelper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class SiteCatalystHelper {
    /**
     * These state names are passed to trackState as they are, not through buildStateName;
     * CC_BUYING_GUIDE also serves as a prefix in trackConcreteBuyingGuide.
     */
    public static final String CC_SESSION_STARTED = "CC:SessionStart";
    public static final String CC_LOGIN = "CC:Login";
    public static final String CC_BUYING_GUIDE = "CC:BuyingGuide";

    private static final String TAG = "ADBMobile";
    /**
     * This is the minimum gap between a pause and the next start for that start to count as a new
     * session.
     */
    private static final int SESSION_IDLE_SECONDS = 5;
    /**
     * Pause time in epoch milliseconds. It stays 0 until the first pause, so the first start
     * always counts as a new session, because the epoch plus five seconds is long past.
     */
    private static long mLastTimePaused;

    /**
     * Format patterns for the two buildStateName overloads: the first takes an event and a value,
     * the second takes only an event.
     */
    private static final String SCHEMA_STATE_WITH_VALUE = "CC:%s:%s";
    private static final String SCHEMA_STATE_WITHOUT_VALUE = "CC:%s";

    /**
     * This is the context-data key under which trackLogonEvent and
     * buildContextDataWithEVar28Included put the eRightId.
     */
    private static final String VAR_ERIGHT_ID = "eVar28";

    /**
     * These values go under the "&&events" key, one for a successful login and one for a failed
     * login.
     */
    private static final String EVENT_LOGIN = "event11:login";
    private static final String EVENT_FAILED_LOGIN = "event12:failedLogin";

    /**
     * buildStateName inserts these names after the "CC:" prefix, so renaming one changes the
     * reported state.
     */
    private static final String EVENT_NAME_VIDEO_STREAM_VIEW = "VideoPlayerOpened";
    private static final String EVENT_NAME_FULLSCREEN_GALLERY_VIEW = "FullscreenGalleryOpened";
    private static final String EVENT_NAME_MODEL_DETAILS_PAGE_VIEW = "ModelRatingsPageViewed";
    private static final String EVENT_NAME_TRIM_DETAILS_PAGE_VIEW = "TrimRatingsPageViewed";
    private static final String EVENT_NAME_LOGIN_VIEW = "LoginPageViewed";
    private static final String EVENT_NAME_FULLSCREEN_GALLERY_SWIPE = "FullscreenGallerySwipe";
    private static final String EVENT_NAME_IMAGE_CAROUSEL_SWIPE = "CarousalSwipe";
    private static final String EVENT_NAME_LOGIN_HELP_VIEWED = "LoginHelpPageViewed";
    private static final String EVENT_NAME_WHATS_INCLUDED_VIEWED = "AboutInAppPageViewed";
    private static final String EVENT_NAME_SAMPLE_RATINGS_PAGE_VIEWED = "InAppPurchaseScreenShotPageViewed";
    private static final String EVENT_NAME_MI_WORKFLOW_STARTED_FROM_NAV = "MIPricingWorkflowStartedFromNavMenu";
    private static final String EVENT_NAME_MI_WORKFLOW_STARTED_FROM_CALCULATOR = "CalculatorPricingWorkflowStarted";
    private static final String EVENT_NAME_MI_WORKFLOW_STARTED_FROM_MODEL_TRIM = "MIPricingWorkflowStartedFromModelOrTrimPage";
    private static final String EVENT_NAME_MI_LANDING_STARTED_FROM_CALCULATOR = "CalculatorPricingPageViewed";
    private static final String EVENT_NAME_MI_LANDING_STARTED_FROM_NAV = "MiPricingPageViewedFromNavMenu";
    private static final String EVENT_NAME_MI_LANDING_STARTED_FROM_MODEL_TRIM = "MiPricingPageViewedFromModelOrTrimPage";
    private static final String EVENT_NAME_LOAN_CALCULATOR_VIEWED = "LoanCalculatorViewed";
    private static final String EVENT_NAME_LEASE_CALCULATOR_VIEWED = "LeaseCalculatorViewed";
    private static final String EVENT_NAME_SAVED_CALCULATIONS_VIEWED = "SavePageViewed";
    private static final String EVENT_NAME_NEW_CALCULATION_SAVED = "CarSavingEvent";
    private static final String EVENT_NAME_CALCULATION_RENAMED = "RenamingSavedCalculation";
    private static final String EVENT_NAME_CALCULATION_UPDATED = "UpdatingSavedCalculation";
    private static final String EVENT_NAME_CALCULATION_DELETED = "DeletingSavedCalculation";
    private static final String EVENT_NAME_B_AND_B_INTERSTITIAL_PAGE_VIEWED = "BuildAndBuyInterstitialViewed";
    private static final String EVENT_NAME_B_AND_B_STARTED = "BuildAndBuyLaunched";
    private static final String EVENT_NAME_CAR_TYPES_LIST_VIEWED = "CarTypesListViewed";
    private static final String EVENT_NAME_CAR_TYPE_SELECTED = "CarTypeSelected";
    private static final String EVENT_NAME_MODELS_LIST_BY_MAKE_VIEWED = "ModelListByMakeViewed";
    private static final String EVENT_NAME_IN_APP_PURCHASE = "InAppPurchase";
    private static final String EVENT_NAME_USED_YEAR_DETAIL_PAGE_VIEWED = "UsedYearDetailPageViewed";
    private static final String EVENT_NAME_HWT_PAGE_VIEWED = "HowWeTestScreenViewed";
    private static final String EVENT_NAME_360_VIDEO_DOWNLOAD_PAGE_VIEWED = "360DownloadScreenViewed";
    private static final String EVENT_NAME_360_VIDEO_DOWNLOAD_COMPLETED = "360DownloadCompleted";
    private static final String EVENT_NAME_360_VIDEO_PLAY_STARTED = "360PlayStarted";
    private static final String EVENT_NAME_360_PLAYER_SWITCHED_TO_CARDBOARD_MODE = "360PlaySwitchToCardboardMode";
    private static final String EVENT_NAME_360_PLAYER_SWITCHED_TO_SIMPLE_MODE = "360PlaySwitchToPhoneMode";

    /**
     * These are the context-data keys for the two prices that trackMiLandingPage adds.
     */
    private static final String PARAM_NAME_MSRP_PRICE = "msrpPrice";
    private static final String PARAM_NAME_INVOICE_PRICE = "invocePrice";

    /**
     * Builds its own context data, so the id comes from the argument instead of the stored user.
     * success is unboxed, so a null Boolean throws NullPointerException.
     */
    public static void trackLogonEvent(String eRightId, Boolean success) {
        Hashtable<String, Object> data = new Hashtable<>();
        String evantId;
        if (success) {
            evantId = EVENT_LOGIN;
            // The id is added only when non-null, since Hashtable rejects null values.
            if (eRightId != null) {
                data.put(VAR_ERIGHT_ID, eRightId);
            }
        } else {
            evantId = EVENT_FAILED_LOGIN;
        }

        // Both outcomes report the same CC:Login state; only the event value differs.
        data.put("&&events", evantId);

        Analytics.trackState(CC_LOGIN, data);
    }

    public static void trackBuingGuideList() {
        CarLog.d(TAG, "buyingGuideList");
        // Reports the fixed CC:BuyingGuide state with no event segment.
        Analytics.trackState(CC_BUYING_GUIDE, buildContextDataWithEVar28Included());
    }

    public static void trackConcreteBuyingGuide(String guideName) {
        CarLog.d(TAG, "buyingGuideList:" + guideName);
        // Appends the guide name to the buying-guide state, e.g. "Tires" gives
        // "CC:BuyingGuide:Tires".
        Analytics.trackState(String.format("%s:%s", CC_BUYING_GUIDE, guideName), buildContextDataWithEVar28Included());
    }

    public static void trackModelDetailsPageViewed(String modelName) {
        // The model name becomes the value segment, giving
        // "CC:ModelRatingsPageViewed:<modelName>"; the trim and video methods below follow the
        // same pattern.
        Analytics.trackState(buildStateName(EVENT_NAME_MODEL_DETAILS_PAGE_VIEW, modelName), buildContextDataWithEVar28Included());
    }

    public static void trackTrimDetailsPageViewed(String trimName) {
        Analytics.trackState(buildStateName(EVENT_NAME_TRIM_DETAILS_PAGE_VIEW, trimName), buildContextDataWithEVar28Included());
    }

    public static void trackFullScreenGalleryPage() {
        Analytics.trackState(buildStateName(EVENT_NAME_FULLSCREEN_GALLERY_VIEW), buildContextDataWithEVar28Included());
    }

    public static void trackFullScreenGallerySwipe() {
        Analytics.trackState(buildStateName(EVENT_NAME_FULLSCREEN_GALLERY_SWIPE), buildContextDataWithEVar28Included());
    }

    public static void trackVideoStreamPage(String videoId) {
        Analytics.trackState(buildStateName(EVENT_NAME_VIDEO_STREAM_VIEW, videoId), buildContextDataWithEVar28Included());
    }

    public static void trackLoginPageView() {
        Analytics.trackState(buildStateName(EVENT_NAME_LOGIN_VIEW), buildContextDataWithEVar28Included());
    }

    public static void trackInAppPurchase() {
        Analytics.trackState(buildStateName(EVENT_NAME_IN_APP_PURCHASE), buildContextDataWithEVar28Included());
    }

    public static void trackImageCarouselSwipe() {
        Analytics.trackState(buildStateName(EVENT_NAME_IMAGE_CAROUSEL_SWIPE), buildContextDataWithEVar28Included());
    }

    public static void trackLoginHelpViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_LOGIN_HELP_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackWhatsIncludedViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_WHATS_INCLUDED_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackSampleRatingsViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_SAMPLE_RATINGS_PAGE_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackMiWorkflow(MILandingActivity.StartedFrom enumStartedFrom) {
        // Passes isLanding as false to select the workflow-started event for the entry point, and
        // adds no value segment.
        Analytics.trackState(buildStateName(getEventNameForMiFlow(enumStartedFrom, false)), buildContextDataWithEVar28Included());
    }

    /**
     * Hashtable rejects null values, so null prices throw NullPointerException.
     */
    public static void trackMiLandingPage(MILandingActivity.StartedFrom enumStartedFrom, String modelRatingId, String msrpPrice, String invoicePrice) {
        // Starts from a table that is new for each call and adds both prices, so the extra keys
        // never reach other calls.
        Hashtable<String, Object> data = buildContextDataWithEVar28Included();
        data.put(PARAM_NAME_MSRP_PRICE, msrpPrice);
        data.put(PARAM_NAME_INVOICE_PRICE, invoicePrice);
        // Combines the landing event for the entry point with the model rating id, e.g. NAVIGATION
        // with "123" gives "CC:MiPricingPageViewedFromNavMenu:123".
        Analytics.trackState(buildStateName(getEventNameForMiFlow(enumStartedFrom, true), modelRatingId), data);
    }

    private static String getEventNameForMiFlow(MILandingActivity.StartedFrom enumStartedFrom, boolean isLanding) {
        // Maps each entry point to its landing or workflow event name. Both calculator entry
        // points share one pair of names, and any other value returns null.
        switch (enumStartedFrom) {
            case MAKE_MODEL:
                return isLanding ? EVENT_NAME_MI_LANDING_STARTED_FROM_MODEL_TRIM : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_MODEL_TRIM;
            case NAVIGATION:
                return isLanding ? EVENT_NAME_MI_LANDING_STARTED_FROM_NAV : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_NAV;
            case LOAN_CALCULATOR:
            case LEASE_CALCULATOR:
                return isLanding ? EVENT_NAME_MI_LANDING_STARTED_FROM_CALCULATOR : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_CALCULATOR;
            default:
                return null;
        }
    }

    public static void trackLoanCalculatorViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_LOAN_CALCULATOR_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackLeaseCalculatorViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_LEASE_CALCULATOR_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackSavedCalculationsListViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_SAVED_CALCULATIONS_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackNewCalculationSaved(String calculationName) {
        // The calculation name becomes the value segment. The renamed, updated and deleted methods
        // below follow the same pattern with their own event names.
        Analytics.trackState(buildStateName(EVENT_NAME_NEW_CALCULATION_SAVED, calculationName), buildContextDataWithEVar28Included());
    }

    public static void trackCalculationRenamed(String calculationName) {
        Analytics.trackState(buildStateName(EVENT_NAME_CALCULATION_RENAMED, calculationName), buildContextDataWithEVar28Included());
    }

    public static void trackCalculationUpdated(String calculationName) {
        Analytics.trackState(buildStateName(EVENT_NAME_CALCULATION_UPDATED, calculationName), buildContextDataWithEVar28Included());
    }

    public static void trackCalculationDeleted(String calculationName) {
        Analytics.trackState(buildStateName(EVENT_NAME_CALCULATION_DELETED, calculationName), buildContextDataWithEVar28Included());
    }

    public static void trackBuildAndBuyInterPageViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_B_AND_B_INTERSTITIAL_PAGE_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackBuildAndBuyLaunched() {
        Analytics.trackState(buildStateName(EVENT_NAME_B_AND_B_STARTED), buildContextDataWithEVar28Included());
    }

    public static void trackCarTypesListViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_CAR_TYPES_LIST_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackCarTypeSelected(String carType) {
        // The car type is the value segment, e.g. "SUV" gives "CC:CarTypeSelected:SUV".
        Analytics.trackState(buildStateName(EVENT_NAME_CAR_TYPE_SELECTED, carType), buildContextDataWithEVar28Included());
    }

    public static void trackModelsListByMakeViewed(String carMake) {
        Analytics.trackState(buildStateName(EVENT_NAME_MODELS_LIST_BY_MAKE_VIEWED, carMake), buildContextDataWithEVar28Included());
    }

    public static void trackUsedModelDetailsPageViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_USED_YEAR_DETAIL_PAGE_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void trackHWTPageViewed() {
        Analytics.trackState(buildStateName(EVENT_NAME_HWT_PAGE_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void track360VideoDownloadPageViewed() {
        // Each 360 video method reports a fixed state for one download or player step, with no
        // value segment.
        Analytics.trackState(buildStateName(EVENT_NAME_360_VIDEO_DOWNLOAD_PAGE_VIEWED), buildContextDataWithEVar28Included());
    }

    public static void track360VideoDownloadCompleted() {
        Analytics.trackState(buildStateName(EVENT_NAME_360_VIDEO_DOWNLOAD_COMPLETED), buildContextDataWithEVar28Included());
    }

    public static void track360VideoPlayStarted() {
        Analytics.trackState(buildStateName(EVENT_NAME_360_VIDEO_PLAY_STARTED), buildContextDataWithEVar28Included());
    }

    public static void track360VideoSwitchedToCardboardMode() {
        Analytics.trackState(buildStateName(EVENT_NAME_360_PLAYER_SWITCHED_TO_CARDBOARD_MODE), buildContextDataWithEVar28Included());
    }

    public static void track360VideoSwitchedToSimpleMode() {
        Analytics.trackState(buildStateName(EVENT_NAME_360_PLAYER_SWITCHED_TO_SIMPLE_MODE), buildContextDataWithEVar28Included());
    }

    /**
     * Start data collection; tracks a new session if the app was paused long enough.
     */
    public static void startSiteCatalystLifecycle() {
        CarLog.d(TAG, "startSiteCatalyst");
        // Collection resumes before the session check, so it restarts whether or not a new session
        // is reported.
        Config.collectLifecycleData();
        final long now = DateTime.now().getMillis();
        // Reports a session when at least SESSION_IDLE_SECONDS have passed since the last pause. A
        // pause at 10,000 ms and a resume at 13,000 ms is 3 s, so no session is reported. A resume
        // at 15,000 ms makes compare return 0, which counts.
        if (DateTimeComparator.getInstance().compare(now, new DateTime(mLastTimePaused).plusSeconds(SESSION_IDLE_SECONDS)) >= 0) {
            trackSessionStarted();
        }
    }

    /**
     * Stops data collection. Saves mLastTimePaused from current time.
     */
    public static void pauseSiteCatalystLifecycle() {
        // This must run before the next startSiteCatalystLifecycle for the idle check to measure
        // this pause.
        CarLog.d(TAG, "stopSiteCatalyst");
        // Save last time the app was paused.
        mLastTimePaused = DateTime.now().getMillis();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Tracks the start of a new session.
     */
    private static void trackSessionStarted() {
        CarLog.d(TAG, "Track session started");
        // Sends the fixed session-start state with the usual context data.
        Analytics.trackState(CC_SESSION_STARTED, buildContextDataWithEVar28Included());
    }

    /**
     * Returns a new table on every call. The table stays empty when no user exists or the stored
     * eRightId is null, which also keeps null out of the Hashtable.
     */
    private static Hashtable<String, Object> buildContextDataWithEVar28Included() {
        Hashtable<String, Object> data = new Hashtable<>();
        if (CRUserHelper.isUserExist(CarBuyerApplication.getContext())) {
            String eRightId = CRUserHelper.getERightId(CarBuyerApplication.getContext());
            if (eRightId != null) {
                data.put(VAR_ERIGHT_ID, eRightId);
            }
        }
        return data;
    }

    private static String buildStateName(String eventName) {
        // Produces a state with the event only, e.g. "LoginPageViewed" gives "CC:LoginPageViewed".
        return String.format(Locale.US, SCHEMA_STATE_WITHOUT_VALUE, eventName);
    }

    private static String buildStateName(String eventName, String value) {
        // Produces a state with an event and a value, e.g. ("VideoPlayerOpened", "abc") gives
        // "CC:VideoPlayerOpened:abc".
        return String.format(Locale.US, SCHEMA_STATE_WITH_VALUE, eventName, value);
    }

}

/*
 * Turns app actions into analytics events logged through FlurryAgent, using only static members.
 * Each public track method builds an optional parameter map with the nested builder, which drops
 * empty keys and values. It then hands the event name and map to the private trackEvent, which
 * drops a null or empty event name and logs with no parameters when the map is empty. The
 * logged-in status event is reported on each session start through the listener and after a login
 * success, and repeats are suppressed by two static fields. Market-information events are picked
 * from the start point and whether the landing page or the workflow is meant.
 */
package org.fenlador.carguide.helpers;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carlogin.CRUserHelper;

public class FlurryHelper {

    /**
     * Event names passed to FlurryAgent.logEvent; each public track method sends one of these,
     * chosen directly or through getEventForMIFlow.
     */
    private static final String
            EVENT_NAME_MODEL_DETAILS_PAGE_VIEW = "modelRatingsPageViewed",
            EVENT_NAME_TRIM_DETAILS_PAGE_VIEW = "trimRatingsPageViewed",
            EVENT_NAME_FULLSCREEN_GALLERY_VIEW = "fullscreenGalleryOpened",
            EVENT_NAME_FULLSCREEN_GALLERY_SWIPE = "fullscreenGallerySwipe",
            EVENT_NAME_VIDEO_STREAM_VIEW = "videoPlayerOpened",
            EVENT_NAME_USER_LOGGED_IN_STATUS = "UserLoggedInStatus",
            EVENT_NAME_LOGIN_VIEW = "loginPageViewed",
            EVENT_NAME_LOGIN_FAIL = "loginFail",
            EVENT_NAME_LOGIN_SUCCESS = "loginSuccess",
            EVENT_NAME_LOGIN_HELP_VIEWED = "loginHelpPageViewed",
            EVENT_NAME_BUYING_GUIDE_LIST_VIEW = "buyingGuideListViewed",
            EVENT_NAME_BUYING_GUIDE_PAGE_VIEW = "buyingGuidePageViewed",
            EVENT_NAME_IN_APP_PURCHASE = "inAppPurchase",
            EVENT_NAME_IMAGE_CAROUSEL_SWIPE = "carousalSwipe",
            EVENT_NAME_RELIABILITY_PAGE_VIEWED = "reliabiblityPageViewed",
            EVENT_NAME_COMMON_PROBLEMS_VIEW_OPENED = "reliabiblityCommonProblemsSectionOpened",
            EVENT_NAME_WHATS_INCLUDED_VIEWED = "aboutInAppPageViewed",
            EVENT_NAME_SAMPLE_RATINGS_PAGE_VIEWED = "inAppPurchaseScreenShotPageViewed",
            EVENT_NAME_MI_LANDING_STARTED_FROM_NAV = "miPricingPageViewedFromNavMenu",
            EVENT_NAME_MI_WORKFLOW_STARTED_FROM_NAV = "MIPricingWorkflowStartedFromNavMenu",
            EVENT_NAME_MI_LANDING_STARTED_FROM_MODEL_TRIM = "miPricingPageViewedFromModelOrTrimPage",
            EVENT_NAME_MI_WORKFLOW_STARTED_FROM_MODEL_TRIM = "MIPricingWorkflowStartedFromModelOrTrimPage",
            EVENT_NAME_MI_LANDING_STARTED_FROM_CALCULATOR = "calculatorPricingPageViewed",
            EVENT_NAME_MI_WORKFLOW_STARTED_FROM_CALCULATOR = "CalculatorPricingWorkflowStarted",
            EVENT_NAME_LOAN_CALCULATOR_VIEWED = "loanCalculatorViewed",
            EVENT_NAME_LEASE_CALCULATOR_VIEWED = "leaseCalculatorViewed",
            EVENT_NAME_SAVED_CALCULATIONS_VIEWED = "savePageViewed",
            EVENT_NAME_NEW_CALCULATION_SAVED = "carSavingEvent",
            EVENT_NAME_CALCULATION_RENAMED = "renamingSavedCalculation",
            EVENT_NAME_CALCULATION_UPDATED = "updatingSavedCalculation",
            EVENT_NAME_CALCULATION_DELETED = "deletingSavedCalculation",
            EVENT_NAME_B_AND_B_INTERSTITIAL_PAGE_VIEWED = "buildAndBuyInterstitialViewed",
            EVENT_NAME_B_AND_B_STARTED = "buildAndBuyLaunched",
            EVENT_NAME_CAR_TYPES_LIST_VIEWED = "carTypesListViewed",
            EVENT_NAME_CAR_TYPE_SELECTED = "carTypeSelected",
            EVENT_NAME_MODELS_LIST_BY_MAKE_VIEWED = "modelListByMakeViewed",
            EVENT_NAME_USED_YEAR_DETAIL_PAGE_VIEWED = "usedYearDetailPageViewed",
            EVENT_NAME_HWT_PAGE_VIEWED = "howWeTestScreenViewed",
            EVENT_NAME_360_VIDEO_DOWNLOAD_PAGE_VIEWED = "360DownloadScreenViewed",
            EVENT_NAME_360_VIDEO_DOWNLOAD_COMPLETED = "360DownloadCompleted",
            EVENT_NAME_360_VIDEO_PLAY_STARTED = "360PlayStarted",
            EVENT_NAME_360_PLAYER_SWITCHED_TO_CARDBOARD_MODE = "360PlaySwitchToCardboardMode",
            EVENT_NAME_360_PLAYER_SWITCHED_TO_SIMPLE_MODE = "360PlaySwitchToPhoneMode"
    ;

    /**
     * Keys of the event parameters; a key is only sent when the value given with it is non-empty.
     */
    private static final String
            PARAM_NAME_LOGGED_IN = "LoggedIn",
            PARAM_NAME_ERIGHTS_ID_NAME = "eRightsIdName",
            PARAM_NAME_YEAR = "year",
            PARAM_NAME_BUYING_GUIDE_NAME = "buyingGuideName",
            PARAM_NAME_TRIM_NAME = "trimName",
            PARAM_NAME_MSRP_PRICE = "msrpPrice",
            PARAM_NAME_INVOICE_PRICE = "invocePrice",
            PARAM_NAME_MODEL_NAME = "modelName",
            PARAM_NAME_VIDEO_NAME = "videoName",
            PARAM_NAME_CAR_NAME = "carName",
            PARAM_NAME_CALCULATION_NAME = "calculationName ",
            PARAM_NAME_CAR_TYPE_NAME = "carTypeName",
            PARAM_NAME_MAKE_NAME = "makeName"
    ;

    /**
     * The two values of the LoggedIn parameter; buildDefaultParamsWithLoggedInValue always puts
     * one of them, so that map is never empty.
     */
    private static final String
            PARAM_VALUE_YES = "YES",
            PARAM_VALUE_NO = "NO"
    ;

    /**
     * Handed out through getSessionListener so it can be registered with FlurryAgent. On every
     * session start it reports the logged-in status, which trackLoggedInStatus skips when this
     * session already reported the same value.
     */
    private static FlurryAgentListener mSessionListener = new FlurryAgentListener() {
        @Override
        public void onSessionStarted() {
            trackLoggedInStatus();
        }
    };

    /**
     * Session ID and LoggedIn value of the last status event logged; both are null until the first
     * one, and they are static, so they are shared by every caller.
     */
    private static String mLastSessionID;
    private static String mLastLoggedInStatus;

    public static FlurryAgentListener getSessionListener() {
        return mSessionListener;
    }

    /**
     * The empty-name check matters because getEventForMIFlow returns null for a start point it
     * doesn't list, so such events are silently dropped. A null or empty map picks the logEvent
     * overload without parameters.
     */
    private static void trackEvent(String event, HashMap<String, String> params){
        if (TextUtils.isEmpty(event)) return;
        if (params == null || params.isEmpty()){
            FlurryAgent.logEvent(event);
        }else {
            FlurryAgent.logEvent(event, params);
        }

    }

    private static void trackEvent(String event){
        trackEvent(event, null);
    }

    /**
     * Reports at most once per session and status. Example: session "A" logged "YES"; a second
     * call in session "A" while still logged in returns early. After a logout the value is "NO",
     * so it is logged again, and a new session ID is logged even if the value is unchanged.
     */
    public static void trackLoggedInStatus(){
        HashMap<String, String> params = buildDefaultParamsWithLoggedInValue();
        // Both stored values must be non-null and equal to the current ones to skip; the first
        // call after startup always logs.
        if (mLastSessionID != null && mLastSessionID.equals(FlurryAgent.getSessionId())
                && mLastLoggedInStatus != null && mLastLoggedInStatus.equals(params.get(PARAM_NAME_LOGGED_IN)))
            return;
        // The stored values are updated before logging, so the next call compares against this
        // report.
        mLastSessionID = FlurryAgent.getSessionId();
        mLastLoggedInStatus = params.get(PARAM_NAME_LOGGED_IN);
        trackEvent(EVENT_NAME_USER_LOGGED_IN_STATUS, params);
    }

    public static void trackModelDetailsPage(String modelName){
        // A null or empty modelName is dropped by newParameter, so the event is then logged
        // without parameters.
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_MODEL_NAME, modelName);
        trackEvent(EVENT_NAME_MODEL_DETAILS_PAGE_VIEW, helper.build());
    }

    public static void trackTrimDetailsPage(String trimName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_TRIM_NAME, trimName);
        trackEvent(EVENT_NAME_TRIM_DETAILS_PAGE_VIEW, helper.build());
    }

    public static void trackFullscreenGalleryPage(){
        trackEvent(EVENT_NAME_FULLSCREEN_GALLERY_VIEW);
    }

    public static void trackFullscreenGallerySwipe(){
        trackEvent(EVENT_NAME_FULLSCREEN_GALLERY_SWIPE);
    }

    public static void trackVideoStreamPage(String videoName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_VIDEO_NAME, videoName);
        trackEvent(EVENT_NAME_VIDEO_STREAM_VIEW, helper.build());
    }

    public static void trackLoginPageView(){
        trackEvent(EVENT_NAME_LOGIN_VIEW);
    }

    public static void trackLoginFail(String area){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        // No parameter is added, so build returns an empty map and trackEvent logs the event with
        // no parameters.
        trackEvent(EVENT_NAME_LOGIN_FAIL, helper.build());
    }

    public static void trackLoginSuccess(String loginType, String eRightsIdName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_ERIGHTS_ID_NAME, eRightsIdName);
        trackEvent(EVENT_NAME_LOGIN_SUCCESS, helper.build());
        // Runs after the success event so that a status differing from the one last reported in
        // this session is logged now, without waiting for a new session.
        trackLoggedInStatus();
    }

    public static void trackBuyingGuide(String buyingGuideName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_BUYING_GUIDE_NAME, buyingGuideName);
        trackEvent(EVENT_NAME_BUYING_GUIDE_PAGE_VIEW, helper.build());
    }

    public static void trackBuyingGuideList(){
        trackEvent(EVENT_NAME_BUYING_GUIDE_LIST_VIEW);
    }

    public static void trackInAppPurchase(){
        trackEvent(EVENT_NAME_IN_APP_PURCHASE);
    }

    public static void trackImageCarouselSwipe(){
        trackEvent(EVENT_NAME_IMAGE_CAROUSEL_SWIPE);
    }

    public static void trackReliabilityPageViewed(String modelName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_MODEL_NAME, modelName);
        trackEvent(EVENT_NAME_RELIABILITY_PAGE_VIEWED, helper.build());
    }

    public static void trackCommonProblemsViewOpened(String modelName, String year){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_MODEL_NAME, modelName);
        helper.newParameter(PARAM_NAME_YEAR, year);
        trackEvent(EVENT_NAME_COMMON_PROBLEMS_VIEW_OPENED, helper.build());
    }

    public static void trackLoginHelpViewed(){
        trackEvent(EVENT_NAME_LOGIN_HELP_VIEWED);
    }

    public static void trackWhatsIncludedViewed(){
        trackEvent(EVENT_NAME_WHATS_INCLUDED_VIEWED);
    }

    public static void trackSampleRatingsViewed(){
        trackEvent(EVENT_NAME_SAMPLE_RATINGS_PAGE_VIEWED);
    }

    /**
     * Passing false selects the workflow event rather than the landing-page event for the same
     * start point.
     */
    public static void trackMIWorkflow(MILandingActivity.StartedFrom startedFrom){
        trackEvent(getEventForMIFlow(startedFrom, false));
    }

    /**
     * Any empty trim name or price is omitted from the parameters; if all three are empty the
     * event goes out with no parameters.
     */
    public static void trackMILandingPage(MILandingActivity.StartedFrom startedFrom, String trimName, String msrpPrice, String invoicePrice){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_TRIM_NAME, trimName);
        helper.newParameter(PARAM_NAME_MSRP_PRICE, msrpPrice);
        helper.newParameter(PARAM_NAME_INVOICE_PRICE, invoicePrice);
        trackEvent(getEventForMIFlow(startedFrom, true), helper.build());
    }

    /**
     * Example: LEASE_CALCULATOR with landingPage true gives the calculator landing-page event, the
     * same as LOAN_CALCULATOR. A constant not listed gives null, which trackEvent ignores. A null
     * startedFrom throws NullPointerException at the switch.
     */
    private static String getEventForMIFlow(MILandingActivity.StartedFrom startedFrom, boolean landingPage){
        String event;
        switch (startedFrom){
            case MAKE_MODEL:
                event = landingPage ? EVENT_NAME_MI_LANDING_STARTED_FROM_MODEL_TRIM : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_MODEL_TRIM;
                break;
            case NAVIGATION:
                event = landingPage ? EVENT_NAME_MI_LANDING_STARTED_FROM_NAV : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_NAV;
                break;
            case LOAN_CALCULATOR:
            case LEASE_CALCULATOR:
                event = landingPage ? EVENT_NAME_MI_LANDING_STARTED_FROM_CALCULATOR : EVENT_NAME_MI_WORKFLOW_STARTED_FROM_CALCULATOR;
                break;
            default:
                event = null;
        }
        return event;
    }

    public static void trackLoanCalculatorViewed(){
        trackEvent(EVENT_NAME_LOAN_CALCULATOR_VIEWED);
    }

    public static void trackLeaseCalculatorViewed(){
        trackEvent(EVENT_NAME_LEASE_CALCULATOR_VIEWED);
    }

    public static void trackSavedCalculationsListViewed(){
        trackEvent(EVENT_NAME_SAVED_CALCULATIONS_VIEWED);
    }

    public static void trackNewCalculationSaved(String carName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_CAR_NAME, carName);
        trackEvent(EVENT_NAME_NEW_CALCULATION_SAVED, helper.build());
    }

    public static void trackCalculationRenamed(String calculationName){
        trackSaveCalculationEvent(EVENT_NAME_CALCULATION_RENAMED, calculationName);
    }

    public static void trackCalculationUpdated(String calculationName){
        trackSaveCalculationEvent(EVENT_NAME_CALCULATION_UPDATED, calculationName);
    }

    public static void trackCalculationDeleted(String calculationName){
        trackSaveCalculationEvent(EVENT_NAME_CALCULATION_DELETED, calculationName);
    }

    /**
     * Shared by the rename, update and delete events, which all carry only the calculation name.
     */
    private static void trackSaveCalculationEvent(String event, String calculationName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_CALCULATION_NAME, calculationName);
        trackEvent(event, helper.build());
    }

    public static void trackBuildAndBuyInterstitialPageViewed(){
        trackEvent(EVENT_NAME_B_AND_B_INTERSTITIAL_PAGE_VIEWED);
    }

    public static void trackBuildAndBuyLaunched(){
        trackEvent(EVENT_NAME_B_AND_B_STARTED);
    }

    public static void trackCarTypesListViewed(){
        trackEvent(EVENT_NAME_CAR_TYPES_LIST_VIEWED);
    }

    public static void trackCarTypeSelected(String carTypeName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_CAR_TYPE_NAME, carTypeName);
        trackEvent(EVENT_NAME_CAR_TYPE_SELECTED, helper.build());
    }

    public static void trackModelsListByMakeViewed(String makeName){
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_MAKE_NAME, makeName);
        trackEvent(EVENT_NAME_MODELS_LIST_BY_MAKE_VIEWED, helper.build());
    }

    public static void trackUsedModelDetailsPageViewed(){
        trackEvent(EVENT_NAME_USED_YEAR_DETAIL_PAGE_VIEWED);
    }

    public static void trackHWTPageViewed(){
        trackEvent(EVENT_NAME_HWT_PAGE_VIEWED);
    }

    public static void track360VideoDownloadPageViewed(){
        trackEvent(EVENT_NAME_360_VIDEO_DOWNLOAD_PAGE_VIEWED);
    }

    public static void track360VideoDownloadCompleted(){
        trackEvent(EVENT_NAME_360_VIDEO_DOWNLOAD_COMPLETED);
    }

    public static void track360VideoPlayStarted(){
        trackEvent(EVENT_NAME_360_VIDEO_PLAY_STARTED);
    }

    public static void track360VideoSwitchedToCardboardMode(){
        trackEvent(EVENT_NAME_360_PLAYER_SWITCHED_TO_CARDBOARD_MODE);
    }

    public static void track360VideoSwitchedToSimpleMode(){
        trackEvent(EVENT_NAME_360_PLAYER_SWITCHED_TO_SIMPLE_MODE);
    }

    /**
     * Reads the login state through CRUserHelper with the application context, so the result
     * reflects the moment of the call.
     */
    private static HashMap<String, String> buildDefaultParamsWithLoggedInValue(){
        boolean isLoggedIn = CRUserHelper.isUserExist(CarBuyerApplication.getContext());
        FlurryEventParamsHelper helper = new FlurryEventParamsHelper();
        helper.newParameter(PARAM_NAME_LOGGED_IN, isLoggedIn ? PARAM_VALUE_YES : PARAM_VALUE_NO);
        return helper.build();
    }

    /**
     * Collects parameters into a map; newParameter returns the helper itself, so calls can be
     * chained.
     */
    private static class FlurryEventParamsHelper {
        FlurryEventParamsHelper(){
            mParamsMap = new HashMap<>();
        }

        HashMap<String, String> mParamsMap;

        /**
         * A null or empty key or value is skipped, so a missing value leaves the parameter out
         * instead of sending an empty string. Adding the same key twice keeps the later value.
         */
        private FlurryEventParamsHelper newParameter(String key, String value){
            if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                return this;
            mParamsMap.put(key, value);
            return this;
        }

        /**
         * Hands over the collected map and starts a fresh one, so later newParameter calls on this
         * helper don't change the map already returned.
         */
        private HashMap<String, String> build(){
            HashMap<String, String> map = mParamsMap;
            mParamsMap = new HashMap<>();
            return map;
        }
    }
}

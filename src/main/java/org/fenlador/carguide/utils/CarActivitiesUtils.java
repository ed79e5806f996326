/*
 * Static helpers that move the user between screens. Most build an explicit Intent for the calling
 * Activity, attach the extras the target screen reads, set task flags where the back stack must
 * change, and start it. Most return quietly on a null activity, and a few also return when the
 * caller is already the target screen, so it is not stacked on itself. The VR video entry point
 * picks the player or the download screen by comparing the stored file's MD5 with saved info. The
 * last two helpers bring up the splash screen, either on top of the stack or in a fresh task.
 */
package org.fenlador.carguide.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.BrandsTypesActivity;
import org.fenlador.carguide.activities.BuildBuyInterActivity;
import org.fenlador.carguide.activities.BuyingGuideDetailsActivity;
import org.fenlador.carguide.activities.BuyingGuideListActivity;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.activities.EULAActivity;
import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.activities.HowWeTestActivity;
import org.fenlador.carguide.activities.LoginNewActivity;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.activities.MakesModelsActivity;
import org.fenlador.carguide.activities.MakesModelsChromeTrimsActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.PoliciesActivity;
import org.fenlador.carguide.activities.PrivacyPolicyActivity;
import org.fenlador.carguide.activities.SaveCalculationActivity;
import org.fenlador.carguide.activities.SavedCalculationsActivity;
import org.fenlador.carguide.activities.SplashScreenActivity;
import org.fenlador.carguide.activities.VRVideoDownloadConfirmActivity;
import org.fenlador.carguide.activities.VRVideoPlayerActivity;
import org.fenlador.carguide.activities.VideoPlayerActivity;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.objects.BuyingGuide;
import org.fenlador.carguide.objects.NavigationMenu;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.fenlador.carguide.objects.Video;

public class CarActivitiesUtils {

    public static void goBrandsTypesActivity(Activity activity) {
        goBrandsTypesActivity(activity, false);
    }

    /**
     * The dialog extra is added only when showDialog is true, so the one-argument overload leaves
     * it absent. CLEAR_TOP brings back an existing BrandsTypesActivity in the task and finishes
     * everything above it instead of stacking a new copy.
     */
    public static void goBrandsTypesActivity(Activity activity, boolean showDialog) {
        if (activity == null) return;
        Intent intent = new Intent(activity, BrandsTypesActivity.class);
        if (showDialog) {
            intent.putExtra(BrandsTypesActivity.KEY_SHOW_DIALOG, showDialog);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goMakesModelsActivity(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, MakesModelsActivity.class);
        // Uses the same flags as goBrandsTypesActivity, so an existing MakesModelsActivity in the
        // task is reused and the screens above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goLoginActivity(Activity activity) {
        if (activity == null) return;

        Intent intent;
        // From HomeActivity, the login screen is simply pushed on top.
        if (activity instanceof HomeActivity) {
            intent = new Intent(activity, LoginNewActivity.class);
        } else {
            // From any other screen, HomeActivity is started with the LoginNewActivity class in
            // the KEY_FLAG_GOTO_ACTIVITY extra. NEW_TASK with CLEAR_TASK wipes the current task so
            // Home becomes its root, and Back cannot return to the screen that asked for login.
            intent = new Intent(activity, HomeActivity.class);
            intent.putExtra(BaseActivity.KEY_FLAG_GOTO_ACTIVITY, LoginNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        activity.startActivity(intent);
    }

    public static void goPoliciesActivity(Activity activity, NavigationMenu navigationMenu) {
        if (activity == null) return;

        Intent intent;
        // Only the EULA and privacy policy items build an intent, each carrying the URL from
        // CarConstants and a string resource id for the title. Any other menu item returns without
        // starting anything.
        switch (navigationMenu) {
            case ITEM_EULA:
                intent = new Intent(activity, EULAActivity.class);
                intent.putExtra(PoliciesActivity.KEY_WEB_URL_STRING,
                        CarConstants.getInstance().getEulaLink());
                intent.putExtra(PoliciesActivity.KEY_ACTIVITY_TITLE_RESOURCE_ID, R.string.title_eula);
                break;
            case ITEM_PRIVACY_POLICY:
                intent = new Intent(activity, PrivacyPolicyActivity.class);
                intent.putExtra(PoliciesActivity.KEY_WEB_URL_STRING,
                        CarConstants.getInstance().getPrivacyPolicyLink());
                intent.putExtra(PoliciesActivity.KEY_ACTIVITY_TITLE_RESOURCE_ID, R.string.title_privacy_policy);
                break;
            default:
                // Do nothing
                return;
        }

        // REORDER_TO_FRONT lifts an already running copy of the policy screen to the top instead
        // of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goBuyingGuideActivity(BaseActivity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, BuyingGuideListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goBuyingGuideDetailsActivity(BaseActivity activity, BuyingGuide buyingGuide) {
        if (activity == null) return;

        Intent intent = new Intent(activity, BuyingGuideDetailsActivity.class);
        // Unlike the list screen, no REORDER_TO_FRONT flag is set here, and the guide object
        // itself is handed over as the extra.
        intent.putExtra(BuyingGuideDetailsActivity.KEY_BUYING_GUIDE, buyingGuide);
        activity.startActivity(intent);
    }


    public static void goVideoPlayerActivity(BaseActivity activity, Video video) {
        if (activity == null) return;

        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        // The whole Video is passed as a Serializable extra, and the player also receives
        // ".enable_login_check" set to false.
        intent.putExtra(VideoPlayerActivity.KEY_VIDEO_OBJECT, video);
        intent.putExtra(".enable_login_check", false);
        activity.startActivity(intent);
    }

    public static void goChromeMakeModel(BaseActivity activity, NewChromeModel chromeModel,
                                         MILandingActivity.StartedFrom startedFrom) {
        // A null activity also fails instanceof, so this guard can run before the null check
        // without throwing. A call from the trims screen itself does nothing.
        if (activity instanceof MakesModelsChromeTrimsActivity) return;
        if (activity == null) return;
        Intent intent = new Intent(activity, MakesModelsChromeTrimsActivity.class);
        // The model extra is omitted when chromeModel is null, while startedFrom is always sent.
        if (chromeModel != null) {
            intent.putExtra(MakesModelsChromeTrimsActivity.KEY_CHROME_MODEL, chromeModel);
        }
        intent.putExtra(MILandingActivity.KEY_STARTED_FROM, startedFrom);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goMILandingActivity(BaseActivity activity, NewChromeTrim chromeTrim,
                                           MILandingActivity.StartedFrom startedFrom) {
        if (activity == null) return;
        // Because of the null check above, getMILandingActivityIntent never returns null here.
        activity.startActivity(getMILandingActivityIntent(activity, chromeTrim, startedFrom));
    }

    public static Intent getMILandingActivityIntent(BaseActivity activity, NewChromeTrim chromeTrim,
                                                    MILandingActivity.StartedFrom startedFrom) {
        // Returns null for a null activity, so any other caller of this builder must check the
        // result before starting it.
        if (activity == null) return null;
        Intent intent = new Intent(activity, MILandingActivity.class);
        intent.putExtra(MILandingActivity.KEY_CHROME_TRIM, chromeTrim);
        intent.putExtra(MILandingActivity.KEY_STARTED_FROM, startedFrom);
        return intent;
    }

    public static void goCalculatorsActivity(BaseActivity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, CalculateActivity.class);
        // Both other overloads funnel into goCalculatorsActivity(activity, intent), which applies
        // the flags and starts the screen.
        goCalculatorsActivity(activity, intent);
    }

    public static void goCalculatorsActivity(BaseActivity activity, Intent intent) {
        if (activity == null) return;
        // setFlags replaces any flags already on the intent with REORDER_TO_FRONT, so an open
        // calculator screen is brought forward rather than duplicated.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goCalculatorsActivity(BaseActivity activity, SavedCalculation calculation) {
        if (activity == null) return;
        Intent intent = new Intent(activity, CalculateActivity.class);
        // The saved calculation's type picks the default calculator, and the calculation itself
        // goes under the fragment's key.
        intent.putExtra(CalculateActivity.KEY_DEFAULT_CALCULATOR, calculation.getCalculationType());
        intent.putExtra(CalculatorFragment.KEY_SAVED_CALCULATION, calculation);
        goCalculatorsActivity(activity, intent);
    }

    public static void goSaveCalculationDialogActivityForResult(Activity activity,
                                                SavedCalculation calculation, int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent(activity, SaveCalculationActivity.class);
        intent.putExtra(SaveCalculationActivity.KEY_SAVED_CALCULATION, calculation);
        // The result comes back to the caller's onActivityResult with this same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void goSavedCalculationsActivity(BaseActivity activity) {
        // Does nothing when the caller is already the saved calculations screen. As in
        // goChromeMakeModel, instanceof is false for null, so the order of the two guards is
        // harmless.
        if (activity instanceof SavedCalculationsActivity) return;
        if (activity == null) return;
        Intent intent = new Intent(activity, SavedCalculationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goBuildAndButInterPage(BaseActivity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, BuildBuyInterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void goAndroidPlayStore(BaseActivity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void goModelDetailsActivity(BaseActivity activity, ModelItem item, int fragmentValue){
        if (activity == null) return;
        Intent intent = new Intent(activity, ModelDetailsActivity.class);
        // fragmentValue is passed through under KEY_DEFAULT_FRAGMENT alongside the model item.
        intent.putExtra(ModelDetailsActivity.KEY_MODEL_ITEM, item);
        intent.putExtra(ModelDetailsActivity.KEY_DEFAULT_FRAGMENT, fragmentValue);
        activity.startActivity(intent);
    }

    public static void goVrVideoDownloadConfirmation(BaseActivity activity) {
        // Plays the stored file only when saved VR info exists, the file in VR_VIDEO_FOLDER exists
        // and is readable, and its MD5 equals the saved md5. Every other outcome, including a null
        // MD5 or a FileNotFoundException, falls through to the download path.
        VRVideoInfo videoInfo = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
        if (videoInfo != null) { // We have some info present for VR Video
            File vrVideoFile = new File(CarConstants.VR_VIDEO_FOLDER,
                    CarConstants.getInstance().getVrVideoName());
            if (vrVideoFile.exists() && vrVideoFile.canRead()) { // File is present
                try {
                    FileInputStream fileInputStream = new FileInputStream(vrVideoFile);
                    String calculatedMD5 = CarUtils.calculateMD5(fileInputStream);
                    // File is present and it is same file that used
                    if (calculatedMD5 != null && calculatedMD5.equals(videoInfo.md5)) {
                        startVrVideoPlayerActivity(activity);
                        // Returning here keeps the download screen from also being started.
                        return;
                    }
                    // We would download the file as it is old one
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        startVrVideoDownloadActivity(activity);
    }

    private static void startVrVideoPlayerActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, VRVideoPlayerActivity.class);
        activity.startActivity(intent);
    }

    private static void startVrVideoDownloadActivity(BaseActivity activity) {
        // When offline, the network alert is shown instead of the download confirmation.
        if (CarBuyerApplication.isOnline()) {
            Intent intent = new Intent(activity, VRVideoDownloadConfirmActivity.class);
            activity.startActivity(intent);
        } else {
            activity.showOopsNetworkAlert();
        }
    }

    public static void goHowWeTestActivity(BaseActivity activity) {
        if (activity instanceof HowWeTestActivity) return;
        activity.startActivity(new Intent(activity, HowWeTestActivity.class));
    }

    public static void startSplashScreen(Activity activity) {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // Adding the navigate to previous activity on success key
        intent.putExtra(".navigate_to_previous", true);
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply the fade to this
        // transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void restartApplication(Activity activity) {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // clear activity stack top and start new activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash screen starts
        // alone, and finish() then closes the caller as well.
        activity.startActivity(intent);
        activity.finish();
    }
}

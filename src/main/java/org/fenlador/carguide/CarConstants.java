package org.fenlador.carguide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carguide.utils.CarUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration: hosts, links, link schemes and keys. It is read from the encrypted
 * res/raw/carcof, or from the newer copy that UpdateService keeps in the cache folder under the
 * same name.
 */
public class CarConstants {

    private static final String TAG = "CarConstants";

    /**
     * Prefix for the keys of intent extras and saved state in the screens.
     */
    public static final String PACKAGE_NAME = "org.fenlador.carguide";

    /**
     * Rise of the visible frame, in pixels, that counts as the soft keyboard closing.
     */
    public static final int KEYBOARD_HEIGHT_DIFF = 150;

    /**
     * Folder where the 360 video is kept: the app's files folder, set by init.
     */
    public static String VR_VIDEO_FOLDER;

    /**
     * A configuration left this long behind a paused screen is outdated, as UpdateService checks
     * for a newer one once an hour.
     */
    private static final long DE_INIT_DELAY_MS = 60 * 60 * 1000;

    /**
     * Replaced whole by load only after a file has fully decoded and parsed, so readers see the
     * old configuration or the new one, never a half-built one. Null until a load succeeds.
     */
    private static volatile CarConstants mInstance;
    /**
     * Once set, every screen's onResume in BaseActivity goes back to the splash screen.
     */
    private static volatile boolean mInstanceIsOutdated;
    /**
     * Created on first use on the main looper, so the runnable always runs on the main thread,
     * whichever thread calls startDeInitProcedure.
     */
    private static Handler mDeInitHandler;
    /**
     * A single shared instance, so removeCallbacks can cancel what an earlier postDelayed queued.
     */
    private static final Runnable mDeInitRunnable = new Runnable() {
        @Override
        public void run() {
            mInstanceIsOutdated = true;
        }
    };

    /**
     * MD5 of the encrypted file this configuration was read from.
     */
    public String selfMD5;

    /**
     * Every getter reads it with optString, so a missing key gives an empty value rather than an
     * exception.
     */
    private final JSONObject mConfig;

    public enum ApiType {
        CURRENT;

        public String getApiKey(CarConstants constants) {
            return constants.mConfig.optString("apiKey");
        }
    }

    private CarConstants(JSONObject config) {
        mConfig = config;
    }

    /**
     * Synchronized so two callers cannot interleave the two loads. The bundled file is read only
     * when the cached one is missing or fails. If both fail, the instance stays as it was, which
     * is null on a first run.
     */
    public static synchronized void init(Context context) {
        VR_VIDEO_FOLDER = context.getFilesDir().getAbsolutePath();
        File cached = new File(context.getCacheDir(),
                context.getResources().getResourceEntryName(R.raw.carcof));
        // A cached copy that does not load (a download cut short) gives way to the bundled one.
        if (!cached.exists() || !load(context, cached)) {
            load(context, null);
        }
    }

    /**
     * A null file means the bundled raw resource. Any failure while reading, decoding or parsing
     * returns false and leaves mInstance untouched.
     */
    private static boolean load(Context context, File cached) {
        InputStream input = null;
        try {
            input = cached != null ? new FileInputStream(cached)
                    : context.getResources().openRawResource(R.raw.carcof);
            // Read fully into memory, because the same encrypted bytes are decoded and then
            // hashed.
            byte[] encrypted = IOUtils.toByteArray(input);
            CarConstants constants = new CarConstants(
                    new JSONObject(new String(CarUtils.decode(encrypted), "UTF-8")));
            // The hash is of the encrypted bytes, so it matches a hash of the file as stored, not
            // of the JSON.
            constants.selfMD5 = CarUtils.calculateMD5(new ByteArrayInputStream(encrypted));
            mInstance = constants;
            return true;
        } catch (Exception e) {
            CarLog.e(TAG, "Cannot load the configuration", e);
            return false;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    public static CarConstants getInstance() {
        return mInstance;
    }

    public static boolean isInstanceIsOutdated() {
        return mInstanceIsOutdated;
    }

    public static void setInstanceIsOutdated(boolean outdated) {
        mInstanceIsOutdated = outdated;
    }

    /**
     * Marks the configuration outdated unless stopDeInitProcedure comes first.
     */
    public static synchronized void startDeInitProcedure() {
        if (mDeInitHandler == null) {
            mDeInitHandler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps at most one pending run. Each pause restarts the hour instead of
        // adding a second timer. For example, paused, resumed 50 minutes later and paused again,
        // the flag is set one hour after the second pause.
        mDeInitHandler.removeCallbacks(mDeInitRunnable);
        mDeInitHandler.postDelayed(mDeInitRunnable, DE_INIT_DELAY_MS);
    }

    public static synchronized void stopDeInitProcedure() {
        // Cancels only a pending run. A flag that has already been set stays set.
        if (mDeInitHandler != null) {
            mDeInitHandler.removeCallbacks(mDeInitRunnable);
        }
    }

    public ApiType getApiType() {
        return ApiType.CURRENT;
    }

    public String buildCurrentApiHost() {
        return mConfig.optString("apiHost");
    }

    public String getGenymotionHost() {
        return mConfig.optString("genymotionHost");
    }

    public String getGenymotionWinHost() {
        return mConfig.optString("genymotionWinHost");
    }

    /**
     * An API link: the host the build talks to (a stub server for the auto-genymotion builds)
     * followed by the configured path.
     */
    private String buildApiScheme(String pathKey) {
        // Only the host changes in stub mode; the path always comes from the configuration. The
        // two are joined as they are, so host "h" and path "/p" give "h/p", with no slash added.
        return (CarBuyerApplication.isAutoStubApiMode() ? CarBuyerApplication.stubEndpoint()
                : buildCurrentApiHost()) + mConfig.optString(pathKey);
    }

    public String getNewAPIAllMakesRequestLink() {
        return buildApiScheme("allMakesPath");
    }

    public String getNewAPIKeysByMakeIDScheme() {
        return buildApiScheme("keysByMakeIdPath");
    }

    public String getNewAPIModelByIdScheme() {
        return buildApiScheme("modelByIdPath");
    }

    public String getNewAPIModelYearByIdScheme() {
        return buildApiScheme("modelYearByIdPath");
    }

    public String getNewAPIImagesByModelYearIdScheme() {
        return buildApiScheme("imagesByModelYearIdPath");
    }

    public String getNewAPIReliabilitySurveyByModelYearIdScheme() {
        return buildApiScheme("reliabilitySurveyByModelYearIdPath");
    }

    public String getNewAPITypesRequestLink() {
        return buildApiScheme("typesPath");
    }

    public String getNewAPICarsByTypeScheme() {
        return buildApiScheme("carsByTypePath");
    }

    public String getNewAPIChromeCarsScheme() {
        return buildApiScheme("chromeCarsPath");
    }

    public String getNewApiChromeTrimsScheme() {
        return buildApiScheme("chromeTrimsPath");
    }

    public String getNewBrightcoveRoadTestVideosByModelIdScheme() {
        return mConfig.optString("brightcoveRoadTestVideosByModelIdScheme");
    }

    public String getBrightcoveAccountId() {
        return mConfig.optString("brightcoveAccountId");
    }

    public String getBrightcovePolicyKey() {
        return mConfig.optString("brightcovePolicyKey");
    }

    public String getBrightcoveHWTVideoID() {
        return mConfig.optString("brightcoveHWTVideoId");
    }

    public String getSelfConfigLink() {
        return mConfig.optString("selfConfigLink");
    }

    public String getVrConfigLink() {
        return mConfig.optString("vrConfigLink");
    }

    public String getVrVideoName() {
        return mConfig.optString("vrVideoName");
    }

    public String getUrlTimecheckLink() {
        return mConfig.optString("urlTimecheckLink");
    }

    public String getPrivacyPolicyLink() {
        return mConfig.optString("privacyPolicyLink");
    }

    public String getEulaLink() {
        return mConfig.optString("eulaLink");
    }

    public String getEmailUsLink() {
        return mConfig.optString("emailUsLink");
    }

    /**
     * The sign-in link that CRLoginConfig.init takes.
     */
    public String getLoginLink() {
        return mConfig.optString("loginLink");
    }

    /**
     * The Build & Buy service, opened outside the app from its interstitial page.
     */
    public String getBuildAndBuyLink() {
        return mConfig.optString("buildAndBuyLink");
    }

    public String getFlurryKey() {
        return mConfig.optString("flurryKey");
    }

    /**
     * The app's own hosts, whose certificates CertificateTrustModifier accepts.
     */
    public List<String> getTrustedHosts() {
        // Never null. An absent trustedHosts, or one that is not an array, gives an empty list.
        List<String> hosts = new ArrayList<>();
        JSONArray array = mConfig.optJSONArray("trustedHosts");
        for (int i = 0; array != null && i < array.length(); i++) {
            hosts.add(array.optString(i));
        }
        return hosts;
    }
}

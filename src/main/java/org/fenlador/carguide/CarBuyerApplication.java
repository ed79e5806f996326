/*
 * Android application object that, on creation, stores itself as the static context and sets up
 * crash reporting, the analytics config, the heap class, the image loader and debug-only device
 * logging. Most static helpers dereference that context, so they need onCreate to have run first.
 * Build-flavour checks work by looking for marker substrings in the package versionName. Shared
 * image loader, HTTP client and HTTP disk cache are created lazily under a class-level lock with
 * double-checked null or state tests. Subscription state is also kept here: the purchase is
 * static, while the ownership flag lives on the instance.
 */
package org.fenlador.carguide;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adobe.mobile.Config;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.fenlador.carguide.billing.CarPurchase;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.utils.CarLog;
import org.joda.time.DateTime;

public class CarBuyerApplication extends Application {

    /**
     * Set in onCreate. inDevMode alone catches the NullPointerException that comes from calling a
     * helper before then.
     */
    private static Context mContext;
    /**
     * The memory class from ActivityManager, in megabytes.
     */
    private static int mMaxHeapSize ;
    private static OkHttpClient mHttpClient;
    private static Cache mHttpCache;
    /**
     * Static and shared by every caller. isRenewingSoon reads it.
     */
    private static CarPurchase mSubscriptionPurchase;

    /**
     * An instance field, unlike the static purchase, so it is read through the application
     * instance.
     */
    private boolean mOwnSubscription;

    /**
     * A fixed string, not read from the package info.
     */
    public static String getVersionName() {
        return "2.5.7";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // Dev builds, meaning a versionName containing "dev", skip crash reporting.
        if (!isDevBuild()) {
            Fabric.with(this, new Crashlytics());
        }

        initSiteCatalyst();

        mMaxHeapSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Built eagerly so later getImageLoader calls find it ready.
        getImageLoader(); //init by default.
        // Logs only in debuggable builds.
        logDeviceParams();
    }

    private void initSiteCatalyst() {
        Config.setContext(getApplicationContext());
        // Debug logging is on for dev, qa and auto version names.
        Config.setDebugLogging(isTrackingDev());
    }

    /**
     * Not called from onCreate. The caller must invoke it after onCreate, because it needs
     * getContext and the key from CarConstants.
     */
    public static void initFlurry() {

        new FlurryAgent.Builder()
                .withLogEnabled(isTrackingDev())
                .withListener(FlurryHelper.getSessionListener())
                .build(getContext(), CarConstants.getInstance().getFlurryKey());
    }

    public static int getBuildYear() {
        try {
            // Returns the year of a fixed millisecond timestamp in the default time zone. If that
            // throws, it falls back to a fixed year.
            return new DateTime(1537898509454L).getYear();
        } catch (RuntimeException e) {
            return 2017;
        }
    }

    public static boolean inDevMode() {
        try {
            // Tests the FLAG_DEBUGGABLE bit of the manifest flags, unlike isDevBuild, which tests
            // the versionName.
            return (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException|NullPointerException ignored) {
            // Also false when mContext is still null because onCreate has not run.
            return false;
        }
    }

    public static boolean isDevBuild() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // A case-sensitive substring test anywhere in the name, so "DEV" does not match.
            return pInfo.versionName.contains("dev");
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    public static boolean isTrackingDev() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Any name that isDevBuild or isAutoStubApiMode accepts also passes here, since both
            // markers contain "dev" or "auto".
            return pInfo.versionName.contains("dev") ||
                    pInfo.versionName.contains("qa") ||
                    pInfo.versionName.contains("auto");
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    public static boolean isAutoStubApiMode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionName.contains("auto-genymotion");
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    public static boolean isCupublishMode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionName.contains("qa-cupublish");
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Picks the API host from versionName markers. The first marker tested wins if a name holds
     * both. Any other name, or a failed package lookup, uses buildCurrentApiHost.
     */
    static String stubEndpoint() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (pInfo.versionName.contains("genymotion-mac")) {
                return CarConstants.getInstance().getGenymotionHost();
            } else if (pInfo.versionName.contains("genymotion-win")) {
                return CarConstants.getInstance().getGenymotionWinHost();
            } else {
                return CarConstants.getInstance().buildCurrentApiHost();
            }

        } catch (PackageManager.NameNotFoundException ignore) {
            return CarConstants.getInstance().buildCurrentApiHost();
        }
    }

    /**
     * A network that is still connecting counts as online. No active network gives false.
     */
    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getMaxHeapSize() {
        return mMaxHeapSize;
    }

    /**
     * Downsamples by powers of two to fit the target, which saves memory for large images.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        return new DisplayImageOptions
                .Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    /**
     * The same as the default options except that images keep their full size.
     */
    public static DisplayImageOptions getNoneScaledDisplayImageOptions() {
        return new DisplayImageOptions
                .Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    public static void initImageLoader() {
        File imagesDirectory;
        // Uses an "images" subfolder of the cache directory, and the cache root if that folder
        // can't be made.
        File cacheDirectory = new File(getContext().getCacheDir(), "images");
        if (cacheDirectory.exists() || cacheDirectory.mkdir()) {
            imagesDirectory = cacheDirectory;
        } else {
            imagesDirectory = getContext().getCacheDir();
        }

        // 50 MiB disk cache. Entries expire after 86400 seconds, which is one day. The downloader
        // uses a 1 s connect timeout and a 3 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(getDefaultDisplayImageOptions())
                .diskCache(new LimitedAgeDiskCache(imagesDirectory, 60 * 60 * 24))
                .imageDownloader(new BaseImageDownloader(mContext, 1000, 3000))
                .build();

        // Destroys a loader that is already running, so a repeated call replaces its configuration
        // instead of keeping the old one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader getImageLoader() {

        // The second check inside the lock stops two threads that both saw it uninitialised from
        // both initialising it.
        if (!ImageLoader.getInstance().isInited()) {
            synchronized (CarBuyerApplication.class) {
                if (!ImageLoader.getInstance().isInited()) {
                    CarBuyerApplication.initImageLoader();
                }
            }
        }

        return ImageLoader.getInstance();
    }

    public static OkHttpClient getHttpClient() {
        // Double-checked, so only the first caller builds the shared client.
        if (mHttpClient == null) {
            synchronized (CarBuyerApplication.class) {
                if (mHttpClient == null) {
                    mHttpClient = getNewHttpClient();
                }
            }
        }
        return mHttpClient;
    }

    public static OkHttpClient getNewHttpClient() {
        // Each call makes a new client, but they all share the single cache from getHttpCache.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(3 * 1000, TimeUnit.MILLISECONDS);
        try {
            client.setCache(getHttpCache());
        } catch (IOException e) {
            CarLog.e(CarBuyerApplication.class.getSimpleName(), e.getMessage(), e);
        }
        return client;
    }

    public static Cache getHttpCache() throws IOException {
        // The cache is rebuilt when it is missing or has been closed.
        if (mHttpCache == null || mHttpCache.isClosed()) {
            synchronized (CarBuyerApplication.class) {
                if (mHttpCache == null || mHttpCache.isClosed()) {
                    File directory;
                    File cacheDirectory = new File(getContext().getCacheDir(), "http");
                    if (cacheDirectory.exists() || cacheDirectory.mkdir()) {
                        directory = cacheDirectory;
                    } else {
                        directory = getContext().getCacheDir();
                    }
                    // A 10 MiB cache in an "http" subfolder, falling back to the cache root the
                    // same way as the image cache.
                    mHttpCache = new Cache(directory, 10 * 1024 * 1024);
                }
            }
        }
        return mHttpCache;
    }

    public static boolean isPreJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Below API 21.
     */
    public static boolean hide360Video() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Below API 19.
     */
    public static boolean hideBuildAndBuyFeature() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static boolean isBuggyJellySandwich() {
        // True for API 15 and 16 only.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
                return true;
            default:
                    return false;
        }
    }

    public void setSubscriptionOwnState(boolean isOwn) {
        mOwnSubscription = isOwn;
    }

    public boolean isSubscribed() {
        return mOwnSubscription;
    }

    public static void setSubscriptionPurchase(CarPurchase purchase) {
        mSubscriptionPurchase = purchase;
    }

    public static CarPurchase getSubscriptionPurchase() {
        return mSubscriptionPurchase;
    }

    /**
     * True only when the renewal is 1 to 9 days away, both bounds exclusive: 3 gives true, while 0
     * and 10 give false. With no purchase stored it is false.
     */
    public static boolean isRenewingSoon(DateTime testTime) {
        if(mSubscriptionPurchase == null) {
            return false;
        }

        int daysFromCurrent = mSubscriptionPurchase.daysRenewalFrom(testTime);
        return daysFromCurrent < 10 && daysFromCurrent > 0;
    }

    public static boolean isXLargeScreen() {
        // Masks out the size class and compares it with xlarge.
        return (getContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void logDeviceParams() {
        // Skips all of this logging unless the app is debuggable.
        if (!CarBuyerApplication.inDevMode()) {
            return;
        }
        CarLog.d("CONFIGURATION", String.format("Android - %s API(%d)",
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT));

        String densityName;
        // Named density buckets map to their folder names. Any other density, such as 420, is
        // logged as its number.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityName = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityName = "xxxhdpi";
                break;
            default:
                densityName = String.valueOf(getResources().getDisplayMetrics().densityDpi);
        }
        CarLog.d("CONFIGURATION", String.format("Dimension - %s", densityName));

        String size = "";
        switch (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
            // Any size class outside the four named ones.
            default: size = "undefined";
        }
        CarLog.d("CONFIGURATION", String.format("Screen size - %s", size));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point deviceResolution = new Point();
        // Fills the point with the size reported by the default display.
        windowManager.getDefaultDisplay().getSize(deviceResolution);
        CarLog.d("CONFIGURATION", String.format("Resolution - %dx%d", deviceResolution.x, deviceResolution.y));

        CarLog.d("CONFIGURATION", String.format("SiteCatalyst version - %s", Config.getVersion()));

    }

}

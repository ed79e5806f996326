/*
 * Static helpers shared by the app's screens: resource lookups through the application context
 * with API-level branches, two dialogs that close on any touch, currency formatting and
 * NaN/infinity clearing for calculated values, keyboard hiding, fetching and launching one
 * configured Brightcove video, hashing a stream with MD5, and decrypting bytes with a
 * password-derived key. Apart from the colour overload delegating to its sibling, the methods are
 * independent of each other. The only mutable shared state is the cached server-failure dialog and
 * the context it was built for, and both are handled inside a synchronized factory.
 */
package org.fenlador.carguide.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.VideoPlayerActivity;
import org.fenlador.carguide.views.CarsFontTextView;
import org.json.JSONException;

/**
 * Just utilities go here
 */
public class CarUtils {

    public static final String TAG = "CarUtils";

    /**
     * Reads the application context's resources, so it can be called without an Activity, and
     * delegates to the two-argument overload.
     */
    public static int getColorByResID(int resId) {
        return getColorByResID(CarBuyerApplication.getContext().getResources(), resId);
    }

    /**
     * Gets a color with support of all Build SDK types
     *
     * @param resources - component resources
     * @param resId     - assigned Color Id
     * @return - parsed Color value by Id from resources
     */
    public static int getColorByResID(Resources resources, int resId) {
        // Zero is never a valid resource id, so it yields 0 instead of reaching the resource
        // lookup.
        if (resId == 0) {
            return 0;
        }

        int colorResValue;

        // The theme-taking overload only exists from API 23. Passing a null theme there resolves
        // the colour without theme attributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            colorResValue = resources.getColor(resId);
        } else { // M
            colorResValue = resources.getColor(resId, null);
        }

        return colorResValue;
    }

    /**
     * Loads the drawable with support of all Build SDK types
     *
     * @param resId - assigned Drawable Id
     * @return - the drawable, or {@code null} for id 0
     */
    public static Drawable getDrawableByResId(int resId) {
        if (resId == 0) {
            return null;
        }

        Drawable drawable;

        // From API 22 up, the theme-taking overload is used with no theme. Older versions use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = CarBuyerApplication.getContext().getResources().getDrawable(resId, null);
        } else {
            drawable = CarBuyerApplication.getContext().getResources().getDrawable(resId);
        }

        return drawable;
    }

    /**
     * Gets a string by resource Id
     *
     * @param resId - assigned String Id
     * @return - parsed String value by Id from resources, {@code null} for zero Id
     */
    public static String getStringValue(int resId) {
        if (resId == 0) {
            return null;
        }

        return CarBuyerApplication.getContext().getString(resId);
    }

    /**
     * Tooltip dialog which is dismissed on any touch
     *
     * @param titleId  - resource ID of title
     * @param descrId  - resource ID of description content
     * @param oContext - Activity context
     * @return - Dialog local anonymous class realization
     */
    public static Dialog createTooltipDialog(int titleId, int descrId, Context oContext) {
        final String dialogDescr;
        final String dialogTitle;

        // Both strings are resolved immediately with the caller's context and captured by the
        // anonymous dialog for use later in onCreate.
        dialogDescr = oContext.getString(descrId);

        dialogTitle = oContext.getString(titleId);

        return new Dialog(oContext) {
            @Override
            protected void onCreate(Bundle savedInstanceData) {
                super.onCreate(savedInstanceData);

                // The window feature has to be requested before setContentView, otherwise Android
                // throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_tooltip);

                // The casts assume the tooltip layout declares both views as CarsFontTextView.
                CarsFontTextView textView = (CarsFontTextView) findViewById(R.id.dialog_title);
                textView.setText(dialogTitle);

                textView = (CarsFontTextView) findViewById(R.id.dialog_description);
                textView.setText(dialogDescr);
            }

            // Any touch closes the tooltip
            @Override
            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                // Returning false without calling super means no view inside the dialog ever
                // receives the touch, so any tap, inside or outside, only dismisses.
                dismiss();
                return false;
            }
        };
    }

    /**
     * Get dialog for when you receive a server failure
     * if we forget to show abstract "oops there's a problem with a server" ...
     *
     * @return - server failing notification dialog
     */
    public static Dialog mFailedServerDialog;
    /**
     * The context the cached dialog was built with, compared by identity on each call.
     */
    private static Context mFailedServerDialogContext;

    public static synchronized Dialog createFailedServerDialog(Context context) {
        // A new dialog is built on the first call or whenever a different Context instance
        // arrives. For example, calls with activities A, A, B, A build three dialogs, and the
        // second call returns the first one unchanged.
        if (mFailedServerDialog == null || mFailedServerDialogContext != context) {
            mFailedServerDialogContext = context;

            mFailedServerDialog = new Dialog(context) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.dialog_failed_server);
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    dismiss();
                    return false;
                }
            };
        }
        return mFailedServerDialog;
    }

    /**
     * Converts calculation values to currency presentation
     *
     * @param value - before string presentation
     * @return - corresponding currency presentation
     */
    public static String formatCalculationValue(double value) {
        // Locale.US fixes comma grouping and a dot decimal whatever the device locale, and the
        // fraction digits are pinned to two. For example, 1234.5 becomes "$ 1,234.50" and 2.999
        // becomes "$ 3.00".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        String textValue = numberFormat.format(value);
        return "$ " + textValue;
    }

    /**
     * Remove NaN of Infinity details from value
     *
     * @param value - value that needs to be checked for appropriate states
     * @return - if NaN or Infinity exists then zero is returned
     * if nothing replaced original value is returned
     */
    public static double removeNaNInfinity(double value) {
        // Catches results such as 5.0 / 0 (Infinity) or 0.0 / 0 (NaN) so that later formatting
        // shows 0 instead.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * Hide Keyboard screen method to guide input details process
     *
     * @param activity - calling activity as context
     */
    public static void hideSoftwareKeyboard(Activity activity) {
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from a focused view. With nothing focused, the method does
        // nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly opened it.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up the configured video through the Brightcove catalog and opens VideoPlayerActivity
     * with the highest-bit-rate MP4 source that has a URL. Any failure goes to an error dialog.
     */
    public static void findAndPlayHWTVideo(final BaseActivity baseActivity) {
        // When offline it returns before waitForMePlease, so there is no matching
        // imHereAndWeCanProceed call to make.
        if (!CarBuyerApplication.isOnline()) {
            baseActivity.showOopsNetworkAlert();
            return;
        }

        // Every later outcome, success or onError, calls imHereAndWeCanProceed to pair with this
        // call.
        baseActivity.waitForMePlease();

        EventEmitter eventEmitter = new EventEmitterImpl();
        Catalog catalog = new Catalog(eventEmitter,
                CarConstants.getInstance().getBrightcoveAccountId(),
                CarConstants.getInstance().getBrightcovePolicyKey());

        catalog.findVideoByID(CarConstants.getInstance().getBrightcoveHWTVideoID(),
                new VideoListener() {
                    @Override
                    public void onVideo(Video video) {
                        // Only MP4 delivery is considered. A missing or empty collection goes to
                        // onError with an empty message.
                        SourceCollection sourceCollection = video.getSourceCollections().get(DeliveryType.MP4);
                        if (sourceCollection == null || sourceCollection.getSources() == null
                                || sourceCollection.getSources().isEmpty()) {
                            onError("");
                            return;
                        }

                        // Highest bit rate first
                        List<Source> sourceList = new ArrayList<>(sourceCollection.getSources());
                        // Sorts in descending bit rate. For example, compare(1200, 800) returns
                        // 800 - 1200 = -400, so the 1200 source comes first.
                        Collections.sort(sourceList, new Comparator<Source>() {
                            @Override
                            public int compare(Source lhs, Source rhs) {
                                return rhs.getBitRate() - lhs.getBitRate();
                            }
                        });

                        for (Source source : sourceList) {
                            // A source with a blank URL is skipped, and the loop falls back to the
                            // next lower bit rate.
                            if (StringUtils.isBlank(source.getUrl())) {
                                continue;
                            }

                            // Rebuilds the chosen source as the app's own Video model with exactly
                            // one VideoSource, and the codec is fixed to h264.
                            org.fenlador.carguide.objects.Video oVideo =
                                    new org.fenlador.carguide.objects.Video();
                            oVideo.name = source.getStringProperty("name");

                            org.fenlador.carguide.objects.Video.VideoSource videoSource =
                                    new org.fenlador.carguide.objects.Video.VideoSource();
                            videoSource.avg_bitrate = source.getBitRate();
                            videoSource.codec = "h264";
                            videoSource.duration = source.getIntegerProperty("duration").intValue();
                            videoSource.src = source.getUrl();

                            oVideo.sources = new ArrayList<>();
                            oVideo.sources.add(videoSource);

                            // Called before startActivity so the wait pairing is closed on the
                            // success path.
                            baseActivity.imHereAndWeCanProceed();

                            Intent videoIntent = new Intent(baseActivity, VideoPlayerActivity.class);
                            videoIntent.putExtra(VideoPlayerActivity.KEY_VIDEO_OBJECT, oVideo);
                            videoIntent.putExtra(".enable_login_check",false);

                            baseActivity.startActivity(videoIntent);
                            // Returns after the first usable source, so at most one player
                            // activity is started.
                            return;
                        }

                        // Reached only when every source had a blank URL.
                        onError("");
                    }

                    @Override
                    public void onError(String error) {
                        baseActivity.imHereAndWeCanProceed();
                        AlertDialog alertDialog = baseActivity.getErrorDialog();
                        alertDialog.setMessage("Failed to play video, please try again");
                        // Cancelable, so the back key or an outside tap can close the error.
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }
                }
        );
    }


    /**
     * Returns the lowercase 32-character hex MD5 of everything left in the stream and always
     * closes the stream. It returns null if MD5 is unavailable, and an IOException is rethrown as
     * RuntimeException.
     */
    public static String calculateMD5(InputStream inputStream) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            CarLog.e("CarActivitiesUtils", "Exception while getting Digest", e);
            return null;
        }

        Runtime runtime = Runtime.getRuntime();
        long freeMem = runtime.freeMemory();
        long totalMem = runtime.totalMemory();
        long maxMem = runtime.maxMemory();
        // Sizes the buffer from the heap. If free memory exceeds the unallocated headroom (max -
        // total), half of free is used; otherwise all of free. For example, with max 256 MB and
        // total 200 MB, free 80 MB gives a 40 MB buffer, while free 40 MB gives 40 MB.
        boolean nativeSpace = freeMem > (maxMem - totalMem);
        long memory;
        if (nativeSpace) {
            memory = freeMem / 2l;
        } else {
            memory = freeMem;
        }

        int maxByteLenght = Integer.MAX_VALUE / 2;
        // A memory value that fits in an int is used directly. Otherwise the size is capped at
        // Integer.MAX_VALUE / 2.
        int bufSize = Integer.MAX_VALUE > memory ? (int) memory : maxByteLenght;
        byte[] buffer = new byte[bufSize];

        int read = -1;
        try {
            // The loop stops when read returns -1 at end of stream, and it also stops on a
            // zero-length read.
            while ((read = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the digest non-negative. Because toString(16) drops leading zeros,
            // the padding restores them: a digest starting 0x0a prints as 31 characters and
            // becomes "0a…".
            BigInteger bigInt = new BigInteger(1, md5sum);
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                // A close failure is only logged, so the computed hash or the wrapped read
                // exception still reaches the caller.
                inputStream.close();
            } catch (IOException e) {
                CarLog.e("CarActivitiesUtils", "Exception on closing MD5 input stream", e);

            }
        }
    }

    /**
     * Derives a key from a password and then decrypts the whole input in one call. Every parameter
     * comes from app resources: algorithm names, password, salt, pad length, iteration count, key
     * length and IV. Any failure propagates as one of the declared exceptions.
     */
    public static byte[] decode(byte[] encrypted) throws NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException, JSONException,
            UnsupportedEncodingException {

        SecretKeyFactory factory = SecretKeyFactory
                .getInstance(CarBuyerApplication.getContext().getString(R.string.pass1));
        // Arguments are password, salt, iteration count and key length in bits. The salt is
        // right-padded with spaces to the resource length before UTF-8 encoding, and a salt
        // already that long is left unchanged.
        KeySpec spec = new PBEKeySpec(
                CarBuyerApplication.getContext().getResources().getString(R.string.pass).toCharArray(),
                StringUtils.rightPad(CarBuyerApplication.getContext().getString(R.string.salt),
                        CarBuyerApplication.getContext().getResources().getInteger(R.integer.numpad))
                        .getBytes("UTF-8"),
                CarBuyerApplication.getContext().getResources().getInteger(R.integer.numatt),
                CarBuyerApplication.getContext().getResources().getInteger(R.integer.numbyt));

        SecretKey tmp = factory.generateSecret(spec);
        // Re-wraps the derived key bytes under the algorithm name the cipher expects.
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(),
                CarBuyerApplication.getContext().getString(R.string.enc));
        Cipher cipher = Cipher.getInstance(CarBuyerApplication.getContext().getString(R.string.pass2));
        cipher.init(
                Cipher.DECRYPT_MODE,
                secret,
                new IvParameterSpec(CarBuyerApplication.getContext().getString(R.string.iv)
                        .getBytes("UTF-8")));
        byte[] plain = cipher.doFinal(encrypted);
        return plain;
    }
}

/*
 * Creates HTTP calls with OkHttp and turns JSON response bodies into objects with Gson.
 * getServerTime reads the Date header of a time-check URL, but at most once per hour; between
 * checks and on any failure it returns null. getVrVideoInfoFileRequest returns a CarHttpRequest
 * already built with a no-cache call on a separate client; executeRequest runs that call through
 * requestResponseData. That method wraps body and status in a ResponseEntity and cancels the call
 * and closes the body on every exit. Requests start from a default Cache-Control header that
 * allows a cached response up to an hour stale.
 */
package org.fenlador.carguide.helpers;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.time.StopWatch;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.CertificateTrustModifier;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.fenlador.carguide.utils.CarLog;
import org.joda.time.DateTime;

public class HttpHelper {

    /**
     * max-stale=3600 lets the HTTP cache serve a response up to 3600 seconds past its expiry;
     * no-cache forces the cached copy to be revalidated.
     */
    public static final String
            TAG = HttpHelper.class.getSimpleName(),
            HEADER_NAME_CACHE_CONTROL = "Cache-Control",
            HEADER_VALUE_DEFAULT_CACHE_BEHAVIOR = "max-stale=3600",
            HEADER_VALUE_NO_CACHE = "no-cache"
            ;

    public static final int
        TYPE_FOR_ALL_CARS = 0,
        TYPE_FOR_NEW_CARS = 1,
        TYPE_FOR_USED_CARS = 2
        ;

    /**
     * Time to wait between renewal checks.
     */
    private static final long RENEW_CHECK_PERIOD = 1000 * 60 * 60;
    /**
     * SystemClock.elapsedRealtime in ms at the last completed time check; 0 means no check yet.
     */
    private static long mLastRenewCheck;

    public static DateTime getServerTime() {
        DateTime ret = null;
        try {
            // elapsedRealtime is monotonic, so wall-clock changes don't shorten the wait. Example:
            // check done at 10,000 ms, called again at 3,000,000 ms: diff 2,990,000 is below
            // 3,600,000, so the else branch returns null.
            long diff = SystemClock.elapsedRealtime() - mLastRenewCheck;
            if(mLastRenewCheck == 0 || diff >= RENEW_CHECK_PERIOD){
                Request request = new Request.Builder()
                        .url(CarConstants.getInstance().getUrlTimecheckLink())
                        .build();
                Call call = CarBuyerApplication.getHttpClient().newCall(request);
                Response res = call.execute();
                // Set right after the call returns and before parsing, so a header that fails to
                // parse still starts a new hour's wait.
                mLastRenewCheck = SystemClock.elapsedRealtime();

                String dateHeader = res.header("Date");
                CarLog.d(TAG + "-RenewalCheck", dateHeader);
                // The Date header is in GMT. A missing header makes parse throw, which the catch
                // below turns into null.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                // parse reads from the start of the string and ignores the trailing zone text; the
                // zone comes from the setTimeZone call instead.
                ret = new DateTime(sdf.parse(dateHeader).getTime());
            }
            else{
                ret = null;
                CarLog.d(TAG + "-RenewalCheck", "Time checked less that hour ago, no need to recheck");
            }
            return ret;

        } catch (Exception e) {
            CarLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }


    /**
     * The request is built before it is returned, so callers only call executeRequest; failures of
     * any kind come back as null.
     */
    public static CarHttpRequest<VRVideoInfo> getVrVideoInfoFileRequest() {
        return new CarHttpRequest<VRVideoInfo>() {
            @Override
            public VRVideoInfo executeRequest() {
                // The TypeToken passes the target type to Gson.
                return requestData(new TypeToken<VRVideoInfo>() {}.getType(), getCall());
            }

            @Override
            protected CarHttpRequest<VRVideoInfo> buildRequest() {
                // Putting the same key replaces the default max-stale value, so the map ends up
                // with a single Cache-Control header of no-cache.
                HashMap<String, String> headersMap = getDefaultHeadersMap();
                headersMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
                String vrConfigLink = CarConstants.getInstance().getVrConfigLink();
                // true selects the path that uses a newly created client rather than the shared
                // one.
                Call call = getCallForRequest(vrConfigLink, headersMap, true);
                setCall(call);
                return this;
            }
        }.buildRequest();
    }

    private static <T> T requestData(Type type, Call call){
        ResponseEntity<T> responseEntity = requestResponseData(type, call);
        return responseEntity.getBody();
    }

    /**
     * Status mapping: EXCEPTION for a null call or an IOException, ERROR for a failed response or
     * malformed JSON, OK only for exactly 200. Example: a 204 passes isSuccessful and is parsed,
     * but comes back with ERROR.
     */
    private static <T> ResponseEntity<T> requestResponseData(Type type, Call call) {
        StopWatch sw;
        Response response = null;
        try {
            sw = new StopWatch();
            sw.start();
            if (call == null) {
                return new ResponseEntity<T>(null, ResponseEntity.HttpStatus.EXCEPTION);
            }

            response = call.execute();
            if (response == null || !response.isSuccessful()) {
                return new ResponseEntity<T>(null, ResponseEntity.HttpStatus.ERROR);
            }

            Reader charStream = response.body().charStream();
            T data = null;
            if (charStream != null) {
                try {
                    // Only syntax errors are mapped to ERROR; other exceptions thrown by the parse
                    // are not caught here.
                    data = getGson().fromJson(charStream, type);
                } catch (JsonSyntaxException ex) {
                    return new ResponseEntity<T>(null, ResponseEntity.HttpStatus.ERROR);
                }
            }

            sw.stop();

            CarLog.d(TAG, "Total request and json parsing time(ms) - " + sw.getTime());

            ResponseEntity.HttpStatus code = (response.code() == 200) ? ResponseEntity.HttpStatus.OK :
                    ResponseEntity.HttpStatus.ERROR;

            return new ResponseEntity<T>(data, code);
        } catch (IOException e) {
            CarLog.e(TAG, e.getMessage(), e);
            return new ResponseEntity<T>(null, ResponseEntity.HttpStatus.EXCEPTION);
        } finally {
            // The finally block runs on every return, the early ones included. It cancels the
            // finished call and closes the body so the connection is released.
            if (call != null) {
                call.cancel();
                closeResponseBody(response);
            }
        }
    }

    /**
     * Closes the body of the given response, if any.
     */
    private static void closeResponseBody(final Response response) {
        if (response != null && response.body() != null) {
            try {
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Call getCallForRequest(String url, HashMap<String, String> headers){
        Request request = buildRequest(url, headers);

        CarLog.d(TAG, "Making call for request - " + request.urlString());
        return CarBuyerApplication.getHttpClient().newCall(request);
    }

    /**
     * With isNonSecure false this falls back to the shared client. With true, each call gets a new
     * client from getNewHttpClient, which CertificateTrustModifier adjusts before the call is
     * created.
     */
    private static Call getCallForRequest(String url, HashMap<String, String> headers,
                                          boolean isNonSecure){
        if(!isNonSecure){
            return getCallForRequest(url, headers);
        }

        Request request = buildRequest(url, headers);

        CarLog.d(TAG, "Making call for request - " + request.urlString());
        OkHttpClient client = CarBuyerApplication.getNewHttpClient();
        CertificateTrustModifier.ignoreCertificatesInList(client);
        return client.newCall(request);
    }

    /**
     * Map keys are unique, so addHeader adds each header name exactly once.
     */
    private static Request buildRequest(String url, HashMap<String, String> headers){
        Request.Builder builder = new Request.Builder().url(url);
        if(headers != null && !headers.isEmpty()){
            for(String name : headers.keySet()){
                builder.addHeader(name, headers.get(name));
            }
        }
        return builder.build();
    }

    private static HashMap<String, String> getDefaultHeadersMap(){
        HashMap<String, String> map = new HashMap<>();
        map.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_DEFAULT_CACHE_BEHAVIOR);
        return map;
    }

    /**
     * A new Gson with default settings is created for each parse.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .create();
    }
}

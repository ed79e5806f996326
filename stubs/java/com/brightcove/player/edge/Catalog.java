// Stand-in for the Brightcove player SDK's Catalog (the SDK is not served here). It fetches one
// video by id from the video service and builds the SDK's model from the JSON answer:
//   GET {base}/playback/v1/accounts/{accountId}/videos/{videoId}   with header  BCOV-Policy: {policyKey}
// answered with a video object {id, name, sources: [{src, codec, avg_bitrate, duration, ...}], ...}.
// The base address is the local stand-in server on this machine. The listener is called on the
// main thread.
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Catalog {

    private static final String BASE = "http://localhost:47380";
    private static final String HEADER_POLICY = "BCOV-Policy";

    private final String mAccountId;
    private final String mPolicyKey;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The app emits no events, so the emitter is not kept. */
    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        mAccountId = accountId;
        mPolicyKey = policyKey;
    }

    public void findVideoByID(String videoId, final VideoListener listener) {
        HttpUrl url = HttpUrl.parse(BASE).newBuilder()
                .addPathSegment("playback").addPathSegment("v1")
                .addPathSegment("accounts").addPathSegment(String.valueOf(mAccountId))
                .addPathSegment("videos").addPathSegment(String.valueOf(videoId))
                .build();
        Request request = new Request.Builder().url(url).header(HEADER_POLICY, String.valueOf(mPolicyKey)).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postError(listener, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (response.code() != 200) {
                    postError(listener, "HTTP " + response.code());
                    return;
                }
                final Video video;
                try {
                    video = parseVideo(new JSONObject(body));
                } catch (JSONException e) {
                    postError(listener, String.valueOf(e.getMessage()));
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideo(video);
                    }
                });
            }
        });
    }

    private void postError(final VideoListener listener, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** The MP4 sources of the video JSON, each with its own fields and the video's name. */
    private static Video parseVideo(JSONObject json) throws JSONException {
        String name = json.isNull("name") ? null : json.getString("name");
        List<Source> mp4Sources = new ArrayList<>();
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            Map<String, Object> properties = new HashMap<>();
            if (name != null) {
                properties.put("name", name);
            }
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!source.isNull(key)) {
                    properties.put(key, source.get(key));
                }
            }
            // Only MP4 sources reach the Video. The SDK's Catalog also keeps HLS and DASH sources
            // under their delivery types.
            if (isMp4(source)) {
                mp4Sources.add(new Source(properties));
            }
        }
        Map<DeliveryType, SourceCollection> collections = new EnumMap<>(DeliveryType.class);
        if (!mp4Sources.isEmpty()) {
            collections.put(DeliveryType.MP4, new SourceCollection(mp4Sources));
        }
        return new Video(collections);
    }

    /** A given container decides; else an .mp4 file, else the h264 codec means MP4. */
    private static boolean isMp4(JSONObject source) {
        String container = source.optString("container", "");
        if (!container.isEmpty()) {
            return container.equalsIgnoreCase("mp4");
        }
        String path = Uri.parse(source.optString("src", "")).getPath();
        if (path != null && path.toLowerCase(Locale.US).endsWith(".mp4")) {
            return true;
        }
        return source.optString("codec", "").equalsIgnoreCase("h264");
    }
}

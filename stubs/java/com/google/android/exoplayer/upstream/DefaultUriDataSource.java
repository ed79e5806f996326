// Stand-in for ExoPlayer r1's DefaultUriDataSource (r1 is not served here): opens the file a uri
// names, a local file or an app asset (file:///android_asset/...). Other schemes are not read.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultUriDataSource {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context mContext;

    public DefaultUriDataSource(Context context, String userAgent) {
        mContext = context;
    }

    public InputStream open(Uri uri) throws IOException {
        String path = uri.getPath();
        // http and content uris fail here, while ExoPlayer r1 reads them.
        if (!"file".equals(uri.getScheme()) || path == null) {
            throw new IOException("Cannot read " + uri);
        }
        if (path.startsWith(ASSET_PREFIX)) {
            return mContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(path);
    }
}

// Stand-in for ExoPlayer r1's ExtractorSampleSource (r1 is not served here): the media of one uri.
// It extracts no samples; it reads the duration from the MP4 file's movie header (the 'mvhd' box in
// the 'moov' box: timescale and duration, box versions 0 and 1).
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ExtractorSampleSource {

    private final Uri mUri;
    private final DefaultUriDataSource mDataSource;
    private long mDurationMs = -1;

    /** The stand-in keeps no samples, so the allocator and the buffer size are not used. */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
    }

    /** The file's duration in milliseconds, read once; IOException when it is not a readable MP4 file. */
    public synchronized long getDurationMs() throws IOException {
        if (mDurationMs < 0) {
            InputStream in = mDataSource.open(mUri);
            try {
                mDurationMs = readDurationMs(new DataInputStream(new BufferedInputStream(in)));
            } finally {
                in.close();
            }
        }
        return mDurationMs;
    }

    private static long readDurationMs(DataInputStream in) throws IOException {
        long moovSize = findBox(in, "moov", Long.MAX_VALUE);
        findBox(in, "mvhd", moovSize);
        int version = in.readUnsignedByte();
        skip(in, 3); // flags
        long timescale;
        long duration;
        if (version == 1) {
            skip(in, 16); // creation and modification times
            timescale = in.readInt() & 0xffffffffL;
            duration = in.readLong();
        } else {
            skip(in, 8);
            timescale = in.readInt() & 0xffffffffL;
            duration = in.readInt() & 0xffffffffL;
        }
        if (timescale == 0 || duration < 0) {
            throw new IOException("Not an MP4 file: bad movie header");
        }
        return duration * 1000 / timescale;
    }

    /**
     * Reads box headers, skipping the other boxes within the given number of bytes, until the box
     * of that type; returns the size of its contents and leaves the stream at their start.
     */
    private static long findBox(DataInputStream in, String type, long within) throws IOException {
        while (within >= 8) {
            long size;
            byte[] name = new byte[4];
            try {
                size = in.readInt() & 0xffffffffL;
                in.readFully(name);
            } catch (EOFException e) {
                break;
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = within; // the box runs to the end
            }
            if (size < header || size > within) {
                throw new IOException("Not an MP4 file: bad box size");
            }
            if (new String(name, "ISO-8859-1").equals(type)) {
                return size - header;
            }
            skip(in, size - header);
            within -= size;
        }
        throw new IOException("Not an MP4 file: no '" + type + "' box");
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException("Not an MP4 file: it ends inside a box");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}

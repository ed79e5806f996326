// Stand-in for ExoPlayer r1's ExoPlayer (r1 is not served here, only 2.x): a plain stand-in for a
// media device. It decodes nothing. prepare() reads the duration of the renderers' files and moves
// to STATE_READY; while it plays, the position advances with the clock (SystemClock.elapsedRealtime)
// and stops at the duration, where the player moves to STATE_ENDED. Listeners are called on the
// main thread.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    /**
     * This stub never reports STATE_BUFFERING (3), which ExoPlayer r1 uses while it loads data;
     * here preparing leads straight to ready.
     */
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {

        private Factory() {
        }

        /** The stand-in buffers nothing, so the counts and buffer sizes are not used. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayer();
        }
    }

    /**
     * Listeners always run on the main thread here, while ExoPlayer r1 calls them on the Looper of
     * the thread that created the player.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private long mDurationMs;
    /** The position at the clock time mClockMs. */
    private long mPositionMs;
    private long mClockMs;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && getCurrentPosition() >= mDurationMs) {
                mPositionMs = mDurationMs;
                mState = STATE_ENDED;
                notifyState();
            } else {
                scheduleEndCheck();
            }
        }
    };

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /** The duration is the longest of the renderers' files; a file that cannot be read is an error. */
    public void prepare(TrackRenderer... renderers) {
        mState = STATE_PREPARING;
        notifyState();
        long durationMs = 0;
        try {
            // The files are read on the calling thread, which blocks until they are read, while
            // ExoPlayer r1 prepares on its own playback thread.
            for (TrackRenderer renderer : renderers) {
                durationMs = Math.max(durationMs, renderer.readDurationMs());
            }
        } catch (IOException e) {
            final ExoPlaybackException error = new ExoPlaybackException(e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onPlayerError(error);
                    }
                }
            });
            mState = STATE_IDLE;
            notifyState();
            return;
        }
        mPrepared = true;
        mDurationMs = durationMs;
        mPositionMs = Math.min(mPositionMs, mDurationMs);
        mClockMs = SystemClock.elapsedRealtime();
        mState = STATE_READY;
        notifyState();
        scheduleEndCheck();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == mPlayWhenReady) {
            return;
        }
        holdPosition();
        mPlayWhenReady = playWhenReady;
        notifyState();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
        scheduleEndCheck();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    /** Moves to the position, within the duration once it is known; an ended player is ready again before the end. */
    public void seekTo(long positionMs) {
        mPositionMs = Math.max(0, mPrepared ? Math.min(positionMs, mDurationMs) : positionMs);
        mClockMs = SystemClock.elapsedRealtime();
        if (mState == STATE_ENDED && mPositionMs < mDurationMs) {
            mState = STATE_READY;
            notifyState();
        }
        scheduleEndCheck();
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return mPositionMs;
        }
        return Math.min(mPositionMs + SystemClock.elapsedRealtime() - mClockMs, mDurationMs);
    }

    /** The duration in milliseconds, 0 until prepare() has read it. */
    public long getDuration() {
        return mDurationMs;
    }

    /** The stand-in draws no frames, so no renderer takes messages (such as the output surface). */
    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
    }

    /** See sendMessage. */
    public void blockingSendMessage(TrackRenderer renderer, int messageType, Object message) {
    }

    public void stop() {
        holdPosition();
        mHandler.removeCallbacks(mEndCheck);
        mState = STATE_IDLE;
        notifyState();
    }

    /** Calls no listener after this. */
    public void release() {
        mHandler.removeCallbacks(mEndCheck);
        mListeners.clear();
    }

    private boolean isPlaying() {
        return mPlayWhenReady && mState == STATE_READY;
    }

    private void holdPosition() {
        mPositionMs = getCurrentPosition();
        mClockMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndCheck() {
        mHandler.removeCallbacks(mEndCheck);
        if (isPlaying()) {
            mHandler.postDelayed(mEndCheck, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    /** Tells the listeners of the state as it is now. */
    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}

// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2), the video player. No served ExoPlayer
// has the classes the app names (SimpleExoPlayerView, Player.DefaultEventListener), and decoding is not done here:
// this plain player plays media by the clock only. prepare(uri) buffers, then is ready with the media's length
// (setMediaDurationMs, for tests; 60 s by default) all buffered; a uri without a scheme fails with a source error.
// While ready and playing, the position runs with the clock (SystemClock.uptimeMillis), and at the end the
// player reports STATE_ENDED. Listeners hear each change of (playWhenReady, state), on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private static long mediaDurationMs = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long durationMs;
    private long positionMs;
    private long positionTime;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            positionTime = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        }
    };

    public SimpleExoPlayer(Context context) {
    }

    /** For tests: the length of the media that players prepare from now on. */
    public static void setMediaDurationMs(long durationMs) {
        mediaDurationMs = durationMs;
    }

    public void prepare(final Uri uri) {
        handler.removeCallbacksAndMessages(null);
        durationMs = 0;
        positionMs = 0;
        positionTime = SystemClock.uptimeMillis();
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uri == null || uri.getScheme() == null) {
                    setState(STATE_IDLE);
                    ExoPlaybackException error = ExoPlaybackException.createForSource(new IOException("No media at " + uri));
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(error);
                    }
                    return;
                }
                durationMs = mediaDurationMs;
                positionTime = SystemClock.uptimeMillis();
                setState(STATE_READY);
                scheduleEnd();
            }
        });
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        notifyListeners();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionTime);
        }
        return positionMs;
    }

    /** The media's length in ms; 0 while it is not known. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getBufferedPosition() {
        return state == STATE_READY || state == STATE_ENDED ? durationMs : 0;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        positionTime = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else if (state == STATE_READY && this.positionMs == durationMs) {
            setState(STATE_ENDED);
        }
        scheduleEnd();
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

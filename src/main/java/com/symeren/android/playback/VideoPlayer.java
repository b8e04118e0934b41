/*
 * Playback contract for an ExoPlayer view without start positions or speed control, adding
 * relative seeking and a PlayerCallback registered through setPlaybackListener.
 */
package com.symeren.android.playback;

import android.net.Uri;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public interface VideoPlayer {

    void prepare(SimpleExoPlayerView playerView, Uri videoPath);
    boolean isPrepared();
    void prepareAndPlay(SimpleExoPlayerView playerView, Uri videoPath);
    void preload(SimpleExoPlayerView playerView, Uri uri);
    void setPlaybackListener(PlayerCallback playerCallback);
    void setPlayWhenReady(boolean playWhenReady);
    void play();
    void pause();
    void stop();
    void release();
    long getCurrentPosition();
    long getDuration();
    long getBufferedPosition();
    boolean isPlaying();
    void seekTo(long position);
    void seekBy(long shift);

    /**
     * The callback's only method, onFinished, takes no arguments, so a listener learns nothing
     * beyond the signal itself.
     */
    interface PlayerCallback {
        void onFinished();
    }
}

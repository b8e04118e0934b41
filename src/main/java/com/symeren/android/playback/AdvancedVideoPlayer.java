/*
 * Playback contract for an ExoPlayer view. Unlike VideoPlayer, it takes a start position in
 * prepare, prepareAndPlay and preload, and it adds speed and mute queries. It declares a nested
 * ProgressListener that reports a buffered index with a time.
 */
package com.symeren.android.playback;

import android.net.Uri;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public interface AdvancedVideoPlayer {

  interface ProgressListener {
    void onProgress(int bufferedIndex, long time);
  }

  void prepare(SimpleExoPlayerView playerView, Uri videoPath, long position);
  boolean isPrepared();
  void prepareAndPlay(SimpleExoPlayerView playerView, Uri uri, long position);
  void preload(SimpleExoPlayerView playerView, Uri uri, long position);
  void setSpeed(float speed);
  void setPlayWhenReady(boolean playWhenReady);
  void play();
  void pause();
  void stop();
  void release();
  long getCurrentPosition();
  boolean isPlaying();
  void seekTo(long position);
  boolean isMuted();
  long getDuration();
  long getBufferedPosition();
}

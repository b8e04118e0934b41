// Stand-in for ExoPlayer 2's Player (com.google.android.exoplayer2): a media player, its states and how it reports
// them. No served ExoPlayer has the classes the app names (SimpleExoPlayerView, Player.DefaultEventListener), so
// the player is a plain stand-in; see SimpleExoPlayer.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);
    }

    /** An EventListener that ignores what it is not given to handle. */
    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    void seekTo(long positionMs);

    void stop();

    void release();
}

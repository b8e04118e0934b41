// Stand-in for ExoPlayer 2's ExoPlaybackException (com.google.android.exoplayer2): a failure a player reports.
// No served ExoPlayer has the classes the app names (SimpleExoPlayerView, Player.DefaultEventListener), so the
// player is a plain stand-in; see SimpleExoPlayer.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    /** The media could not be loaded. */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }
}

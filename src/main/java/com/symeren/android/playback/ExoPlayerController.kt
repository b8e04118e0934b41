/*
 * Wraps at most one SimpleExoPlayer, made in obtainPlayer on the first prepare and attached to
 * whichever view was passed last. Playback calls act on that player; while there is none, they do
 * nothing or return zero or false. release drops the player, so the next prepare builds a new one
 * and adds both listeners again.
 */
package com.symeren.android.playback

import android.content.Context
import android.net.Uri
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.SimpleExoPlayerView

/**
 * VideoPlayer on ExoPlayer. A player is made on the first prepare and lives until release; the screen's
 * eventListener hears its states and errors, and the seek bar's scale is set to the media's length once it is ready.
 */
class ExoPlayerController(private val context: Context,
                          private val eventListener: Player.EventListener,
                          private val seekBar: SeekBar) : VideoPlayer {

    private var player: SimpleExoPlayer? = null
    private var playerCallback: VideoPlayer.PlayerCallback? = null
    private var uri: Uri? = null

    private val stateListener = object : Player.DefaultEventListener() {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // seekBar.max becomes the length in milliseconds, so a 90 s clip gives 90000 and
                // positions can be set on the bar without conversion. STATE_ENDED tells the
                // callback, if one is set.
                Player.STATE_READY -> seekBar.max = duration.toInt()
                Player.STATE_ENDED -> playerCallback?.onFinished()
            }
        }
    }

    private fun obtainPlayer(playerView: SimpleExoPlayerView): SimpleExoPlayer {
        // Listeners are added only when the player is made, so repeated prepares do not register
        // them twice.
        val current = player ?: SimpleExoPlayer(context).also {
            it.addListener(stateListener)
            it.addListener(eventListener)
            player = it
        }
        playerView.player = current
        return current
    }

    override fun prepare(playerView: SimpleExoPlayerView, videoPath: Uri) {
        uri = videoPath
        obtainPlayer(playerView).prepare(videoPath)
    }

    override fun isPrepared(): Boolean = player?.let { it.playbackState != Player.STATE_IDLE } ?: false

    override fun prepareAndPlay(playerView: SimpleExoPlayerView, videoPath: Uri) {
        prepare(playerView, videoPath)
        play()
    }

    override fun preload(playerView: SimpleExoPlayerView, uri: Uri) {
        // A player that already holds this media keeps it
        if (isPrepared && uri == this.uri) {
            // Only the view changes: the player moves to it without being prepared again, so its
            // position and buffer are kept. A stopped player is back in STATE_IDLE and is prepared
            // again instead.
            playerView.player = player
            return
        }
        prepare(playerView, uri)
    }

    override fun setPlaybackListener(playerCallback: VideoPlayer.PlayerCallback) {
        this.playerCallback = playerCallback
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    override fun play() = setPlayWhenReady(true)

    override fun pause() = setPlayWhenReady(false)

    override fun stop() {
        player?.stop()
    }

    override fun release() {
        player?.release()
        player = null
    }

    override fun getCurrentPosition(): Long = player?.currentPosition ?: 0

    override fun getDuration(): Long = player?.duration ?: 0

    override fun getBufferedPosition(): Long = player?.bufferedPosition ?: 0

    /**
     * True only while playing is requested and the player is ready. A player that is buffering or
     * paused counts as not playing.
     */
    override fun isPlaying(): Boolean = player?.let { it.playWhenReady && it.playbackState == Player.STATE_READY } ?: false

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Relative to the current position: at 10000 ms, a shift of 5000 seeks to 15000, and a
     * negative shift goes back.
     */
    override fun seekBy(shift: Long) = seekTo(getCurrentPosition() + shift)
}

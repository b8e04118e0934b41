/*
 * Plays the video of a MediaItem passed in the intent extra "entity" full screen, through an
 * ExoPlayerController bound to the player view and the seek bar. ExoPlayer state events drive the
 * buffering spinner, the play/pause icon and an Rx interval timer. That timer copies the position,
 * buffered position and duration into the seek bar and two time labels. Dragging the seek bar
 * suspends the timer, seeks on release and restarts it. Lifecycle order matters: onStart prepares
 * and plays, onResume preloads, onPause stops, and onStop cancels the timer and releases the
 * player.
 */
package com.symeren.android.ui.main.full_screen_video

import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.symeren.android.R
import com.symeren.android.model.MediaItem
import com.symeren.android.playback.ExoPlayerController
import com.symeren.android.playback.VideoPlayer
import com.symeren.android.ui.BaseActivity
import com.symeren.android.util.setEnabledAnimated
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_video_shortened.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast
import com.symeren.android.app.log.Logger

class VideoActivityShortened : BaseActivity() {

    private var url: String = ""
    private lateinit var videoEntity: MediaItem
    private lateinit var localVideoPlayback: VideoPlayer
    private val updateIntervalMs = 1000L
    private val startDelayMs = 100L


    /**
     * Holds the only progress subscription; null or disposed means no timer is running, which
     * startTimer checks so that repeated calls never stack two timers.
     */
    private var timerDisposable: Disposable? = null

    private val playbackListener = object : VideoPlayer.PlayerCallback {

        override fun onFinished() {
            cancelTimer()
        }
    }

    private val playerEventListener = object : Player.DefaultEventListener() {
        override fun onPlayerError(e: ExoPlaybackException) {
            Logger.record(e)
            this@VideoActivityShortened.toast(R.string.text_failed_to_play_video)
            localVideoPlayback.setPlayWhenReady(true)
            video_shorten_iv_play_pause.setImageResource(R.drawable.ic_play)
        }


        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // idle
                1 -> {
                    video_shorten_progress.visibility = View.GONE
                }

                // buffering
                2 -> {
                    video_shorten_progress.visibility = View.VISIBLE
                    cancelTimer()
                }

                // ready
                3 -> {
                    video_shorten_progress.visibility = View.GONE
                    // Ready with playWhenReady set means playing, so the timer runs; ready without
                    // it means paused, so the timer stops and the icon offers play again.
                    if (playWhenReady) {
                        video_shorten_iv_play_pause.setImageResource(R.drawable.ic_pause)
                        startTimer()
                    } else {
                        video_shorten_iv_play_pause.setImageResource(R.drawable.ic_play)
                        cancelTimer()
                    }
                }

                // ended
                4 -> {
                    cancelTimer()
                    video_shorten_progress.visibility = View.GONE
                    // On end the video restarts from position 0 and the controls come back, so
                    // playback loops instead of staying at the end.
                    localVideoPlayback.play()
                    localVideoPlayback.seekTo(0)
                    video_shorten_seekbar.progress = 0
                    video_shorten_rl_controls.setEnabledAnimated(true)
                }
                else -> {
                }
            }
        }


        override fun onPositionDiscontinuity(reason: Int) {
            if (localVideoPlayback.isPlaying) {
                localVideoPlayback.seekTo(localVideoPlayback.currentPosition)
            }
        }
    }


    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {

        // Fires for timer updates and for user drags alike, so both labels follow the thumb while
        // the timer is cancelled. Seek bar units are milliseconds: max 90000 and progress 30000
        // give "1:00" left and "0:30" elapsed.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val max = seekBar.max
            video_shorten_tv_time_left.text = String.format(
                getString(
                    R.string.text_format_time_left,
                    DateUtils.formatElapsedTime(((max - progress).toLong() / 1000))
                )
            )
            video_shorten_tv_time_progress.text =
                    DateUtils.formatElapsedTime(progress.toLong() / 1000)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            cancelTimer()
        }

        // Seeks to the millisecond position the user dropped the thumb on, then restarts the timer
        // that onStartTrackingTouch cancelled so it would not pull the thumb back mid-drag.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            localVideoPlayback.seekTo(seekBar.progress.toLong())
            startTimer()
        }
    }

    /**
     * Leaves the reference set but disposed, which startTimer treats as stopped.
     */
    private fun cancelTimer() {
        timerDisposable?.dispose()
    }


    private fun updateProgress() {

        val position = localVideoPlayback.currentPosition
        val duration = localVideoPlayback.duration
        val seekBarTotal = localVideoPlayback.bufferedPosition

        // Duration and positions are Long milliseconds narrowed to Int, so the seek bar works in
        // milliseconds too.
        video_shorten_seekbar.max = duration.toInt()
        video_shorten_seekbar.secondaryProgress = seekBarTotal.toInt()
        video_shorten_seekbar.progress = position.toInt()

        // Whole seconds elapsed, e.g. 45000 ms gives "0:45".
        video_shorten_tv_time_progress.text =
                DateUtils.formatElapsedTime(position / 1000)

        // The time left is measured against the duration. For example, a duration of 120000
        // and a position of 45000 give "1:15".
        video_shorten_tv_time_left.text = String.format(
            getString(
                R.string.text_format_time_left,
                DateUtils.formatElapsedTime((duration - position) / 1000)
            )
        )
    }

    private fun startTimer() {
        if (timerDisposable == null || timerDisposable!!.isDisposed)
            // First tick after 100 ms, then one every 1000 ms; ticks are moved to the main thread
            // because updateProgress writes to views.
            timerDisposable =
                    Observable.interval(startDelayMs, updateIntervalMs, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { updateProgress() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_shortened)


        // The activity needs a MediaItem under "entity"; without one this throws.
        videoEntity = intent.getParcelableExtra("entity")
        url = videoEntity.url

        localVideoPlayback = ExoPlayerController(
            this, playerEventListener,
            video_shorten_seekbar
        )
        localVideoPlayback.setPlaybackListener(playbackListener)
        video_shorten_seekbar.setOnSeekBarChangeListener(seekBarListener)

        video_shorten_player_view.onTouch { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // True when the controls are hidden now, so it is also their new state after the
                // toggle.
                val isVisible = video_shorten_rl_controls.visibility == View.GONE
                video_shorten_rl_controls.setEnabledAnimated(isVisible)
                // Hiding the controls while the player is not yet prepared also pauses it.
                if (!localVideoPlayback.isPrepared && !isVisible) {
                    localVideoPlayback.pause()
                }
            }
            // Consumes every touch so the player view handles none itself.
            true
        }


        // The first press prepares the url; later presses toggle play and pause. The icon changes
        // in onPlayerStateChanged, not here.
        video_shorten_iv_play_pause.onClick {
            if (!localVideoPlayback.isPrepared)
                localVideoPlayback.prepare(
                    video_shorten_player_view,
                    Uri.parse(url)            )
            else if (!localVideoPlayback.isPlaying)
                localVideoPlayback.play()
            else
                localVideoPlayback.pause()
        }

        video_shorten_iv_close.onClick {
            finish()
        }

        video_shorten_iv_place.setImageURI(videoEntity.logoUrl)
        video_shorten_tv_place_name.text = videoEntity.placeName
    }

    override fun onPause() {
        super.onPause()
        localVideoPlayback.stop()
    }

    override fun onResume() {
        super.onResume()
        localVideoPlayback.preload(video_shorten_player_view, Uri.parse(url))
    }

    override fun onStart() {
        super.onStart()
        // Immersive sticky full screen, set again on each start because the flags can be cleared
        // while the activity is in the background.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        localVideoPlayback.prepareAndPlay(video_shorten_player_view, Uri.parse(url))
        startTimer()
    }

    override fun onStop() {
        super.onStop()
        // The timer is cancelled before release so that no tick reads a released player.
        cancelTimer()
        localVideoPlayback.release()
    }
}

/*
 * Plays one media item full screen and keeps its like and comment figures in step with the rest of
 * the app. The item arrives as the "entity" extra in onCreate, which wires the player, the seek
 * bar, the like button and two event-bus listeners. Like callbacks and bus events change the
 * shared videoEntity and then redraw the like and comment views from it. Playback is prepared and
 * played in onStart and released in onStop. An Rx interval started on the ready state or after a
 * seek-bar drag copies position, buffer and duration into the seek bar and time labels.
 */
package com.symeren.android.ui.main.full_screen_video

import com.symeren.android.app.log.Logger
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.symeren.android.R
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.MediaItem
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.playback.ExoPlayerController
import com.symeren.android.playback.VideoPlayer
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.setEnabledAnimated
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_video.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class VideoActivity : BaseActivity(), ActionInteractor.LikesCallback {

    /**
     * The one item on screen. Callbacks, listeners and click handlers all change its liked, count
     * and viewCount fields, and the views are redrawn from them.
     */
    private lateinit var videoEntity: MediaItem
    private lateinit var frequentInteractor: ActionInteractor
    /**
     * Copied from videoEntity.url in onCreate and parsed again on each prepare, preload and
     * prepareAndPlay call.
     */
    private var videoUrl: String = ""

    /**
     * Stays null until the first start. A disposed subscription is not cleared, so
     * startProgressTimer checks both null and isDisposed.
     */
    private var progressSubscription: Disposable? = null
    /**
     * With progressDelayMs, the first progress tick comes after 100 ms and later ticks every 1000
     * ms.
     */
    private val progressIntervalMs = 1000L
    private val progressDelayMs = 100L

    /**
     * Marks the item liked and posts it on the event bus as FeedNews, so listeners elsewhere get
     * the new state.
     */
    override fun onLiked(resourceId: Int, type: ResourceType) {
        videoEntity.liked = true
        val handler = this@VideoActivity.eventBus()
        handler.post(videoEntity.toNews())
    }

    /**
     * When wanted is true, only liked is set and the count stays. When wanted is false, liked is
     * cleared and one is taken from the count. Either way the like views are redrawn.
     */
    override fun onLikeFailed(resourceId: Int, error: ErrorObject, wanted: Boolean, type: ResourceType) {
        if (wanted) {
            videoEntity.liked = true
        } else {
            videoEntity.liked = false
            videoEntity.count -= 1
        }
        updateLikeState(videoEntity.liked)
    }

    /**
     * Clears liked and posts the item on the event bus as FeedNews, as onLiked does.
     */
    override fun onDisliked(resourceId: Int, type: ResourceType) {
        videoEntity.liked = false
        val handler = this@VideoActivity.eventBus()
        handler.post(videoEntity.toNews())
    }

    /**
     * Mirror of onLikeFailed. When wanted is false, liked goes back to true and one is added to the
     * count.
     */
    override fun onDislikeFailed(resourceId: Int, error: ErrorObject, wanted: Boolean, type: ResourceType) {
        if (wanted) {
            videoEntity.liked = false
        } else {
            videoEntity.liked = true
            videoEntity.count += 1
        }
        updateLikeState(videoEntity.liked)
    }

    /**
     * Called once in onCreate and paired with unregisterListeners in onDestroy, so both listeners
     * live as long as the activity.
     */
    private fun registerListeners() {
        val handler = eventBus()
        handler.register(feedListener, commentListener)
    }

    private fun unregisterListeners() {
        val handler = eventBus()
        handler.unregister(feedListener, commentListener)
    }

    /**
     * The selection is set first because the icon is chosen from video_fl_like.isSelected, not
     * from the argument.
     */
    private fun updateLikeState(like: Boolean) {
        video_fl_like.isSelected = like
        video_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
                videoEntity.getLikeIcon(video_fl_like.isSelected),
                0,
                0,
                0
        )

        video_tv_like_value.text = videoEntity.formatCount(this)
    }

    /**
     * The text comes from formatViewCount. The drawable padding is applied only when that text is
     * not empty; an empty string gets padding 0.
     */
    private fun updateCommentCount() {
        val commentCount = videoEntity.formatViewCount(this)
        val paddingTop = if (commentCount.isNotEmpty()) {
            dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
        } else {
            0
        }

        video_tv_comment_value.compoundDrawablePadding = paddingTop
        video_tv_comment_value.text = commentCount
    }

    /**
     * Reads the selection that the click handler has already flipped. Selected adds one and
     * unselected subtracts one: a count of 5 becomes 6 when a tap selects the button.
     */
    private fun toggleLike(): String {
        videoEntity.count = if (video_fl_like.isSelected) videoEntity.count + 1 else videoEntity.count - 1
        return videoEntity.formatCount(this)
    }

    /**
     * Runs before videoEntity.liked is changed by the tap, so an item that is currently liked
     * sends DISLIKE, and any other item sends LIKE.
     */
    private fun getRequestType(): RequestType = when {
        videoEntity.liked -> RequestType.DISLIKE
        else -> RequestType.LIKE
    }

    private fun stopProgressTimer() {
        progressSubscription?.dispose()
    }

    /**
     * Player positions are in milliseconds and are used directly as seek-bar units; the labels
     * divide by 1000 to get seconds. For example, position 65000 and duration 125000 show "01:05"
     * played and a time-left string built from "01:00".
     */
    private fun updateProgress() {
        val currentPosition = localVideoPlayback.currentPosition
        val duration = localVideoPlayback.duration
        val bufferedPosition = localVideoPlayback.bufferedPosition

        video_seekbar.secondaryProgress = bufferedPosition.toInt()
        video_seekbar.progress = currentPosition.toInt()
        video_seekbar.max = duration.toInt()

        video_tv_time_progress.text = DateUtils.formatElapsedTime(currentPosition / 1000)
        video_tv_time_left.text = String.format(
                getString(
                        R.string.text_format_time_left,
                        DateUtils.formatElapsedTime((duration - currentPosition) / 1000)
                )
        )
    }

    private fun startProgressTimer() {
        // Starts a new interval only when none is running, so repeated ready events don't stack
        // timers.
        if (progressSubscription == null || progressSubscription!!.isDisposed) {

            // The interval ticks off the main thread; observeOn moves each tick to the main thread
            // because updateProgress touches views.
            progressSubscription =
                    Observable.interval(progressDelayMs, progressIntervalMs, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Long> { updateProgress() })
        }
    }

    /**
     * Ignores events for other mediaIds. For a match, it copies the view count, sets liked from
     * data.isDisliked, makes hidden equal to liked, takes the like count and then redraws.
     */
    private val feedListener = object : EventListeners.FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            if (videoEntity.mediaId != data.itemId) return

            videoEntity.viewCount = data.viewCountRaw
            updateCommentCount()

            videoEntity.liked = data.isDisliked
            videoEntity.hidden = videoEntity.liked

            videoEntity.count = data.likeCountValue
            updateLikeState(videoEntity.liked)
        }
    }

    /**
     * Reacts only to NEWS changes for this mediaId. ADDED adds one to viewCount and any other
     * change type takes one away, so 3 becomes 4 on ADDED and 2 otherwise.
     */
    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            if (videoEntity.mediaId != data.itemId || data.resourceType != ResourceType.NEWS) return
            var count = videoEntity.viewCount
            if (data.changeType == ChangeType.ADDED) count += 1
            else count -= 1
            videoEntity.viewCount = count
            updateCommentCount()
        }
    }

    private val playbackListener = object : VideoPlayer.PlayerCallback {
        override fun onFinished() {
            stopProgressTimer()
        }
    }

    /**
     * Labels are rebuilt from the bar itself, both while dragging and when updateProgress sets
     * progress. Integer division drops the sub-second part before toLong.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            video_tv_time_left.text = String.format(
                getString(
                    R.string.text_format_time_left,
                    DateUtils.formatElapsedTime(((seekBar.max - progress)/1000).toLong())
                )
            )

            video_tv_time_progress.text =
                    DateUtils.formatElapsedTime((progress / 1000).toLong())
        }

        // Stopping ticks during a drag keeps updateProgress from pulling the thumb back to the
        // playing position.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            stopProgressTimer()
        }

        // Seeks to the dragged position in milliseconds, then resumes the progress ticks.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            localVideoPlayback.seekTo(seekBar.progress.toLong())
            startProgressTimer()
        }
    }

    private val exoPlayerListener: Player.DefaultEventListener = object : Player.DefaultEventListener() {
        // Logs the error, shows a toast, sets play-when-ready on the player and shows the play
        // icon.
        override fun onPlayerError(error: ExoPlaybackException?) {
            Logger.log(error)
            toast(R.string.text_failed_to_play_video)
            localVideoPlayback.setPlayWhenReady(true)
            video_iv_play_pause.setImageResource(R.drawable.ic_play)
        }

        // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // Ready hides the spinner; playWhenReady decides whether the pause icon shows with
                // running ticks or the play icon shows with stopped ticks.
                3 -> {
                    video_progress.visibility = View.GONE
                    if (playWhenReady) {
                        video_iv_play_pause.setImageResource(R.drawable.ic_pause)
                        startProgressTimer()
                    } else {
                        video_iv_play_pause.setImageResource(R.drawable.ic_play)
                        stopProgressTimer()
                    }
                }
                // Buffering shows the spinner and holds the progress ticks until ready again.
                2 -> {
                    video_progress.visibility = View.VISIBLE
                    stopProgressTimer()
                }
                // On end, ticks stop, play and seekTo(0) are called, the bar goes back to 0 and
                // the controls are shown.
                4 -> {
                    stopProgressTimer()
                    video_progress.visibility = View.GONE
                    localVideoPlayback.play()
                    localVideoPlayback.seekTo(0)
                    video_seekbar.progress = 0
                    video_rl_controls.setEnabledAnimated(true)
                }
                1 -> video_progress.visibility = View.GONE
            }
        }

        // While playing, a position jump is followed by a seek to the player's current position.
        override fun onPositionDiscontinuity(position: Int) {
            if (localVideoPlayback.isPlaying) {
                localVideoPlayback.seekTo(localVideoPlayback.currentPosition)
            }
        }
    }

    /**
     * Created in onCreate. onStart, onResume, onPause and onStop all act on it.
     */
    private lateinit var localVideoPlayback: VideoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        registerListeners()

        // A missing extra, or one that is not a MediaItem, makes this cast throw.
        videoEntity = intent.getParcelableExtra<Parcelable>("entity") as MediaItem
        videoUrl = videoEntity.url

        frequentInteractor = ActionInteractor(NotificationSettingsRepository(this))
        frequentInteractor.setLikesCallback(this@VideoActivity)

        // The controller gets the seek bar and exoPlayerListener, so player events reach the state
        // handling above.
        localVideoPlayback = ExoPlayerController(this, exoPlayerListener, video_seekbar)
        localVideoPlayback.setPlaybackListener(playbackListener)

        video_seekbar.setOnSeekBarChangeListener(seekBarListener)

        // Only ACTION_DOWN toggles the controls; every touch is consumed. hidden is read before
        // the toggle: gone controls are shown and visible ones are hidden, and only in that second
        // case can an unprepared player be paused.
        video_player_view.onTouch { _, motionEvent ->
            if (motionEvent.action != MotionEvent.ACTION_DOWN) return@onTouch true
            val hidden = video_rl_controls.visibility == View.GONE
            video_rl_controls.setEnabledAnimated(hidden)
            if (localVideoPlayback.isPrepared.not() && hidden.not()) localVideoPlayback.pause()
            true

        }

        // An unprepared player is prepared from videoUrl; otherwise the button toggles between
        // play and pause.
        video_iv_play_pause.onClick {
            if (localVideoPlayback.isPrepared.not()) {
                localVideoPlayback.prepare(video_player_view, Uri.parse(videoUrl))
            } else if (localVideoPlayback.isPlaying.not()) localVideoPlayback.play()
            else localVideoPlayback.pause()

        }

        video_iv_close.onClick { finish() }

        updateCommentCount()

        video_iv_place.setImageURI(videoEntity.logoUrl)
        video_tv_place_name.text = videoEntity.placeName
        video_tv_video_name.text = videoEntity.videoName

        updateLikeState(videoEntity.liked)

        // Flips the selection and icon and updates the count text. The request then carries
        // videoEntity.liked as it was before the tap and the new selection; the outcome returns
        // through the LikesCallback methods.
        video_fl_like.onClick {
            video_fl_like.isSelected = !video_fl_like.isSelected
            video_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    videoEntity.getLikeIcon(video_fl_like.isSelected),
                    0,
                    0,
                    0
            )

            video_tv_like_value.text = toggleLike()
            frequentInteractor.submitRequest(
                    CachedResourceRequest(
                            videoEntity.mediaId,
                            videoEntity.liked,
                            video_fl_like.isSelected,
                            System.currentTimeMillis(),
                            getRequestType(),
                            videoEntity.resourceType
                    )
            )
        }

        // CommentsActivity receives the media id and the ordinal of the resource type.
        video_ll_comment.onClick {
            startActivity<CommentsActivity>(
                "id" to videoEntity.mediaId,
                "ordinal" to videoEntity.resourceType.ordinal
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterListeners()
    }

    /**
     * Stops the player on pause; onResume preloads the same URL again.
     */
    override fun onPause() {
        super.onPause()
        localVideoPlayback.stop()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onStart, so this follows onStart's prepareAndPlay call.
        localVideoPlayback.preload(video_player_view, Uri.parse(videoUrl))
    }

    protected override fun onStart() {
        super.onStart()
        // Hides the status and navigation bars and lays the content out beneath them. With the
        // sticky immersive flag, bars shown by a swipe hide again on their own.
        window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        localVideoPlayback.prepareAndPlay(video_player_view, Uri.parse(videoUrl))
    }

    protected override fun onStop() {
        super.onStop()
        // The player and the progress timer stop on every stop; onStart prepares and plays it
        // again from videoUrl, and the ready state restarts the timer.
        stopProgressTimer()
        localVideoPlayback.release()
    }
}

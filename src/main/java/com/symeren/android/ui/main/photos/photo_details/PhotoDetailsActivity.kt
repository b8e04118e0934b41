/*
 * Shows the details of one photo post. onCreate gets the photo id from a shared link or from the
 * extras and asks the presenter to load it. The presenter answers through showLoading, showPhoto,
 * showError and onCancel2. populateViews stores the loaded Post in photoDetails and sets up clicks
 * for the full-screen view, place details, comments and liking. A like changes the views at once
 * and is sent through ActionInteractor, whose callbacks post OfferSummary events or undo the
 * stored liked flag. Event-bus listeners, added in onCreate and removed in onDestroy, keep the
 * like and comment counts in step with changes made on other screens.
 */
package com.symeren.android.ui.main.photos.photo_details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.Post
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsContract.PhotoDetailsActions
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsContract.PhotoDetailsCallback
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsContract.PhotoDetailsView
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.getStringPref
import com.symeren.android.util.loadImage
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_photo_details.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Locale

class PhotoDetailsActivity : BaseActivity(),
        ActionInteractor.LikesCallback,
        ToggleCallback,
        PhotoDetailsCallback,
        PhotoDetailsView {

    /**
     * Stays 0 until onCreate sets it, and becomes -1 when resolvePhotoId finds no usable id. Like
     * requests and the action dialog use this id rather than the loaded post's postId.
     */
    private var photoId = 0
    /**
     * Holds the loaded post's imageUrl, or "" if it has none, and is passed as the dialog's
     * content text. It is "" if the more button is tapped before the post loads.
     */
    private var photoText = ""
    /**
     * Stays null until the first showPhoto call, so both listeners ignore events until then.
     */
    private var photoDetails: Post? = null
    private lateinit var presenter: PhotoDetailsActions
    private lateinit var interactor: PhotoDetailsResultHandler
    private var actionDialog: ActionBottomSheetDialog? = null

    private lateinit var frequentActionsInteractor: ActionInteractor

    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Applies like changes for this post that arrive from the event bus, overwriting the stored
     * liked flag and count and redrawing the like text and icon. Safe calls on the views allow
     * events to arrive before they are in use.
     */
    private val feedUpdateListener = object : EventListeners.PhotoListener {
        override fun onEvent(data: OfferSummary) {
            photoDetails?.apply {
                if (postId != data.id) return

                liked = data.isLiked
                count = data.likesCount
                photo_details_tv_like_value?.text = formatCount(this@PhotoDetailsActivity)
                photo_details_tv_like_value?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        getLikeDrawableRes(liked), 0, 0, 0
                )
            }
        }
    }

    /**
     * Only photo resources with this post's id are counted. Any change type other than ADDED
     * lowers the count by one, so a count of 3 becomes 2 after a removal.
     */
    private val commentChangeListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            if (photoDetails?.postId != data.itemId || data.resourceType != ResourceType.PHOTO) return

            photoDetails?.apply {
                var commentsCount = commentCount
                if (data.changeType == ChangeType.ADDED) {
                    commentsCount++
                } else {
                    commentsCount--
                }
                commentCount = commentsCount
                renderCommentCount(this)
            }
        }
    }

    /**
     * Routes the bottom sheet's share and report actions. The report screen is started for a
     * result, and that result reaches interactor through onActivityResult.
     */
    private val actionDialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {

        override fun onShare(shareLink: String) {
            share(shareLink)
        }

        override fun onReport(id: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }
    }

    // Reads the photo id from a shared app link or from the extras; -1 when signed out or without an intent.
    private fun resolvePhotoId(intent: Intent?): Int {
        // A missing token sends the user to the welcome screen on a fresh task, clearing the
        // current stack, before any id is read.
        val token = getStringPref(R.string.token_key)
        if (token.isNullOrEmpty()) {
            val welcomeIntent = intentFor<WelcomeActivity>()
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(welcomeIntent)
            return -1
        }

        if (intent == null) return -1

        val action = intent.action
        val data = intent.data
        // When the intent is neither a VIEW action nor carries data, it is an in-app launch, so
        // only the "photoId" extra is read.
        if (Intent.ACTION_VIEW != action && data == null) {
            return intent.getIntExtra("photoId", -1)
        }

        // Only links whose host matches the shared-link host are parsed. A resource_id of "42"
        // gives 42, while a missing or non-numeric value gives -1. Links with any other host fall
        // back to the extra.
        return if (data?.host == getString(R.string.text_link_host_shared)) {
            data.getQueryParameter("resource_id")?.toIntOrNull() ?: -1
        } else {
            intent.getIntExtra("photoId", -1)
        }
    }

    /**
     * Changes the post's count by one in the direction of the new selection and returns the
     * formatted text. For example, count 5 with isSelected true becomes 6. Every call changes
     * count, so each call counts as one step of the count.
     */
    private fun updateLikeText(isSelected: Boolean, postDetails: Post): String? = with(postDetails) {
        count = if (isSelected) ++count else --count
        formatCount(this@PhotoDetailsActivity)
    }

    private fun getLikeDrawableRes(isSelected: Boolean): Int = when {
        isSelected -> R.drawable.ic_liked
        else -> R.drawable.ic_not_liked
    }

    private fun populateViews(postDetails: Post) {
        photoDetails = postDetails
        photo_details_rl_content.visibility = View.VISIBLE
        photoText = postDetails.imageUrl ?: ""

        val logoUrl = postDetails.place?.logoUrl
        // With no logo URL, the image is cleared so a view does not keep a stale logo.
        if (logoUrl != null) photo_details_iv_logo.loadImage("https://media.example/$logoUrl") else photo_details_iv_logo.setImageURI(null as String?)
        photo_details_tv_cover.loadImage("https://media.example/${postDetails.title}")
        photo_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getLikeDrawableRes(postDetails.liked), 0, 0, 0
        )

        photo_details_fl_like.isSelected = postDetails.liked
        photo_details_tv_place_name.text = postDetails.place?.name
        photo_details_tv_created_time.text = postDetails.formatTimestamp(this, timeFormat, dateFormat)
        photo_details_tv_like_value.text = postDetails.formatCount(this)

        photo_details_tv_cover.onClick {
            startActivity<PhotoFullScreenActivity>(
                    "list" to arrayListOf(postDetails.toFeedItem()), "position" to 0
            )
        }

        photo_details_rl_place.onClick {
            startActivity<PlaceDetailsActivity>("placeId" to (postDetails.place?.businessKey ?: 0))
        }

        renderCommentCount(postDetails)

        photo_details_ll_comment.onClick {
            startActivity<CommentsActivity>(
                    "id" to postDetails.postId,
                    "ordinal" to ResourceType.PHOTO.ordinal
            )
        }

        // The selection and the count text flip locally before the request is sent.
        // postDetails.liked is not changed here, so the request carries the old liked state, the
        // new selection, and a type worked out from the old state.
        photo_details_fl_like.onClick {
            photo_details_fl_like.isSelected = !photo_details_fl_like.isSelected
            photo_details_tv_like_value.text = updateLikeText(
                    photo_details_fl_like.isSelected, postDetails
            )
            photo_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getLikeDrawableRes(photo_details_fl_like.isSelected), 0, 0, 0
            )
            frequentActionsInteractor.submitRequest(CachedResourceRequest(
                    photoId, postDetails.liked, photo_details_fl_like.isSelected, System.currentTimeMillis(),
                    getRequestType(postDetails), ResourceType.PHOTO
            ))
        }
    }

    /**
     * When the formatted count is empty, the drawable padding is set to 0, so the icon is not
     * pushed away from blank text.
     */
    private fun renderCommentCount(postDetails: Post) {
        val commentsCount = postDetails.formatCommentCount(this)
        photo_details_tv_comment_value.compoundDrawablePadding = if (commentsCount.isEmpty()) {
            0
        } else dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
        photo_details_tv_comment_value.text = commentsCount
    }

    /**
     * A post that is already liked produces DISLIKE, and one that is not liked produces LIKE.
     */
    private fun getRequestType(postDetails: Post): RequestType = when {
        postDetails.liked -> RequestType.DISLIKE
        else -> RequestType.LIKE
    }

    private fun setupToolbar() {
        setSupportActionBar(photo_details_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        photo_details_toolbar_tv_title?.text = getString(R.string.text_photo_details)
        photo_details_toolbar.setNavigationIcon(R.drawable.ic_back)
        // When this screen is the task root, for example when it was opened from a link, the main
        // screen is started first so closing does not leave the app.
        photo_details_toolbar.setNavigationOnClickListener {
            if (isTaskRoot) {
                val mainIntent = intentFor<MainActivity>()
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mainIntent)
            }
            finish()
        }
    }

    /**
     * Sets the selection from the stored liked flag, then runs updateLikeText, which moves count
     * by one more in that direction.
     */
    private fun updateLikeButton(postDetails: Post?) {
        postDetails ?: return
        photo_details_fl_like.isSelected = postDetails.liked
        photo_details_tv_like_value.text = updateLikeText(
                photo_details_fl_like.isSelected, postDetails
        )
        photo_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getLikeDrawableRes(postDetails.liked), 0, 0, 0
        )
    }

    private fun registerListeners() {
        eventBus().register(
                feedUpdateListener,
                commentChangeListener
        )
    }

    private fun unregisterListeners() {
        eventBus().unregister(
                feedUpdateListener,
                commentChangeListener
        )
    }

    override fun showLoading() {
        photo_details_progress.visibility = View.VISIBLE
    }

    override fun onDisliked(id: Int, type: ResourceType) {
        // Posts the current count with the liked state set to false, so that OfferSummary
        // listeners, including feedUpdateListener, can update.
        eventBus().post(OfferSummary(id, likesCount = photoDetails?.count ?: 0, active = false, liked = false))
    }

    override fun showPhoto(postDetails: Post) {
        populateViews(postDetails)
    }

    override fun onLiked(id: Int, type: ResourceType) {
        eventBus().post(OfferSummary(id, likesCount = photoDetails?.count ?: 0, active = true, liked = true))
    }

    override fun showError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // A network error while the content is still GONE shows the full no-internet
                // placeholder. Once the content is visible, the error only shows a toast.
                if (photo_details_rl_content.visibility == View.GONE) {
                    photo_details_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    photo_details_placeholder_no_internet.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }

            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)

            else -> showToast(errorObject.message)
        }
    }

    /**
     * When shouldLike is true, only the stored flag is set and the views are left as they are.
     * Otherwise the flag is reset and updateLikeButton redraws the like text and icon from it.
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, shouldLike: Boolean, type: ResourceType) {
        if (shouldLike) {
            photoDetails?.liked = true
        } else {
            photoDetails?.liked = false
            updateLikeButton(photoDetails)
        }
    }

    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, shouldLike: Boolean, type: ResourceType) {
        if (shouldLike) {
            photoDetails?.liked = false
        } else {
            photoDetails?.liked = true
            updateLikeButton(photoDetails)
        }
    }

    override fun onToggled(isLoading: Boolean) {
        photo_details_view_dim.setEnabledAnimated(isLoading)
    }

    /**
     * Clears both the pull-to-refresh spinner and the progress bar. onStop also calls it, so
     * neither indicator is still showing when the screen returns.
     */
    override fun onCancel2() {
        photo_details_refresh.apply {
            if (isRefreshing) isRefreshing = false
        }
        photo_details_progress.visibility = View.GONE
    }

    /**
     * Returns the chosen id to the caller as the "id" extra with RESULT_OK, then closes the
     * screen.
     */
    override fun onPhotoSelected(photoId: Int) {
        val result = Intent()
        result.putExtra("id", photoId)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        interactor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Matches the toolbar's back arrow, so system back from a link-launched task also lands on
        // the main screen.
        if (isTaskRoot) {
            val mainIntent = intentFor<MainActivity>()
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mainIntent)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_details)
        setupToolbar()
        // Listeners are registered before any load, so events sent while the post loads reach
        // them. They ignore such events until photoDetails is set.
        registerListeners()
        photoId = resolvePhotoId(intent)

        actionDialog = ActionBottomSheetDialog()
        actionDialog?.setActionCallback(actionDialogListener)

        // frequentActionsInteractor is lateinit and the like click handler uses it, so it must be
        // assigned before the post loads and that handler is set up.
        frequentActionsInteractor = ActionInteractor(NotificationSettingsRepository(this))
        frequentActionsInteractor.setLikesCallback(this)
        interactor = PhotoDetailsResultHandler(this)
        presenter = PhotoDetailsPresenter(MainRepository(this), this)
        // Starts the first load even when photoId is -1.
        presenter.updateLiked(photoId)

        photo_details_iv_more.onClick {
            actionDialog?.setContent(photoId, ResourceType.PHOTO.name.toLowerCase(), photoText)
            actionDialog?.show(supportFragmentManager, actionDialog?.tag)
        }

        photo_details_refresh.setOnRefreshListener {
            photo_details_placeholder_no_internet.visibility = View.GONE
            // A pull-to-refresh passes false as a second argument, while the first load and the
            // retry button use the presenter's default.
            presenter.updateLiked(photoId, false)
        }

        placeholder_no_internet_btn_retry.onClick {
            photo_details_placeholder_no_internet.visibility = View.GONE
            presenter.updateLiked(photoId)
        }
    }

    /**
     * presenter.dispose and unregisterListeners undo the presenter creation and the listener
     * registration done in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        unregisterListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val id = resolvePhotoId(intent)
        // The same id does nothing, so reopening the same link does not reload the screen that is
        // already shown.
        if (photoId == id) return
        photoId = id
        presenter.updateLiked(photoId)
    }

    override fun onStop() {
        super.onStop()
        onCancel2()
    }
}

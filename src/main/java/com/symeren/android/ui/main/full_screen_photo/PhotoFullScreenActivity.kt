/*
 * Shows the photos passed in the launching intent as a swipeable full-screen pager, and binds the
 * like, comment and "more" controls to whichever photo is current. Likes change in the UI at once
 * and are sent through ActionInteractor, whose LikesCallback methods fix the state on failure and
 * post updated photos to the event bus. Photo and comment events from the bus update the current
 * photo while the activity is registered. Ids passed to onReported are collected and set as the
 * activity result on close or back. Saving goes through StoragePermissionHelper, which needs the
 * activity and permission results forwarded from here.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.OfferSummary as Photo
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.symerenApplication
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_photo_full_screen.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import timber.log.Timber

class PhotoFullScreenActivity : BaseActivity(), ActionInteractor.LikesCallback, StoragePermissionHelper.Callback {
    private lateinit var interactor: StoragePermissionHelper
    private lateinit var frequentActionsInteractor: ActionInteractor
    private lateinit var viewModel: FullScreenViewModel
    private lateinit var adapter: PhotoPagerAdapter
    private lateinit var listOfPhotos: ArrayList<Photo>
    /**
     * Number of leading album photos skipped when loaded album results are appended to the pager;
     * for example, a result of 10 photos appends items 6 to 9.
     */
    private val loadMoreThreshold = 6
    /**
     * The photo whose like and comment state is on screen; it is replaced on page change, by bus
     * events with the same id, and from saved state.
     */
    private lateinit var photo: Photo
    private lateinit var moreDialog: FullScreenMoreDialog
    /**
     * Saved across recreation under "list" and handed back as the result list when the screen
     * closes.
     */
    private var reportedPhotoIds = arrayListOf<Int>()

    /**
     * Events for any other photo are ignored, so only the visible photo is rebound.
     */
    private val photoChangeListener = object : EventListeners.PhotoListener {
        override fun onEvent(data: Photo) {
            if (photo.id != data.id) return
            photo = data
            bindPhoto(photo)
        }
    }

    /**
     * Only PHOTO changes for the current photo count; ADDED adds one and every other change type
     * subtracts one, so 5 comments and a removal show 4.
     */
    private val commentChangeListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            if (photo.id != data.itemId || data.resourceType != ResourceType.PHOTO) return
            photo.commentsCount += when (data.changeType == ChangeType.ADDED) {
                true -> 1
                else -> -1
            }
            updateCommentCount(photo)
        }
    }

    private val moreDialogListener = object : FullScreenMoreDialog.ActionListener {
        override fun onSave() {
            // The outcome arrives later through onGranted or onDenied.
            interactor.checkAndRequestPermissions()
        }

        override fun onReport(id: Int, type: String) {
            startActivityForResult<ReportActivity>(
                ReportActivity.REQUEST_CODE,
                "id" to id,
                "type" to type
            )
        }

        override fun onShare(url: String) {
            share(url)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // The dim overlay follows the dialog's visibility.
            full_screen_view_dim.setEnabledAnimated(visible)
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Rebinds the like, comment and dialog state to the newly selected item.
            loadPhotoAt(position)
        }
    }

    private val toolbarListener = object : ToolbarCallbacks {
        override fun toggleChrome() {
            // The toolbar's current visibility decides the new state for both views, so the like
            // container always ends up matching the toolbar.
            val visible = full_screen_toolbar.visibility == View.GONE
            full_screen_ll_container_like.setEnabledAnimated(visible)
            full_screen_toolbar.setEnabledAnimated(visible)
        }

        override fun close() {
            // The result must be set before finish so that the caller receives it.
            finishWithResult()
            finish()
        }
    }

    private fun bindPhoto(item: Photo) {
        // refreshLikeCount reads the photo field, so item is expected to be the current photo.
        refreshLikeCount()
        with(full_screen_fl_like) {
            setOnClickListener {
                // Like state and count flip at once, before the request is sent; tapping an
                // unliked photo with 3 likes shows 4.
                item.isLiked = !item.isLiked
                when {
                    item.isLiked -> item.likesCount++
                    !item.isLiked -> item.likesCount--
                }
                refreshLikeCount()
                // The request carries the new liked state and a timestamp; responses come back
                // through the LikesCallback methods below.
                frequentActionsInteractor.submitRequest(
                    CachedResourceRequest(
                        item.id, item.isActive, item.isLiked, System.currentTimeMillis(),
                        item.requestType, ResourceType.PHOTO
                    )
                )
            }
        }
        updateCommentCount(item)
        full_screen_ll_comment.setOnClickListener {
            startActivity<CommentsActivity>(
                "id" to item.id,
                "ordinal" to ResourceType.PHOTO.ordinal
            )
        }
        // moreDialog must already exist, which is why onCreate calls setupMoreDialog before any
        // binding.
        moreDialog.setPhotoInfo(item.id, ResourceType.PHOTO.name, item.description ?: "")
    }

    private fun updateCommentCount(item: Photo) {
        val label = item.formatCommentsCount(this)
        // Drawable padding is applied only when there is a label, so an empty count leaves no gap
        // beside the icon.
        val left = when {
            label.isEmpty() -> 0
            else -> dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
        }
        full_screen_tv_comment_value.apply {
            setCompoundDrawablePadding(left)
            setText(label)
        }
    }

    private fun registerListeners() {
        eventBus().register(photoChangeListener, commentChangeListener)
    }

    private fun loadPhotoAt(position: Int) {
        photo = listOfPhotos[position]
        bindPhoto(photo)
    }

    private fun unregisterListeners() {
        eventBus().unregister(photoChangeListener, commentChangeListener)
    }

    /**
     * After recreation the fragment manager restores the dialog, so the existing one is reused and
     * given this activity's listener and the current photo info; a new dialog gets its info from
     * bindPhoto.
     */
    private fun setupMoreDialog() {
        val fragment = supportFragmentManager.findFragmentByTag("MoreDialog")
        if (fragment == null) {
            moreDialog = FullScreenMoreDialog()
            moreDialog.setListener(moreDialogListener)
        } else {
            moreDialog = fragment as FullScreenMoreDialog
            moreDialog.setListener(moreDialogListener)
            moreDialog.setPhotoInfo(photo.id, ResourceType.PHOTO.name, photo.description ?: "")
        }
    }

    interface ToolbarCallbacks {
        fun toggleChrome()
        fun close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_full_screen)

        // The "position" extra must be a valid index into this list; it defaults to 0.
        listOfPhotos = intent.getParcelableArrayListExtra("list")
        val position: Int = intent.getIntExtra("position", 0)
        val albumId: Int = intent.getIntExtra("albumId", 0)
        // Set early because setupMoreDialog reads photo when a restored dialog exists.
        photo = listOfPhotos[position]

        viewModel = ViewModelProviders.of(this, FullScreenViewModelFactory(MainRepository(this)))
            .get(FullScreenViewModel::class.java)
        registerListeners()

        interactor = StoragePermissionHelper(this, this)

        frequentActionsInteractor = ActionInteractor(
            NotificationSettingsRepository(this)
        )
        frequentActionsInteractor.setLikesCallback(this)

        adapter =
            PhotoPagerAdapter(listOfPhotos, toolbarListener, full_screen_vp)

        full_screen_vp.adapter = adapter
        // The page listener is added only after this call, so the first page is bound explicitly
        // further down instead of through onPageSelected.
        full_screen_vp.setCurrentItem(position, false)
        full_screen_vp.addOnPageChangeListener(pageChangeListener)

        full_screen_iv_close.setOnClickListener {
            finishWithResult()
            finish()
        }

        setupMoreDialog()

        full_screen_iv_more.setOnClickListener {
            moreDialog.show(supportFragmentManager, "MoreDialog")
        }

        // Runs only with a real album id (0 means none). After recreation the new adapter starts
        // from the intent list, so the extra photos are loaded into it again.
        if (albumId != 0)
            viewModel.disposables +=
                    viewModel.loadPhotos(albumId).subscribe(Consumer {
                        // A result of 6 or fewer photos adds nothing.
                        if (it.size > loadMoreThreshold) {
                            adapter.addPhotos(it.subList(loadMoreThreshold, it.size))
                        }
                    }, PhotoLoadErrorLogger)

        // A fresh start binds the initial page; a restored one brings back the chrome visibility,
        // current photo and reported ids, and binds nothing when no photo was saved.
        if (savedInstanceState == null)
            loadPhotoAt(position)
        else {
            val visibility = savedInstanceState.getInt("visibility", View.VISIBLE)
            full_screen_toolbar.visibility = visibility
            full_screen_ll_container_like.visibility = visibility

            val photo = savedInstanceState.getParcelable<Photo>("photo")
            if (photo != null) {
                this.photo = photo
                this.reportedPhotoIds = savedInstanceState.getIntegerArrayList("list")
                bindPhoto(this.photo)
            }
        }

    }

    private object PhotoLoadErrorLogger : Consumer<Throwable> {
        /**
         * Logs a fixed message; the throwable itself is not written out.
         */
        override fun accept(t: Throwable) {
            Timber.e("Error on loading photos")
        }
    }

    private fun finishWithResult() {
        // With nothing reported no result is set, so the caller gets the default result.
        if (reportedPhotoIds.isEmpty()) return
        val data = Intent()

        data.putIntegerArrayListExtra("list", reportedPhotoIds)
        setResult(Activity.RESULT_OK, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListeners in onCreate.
        unregisterListeners()
    }

    private fun refreshLikeCount() {
        full_screen_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(photo.likeIconRes, 0, 0, 0)
        full_screen_tv_like_value.text = photo.formatLikesCount(this)
    }

    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Checks the current photo first, then the intent list; an unknown id gives null and the
     * callbacks below then do nothing.
     */
    private fun photoById(id: Int): Photo? =
        if (photo.id == id) photo else listOfPhotos.firstOrNull { it.id == id }

    override fun onLiked(id: Int, type: ResourceType) {
        // Confirms the like and posts the updated photo on the event bus.
        val item = photoById(id) ?: return
        item.isActive = true
        item.isLiked = true
        eventBus().post(item)
    }

    override fun onDislikeFailed(
        id: Int,
        errorObject: ErrorObject,
        onSuccess: Boolean,
        type: ResourceType
    ) {
        val item = photoById(id) ?: return
        // With onSuccess the photo ends up not liked; otherwise the optimistic unlike is rolled
        // back, so a count shown as 4 after unliking returns to 5 and the photo is liked again.
        if (onSuccess) {
            item.isActive = false
        } else {
            item.isActive = true
            item.likesCount++
        }
        item.isLiked = item.isActive

        refreshLikeCount()
    }

    override fun onDisliked(id: Int, type: ResourceType) {
        val item = photoById(id) ?: return
        item.isActive = false
        item.isLiked = false
        eventBus().post(item)
    }

    override fun onLikeFailed(
        id: Int,
        errorObject: ErrorObject,
        onSuccess: Boolean,
        type: ResourceType
    ) {
        // Mirror of onDislikeFailed: without onSuccess the optimistic like is undone, so 4 shown
        // after liking returns to 3.
        val item = photoById(id) ?: return
        if (onSuccess) {
            item.isActive = true
        } else {
            item.isActive = false
            item.likesCount--
        }
        item.isLiked = item.isActive

        refreshLikeCount()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys are read back in onCreate; "list" here holds reported ids, not the intent's
        // photo list.
        outState.putInt("visibility", full_screen_toolbar.visibility)
        outState.putParcelable("photo", photo)
        outState.putIntegerArrayList("list", reportedPhotoIds)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Forwarded so the permission helper can act on results it started.
        interactor.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the helper can call onGranted or onDenied.
        interactor.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onReported(id: Int) {
        showToast(R.string.text_photo_reported)
        // Ids accumulate and are returned by finishWithResult.
        reportedPhotoIds.add(id)
    }

    override fun onGranted() {
        // Saves whichever photo is current when permission is granted; on success the returned
        // path is passed to the media scanner and a notification keyed by the photo id is shown.
        viewModel.disposables += viewModel.savePhoto("https://cdn.example/" + photo.type)
            .subscribe(Consumer {
                symerenApplication.notificationHelper.showNotification(
                    photo.id, getString(R.string.app_name), getString(R.string.text_photo_saved)
                )
                MediaScannerConnection.scanFile(
                    this@PhotoFullScreenActivity, arrayOf(it), null, null
                )
            }, Consumer {
                showToast(getString(R.string.text_couldnt_save_photo))
            })
    }

    override fun onDenied() {
        showToast(R.string.text_permission_to_save_photo)
    }


}

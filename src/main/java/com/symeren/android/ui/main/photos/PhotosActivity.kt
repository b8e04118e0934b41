/*
 * Shows the photos of one album in a four-column grid and keeps the grid in step with changes
 * posted on the event bus. onCreate sets up the toolbar, registers the bus listeners, reads the
 * album id from the intent or from a shared link, and asks the presenter, which is given this
 * activity as its view, to load that album. Tapping a photo opens a full-screen viewer for a
 * result, and every result is forwarded to a result handler. onDestroy disposes the presenter and
 * removes the listeners, so they live exactly as long as this activity instance.
 */
package com.symeren.android.ui.main.photos

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.decoration.GridSpacingDecoration
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.getStringPref
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_photos.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult

class PhotosActivity : BaseActivity(), PhotosContract.PhotosView, PhotosContract.PhotoSelectionCallback {

    private lateinit var presenter: PhotosContract.PhotoLikeView
    private lateinit var photosAdapter: PhotosAdapter
    private lateinit var interactor: PhotosResultHandler

    /**
     * Album currently shown, or -1 when parseAlbumId could not get one; onNewIntent compares
     * against it to skip reloading the same album.
     */
    private var albumId: Int = 0
    /**
     * One value shared by the layout manager and the spacing decoration, so both agree on the
     * column count.
     */
    private val spanCount = 4

    /**
     * For photo comment changes, raises the matching grid item's comment count by one on ADDED and
     * lowers it by one otherwise.
     */
    private val commentListener2 = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Only photo comment changes touch comment counts; other resource types are ignored.
            if (data.resourceType != ResourceType.PHOTO) {
                return
            }
            photosAdapter.updateLikeCount(data.itemId, data.changeType)
        }
    }

    /**
     * Copies the photo's active flag from a bus update onto both the active and liked fields of
     * the matching grid item.
     */
    private val deleteListener = object : EventListeners.PhotoListener {
        override fun onEvent(data: OfferSummary) {
            photosAdapter.setPhotoLiked(data.id, data.isActive)
        }
    }

    private val photoClickListener = object : PhotosAdapter.PhotoCallback {
        override fun onPhotoClicked(listOfPhotos: MutableList<OfferSummary>, position: Int) {
            // The result of this request comes back through onActivityResult; the whole list and
            // the tapped position go along as the list and position extras.
            startActivityForResult<PhotoFullScreenActivity>(
                    52,
                    "list" to listOfPhotos,
                    "position" to position
            )
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    private fun parseAlbumId(intent: Intent?): Int {
        val token: String? = getStringPref(R.string.token_key)

        // Without a stored token the user is sent to the welcome screen in a fresh task, and -1 is
        // returned so no album id is taken from the intent.
        if (token.isNullOrEmpty()) {
            intentFor<WelcomeActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(this)
            }
            return -1
        }

        intent ?: return -1

        val action = intent.action
        val data = intent.data

        // A plain launch (not ACTION_VIEW and no data) or a link whose host is not the shared-link
        // host reads the id extra; only a link on the shared host reads resource_id from its
        // query. E.g. such a link with resource_id=17 gives 17, while a missing or non-numeric
        // value gives -1.
        return if (Intent.ACTION_VIEW != action && data == null) {
            intent.getIntExtra("id", -1)
        } else {
            if (data?.host != getString(R.string.text_link_host_shared)) {
                intent.getIntExtra("id", -1)
            } else {
                val id = data.getQueryParameter("resource_id")
                id?.toIntOrNull() ?: -1
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    private fun registerListeners() {
        this.eventBus().register(commentListener2, deleteListener)
    }

    private fun unregisterListeners() {
        this.eventBus().unregister(commentListener2, deleteListener)
    }

    private fun setupToolbar() {
        setSupportActionBar(photos_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        photos_toolbar_tv_title?.text = getString(R.string.text_photo_album)

        photos_toolbar.setNavigationIcon(R.drawable.ic_back)
        photos_toolbar.setNavigationOnClickListener {
            // When this is the only activity in the task, the main screen is started first so
            // closing this screen lands there instead of leaving the task empty.
            if (isTaskRoot) {
                intentFor<MainActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(this)
                }
            }
            finish()
        }
    }

    override fun showLoading() {
        photos_progress.visibility = View.VISIBLE
    }

    /**
     * Handles a load failure: stops both loading indicators, then on an IO error shows the
     * no-internet placeholder only when the grid is empty and a toast otherwise; other errors show
     * a generic toast or the error's own message.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        showEmpty()
        photos_refresh.isRefreshing = false

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> if (photosAdapter.itemCount == 0) {
                photos_placeholder_no_internet.visibility = View.VISIBLE
            } else {
                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * Removes each given id from the grid; the adapter skips ids it does not hold.
     */
    override fun onPhotoIdsSelected(listOfDeletedIds: MutableList<Int>) {
        for (id in listOfDeletedIds) {
            photosAdapter.removePhotoById(id)
        }
    }

    /**
     * Only hides the progress bar and the refresh spinner; it neither hides the grid nor shows an
     * empty placeholder.
     */
    override fun showEmpty() {
        if (photos_refresh.isRefreshing) {
            photos_refresh.isRefreshing = false
        }
        photos_progress.visibility = View.GONE
    }

    override fun showPhotos(listOfPhotos: MutableList<OfferSummary>) {
        showEmpty()
        photosAdapter.setPhotos(listOfPhotos)
        photos_refresh.visibility = View.VISIBLE
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the result handler, whatever its request code.
        interactor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Same task-root handling as the toolbar's back button.
        if (isTaskRoot) {
            intentFor<MainActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(this)
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos)

        setupToolbar()
        registerListeners()

        // The id must be read before the presenter call below, which passes it on; a -1 id is
        // passed on as is.
        albumId = parseAlbumId(intent)
        interactor = PhotosResultHandler(this)
        presenter = PhotosPresenter(MainRepository(this), this)
        // The first load passes false, while pull-to-refresh passes true.
        presenter.setPhotoLiked(albumId, false)

        photosAdapter = PhotosAdapter(photoClickListener)
        val gridLayoutManager = GridLayoutManager(this, spanCount, LinearLayoutManager.VERTICAL, false)
        photos_rv.apply {
            val padding = resources.getDimensionPixelOffset(R.dimen.photos_grid_padding)
            layoutManager = gridLayoutManager
            addItemDecoration(GridSpacingDecoration(padding, spanCount))
            setHasFixedSize(true)
            adapter = photosAdapter
        }

        // Pull-to-refresh hides the no-internet placeholder and reloads with true; the retry
        // button also shows the progress bar but reloads with false.
        photos_refresh.setOnRefreshListener {
            photos_placeholder_no_internet.visibility = View.GONE
            presenter.setPhotoLiked(albumId, true)
        }

        placeholder_no_internet_btn_retry.setOnClickListener {
            photos_placeholder_no_internet.visibility = View.GONE
            showLoading()
            presenter.setPhotoLiked(albumId, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter and removing the bus listeners here stops their callbacks from
        // reaching this destroyed activity.
        presenter.dispose()
        unregisterListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newAlbumId = parseAlbumId(intent)
        // Reloads only when the new intent names a different album; a -1 from a failed parse still
        // counts as different and is passed to the presenter.
        if (albumId == newAlbumId) return
        albumId = newAlbumId
        presenter.setPhotoLiked(newAlbumId, false)
    }

    override fun onStop() {
        super.onStop()
        // Clears any running spinner when the screen leaves the foreground.
        showEmpty()
    }

}

/*
 * Lists recommended places for the tags passed in the intent, lets the user toggle places, and
 * sends the chosen place ids with those tags to be saved. The activity is the view for
 * RecommendedPlacesPresenterImpl, which calls showPlaces, showPageError, onCancel2, showEmpty,
 * showLoading and isVersionWarningShown on the main thread. Paging is driven by LoadMoreAdapter
 * wrapping RecommendedPlacesAdapter, which reports the next index through pagingListener. The
 * finish button stays disabled until more than three places are selected.
 */
package com.symeren.android.ui.personalization.recommended_places

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.base2.Tag
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.model.place.ModelHolder
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.OnBoardingManager
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.personalization.recommended_places.adapter.PlaceDelegate
import com.symeren.android.ui.personalization.recommended_places.adapter.RecommendedPlacesAdapter
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.getAnalytics
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RecommendedPlacesActivity : BaseActivity(), RecommendedPlacesContract.RecommendedPlacesView {

    private var progressDialog: ProcessProgressDialog? = null
    private lateinit var presenter: RecommendedPlacesContract.RecommendedPlacesPresenter
    private lateinit var placesAdapter: RecommendedPlacesAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter

    /**
     * Ids toggled by the user; each id appears at most once, because onFollowClick removes an id
     * that is already present instead of adding it again.
     */
    private val selectedPlaceIds = ArrayList<Int>()
    /**
     * Replaced in onCreate by the "tags" extra, then reused for every page request and for saving.
     */
    private var selectedTags = ArrayList<Tag>()
    /**
     * Staging list for addPlaces; it holds a ModelHolder from onCreate, so only the first batch of
     * places is preceded by it, and it is emptied after each batch.
     */
    private val adapterItems = ArrayList<Any>()

    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Marks the adapter as loading before requesting the page at the given index;
            // showPlaces or showPageError resets it. No progress dialog is shown because
            // showLoading is false.
            pagingAdapter.setHasMore(true)
            presenter.getRecommendedPlaces(index, selectedTags, false)
        }
    }

    private val placeSelectListener = object : PlaceDelegate.PlaceClickListener {
        // A second click on the same id unfollows it, and the button state is recomputed after
        // either branch.
        override fun onFollowClick(id: Int) {

            if (selectedPlaceIds.contains(id)) {
                selectedPlaceIds.remove(id)
                placesAdapter.unfollowPlace(id)
            } else {
                selectedPlaceIds.add(id)
                placesAdapter.followPlace(id)
            }
            updateFinishButton()
        }
    }

    /**
     * Opens MainActivity with feed_update set to true; the presenter calls this only after the
     * preferences are saved.
     */
    override fun showLoading() {
        startActivity<MainActivity>("feed_update" to true)
    }

    /**
     * Maps IO errors and EVERYTHING_ELSE to fixed messages, and any other type to the message
     * carried by the error object.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> toast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> toast(R.string.text_internal_error)
            else -> toast(errorObject.message)
        }
    }

    private fun updateFinishButton() {
        // Strictly greater than three, so three selections leave the button disabled and the
        // fourth enables it.
        val enable = selectedPlaceIds.size > 3
        findViewById<TypefaceButton>(R.id.recommended_places_btn_finish).isEnabled = enable
    }

    override fun showPageError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Ends the loading state and passes the current item count, together with the pagination
        // built by the presenter, to LoadMoreAdapter.
        pagingAdapter.setHasMore(false)
        val size = placesAdapter.itemCount
        pagingAdapter.setOffsetPagination(size, offsetPagination)

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> toast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> toast(R.string.text_internal_error)
            else -> toast(errorObject.message)
        }
    }

    override fun showPlaces(listOfPlaces: ArrayList<Business>, offsetPagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)

        adapterItems.addAll(listOfPlaces)
        placesAdapter.addPlaces(adapterItems)
        adapterItems.clear()

        // Uses the adapter count after adding, falling back to the page size only when the adapter
        // still reports zero; e.g. a page of 10 places with an adapter count of 0 passes 10.
        val size = if (placesAdapter.itemCount == 0) listOfPlaces.size else placesAdapter.itemCount
        pagingAdapter.setOffsetPagination(size, offsetPagination)
    }

    override fun onCancel2() {
        progressDialog?.showCancelable(false)
    }

    override fun showEmpty() {
        progressDialog?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recommended_places)
        getAnalytics().track(EventType.PERSONALIZATION_PLACES)

        selectedTags = intent.getParcelableArrayListExtra("tags")

        progressDialog = ProcessProgressDialog(this)
        presenter = RecommendedPlacesPresenterImpl(RecommendationRepository(this), this)

        // Must be added before the first showPlaces so it is passed together with the first page.
        adapterItems.add(ModelHolder())

        findViewById<ImageView>(R.id.recommended_places_iv_finish).setOnClickListener { finish() }

        placesAdapter = RecommendedPlacesAdapter(placeSelectListener)
        pagingAdapter = LoadMoreAdapter(placesAdapter,
                dimen(R.dimen.recommended_places_margin_start),
                dimen(R.dimen.recommended_places_margin_start))
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        val manager = LinearLayoutManager(this)
        manager.initialPrefetchItemCount = 8

        val recyclerView = findViewById<RecyclerView>(R.id.recommended_places_rv)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = pagingAdapter
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(
                GroupSpacingDecoration(bottomSpacing = dimen(R.dimen.feed_item_padding), includeTop = false))

        val drawable = ContextCompat.getDrawable(baseContext, R.drawable.divider)!!
        recyclerView.addItemDecoration(DividerDecoration(dimen(R.dimen.recommended_places_margin_start), drawable))

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // First page at offset 0 with showLoading true, so the progress dialog is shown while it
        // loads.
        presenter.getRecommendedPlaces(0, selectedTags, true)

        // Runs before any selection exists, so the button starts disabled.
        updateFinishButton()

        findViewById<TypefaceButton>(R.id.recommended_places_btn_finish).setOnClickListener {
            getAnalytics().track(EventType.PERSONALIZATION_FINISH)
            // On success the presenter clears the repository cache and calls showLoading, which
            // opens MainActivity.
            presenter.saveTagPreferences(selectedPlaceIds, selectedTags)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears pending requests so their callbacks no longer reach this activity, then resets
        // OnBoardingManager.started to false.
        presenter.dispose()
        OnBoardingManager.started = false
    }

    override fun onStop() {
        super.onStop()
        // Hides the progress dialog whenever the activity stops, whether or not a request is still
        // running.
        showEmpty()
    }
}

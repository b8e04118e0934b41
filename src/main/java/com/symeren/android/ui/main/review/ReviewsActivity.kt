/*
 * Shows a paged list of reviews for the place whose id arrives in the launching intent. It also
 * lets the user like reviews, open a reviewer's profile and write or replace their own review. The
 * presenter is built with this activity as its view, and pages are requested through loadReviews.
 * Its answers arrive in showReviews, showError, showLoading and onCancel2, which switch the list,
 * placeholders and progress widget. LoadMoreAdapter wraps ReviewAdapter and reports page requests
 * to pagingListener, while write-review results pass from onActivityResult into
 * ReviewResultHandler. The isReviewAdded flag that handler sets goes back to the caller when the
 * screen is left by back press or toolbar navigation.
 */
package com.symeren.android.ui.main.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.Review
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.review.write_review.WriteReviewActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.showToast
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ReviewsActivity : BaseActivity(), ActionInteractor.LikesCallback,
        ReviewContract.ReviewView {

    /**
     * Read from the "placeId" extra in onCreate, 0 when absent, and sent with every page request
     * and every write-review launch.
     */
    private var placeId = 0

    /**
     * Only used once, in initialize, to pick the write button's label; it is not passed on to
     * WriteReviewActivity.
     */
    private var isReviewed = false

    /**
     * All five are assigned in initialize, so nothing that touches them may run before onCreate
     * has called it.
     */
    private lateinit var presenter: ReviewContract.ReviewPresenter
    private lateinit var reviewsAdapter: ReviewAdapter
    private lateinit var interactor: ReviewResultHandler
    private lateinit var frequentActionsInteractor: ActionInteractor
    private lateinit var pagingAdapter: LoadMoreAdapter

    /**
     * Starts false and is changed only by interactorListener; finishWithResult returns it to the
     * caller as the "isReviewAdded" extra.
     */
    private var isReviewAdded = false

    /**
     * Created with the activity, but its callbacks come from adapter rows, which exist only after
     * initialize has assigned frequentActionsInteractor.
     */
    private val reviewsAdapterListener = object : ReviewAdapter.ReviewListener {
        override fun onUserClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }

        override fun sendRequest(request: RequestInfo) {
            frequentActionsInteractor.submitRequest(request)
        }
    }

    /**
     * ReviewResultHandler is built with this listener, so an added review reported there lands
     * here: the empty placeholder is hidden, the button gets the replace label, and page 0 is
     * reloaded without resetting the adapter.
     */
    private val interactorListener = object : ReviewResultHandler.ReviewAddListener {
        override fun onReviewAdded(isReviewAdded: Boolean) {
            this@ReviewsActivity.isReviewAdded = isReviewAdded

            findViewById<View>(R.id.reviews_placeholder_empty_reviews).visibility = View.GONE
            findViewById<TypefaceButton>(R.id.reviews_btn_write_review)
                    .setText(getString(R.string.text_replace_review))

            loadReviews(0, false)
        }
    }

    /**
     * needResetAdapter keeps its default of true only for the first load in initialize; refresh,
     * retry, paging and the reload after a write all pass false.
     */
    private fun loadReviews(page: Int, needResetAdapter: Boolean = true) {
        presenter.loadReviews(placeId, page, needResetAdapter)
    }

    /**
     * hasMore is set back to true before the page at index is requested; both showReviews and
     * showError reset it to false once the answer arrives.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagingAdapter.setHasMore(true)
            loadReviews(index, false)
        }
    }

    /**
     * Only sets the result and does not finish; onBackPressed lets super finish, while the toolbar
     * navigation calls finish() itself.
     */
    private fun finishWithResult() {
        val intentResult = Intent()
        intentResult.putExtra("isReviewAdded", isReviewAdded)
        setResult(Activity.RESULT_OK, intentResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reviews)

        placeId = intent.getIntExtra("placeId", 0)
        isReviewed = intent.getBooleanExtra("isReviewed", false)

        setupToolbar()
        initialize()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * showLoading and onCancel2 are the pair that show and hide the progress widget.
     */
    override fun showLoading() {
        findViewById<CustomProgress>(R.id.reviews_progress).visibility = View.VISIBLE
    }

    /**
     * On a failed like, liked is passed as both the second and third argument of updateActions;
     * onDislikeFailed differs by passing its negation as the third.
     */
    override fun onLikeFailed(positionInList: Int, errorObject: ErrorObject, liked: Boolean, resourceType: ResourceType) {
        reviewsAdapter.updateActions(positionInList,
                liked,
                liked)
    }

    /**
     * A confirmed like or dislike sets the row's liked flag to true or false at the position the
     * request came from.
     */
    override fun onLiked(positionInList: Int, resourceType: ResourceType) {
        reviewsAdapter.setLiked(positionInList, true)
    }

    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Every result, whatever its request code, is handed to the handler unfiltered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        interactor.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Whatever failed, paging is stopped and the offset is pinned to the items already shown, so
     * the list keeps its current content.
     */
    override fun showError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        findViewById<View>(R.id.reviews_placeholder_empty_reviews).visibility = View.GONE

        pagingAdapter.setHasMore(false)
        pagingAdapter.setOffsetPagination(reviewsAdapter.itemCount, offsetPagination)

        findViewById<SwipeRefreshLayout>(R.id.reviews_refresh).isRefreshing = false

        when (errorObject.errorType) {

            // A network failure with nothing listed shows the no-internet placeholder with its
            // retry button; with items already listed they stay and only a toast appears.
            ErrorHandler.ErrorType.IO -> {
                if (reviewsAdapter.itemCount == 0) {
                    findViewById<View>(R.id.reviews_placeholder_no_internet).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.reviews_placeholder_no_internet).visibility = View.GONE
                    this@ReviewsActivity.showToast(R.string.text_no_internet)
                }
            }

            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)

            else -> showToast(errorObject.message)
        }
    }

    /**
     * The empty placeholder and the write button exclude each other: on an empty page the
     * placeholder, which carries its own write button, shows instead, and the divider follows the
     * button.
     */
    override fun showReviews(pagination: OffsetPagination,
                             reviews: ArrayList<Review>,
                             count: Int) {

        findViewById<SwipeRefreshLayout>(R.id.reviews_refresh).isRefreshing = false

        with(findViewById<View>(R.id.reviews_placeholder_empty_reviews)) {
            visibility = if (reviews.isEmpty()) View.VISIBLE else View.GONE
        }

        with(findViewById<TypefaceButton>(R.id.reviews_btn_write_review)) {
            visibility = if (reviews.isEmpty()) View.GONE else View.VISIBLE
        }

        with(findViewById<View>(R.id.reviews_divider)) {
            visibility = if (reviews.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // A first page or a refresh replaces the list, any further page is appended
        if (findViewById<SwipeRefreshLayout>(R.id.reviews_refresh).isRefreshing || count == 0) {
            // Replacing counts reviews.size as the items shown, and the toolbar title is filled
            // from pagination.maxOffset; the safe call skips the title if that view is absent.
            pagingAdapter.setHasMore(false)
            pagingAdapter.setOffsetPagination(reviews.size, pagination)
            reviewsAdapter.setReviews(reviews)

            findViewById<TypefaceTextView>(R.id.reviews_toolbar_tv_title)?.let {
                with(it) {
                    text = getString(
                            R.string.text_format_reviews, pagination.maxOffset)
                }
            }

        } else {
            // Appending runs before setOffsetPagination so the count passed includes the new page,
            // e.g. 20 rows shown plus 10 new gives 30.
            pagingAdapter.setHasMore(false)
            reviewsAdapter.appendReviews(reviews)
            pagingAdapter.setOffsetPagination(reviewsAdapter.itemCount, pagination)
        }
    }

    override fun onCancel2() {
        findViewById<CustomProgress>(R.id.reviews_progress).visibility = View.GONE
    }

    override fun onDislikeFailed(positionInList: Int, errorObject: ErrorObject, liked: Boolean, resourceType: ResourceType) {
        // Opposite of liked, e.g. liked true leads to updateActions(position, true, false).
        val rollbackAction = !liked
        reviewsAdapter.updateActions(
                positionInList,
                liked, rollbackAction)
    }

    override fun onDisliked(positionInList: Int, resourceType: ResourceType) {
        reviewsAdapter.setLiked(positionInList, false)
    }

    /**
     * The interactor, presenter and adapters must exist before the RecyclerView setup, listeners
     * and first loadReviews(0) use them.
     */
    private fun initialize() {

        val appRepository = NotificationSettingsRepository(this)
        frequentActionsInteractor = ActionInteractor(appRepository)
        frequentActionsInteractor.setLikesCallback(this)

        val mainRepository = MainRepository(this)

        presenter = ReviewPresenter(mainRepository, this)
        interactor = ReviewResultHandler(interactorListener)

        reviewsAdapter = ReviewAdapter(this, reviewsAdapterListener)

        // The RecyclerView shows this wrapper rather than ReviewAdapter itself; both padding
        // arguments take the same paging_progress_padding dimension.
        pagingAdapter = LoadMoreAdapter(reviewsAdapter,
                this.dimen(R.dimen.paging_progress_padding),
                this.dimen(R.dimen.paging_progress_padding))
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        with(findViewById<RecyclerView>(R.id.reviews_rv)) {

            adapter = pagingAdapter

            val avatarMarginLeft = resources.getDimensionPixelOffset(R.dimen.item_review_iv_avatar_margin_left)
            // The !! throws if the divider drawable cannot be loaded.
            val divider = ContextCompat.getDrawable(baseContext, R.drawable.divider)!!

            addItemDecoration(DividerDecoration(avatarMarginLeft, divider))
            layoutManager = LinearLayoutManager(this@ReviewsActivity)

            // The cast fails if the item animator is ever replaced by one that is not a
            // SimpleItemAnimator.
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<TypefaceButton>(R.id.reviews_btn_write_review).setText(
                getString(if (isReviewed)
                    R.string.text_replace_review else R.string.text_write_review))

        // The only call that keeps needResetAdapter true.
        loadReviews(0)

        with(findViewById<SwipeRefreshLayout>(R.id.reviews_refresh)) {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadReviews(0, false)
                }
            })
        }

        with(findViewById<TypefaceButton>(R.id.placeholder_empty_reviews_btn_write_review)) {
            onClick {
                startActivityForResult<WriteReviewActivity>(
                        WRITE_REVIEW_REQUEST_CODE,
                        "placeId" to placeId
                )
            }
        }

        // Retry sets refreshing to true by hand, since no swipe gesture did so, then hides the
        // placeholder and reloads page 0.
        with(findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry)) {
            onClick {
                this@ReviewsActivity.findViewById<SwipeRefreshLayout>(R.id.reviews_refresh).isRefreshing = true
                this@ReviewsActivity.findViewById<View>(R.id.reviews_placeholder_no_internet).visibility = View.GONE

                loadReviews(0, false)
            }
        }

        // Same launch as the placeholder's button; both use WRITE_REVIEW_REQUEST_CODE, so
        // onActivityResult cannot tell which one started it.
        with(findViewById<TypefaceButton>(R.id.reviews_btn_write_review)) {
            onClick {
                startActivityForResult<WriteReviewActivity>(
                        WRITE_REVIEW_REQUEST_CODE,
                        "placeId" to placeId
                )
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.reviews_toolbar))
        // The default title is hidden because the title is shown in reviews_toolbar_tv_title,
        // which showReviews fills.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.reviews_toolbar).setNavigationIcon(R.drawable.ic_back)
        // Navigation sets the same result as a back press before finishing.
        findViewById<Toolbar>(R.id.reviews_toolbar).setNavigationOnClickListener {
            finishWithResult()
            finish()
        }
    }

    companion object {
        /**
         * Request code shared by both write-review launches.
         */
        private const val WRITE_REVIEW_REQUEST_CODE = 43
    }
}

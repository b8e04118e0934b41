/*
 * Shows one news item's details in a list whose items come from a presenter, taking the news id
 * from an "id" extra or a shared deep link and sending users with no stored token to the welcome
 * screen. onCreate builds the interactor, presenter and adapter before the first loadNews call.
 * Results return through showNews, and errors through isVersionWarningShown. The loading
 * indicators clear only when the web view item reports its page loaded, or when an error arrives.
 * Event bus listeners registered in onCreate and removed in onDestroy keep the adapter in step
 * with news and comment changes made elsewhere.
 */
package com.symeren.android.ui.main.details.news

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.util.eventBus
import com.symeren.android.util.getStringPref
import com.symeren.android.util.showToast
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.MediaItem
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.news.adapter.HeaderDelegate
import com.symeren.android.ui.main.details.news.adapter.LikesDelegate
import com.symeren.android.ui.main.details.news.adapter.NewsDetailsAdapter
import com.symeren.android.ui.main.details.news.adapter.WebViewDelegate
import com.symeren.android.ui.main.details.news.adapter.attachment.NewsAttachment
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import kotlinx.android.synthetic.main.activity_news_details.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class NewsDetailsActivity : BaseActivity(),
        ActionInteractor.LikesCallback,
        ActionInteractor.RequestListener,
        NewsContract.NewsView {

    /**
     * Created in onCreate and used by refresh, retry and onNewIntent.
     */
    private lateinit var presenter: NewsContract.NewsPresenter
    /**
     * Submits like requests forwarded from onRequest and reports the outcome back through the
     * LikesCallback methods below.
     */
    private lateinit var frequentActionsInteractor: ActionInteractor

    private lateinit var adapter: NewsDetailsAdapter
    /**
     * Set to -1 when resolveNewsId cannot find an id, and that value is still passed to loadNews.
     */
    private var newsId: Int = 0

    /**
     * Reused on each photo tap: it is cleared and refilled so the photo screen receives only the
     * tapped photo.
     */
    private val newsList: ArrayList<OfferSummary> = ArrayList()

    private val feedListener = object : EventListeners.FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            adapter.updateNews(data)
        }
    }
    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Only NEWS changes touch the adapter's comment count; other resource types are
            // ignored.
            when (data.resourceType) {
                ResourceType.NEWS -> adapter.updateCommentCount(data.changeType)
                else -> return
            }
        }
    }
    private val adapterListener = object : WebViewDelegate.WebViewCallback {
        // Finishing the web view page ends the loading state: spinners go away, the refresh layout
        // becomes visible and the list returns to the top.
        override fun onPageLoaded() {
            hideLoading()
            news_details_refresh.visibility = View.VISIBLE
            news_details_rv.smoothScrollToPosition(0)
        }
    }
    private val resourceClickListener = object : LikesDelegate.LikesCallback {
        override fun onLikesClicked(id: Int, resourceType: ResourceType) {
            // The resource type travels as its ordinal, so the receiver must map it back using the
            // same ResourceType order.
            startActivity<CommentsActivity>(
                    "id" to id,
                    "ordinal" to resourceType.ordinal
            )
        }
    }
    private val headerListener = object : HeaderDelegate.HeaderCallback {
        // The file URL and the logo URL are relative paths joined to the same base before being
        // passed to VideoActivity as the "entity" extra.
        override fun onVideoClicked(header: NewsAttachment) {
            // With a null source the name and the logo URL are empty.
            MediaItem(
                    header.index,
                    "https://app.example/" + header.fileUrl,
                    header.source?.name ?: "",
                    header.title,
                    header.source?.logoUrl?.let { "https://app.example/" + it } ?: "",
                    header.fileSize, header.playable,
                    header.cached, header.duration, ResourceType.NEWS
            ).let { entity ->
                startActivity<VideoActivity>(
                        "entity" to entity
                )
            }
        }

        override fun onPhotoClicked(url: String) {
            newsList.clear()
            // The photo URL is carried in the type field of a single OfferSummary.
            val item = OfferSummary().apply {
                type = url
            }
            newsList.add(item)
            startActivity<PhotoFullScreenActivityShortened>(
                    "list" to newsList
            )
        }
    }

    override fun onBackPressed() {
        // When this activity is the task root, for example when opened from a link, MainActivity
        // is started first so that back leads to the main screen.
        if (isTaskRoot) {
            startActivity(intentFor<MainActivity>()
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)

        // If no token is stored, this has already started WelcomeActivity, yet setup continues and
        // later loads with -1.
        newsId = resolveNewsId(intent)
        registerEventListeners()
        setupToolbar()

        // Only the likes callback is set here; requests reach the interactor through onRequest,
        // because this activity is passed to the adapter as interactorListener.
        frequentActionsInteractor = ActionInteractor(NotificationSettingsRepository(this)).apply {
            setLikesCallback(this@NewsDetailsActivity)
        }
        presenter = NewsDetailsPresenter(MainRepository(this), this)

        adapter = NewsDetailsAdapter(
                context = this@NewsDetailsActivity,
                interactorListener = this@NewsDetailsActivity,
                newsDetailsHeaderCallback = headerListener,
                newsDetailsWebViewCallback = adapterListener,
                actionsCallback = resourceClickListener)

        news_details_rv.run {
            adapter = this@NewsDetailsActivity.adapter
            layoutManager = LinearLayoutManager(baseContext)
            (itemAnimator as SimpleItemAnimator)
                    .supportsChangeAnimations = false

        }
        news_details_refresh.setOnRefreshListener {
            // Pull-to-refresh shows its own spinner, so it hides the offline placeholder and
            // reloads without the progress view.
            news_details_placeholder_no_internet.visibility = View.GONE
            presenter.loadNews(newsId)
        }
        placeholder_no_internet_btn_retry.onClick {
            // Retry comes from the full-screen offline placeholder, so the progress view is shown
            // while reloading.
            news_details_placeholder_no_internet.visibility = View.GONE
            showProgress()
            presenter.loadNews(newsId)
        }

        presenter.loadNews(newsId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions stops pending loads from calling back into this
        // destroyed view.
        presenter.dispose()
        unregisterEventListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newId = resolveNewsId(intent)
        // A repeated link to the same news is ignored; the stored intent is not replaced by the
        // new one.
        if (newsId == newId) return

        newsId = newId
        presenter.loadNews(newId)
    }

    private fun registerEventListeners() {
        eventBus().register(
                feedListener,
                commentListener
        )
    }

    private fun unregisterEventListeners() {
        eventBus().unregister(
                feedListener,
                commentListener
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(news_details_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        news_details_toolbar.setNavigationIcon(R.drawable.ic_back_white)
        news_details_toolbar.setNavigationOnClickListener {
            if (isTaskRoot) {
                startActivity(intentFor<MainActivity>()
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
            finish()
        }
    }

    // Without a stored token the user is sent to the welcome screen and -1 is returned
    private fun resolveNewsId(intent: Intent?): Int {
        val isTokenExist = !getStringPref(R.string.token_key)
                .isNullOrEmpty()
        if (!isTokenExist) {
            val i = intentFor<WelcomeActivity>()
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            return -1
        }
        // A null intent cannot carry an id, so it gives -1.
        if (intent == null) return -1

        val action = intent.action
        val deepLink = intent.data
        // A plain launch, with no VIEW action and no data, reads the id from the "id" extra.
        if (action != Intent.ACTION_VIEW && deepLink == null) {
            return intent.getIntExtra("id", -1)
        }

        // A shared link such as one with "?resource_id=42" gives 42. A missing or non-numeric
        // value gives -1. Other hosts fall back to the extra.
        return when (deepLink?.host == getString(R.string.text_link_host_shared)) {
            true -> deepLink?.getQueryParameter("resource_id")
                    ?.toIntOrNull() ?: -1
            else -> intent.getIntExtra("id", -1)
        }
    }

    fun showProgress() {
        news_details_progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        // Stops the pull-to-refresh spinner, if running, and also hides the progress view, so this
        // covers both the refresh and retry paths.
        if (news_details_refresh.isRefreshing) {
            news_details_refresh.isRefreshing = false
        }
        news_details_progress.visibility = View.GONE
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        hideLoading()

        // For IO errors, an empty list gets the full offline placeholder and a filled list keeps
        // its content and shows a toast. EVERYTHING_ELSE shows a generic message, and any other
        // type shows the error's own message.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (adapter.itemCount == 0) {
                    news_details_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun onLikeFailed(resourceId: Int,
                                           errorObject: ErrorObject,
                                           resource: Boolean,
                                           changed: ResourceType) = when (resource) {
        // Both branches amount to updateLikes(resource, resource): true gives (true, true) and
        // false gives (false, false).
        true -> adapter.updateLikes(resource, true)
        else -> adapter.updateLikes(resource, false)
    }

    override fun onDislikeFailed(resourceId: Int,
                                 errorObject: ErrorObject,
                                 resource: Boolean,
                                 changed: ResourceType) {
        // This is the mirror of onLikeFailed, amounting to updateLikes(resource, !resource): true
        // gives (true, false).
        when (resource) {
            true -> adapter.updateLikes(resource, false)
            else -> adapter.updateLikes(resource, true)
        }
    }

    /**
     * a callback for notifying that a resource is liked
     */
    override fun onLiked(resourceId: Int, changed: ResourceType) {
        // Marks the item liked, then posts the adapter's news to the bus so other screens can
        // update; it only logs when the adapter holds no news.
        adapter.updateLiked(true)
        adapter.news?.let {
            eventBus().post(it)
        } ?: Logger.log("News is null")
    }

    /**
     * a callback for notifying that a resource is disliked
     */
    override fun onDisliked(resourceId: Int, changed: ResourceType) {
        // Same flow as onLiked with the liked flag cleared.
        adapter.updateLiked(false)
        adapter.news?.let {
            eventBus().post(it)
        } ?: Logger.log("News is null")
    }

    override fun onRequest(request: RequestInfo) {
        frequentActionsInteractor.submitRequest(request)
    }

    override fun showNews(newsDetailsList: List<Any>) {
        // Replaces all items; the loading indicators stay visible until the web view item calls
        // onPageLoaded.
        adapter.setItems(newsDetailsList)
        news_details_rv.smoothScrollToPosition(0)
    }
}

/*
 * Shows the comment thread for one resource, whose id and type come from the launching intent, and
 * lets the user post, like, report and reply to comments with @-mention suggestions and clickable
 * links. The activity acts as the view for a CommentsPresenter: it asks the presenter for pages
 * and posts, and the presenter calls back into show* methods that update a CommentListAdapter
 * wrapped by a LoadMoreAdapter. The offset kept in the paging adapter is adjusted by hand whenever
 * a comment is added or removed locally, so later page requests stay aligned. Text typed in the
 * input is shared through published Rx streams that recolor mentions and links, toggle the send
 * button and pull out the mention under the cursor.
 */
package com.symeren.android.ui.main.comments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat
import android.support.v4.util.PatternsCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.LinearInterpolator

import com.symeren.android.app.log.Logger

import com.jakewharton.rxbinding2.widget.textChanges
import com.symeren.android.R
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.CommentRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.Comment
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.user.User
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.CursorEditText
import com.symeren.android.ui.widget.LinkClickableSpan
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.main.comments.adapter.comments.CommentListAdapter
import com.symeren.android.ui.main.comments.adapter.comments.CommentsAdapterDelegate
import com.symeren.android.ui.main.comments.adapter.mentions.MentionItemDelegate
import com.symeren.android.ui.main.comments.adapter.mentions.MentionsAdapter
import com.symeren.android.util.eventBus
import com.symeren.android.util.removeSpans
import com.symeren.android.util.setSpanOnMatches
import com.symeren.android.util.setSpansOnMatches
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast

import kotlinx.android.synthetic.main.activity_comments.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import java.util.regex.Pattern

/**
 * Activity that shows comments for [ResourceType]
 */
class CommentsActivity : BaseActivity(), ActionInteractor.LikesCallback, ActionInteractor.RequestListener,
    CommentsContract.CommentsView {

    private lateinit var presenter: CommentsContract.CommentsPresenter
    private lateinit var frequentInteractor: ActionInteractor
    private lateinit var commentsAdapter: CommentListAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private lateinit var mentionsAdapter: MentionsAdapter
    private lateinit var customTabsIntent: CustomTabsIntent
    private lateinit var abuseInteractor: ReportResultHandler
    private var optionsDialog: CommentsDialog? = null
    private var loadingDialog: ProcessProgressDialog? = null

    /**
     * Filled from the "id" extra by readIntent, and 0 if that extra is absent.
     */
    private var resourceId: Int = 0
    /**
     * Lowercase ResourceType name, passed as-is to every presenter call and matched back to the
     * enum ignoring case when change events are posted.
     */
    private var resourceType: String = ""
    /**
     * The first alternative matches a mention at the very start of the text, and the second
     * matches one after whitespace, with that whitespace included in the match. Callers therefore
     * have to strip leading whitespace before replacing a match.
     */
    private val mentionPattern = Pattern.compile("(^@[\\w\\-.]*)|\\s+(@[\\w\\-.]*)")
    /**
     * Set to false just before a programmatic edit of the input, so the query filter in
     * bindTextChanges drops the single emission that edit causes and then turns itself back on.
     */
    private var mentionsEnabled = true
    private val debounceMillis = 150L

    override fun showLoading() {
        comments_progress.visibility = View.VISIBLE
    }

    override fun onCancel2() {
        comments_progress.visibility = View.GONE
    }

    override fun showLoading3() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    /**
     * When liked is true the third argument is true, and when it is false the third argument is
     * false, so the call always passes liked twice.
     */
    override fun onLikeFailed(
        id: Int,
        errorObject: ErrorObject,
        liked: Boolean,
        type: ResourceType
    ) {
        if (liked) {
            commentsAdapter.setLikeState(id, liked, true)
        } else {
            commentsAdapter.setLikeState(id, liked, false)
        }
    }

    override fun onLiked(id: Int, type: ResourceType) {
        commentsAdapter.setLiked(id, true)
    }

    /**
     * Mirror of onLikeFailed: here the third argument is always the opposite of liked.
     */
    override fun onDislikeFailed(
        id: Int,
        errorObject: ErrorObject,
        liked: Boolean,
        type: ResourceType
    ) {
        if (liked) {
            commentsAdapter.setLikeState(id, liked, false)
        } else {
            commentsAdapter.setLikeState(id, liked, true)
        }
    }

    override fun onDisliked(id: Int, type: ResourceType) {
        commentsAdapter.setLiked(id, false)
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        showError(errorObject)
    }

    private val cursorCallback = object : CursorEditText.CursorCallback {

        // Called on selection changes of the input, separately from the text stream.
        override fun onCursorChanged(start: Int, end: Int) {
            val text = comments_edt.text
            if (text.isEmpty()) {
                return
            }

            //If the cursor is at the end of the text and the last char is whitespace,
            //the mention list is hidden
            if (end == text.length && text[text.length - 1].isWhitespace()) {
                comments_mentions_rv.setEnabledAnimated(false, debounceMillis)
            }
        }
    }

    /**
     * Both ends are inclusive, so a cursor sitting just after the last mention character still
     * counts as inside it. The first match that contains the position wins, and null means the
     * cursor is outside every mention.
     */
    private fun findMentionRange(s: String, position: Int, pattern: Pattern): Pair<Int, Int>? {
        val matcher = pattern.matcher(s)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (start <= position && end >= position) {
                return Pair(start, end)
            }
        }

        return null
    }

    /**
     * Returns the full matched text, leading whitespace included when the second pattern
     * alternative matched, or an empty string when no mention holds the position.
     */
    private fun extractMention(s: String, position: Int, pattern: Pattern): String {
        val range = findMentionRange(s, position, pattern)
        if (range != null) {
            return s.subSequence(range.first, range.second).toString()
        }

        return ""
    }

    /**
     * Callback triggered when a user on mentions list was selected
     */
    private val mentionListener = object : MentionItemDelegate.MentionCallback {
        override fun onMentionSelected(userName: String) {
            // Turned off first because the replace below fires a text change, which must not start
            // a new mention query.
            mentionsEnabled = false

            //Clear suggestion list
            comments_mentions_rv.setEnabledAnimated(false, debounceMillis)

            //Find what mention is currently being typed
            val s = comments_edt.text.toString()
            val position = comments_edt.selectionStart
            val pattern: Pattern = mentionPattern
            val currentRange = findMentionRange(s, position, pattern)
            if (currentRange != null) {
                val currentMention =
                    extractMention(comments_edt.text.toString(), comments_edt.selectionStart, pattern)
                // Example: text "hi @jo" with the cursor at 6 gives range (2, 6) and
                // currentMention " @jo". Trimming leaves 1 leading whitespace, so chars 3..6
                // become "@" plus userName and the space before the mention is kept.
                val leadingWhitespaces = currentMention.length - currentMention.trim().length
                //Replace current mention with the selected user
                comments_edt.text.replace(
                    currentRange.first + leadingWhitespaces,
                    currentRange.second, "@$userName"
                )

                //Remove mention suggestions on the list
                mentionsAdapter.clearUsers()
            }
        }
    }

    private fun showError(errorObject: ErrorObject) {
        // IO and EVERYTHING_ELSE map to fixed localized messages; any other type shows the
        // server-provided message and returns early, so the shared toast call is skipped.
        val errorMessage: String = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                getString(
                    R.string.text_no_internet
                )
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                getString(
                    R.string.text_internal_error
                )
            }
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(errorMessage)
    }

    /**
     * The callbacks that are triggered by [ReportActivity]
     */
    private val abuseListener = object : ReportResultHandler.ReportCallback {
        // The report handler calls this after ReportActivity returns, and the reported comment is
        // dropped locally, including the offset adjustment in removeComment.
        override fun onReportSubmitted(id: Int, resourceType: String) {
            removeComment(id)
        }
    }

    private fun buildCustomTabs() {
        val builder = CustomTabsIntent.Builder()
        builder.addDefaultShareMenuItem()
        builder.enableUrlBarHiding()
        builder.setShowTitle(true)
        builder.setToolbarColor(-1)
        // Built at the end of onCreate; linkListener relies on this field being set before any
        // link can be clicked.
        customTabsIntent = builder.build()
    }

    private val linkListener = object : LinkClickableSpan.OnLinkClickListener {
        override fun onLinkClick(link: String) {
            // Any failure while launching, such as no app able to show the tab, turns into a toast
            // instead of a crash.
            try {
                customTabsIntent.launchUrl(this@CommentsActivity, Uri.parse(link))
            } catch (exception: Exception) {
                showToast(
                    getString(
                        R.string.text_cant_open_browser
                    )
                )
            }
        }
    }

    /**
     * Loads the next page of comments when the paging adapter requests it
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Turned back on before each load, and showComments turns it off again when a
            // non-first page arrives.
            pagingAdapter.setHasMore(true)
            // The final false is passed only on paging loads; the first-page loads in onCreate,
            // onNewIntent and the retry button leave it out.
            presenter.loadComments(resourceId, index, resourceType, false)
        }
    }

    private val optionsListener = object : CommentsDialog.ActionListener {
        override fun onSheetVisibilityChanged(visible: Boolean) {
            comments_view_dim.setEnabledAnimated(visible)
        }

        override fun onDelete(id: Int) {
            presenter.likeComment(id)
        }

        override fun onCopy(message: String) {
            presenter.loadUser(message)
        }

        override fun onReport(id: Int, type: String) {
            // The answer arrives in onActivityResult, which hands it to abuseInteractor.
            startActivityForResult<ReportActivity>(
                ReportActivity.REQUEST_CODE,
                "id" to id, "type" to type
            )
        }
    }

    /**
     * The callback that is triggered by user actions in [CommentListAdapter]
     */
    private val commentsListener = object : CommentsAdapterDelegate.CommentActionListener {
        override fun onUserClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }

        override fun onMoreClick(id: Int, liked: Boolean, message: String) {
            // The type is always the lowercase name of COMMENT, regardless of the screen's own
            // resourceType.
            optionsDialog?.setComment(id, ResourceType.COMMENT.name.toLowerCase(), liked, message)
            optionsDialog?.show(supportFragmentManager, optionsDialog?.tag)
        }

        override fun onReplyClick(userName: String) {
            // Off before setText so the appended name is not treated as a mention query.
            mentionsEnabled = false

            // Example: an empty input becomes "alice " and "hi" becomes "hi alice". The cursor
            // then moves to the end of the text.
            val mention = if (comments_edt.text.isEmpty()) "$userName " else " $userName"
            comments_edt.setText(comments_edt.text.toString() + mention)
            val length = comments_edt.length()
            comments_edt.setSelection(length)
        }

        override fun onMessageClick(position: Int) {
            commentsAdapter.collapseReplies(position)
        }

        override fun onMentionClick(userName: String) {
            startActivity<PublicProfileActivity>("userName" to userName)
        }
    }

    /**
     * Establishes listeners to the send text field to determine mentions and URLs and format accordingly
     */
    @SuppressLint("CheckResult")
    private fun bindTextChanges() {
        // publish turns the binding into one shared hot source, so the span, send-button and query
        // pipelines all see the same emissions. Nothing flows until connect at the end of this
        // method.
        val textChanges = comments_edt.textChanges().publish()

        // Blank input is skipped, so spans are not rebuilt when only whitespace is present.
        textChanges
                .filter { it.trim().isNotEmpty() }
                .subscribe({
                    //Whenever text is input, remove spans and recolor them
                    val spannableString = comments_edt.text as Spannable
                    // All character styles are cleared first; otherwise spans from earlier passes
                    // would pile up or stay on text that no longer matches.
                    spannableString.removeSpans(CharacterStyle::class.java)
                    spannableString.setSpansOnMatches(
                        mentionPattern,
                        { ForegroundColorSpan(ContextCompat.getColor(baseContext, R.color.color_purple)) })
                    spannableString.setSpanOnMatches(
                        PatternsCompat.WEB_URL,
                        { LinkClickableSpan(spannableString) }
                    )
                }, Logger::log)

        textChanges.subscribe({
            // Whitespace-only text counts as empty, so the send button stays unclickable and half
            // transparent.
            val textNotEmpty = it.trim().isNotEmpty()
            comments_iv_send.isClickable = textNotEmpty
            animateSendButton(textNotEmpty)
        }, Logger::log)

        // Derived from textChanges but published on its own, so the mention extraction runs once
        // per emission even though both the presenter and the subscriber below consume it.
        val queryObservable = textChanges
                //Check flag in order not to clear mentions list when selecting
                //an option on the list
                .filter {
                    if (!mentionsEnabled) {
                        mentionsEnabled = true
                        return@filter false
                    }
                    return@filter true
                }
                .map {
                    // The mention is taken at selectionStart at emission time, not from the text
                    // alone.
                    val s = it.toString()
                    extractMention(s, comments_edt.selectionStart, mentionPattern)
                }.publish()

        // The presenter receives the mention query stream before it is connected, so it cannot
        // miss the first value.
        presenter.postComment(queryObservable, resourceId, resourceType)

        queryObservable.subscribe({
            // A query that does not start with "@" after trimming, including the empty string
            // returned when no mention holds the cursor, collapses the suggestion list.
            if (!it
                            .trim()
                            .startsWith("@", true)
            ) {
                comments_mentions_rv.setEnabledAnimated(false, debounceMillis)
            }
        }, Logger::log)

        // Connected only after every subscriber is attached, the presenter's included; the query
        // stream is connected right after its upstream.
        textChanges.connect()
        queryObservable.connect()
    }

    private fun setupToolbar() {
        setSupportActionBar(comments_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        comments_toolbar.setNavigationIcon(R.drawable.ic_back)
        comments_toolbar.setNavigationOnClickListener {
            // When this activity is the only one in its task, MainActivity is started with
            // CLEAR_TOP before finishing, so leaving does not end the task. onBackPressed does the
            // same.
            if (isTaskRoot) {
                val intent = intentFor<MainActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            finish()
        }
    }

    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }

    override fun showUsers(listOfUsers: List<User>) {
        // Suggestions are hidden when the input is empty, when the cursor is at position 0, or
        // when the char just before the cursor is whitespace. The selectionStart > 0 check has to
        // run first so that index - 1 is never negative.
        if (comments_edt.text.isEmpty() || comments_edt.selectionStart <= 0 ||
            comments_edt.text[comments_edt.selectionStart - 1].isWhitespace()) {
            comments_mentions_rv.setEnabledAnimated(false, debounceMillis)
            return
        }

        // An empty result hides the list, but the adapter is still reset below.
        comments_mentions_rv.setEnabledAnimated(listOfUsers.isNotEmpty(), debounceMillis)

        mentionsAdapter.setUsers(listOfUsers)
        comments_mentions_rv.scrollToPosition(0)
    }

    override fun showComments(
        listOfComments: List<Comment>,
        offsetPagination: OffsetPagination,
        index: Int
    ) {
        // Checked against this batch only, so an empty later page also shows the placeholder even
        // when earlier comments are listed.
        comments_tv_placeholder.visibility = if (listOfComments.isEmpty()) View.VISIBLE else View.GONE
        // Index 0 replaces the whole list and sets the offset to the batch size; any other index
        // appends to the list.
        if (index == 0) {
            pagingAdapter.setOffsetPagination(listOfComments.size, offsetPagination)
            commentsAdapter.setComments(listOfComments)
        } else {
            pagingAdapter.setHasMore(false)
            // itemCount is read before appending. Example: 20 comments shown and 10 received gives
            // an offset of 30.
            pagingAdapter.setOffsetPagination(
                commentsAdapter.itemCount + listOfComments.size,
                offsetPagination
            )
            commentsAdapter.appendComments(listOfComments)
        }
    }

    override fun showPagingError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        comments_tv_placeholder.visibility = View.GONE
        // The offset is reset to what is already displayed, so a retry asks for the same page
        // again.
        pagingAdapter.setOffsetPagination(commentsAdapter.itemCount, offsetPagination)
        val errorMessage: String = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                //Without any comments shown, the no internet placeholder replaces the toast
                if (commentsAdapter.itemCount == 0) {
                    comments_placeholder_no_internet.visibility = View.VISIBLE
                    return
                }
                getString(
                    R.string.text_no_internet
                )
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                getString(
                    R.string.text_internal_error
                )
            }
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(errorMessage)
    }

    override fun showCommentsError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    override fun showLoadMoreError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    private fun removeComment(id: Int) {
        // Undoes one slot on both bounds. Example: offset 20 and maxOffset 57 become 19 and 56;
        // with no pagination set yet, maxOffset falls back to 0.
        val offset = pagingAdapter.getOffset() - 1
        val maxOffset = pagingAdapter.getOffsetPagination()?.maxOffset?.minus(1) ?: 0
        pagingAdapter.setOffsetPagination(offset, OffsetPagination(maxOffset))
        commentsAdapter.removeComment(id)
        comments_tv_placeholder.visibility =
            if (commentsAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun showCount(id: Int) {
        // Drops the comment locally and then posts a REMOVED change for the parent resource. When
        // resourceType matches no ResourceType name, the event is tagged ALBUM.
        removeComment(id)

        //Notify listeners that the resource has been modified
        eventBus().post(ResourceChange(resourceId, ChangeType.REMOVED,
            ResourceType.values().firstOrNull { it.name.equals(resourceType, true) }
                ?: ResourceType.ALBUM))
    }

    override fun showComment(comment: Comment) {
        comments_tv_placeholder.visibility = View.GONE
        comments_placeholder_no_internet.visibility = View.GONE
        // Clearing the input emits an empty text, which disables the send button through the
        // stream in bindTextChanges.
        comments_edt.setText("")

        //Once the comment is prepended at the top, increase min and max Offset by one
        val offset = pagingAdapter.getOffset() + 1
        // Same bookkeeping as removeComment in reverse. Example: 20 and 57 become 21 and 58 once
        // the new comment sits at position 0.
        val maxOffSet = pagingAdapter.getOffsetPagination()?.maxOffset?.plus(1) ?: 0

        pagingAdapter.setOffsetPagination(offset, OffsetPagination(maxOffSet))
        commentsAdapter.prependComment(comment)
        // The list uses reverse layout, so position 0 is the bottom item where the new comment was
        // prepended.
        comments_rv.scrollToPosition(0)

        //Notify listeners that the resource has been modified
        eventBus().post(ResourceChange(resourceId, ChangeType.ADDED,
            ResourceType.values().firstOrNull { it.name.equals(resourceType, true) }
                ?: ResourceType.ALBUM))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        abuseInteractor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!isTaskRoot) {
            super.onBackPressed()
            return
        }

        val intent = intentFor<MainActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        super.onBackPressed()
    }

    /**
     * Order matters here: readIntent runs before the first load, commentsAdapter is built before
     * pagingAdapter wraps it, and the presenter exists before bindTextChanges hands it the query
     * stream.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        setupToolbar()
        readIntent(intent)

        loadingDialog = ProcessProgressDialog(this)
        optionsDialog = CommentsDialog()
        optionsDialog?.setCallback(optionsListener)
        comments_edt.setCursorCallback(cursorCallback)

        presenter = CommentsPresenter(CommentRepository(this), this)
        frequentInteractor = ActionInteractor(NotificationSettingsRepository(this))
        frequentInteractor.setLikesCallback(this)

        abuseInteractor = ReportResultHandler(abuseListener)

        commentsAdapter = CommentListAdapter(this, this, commentsListener, linkListener, mentionPattern)

        pagingAdapter = LoadMoreAdapter(commentsAdapter)
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        comments_rv.adapter = pagingAdapter
        // The true flag lays items out from the bottom, so item 0 appears nearest the input.
        comments_rv.layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, true)
        comments_rv.setHasFixedSize(true)
        comments_rv.addItemDecoration(
                DividerDecoration(
                        comments_rv.context.dimen(R.dimen.item_comment_padding_start),
                        ContextCompat.getDrawable(baseContext, R.drawable.divider)!!,
                        true
                )
        )

        (comments_rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //Prepare element for mentions
        mentionsAdapter = MentionsAdapter(mentionListener)

        comments_mentions_rv.adapter = mentionsAdapter
        comments_mentions_rv.layoutManager =
            LinearLayoutManager(baseContext, RecyclerView.VERTICAL, true)
        comments_mentions_rv.setHasFixedSize(true)
        comments_mentions_rv.addItemDecoration(
            DividerDecoration(
                comments_mentions_rv.context.dimen(R.dimen.item_comment_padding_start),
                ContextCompat.getDrawable(baseContext, R.drawable.divider)!!,
                true
            )
        )

        placeholder_no_internet_btn_retry.onClick {
            comments_placeholder_no_internet.visibility = View.GONE
            // The retry always restarts from the first page.
            presenter.loadComments(resourceId, 0, resourceType)
        }

        //Initial list load
        presenter.loadComments(resourceId, 0, resourceType)

        comments_iv_send.onClick {
            presenter.replyToComment(resourceId, resourceType, comments_edt.text.toString())
        }

        bindTextChanges()
        buildCustomTabs()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the view is destroyed, so its pending work can be
        // dropped.
        presenter.dispose()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }

        readIntent(intent)
        // A new intent may point at a different resource, so the first page is reloaded for it.
        presenter.loadComments(resourceId, 0, resourceType)
    }

    override fun onStop() {
        super.onStop()
        // Hides the blocking dialog so it does not stay up while the activity is stopped.
        hideLoading()
    }

    private fun readIntent(intent: Intent) {
        // The ordinal must be a valid index into ResourceType.values(); any other value throws an
        // ArrayIndexOutOfBoundsException here. When the extra is missing, it defaults to the first
        // constant.
        this.resourceId = intent.getIntExtra("id", 0)

        val resourceIndex = intent.getIntExtra("ordinal", 0)
        this.resourceType = ResourceType.values()[resourceIndex].name.lowercase()
    }

    private fun animateSendButton(enabled: Boolean) {
        // Full opacity when sendable, half when not, animated linearly over 100 ms on a hardware
        // layer.
        val alpha = if (enabled) 1f else .5f
        comments_iv_send
            .animate()
            .setDuration(100L)
            .alpha(alpha)
            .setInterpolator(LinearInterpolator())
            .withLayer()
            .start()
    }
}

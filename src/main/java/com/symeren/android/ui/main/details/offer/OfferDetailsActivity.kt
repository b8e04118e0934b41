/*
 * Shows the details screen for one offer and keeps it in step with likes, comments and purchases
 * made elsewhere in the app. onCreate resolves the offer id from the launching intent, using
 * either a shared deep link or an "id" extra, and asks the presenter to load it. The presenter
 * answers through showOffer, showLoadError or showError. showOffer stores the offer and binds
 * every view and click handler. Bus listeners are registered in onCreate and removed in onDestroy
 * along with presenter disposal; they patch the stored offer when matching like or comment events
 * arrive. Like taps update the UI at once, and the ActionInteractor callbacks later settle the
 * favorite flag.
 */
package com.symeren.android.ui.main.details.offer

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.MainRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.getStringPref
import com.symeren.android.util.loadImage
import com.symeren.android.util.showToast
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary as Photo
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.offer.Offer as OfferDetails
import com.symeren.android.model.request.CachedResourceRequest as LikeRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.decoration.HorizontalSpaceItemDecoration
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.offer.adapter.PhotoDelegateAdapter
import com.symeren.android.ui.main.details.offer.adapter.PhotoListAdapter
import com.symeren.android.ui.main.details.offer.adapter.TagListAdapter
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.report.ReportActivity

import kotlinx.android.synthetic.main.activity_offer_details.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import timber.log.Timber

class OfferDetailsActivity : BaseActivity(),
    ReportResultHandler.ReportCallback,
    ActionInteractor.LikesCallback,
    ToggleCallback,
    OfferContract.OfferView {

  /**
   * Id of the shown offer. It stays 0 until onCreate resolves it, and becomes -1 when
   * resolveOfferId finds no token or no id.
   */
  private var offerId: Int = 0
  private lateinit var presenter: OfferContract.OfferPresenter
  private lateinit var tagsAdapter: TagListAdapter
  private lateinit var photosAdapter: PhotoListAdapter
  private var moreOptionsDialog: ActionBottomSheetDialog? = null
  private var qrCodeDialog: QrCodeDialog? = null
  private lateinit var frequentActionsInteractor: ActionInteractor
  /**
   * Offer last delivered to showOffer, and null until the first successful load. showLoadError
   * checks it to choose between the full-screen no-internet placeholder and a toast, and the
   * listeners and like callbacks change it in place.
   */
  private var offerDetails: OfferDetails? = null
  private lateinit var interactor: ReportResultHandler
  private var addToWalletDialog: WalletAddedDialog? = null
  /**
   * Limits OFFER_VIEW analytics to one event per activity instance, even when showOffer runs again
   * after a refresh or a new intent.
   */
  private var offerViewTracked = false

  /**
   * Report opens ReportActivity for a result, which onActivityResult then passes to the
   * ReportResultHandler so onReportSubmitted can show its toast.
   */
  private val moreOptionsListener = object : ActionBottomSheetDialog.ActionDialogCallback {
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
  }

  private val photoListener = object : PhotoDelegateAdapter.OnPhotoClickListener {
    override fun onPhotoClick(listOfPhotos: List<Photo>, position: Int) {
      startActivity<PhotoFullScreenActivity>("position" to position, "list" to listOfPhotos)
    }
  }

  /**
   * Only an Offer event with the same id as the stored offer is applied. It copies the hash, which
   * decides whether the action button buys or shows a QR code, and relabels that button.
   */
  private val likeListener = object : EventListeners.LoadResultListener {
    override fun onEvent(data: Offer) {
      offerDetails?.let {
        if (it.id != data.id) {
          return
        }

        offerDetails?.hash = data.hash

        offer_details_btn_qr_code?.text = data.getActionLabel(baseContext)
      }
    }
  }

  /**
   * Reacts only to comment changes for this offer id with resource type OFFER. When no offer is
   * loaded, -1 is compared instead, so events are ignored until one is.
   */
  private val commentListener = object : EventListeners.CommentListener {
    override fun onEvent(data: ResourceChange) {
      if ((offerDetails?.id ?: -1) != data.itemId
          || data.resourceType != ResourceType.OFFER) {
        return
      }

      offerDetails?.let {
        // The rating field acts as the comment count. ADDED adds one and any other change type
        // subtracts one, so 4 becomes 5 or 3, and then the comment label is rebuilt.
        it.rating =
            when (data.changeType) {
              ChangeType.ADDED -> it.rating + 1
              else -> it.rating - 1
            }
        updateCommentCountText(it)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_offer_details)
    setupToolbar()
    // Listeners go on before the first load starts, so events posted while it runs are still seen.
    registerListeners()

    // With no stored token this also starts the welcome screen, but the load below still runs,
    // using -1.
    offerId = resolveOfferId(intent)
    interactor = ReportResultHandler(this)
    frequentActionsInteractor = ActionInteractor(NotificationSettingsRepository(this))
    frequentActionsInteractor.setLikesCallback(this)
    moreOptionsDialog = ActionBottomSheetDialog()
    moreOptionsDialog?.setActionCallback(moreOptionsListener)
    addToWalletDialog = WalletAddedDialog()
    qrCodeDialog = QrCodeDialog()

    presenter = OfferPresenterImpl(
        MainRepository(this),
        PurchaseRepository(
            this
        ), this
    )

    val horizontalItemDecoration =
        HorizontalSpaceItemDecoration(
            dimen(R.dimen.filter_place_type_tv_margin_start),
            dimen(R.dimen.horizontal_item_padding)
        )

    tagsAdapter = TagListAdapter()
    offer_details_rv_tags.apply {
      adapter = tagsAdapter
      layoutManager = LinearLayoutManager(
          baseContext,
          LinearLayoutManager.HORIZONTAL,
          false
      )

      addItemDecoration(horizontalItemDecoration)
    }

    photosAdapter = PhotoListAdapter(photoListener)
    offer_details_rv_photos.apply {
      adapter = photosAdapter
      layoutManager = LinearLayoutManager(
          baseContext,
          LinearLayoutManager.HORIZONTAL,
          false
      )

      addItemDecoration(horizontalItemDecoration)
    }

    // Pull-to-refresh hides the no-internet placeholder and reloads. Because the spinner is active
    // here, loadOffer passes true as the refresh flag.
    offer_details_refresh.setOnRefreshListener {
      offer_details_placeholder_no_internet.visibility = View.GONE

      loadOffer()
    }

    // Retry has no spinner running, so it shows the progress view itself. loadOffer then passes
    // false as the refresh flag.
    placeholder_no_internet_btn_retry.onClick {
      showProgress()

      offer_details_placeholder_no_internet.visibility = View.GONE

      loadOffer()
    }

    loadOffer()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.dispose()
    unregisterListeners()
  }

  /**
   * A reused activity reloads only when the new intent resolves to a different id, so the same id
   * keeps the current content. This path calls the presenter without the refresh flag.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    val newId = resolveOfferId(intent)

    if (offerId == newId) {
      return
    }

    offerId = newId
    presenter.loadOfferDetails(offerId)
  }

  override fun onStop() {
    super.onStop()
    hideProgress()
  }

  private fun loadOffer() {
    // Passes whether the pull-to-refresh spinner is active, which tells the presenter how the load
    // was triggered.
    presenter.loadOfferDetails(offerId, offer_details_refresh.isRefreshing)
  }

  /**
   * For a data URI whose host equals the shared-link host string, the id comes from the
   * resource_id query: "?resource_id=42" gives 42, while a missing or non-numeric value gives -1.
   * Any other URI, or no URI, reads the "id" extra with a default of -1.
   */
  private fun resolveOfferId(intent: Intent?): Int {
    val token = getStringPref(
        R.string.token_key
    )
    // A null or empty token sends the user to the welcome screen in a fresh task and yields -1.
    if (token == null || token.isEmpty()) {
      val intent = intentFor<WelcomeActivity>()
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      startActivity(
          intent
      )
      return -1
    }

    if (intent == null) {
      return -1
    }

    val action = intent.action
    val data = intent.data
    if (data != null) {
      return if (data.host == getString(
              R.string.text_link_host_shared
          )) {
        data.getQueryParameter("resource_id")?.toIntOrNull() ?: -1
      } else {
        intent.getIntExtra("id", -1)
      }
    } else {
      // Normal intent
      return intent.getIntExtra("id", -1)
    }
  }

  private fun registerListeners() {
    this@OfferDetailsActivity.eventBus()
        .register(
            likeListener, commentListener
        )
  }

  private fun unregisterListeners() {
    this@OfferDetailsActivity.eventBus()
        .unregister(
            likeListener, commentListener
        )
  }

  override fun showError(
      errorObject: ErrorObject
  ) {
    handleError(errorObject)
  }

  /**
   * Every successful load rebinds everything and replaces the click handlers. Tag and photo
   * sections are made visible only when their lists are non-empty, and this method does not hide
   * them again.
   */
  override fun showOffer(offerDetails: OfferDetails) {
    this.offerDetails = offerDetails
    trackEvent(
        EventType.OFFER_VIEW,
        offerDetails.name
    )

    offer_details_placeholder_no_internet.visibility = View.GONE

    offer_details_refresh.isRefreshing = false

    offer_details_toolbar_iv_more.isEnabled = true

    offer_details_iv_cover.loadImage(
        "https://cdn.example/${offerDetails.coverUrl}"
    )

    offer_details_tv_name.text = offerDetails.name

    offer_details_tv_deal_value.text = offerDetails.deal

    offer_details_tv_description_type.text = offerDetails.offerType

    offer_details_tv_description_value.text = offerDetails.description

    if (offerDetails.listOfTags.isNotEmpty()) {
      offer_details_tv_tags_title.visibility = View.VISIBLE

      offer_details_divider_tags.visibility = View.VISIBLE

      tagsAdapter.setTags(offerDetails.listOfTags)
    }

    if (offerDetails.listOfPhotos.isNotEmpty()) {
      offer_details_tv_photos_title.visibility = View.VISIBLE

      photosAdapter.setItems(offerDetails.listOfPhotos)
    }

    offer_details_tv_schedule_days.text = offerDetails.scheduleDays

    offer_details_tv_schedule_time.text = offerDetails.scheduleTime

    offer_details_iv_place_logo.setImageURI("https://cdn.example/${offerDetails.venue?.logoUrl}")

    offer_details_tv_place_name.text = offerDetails.venue?.name

    offer_details_tv_place_address.text = offerDetails.venue?.address

    offer_details_tv_place_rating.text = offerDetails.venue?.rating.toString()

    // The button is enabled only while the offer is open. On click it reads the hash from the
    // stored field rather than the parameter, so a hash set later by likeListener switches it from
    // buying to showing the QR code.
    offer_details_btn_qr_code.let {
      it.isEnabled = offerDetails.open
      it.text = offerDetails.getActionText(this)
      it.onClick {
        if (this@OfferDetailsActivity.offerDetails?.hash.isNullOrEmpty()) {
          presenter.buyOffer(offerId)
        } else {
          qrCodeDialog?.setContent(
              offerDetails.hash,
              offerDetails.name
          )
          qrCodeDialog?.show(
              fragmentManager, qrCodeDialog?.tag
          )
        }
      }
    }

    offer_details_toolbar_iv_more.onClick {
      moreOptionsDialog?.setContent(
          offerDetails.id, ResourceType.OFFER.name.toLowerCase(), offerDetails.shareUrl
      )
      moreOptionsDialog?.show(
          supportFragmentManager, qrCodeDialog?.tag
      )
    }

    // Opens the venue screen with its businessId, or 0 when the offer has no venue.
    offer_details_rl_place.onClick {
      startActivity<PlaceDetailsActivity>(
          "placeId" to (offerDetails.venue?.businessId ?: 0)
      )
    }

    offer_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
        likeIconRes(offerDetails.favorite), 0, 0, 0
    )

    offer_details_tv_like_value.text = offerDetails.getLikesText(this)

    offer_details_fl_like.isSelected = offerDetails.favorite

    // The selection is flipped first, then formatLikeText moves the count to match. favorite still
    // holds the state from before the tap, because only the interactor callbacks change it. For
    // example, with favorite false and 10 likes, a tap selects the button, shows 11 and sends a
    // LIKE request with old value false and new value true.
    offer_details_fl_like.onClick {
      offer_details_fl_like.let { fl ->
        fl.isSelected = !fl.isSelected
        offer_details_tv_like_value.text = formatLikeText(offerDetails)

        offer_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
            likeIconRes(fl.isSelected), 0, 0, 0
        )

        frequentActionsInteractor.submitRequest(
            LikeRequest(
                offerDetails.id,
                offerDetails.favorite,
                fl.isSelected,
                System.currentTimeMillis(),
                likeRequestType(
                    offerDetails
                ),
                ResourceType.OFFER
            )
        )
      }
    }

    updateCommentCountText(offerDetails)
    offer_details_ll_comment.onClick {
      // CommentsActivity receives the resource type as an enum ordinal, not as a name.
      startActivity<CommentsActivity>(
          "id" to offerDetails.id,
          "ordinal" to ResourceType.OFFER.ordinal
      )
    }

    offer_details_rl_scroll.visibility = View.VISIBLE
  }

  private fun updateCommentCountText(
      offerDetails: OfferDetails
  ) {
    // Removing the drawable padding when the text is empty keeps the icon from sitting next to a
    // blank gap.
    val countText = offerDetails.getRatingText(baseContext)
    offer_details_tv_comment_value.let { tv ->
      tv.compoundDrawablePadding = if (countText.isEmpty()) {
        0
      } else {
        dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
      }
    }

    offer_details_tv_comment_value.text = countText
  }

  private fun likeIconRes(
      liked: Boolean
  ): Int {
    return if (liked) {
      R.drawable.ic_liked
    } else {
      R.drawable.ic_not_liked
    }
  }

  private fun likeRequestType(
      offerDetails: OfferDetails
  ): RequestType {
    return if (offerDetails.favorite) {
      RequestType.DISLIKE
    } else {
      RequestType.LIKE
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(offer_details_toolbar)
    supportActionBar?.setDisplayShowTitleEnabled(false)

    offer_details_toolbar.let {
      it.setNavigationIcon(R.drawable.ic_back_white)
      // Used for both toolbar back and system back: when this screen is the task root,
      // MainActivity starts with CLEAR_TOP before this one finishes.
      it.setNavigationOnClickListener {
        // Open the main screen when this activity is the root of its task
        if (isTaskRoot) {
          startActivity(
              intentFor<MainActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              }
          )
        }

        finish()
      }
    }
  }

  private fun handleError(errorObject: ErrorObject) {
    // IO errors show the no-internet text and EVERYTHING_ELSE shows a generic internal error. Any
    // other type shows the error's own message.
    when (errorObject.errorType) {
      ErrorHandler.ErrorType.IO -> {
        showToast(
            R.string.text_no_internet
        )
      }

      ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
        showToast(
            R.string.text_internal_error
        )
      }

      else -> {
        showToast(
            errorObject.message
        )
      }
    }
  }

  /**
   * Dims the content while a toggled overlay is shown and undims it when it is hidden.
   */
  override fun onToggled(shown: Boolean) {
    offer_details_view_dim.setEnabledAnimated(shown)
  }

  override fun showProgress() {
    offer_details_progress.visibility = View.VISIBLE
  }

  override fun hideProgress() {
    offer_details_progress.visibility = View.GONE
  }

  override fun onActivityResult(
      requestCode: Int,
      resultCode: Int,
      data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    interactor.onActivityResult(
        requestCode, resultCode, data
    )
  }

  override fun onBackPressed() {
    // Open the main screen when this activity is the root of its task
    if (isTaskRoot) {
      startActivity(
          intentFor<MainActivity>().apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          }
      )
    }

    super.onBackPressed()
  }

  override fun onOfferAddedToWallet(offer: Offer) {
    // Posts the added offer on the event bus and records an add-to-wallet event each time. Any
    // visible confirmation dialog is dismissed before it is shown again.
    eventBus().post(offer)
    trackEvent(EventType.OFFER_ADD_TO_WALLET, offer.name)
    addToWalletDialog?.dismissIfShown()
    addToWalletDialog?.show(fragmentManager, addToWalletDialog?.tag)
  }

  override fun onLiked(
      id: Int,
      type: ResourceType
  ) {
    // Confirms the favorite flag and posts the offer, converted by toPost, on the bus for other
    // screens.
    offerDetails?.favorite = true
    offerDetails?.let { eventBus().post(it.toPost()) }
  }

  override fun onLikeFailed(
      id: Int,
      error: ErrorObject,
      liked: Boolean,
      type: ResourceType
  ) {
    // When liked is true, only the flag is set to true and nothing is redrawn. Otherwise the flag
    // is set to false and bindLikeState redraws the button and subtracts one like.
    if (liked) {
      offerDetails?.favorite = true
    } else {
      offerDetails?.favorite = false
      bindLikeState(offerDetails)
    }
  }

  /**
   * Stops the spinner and disables the more-options button. An IO error with no offer yet shows
   * the full-screen placeholder; once an offer is shown, a toast is used instead so the content
   * stays visible.
   */
  override fun showLoadError(error: ErrorObject) {
    offer_details_refresh.isRefreshing = false

    offer_details_toolbar_iv_more.isEnabled = false

    when (error.errorType) {
      ErrorHandler.ErrorType.IO -> {
        if (offerDetails == null) {
          offer_details_placeholder_no_internet.visibility = View.VISIBLE
          return
        }
        showToast(
            R.string.text_no_internet
        )
      }

      ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
        showToast(
            R.string.text_internal_error
        )
      }

      else -> {
        showToast(
            error.message
        )
      }
    }
  }

  override fun onDisliked(
      id: Int,
      type: ResourceType
  ) {
    // Mirrors onLiked with the flag set to false.
    offerDetails?.favorite = false
    offerDetails?.let { eventBus().post(it.toPost()) }
  }

  override fun onDislikeFailed(
      id: Int,
      error: ErrorObject,
      liked: Boolean,
      type: ResourceType
  ) {
    // Mirrors onLikeFailed: liked true only clears the flag, while false sets it and redraws with
    // one like added.
    if (liked) {
      offerDetails?.favorite = false
    } else {
      offerDetails?.favorite = true
      bindLikeState(offerDetails)
    }
  }

  /**
   * Makes the selection and icon match favorite and moves the count one step in that direction:
   * favorite true with 7 likes gives 8, and false gives 6. Nothing happens when no offer is
   * stored.
   */
  private fun bindLikeState(
      offerDetails: OfferDetails?
  ) {
    offerDetails?.let {
      offer_details_fl_like.isSelected = it.favorite

      it.likes =
          when (it.favorite) {
            true -> it.likes + 1
            else -> it.likes - 1
          }

      offer_details_tv_like_value.text = it.getLikesText(this)

      offer_details_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(
          likeIconRes(it.favorite), 0, 0, 0
      )
    }
  }

  override fun onReportSubmitted(
      id: Int,
      resourceType: String
  ) {
    showToast(
        R.string.text_report_was_sent
    )
  }

  /**
   * Changes likes on the passed offer as well as returning its text. It runs after the selection
   * flip, so selecting adds one and deselecting subtracts one.
   */
  private fun formatLikeText(offerDetails: OfferDetails): String {
    offerDetails.likes =
        when (offer_details_fl_like.isSelected) {
          true -> offerDetails.likes + 1
          else -> offerDetails.likes - 1
        }

    return offerDetails.getLikesText(this)
  }

  private fun trackEvent(
      type: EventType,
      offerName: String
  ) {
    // OFFER_VIEW is sent only the first time and OFFER_ADD_TO_WALLET every time. Any other type is
    // logged and dropped without tracking.
    when (type) {
      EventType.OFFER_VIEW -> {
        if (offerViewTracked) {
          return
        }

        offerViewTracked = true
      }

      EventType.OFFER_ADD_TO_WALLET -> {
        // Do nothing
      }

      else -> {
        Timber.e("Unknown type $type")
        return
      }
    }

    // Each event carries the offer name under the analytics key string.
    getAnalytics()
        .track(
            type,
            mapOf(
                getString(
                    R.string.text_analytics_offer_name
                ) to offerName
            )
        )
  }
}

/*
 * Runs the wallet offer search screen as the view side of the presenter. Typed text is published
 * once and shared by the clear button and the presenter's search binding. First-page results
 * replace the list in OfferAdapter, and LoadMoreAdapter, which wraps it, asks for further pages
 * through loadMoreListener; those results are appended. Every error path ends in showError, which
 * picks between the no-internet placeholder and a toast. onCreate must build the presenter and
 * both adapters before bindSearchInput starts the stream.
 */
package com.symeren.android.ui.main.wallet.search.offers

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.jakewharton.rxbinding2.widget.textChanges
import com.symeren.android.R
import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.main.explore.search.offers.adapter.OfferAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.showToast
import com.symeren.android.util.setEnabledAnimated
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_wallet_offers_search.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class WalletOffersSearchActivity : BaseActivity(), ToggleCallback, OffersContract.OffersView {

    private lateinit var presenter: OffersContract.OffersPresenter
    private lateinit var offersAdapter: OfferAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private lateinit var qrDialog: QrCodeDialog


    /**
     * Hides the keyboard, then fills the QR dialog with the selected offer's hash and its place
     * name, which may be null.
     */
    private val offerClickListener = object : SearchSelectionListener {
        override fun onResultSelected(id: Int) {
            this@WalletOffersSearchActivity.hideKeyboard(findViewById(R.id.wallet_offers_search_view_dim))

            // The dialog is only shown while the activity is at least started
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                offersAdapter.findOfferById(id).apply {
                    qrDialog.setContent(hashString = hash, titleString = place?.name)
                    qrDialog.show(fragmentManager, qrDialog.tag)
                }
            }
        }
    }

    private val loadMoreListener = object : IndexCallback {
        // The given index is used as the offset for the next page, and the query is read from the
        // field at that moment rather than from the debounced stream.
        override fun onIndexSelected(index: Int) {
            pagingAdapter.setHasMore(true)
            presenter.searchOffers(wallet_offers_search_edt.text.toString(), index)
        }
    }

    override fun onToggled(visible: Boolean) {
        findViewById<View>(R.id.wallet_offers_search_view_dim).setEnabledAnimated(visible)
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        // The empty-result placeholder is hidden so it does not show next to an error.
        wallet_offers_search_tv_placeholder.visibility = View.GONE
        showError(errorObject)

    }

    override fun showPageError(e: ErrorObject, pagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)
        showError(e)
    }

    override fun showOffers(queryResult: List<Offer>, pagination: OffsetPagination) {
        // The no-results placeholder shows only when the first page is empty, and the no-internet
        // placeholder is hidden because a load succeeded.
        wallet_offers_search_tv_placeholder.visibility = if (queryResult.isEmpty()) View.VISIBLE else View.GONE
        wallet_offers_search_placeholder_no_internet.visibility = View.GONE
        offersAdapter.setItems(queryResult)
        pagingAdapter.setOffsetPagination(queryResult.size, pagination)
    }

    override fun appendOffers(queryResult: List<Offer>, pagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)
        offersAdapter.appendItems(queryResult)
        // After appending, the count is the full list size, so 20 loaded plus 20 appended gives
        // 40, not the page size that showOffers passes.
        pagingAdapter.setOffsetPagination(offersAdapter.itemCount, pagination)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_offers_search)

        qrDialog = QrCodeDialog()
        val repository = SearchRepository(this)
        presenter = SearchOffersPresenterImpl(repository, this)

        offersAdapter = OfferAdapter(offerClickListener)
        pagingAdapter = LoadMoreAdapter(
                offersAdapter,
                dimen(R.dimen.paging_progress_padding),
                dimen(R.dimen.paging_progress_padding))

        // Load-more requests go from the adapter to loadMoreListener and on to
        // presenter.searchOffers.
        pagingAdapter.setOffsetPaginationListener(loadMoreListener)

        wallet_offers_search_rv.adapter = pagingAdapter
        wallet_offers_search_rv.layoutManager = LinearLayoutManager(baseContext)
        wallet_offers_search_rv.setHasFixedSize(true)

        wallet_offers_search_iv_clear.onClick {
            wallet_offers_search_edt.setText("")
        }

        wallet_offers_search_iv_back.onClick { finish() }

        // Retry hides the placeholder and binds a one-item stream with the current text, which
        // runs a single first-page search alongside the live binding.
        placeholder_no_internet_btn_retry.onClick {
            wallet_offers_search_placeholder_no_internet.visibility = View.GONE
            presenter.bindSearchQuery(Observable.just(wallet_offers_search_edt.text as CharSequence))
        }

        bindSearchInput()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's search and page subscriptions so their results no longer reach
        // this activity.
        presenter.dispose()
    }

    private fun bindSearchInput() {
        // One text stream shared by the clear button and the presenter
        val shared = wallet_offers_search_edt
                .textChanges()
                .skipInitialValue()
                .publish()

        // The clear button is enabled only while the text is non-empty, and stream errors are
        // logged by ErrorLogConsumer.
        shared.subscribe({ query ->
            findViewById<ImageView>(R.id.wallet_offers_search_iv_clear).setEnabledAnimated(query.isNotEmpty())
        }, ErrorLogConsumer)

        // Loads results for the empty query at start. The text stream skips its initial value, so
        // this request is not repeated, and typed queries follow it on the same binding.
        presenter.bindSearchQuery(shared.startWith(""))

        // publish() holds back the text subscription until connect, so both subscribers are
        // attached before any change is emitted.
        shared.connect()
    }

    /**
     * IO errors choose between the placeholder and a toast, EVERYTHING_ELSE shows a generic
     * message, and any other type shows the message carried in the error object.
     */
    private fun showError(error: ErrorObject) {
        when (error.errorType) {
            // Without any loaded offers the full-screen placeholder replaces the toast
            ErrorHandler.ErrorType.IO -> if (offersAdapter.itemCount == 0) {
                wallet_offers_search_placeholder_no_internet.visibility = View.VISIBLE
            } else {
                wallet_offers_search_placeholder_no_internet.visibility = View.GONE
                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                showToast(R.string.text_internal_error)
            else ->
                showToast(error.message)
        }
    }
}

/*
 * Shows one place's bonus history as a paged list headed by a tally row, as the view side of
 * BonusDetailsContract. onCreate reads placeId from the intent, builds the presenter, wraps
 * BonusDetailsAdapter in a LoadMoreAdapter and requests the first load. The presenter calls back
 * with showDetailsWithBonus for the first page, showDetails for later pages, and the loading and
 * error methods. The paging adapter's index callback requests further pages, and every offset
 * handed back to it leaves out the header row. The presenter is disposed in onDestroy.
 */
package com.symeren.android.ui.main.wallet.bonuses.details

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.record.Tally
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.OuterSpacingDecoration
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.wallet.bonuses.details.a.BonusDetailsAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

internal class BonusDetailsActivity : BaseActivity(), ToggleCallback, BonusDetailsContract.BonusDetailsView {

    private lateinit var presenter: BonusDetailsContract.BonusDetailsPresenter
    private lateinit var bonusDetailsAdapter: BonusDetailsAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private var qrDialog: QrCodeDialog? = null
    /**
     * Stays 0 when the intent has no "placeId" extra. Every load and page request uses this value.
     */
    private var placeId = 0

    /**
     * Вызывается адаптером пагинации: включает индикатор подгрузки и передаёт [idx] презентеру.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(idx: Int) {
            pagingAdapter.setHasMore(true)
            // The page request carries the same placeId as the first load.
            presenter.setTab(placeId, idx)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonus_details)
        placeId = intent.getIntExtra("placeId", 0)
        setupToolbar()
        // The dialog is created without content. It only gets the hash and place name in
        // showDetailsWithBonus.
        qrDialog = QrCodeDialog()
        val paddedLoadingHolderItem = dimen(R.dimen.paging_progress_padding)
        val repository = MainRepository(this)
        val placeRepository = PlaceRepository(this)
        presenter = BonusDetailsPresenter(repository, placeRepository, this)
        bonusDetailsAdapter = BonusDetailsAdapter(this)
        // The same padding value is passed for both spacing arguments of the loading row.
        pagingAdapter = LoadMoreAdapter(bonusDetailsAdapter, paddedLoadingHolderItem, paddedLoadingHolderItem)
        pagingAdapter.setOffsetPaginationListener(pagingListener)
        val recyclerView = findViewById<RecyclerView>(R.id.bonus_details_rv)
        recyclerView.adapter = pagingAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseContext)
        val context = recyclerView.context
        val margin = context.dimen(R.dimen.item_bonus_padding)
        recyclerView.addItemDecoration(OuterSpacingDecoration(margin))

        findViewById<SwipeRefreshLayout>(R.id.bonus_details_refresh)
                .setOnRefreshListener {
                    findViewById<View>(R.id.bonus_details_placeholder_no_internet).visibility = View.GONE
                    // Swipe refresh passes false as the second argument, while retry and the first
                    // load use the default.
                    presenter.loadData(placeId, false)
                }

        findViewById<TypefaceTextView>(R.id.bonus_details_toolbar_tv_show_qr).onClick {
            qrDialog?.show(fragmentManager, qrDialog?.tag)
        }

        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            findViewById<View>(R.id.bonus_details_placeholder_no_internet).visibility = View.GONE
            presenter.loadData(placeId)
        }
        findViewById<TypefaceButton>(R.id.placeholder_empty_bonus_details_btn_explore).onClick {
            qrDialog?.show(fragmentManager, qrDialog?.tag)
        }
        // The first load is requested last, so all views, adapters and listeners exist before any
        // presenter callback touches them.
        presenter.loadData(placeId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter here stops its callbacks from reaching a destroyed activity.
        presenter.dispose()
    }

    override fun showDetailsWithBonus(bonusDetailsList: MutableList<Any>, offsetPagination: OffsetPagination, bonus: WalletRecord) {
        // The empty placeholder depends only on this first page. Title, QR content and the QR
        // button are still set when the page is empty.
        findViewById<View>(R.id.bonus_Details_placeholder_empty_bonuses).visibility = if (bonusDetailsList.isEmpty()) View.VISIBLE else View.GONE
        qrDialog?.setContent(bonus.hash, bonus.source?.name)
        findViewById<TypefaceTextView>(R.id.bonus_details_toolbar_tv_show_qr).isEnabled = true
        findViewById<TypefaceTextView>(R.id.bonus_details_toolbar_tv_title).text = bonus.source?.name

        // On an empty page the adapter keeps its previous rows and no paging offset is set.
        if (bonusDetailsList.isEmpty()) return
        // Turns off the loading row that pagingListener switched on.
        pagingAdapter.setHasMore(false)
        // The tally header goes first but is left out of the offset passed below, so 10 records
        // become 11 rows at offset 10.
        bonusDetailsList.add(0, Tally(bonus.limit, bonus.count))

        // setItems replaces the rows, so a refresh drops pages loaded earlier.
        bonusDetailsAdapter.setItems(bonusDetailsList)
        pagingAdapter.setOffsetPagination(bonusDetailsList.size - 1, offsetPagination)
    }

    override fun showRefreshError(errorObject: ErrorObject) {
        // Clears the loading row so a failed page request does not leave the spinner showing.
        pagingAdapter.setHasMore(false)
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun showLoading() {
        findViewById<CustomProgress>(R.id.bonus_details_progress).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<CustomProgress>(R.id.bonus_details_progress).visibility = View.GONE
        // Also stops the swipe-refresh spinner, so one call ends both the first-load and refresh
        // indicators.
        findViewById<SwipeRefreshLayout>(R.id.bonus_details_refresh).isRefreshing = false
    }

    override fun showDetails(bonusDetailsList: MutableList<Any>, offsetPagination: OffsetPagination) {
        // Clears the loading row before the new page's rows are appended.
        pagingAdapter.setHasMore(false)

        bonusDetailsAdapter.addItems(bonusDetailsList)
        // Later pages are appended, so the offset is the adapter's row count after appending,
        // less the tally header.
        pagingAdapter.setOffsetPagination(bonusDetailsAdapter.itemCount - 1, offsetPagination)
    }

    /**
     * Despite its name, this handles load failures. It hides the empty placeholder, and for an IO
     * error shows the full-screen offline placeholder only if nothing has been loaded yet.
     * Otherwise the rows stay and a toast is shown.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        findViewById<View>(R.id.bonus_Details_placeholder_empty_bonuses).visibility = View.GONE
        pagingAdapter.setHasMore(false)

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // itemCount is 0 only before any non-empty first page, because a loaded page
                // always includes the tally header.
                if (bonusDetailsAdapter.itemCount == 0) {
                    findViewById<View>(R.id.bonus_details_placeholder_no_internet).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.bonus_details_placeholder_no_internet).visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun onToggled(isNonEmpty: Boolean) {
        // The dim view is switched on with animation while the toggle reports true and switched
        // off when it reports false.
        findViewById<View>(R.id.bonus_details_view_dim).setEnabledAnimated(isNonEmpty)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.bonus_details_toolbar))
        // The built-in title is hidden because the place name is written to the toolbar's own text
        // view.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.bonus_details_toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.bonus_details_toolbar).setNavigationOnClickListener {
            // The back icon closes the activity.
            finish()
        }
    }
}

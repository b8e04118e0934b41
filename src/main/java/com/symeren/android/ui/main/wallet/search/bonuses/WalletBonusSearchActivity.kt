/*
 * Searches the wallet's bonus records by text. The presenter loads the records and showBonuses
 * hands them to observeSearchQuery. Each change of the query text then filters them on a
 * background thread before the result reaches the BonusAdapter. Load errors come back through
 * isVersionWarningShown, which shows either a full no-internet placeholder or a toast, depending
 * on whether anything is listed. Item taps open place or bonus details or a QR dialog, and every
 * search subscription is disposed together with the presenter in onDestroy.
 */
package com.symeren.android.ui.main.wallet.search.bonuses

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.wallet.bonuses.adapter.BonusAdapter
import com.symeren.android.ui.main.wallet.bonuses.adapter.BonusAdapterDelegate
import com.symeren.android.ui.main.wallet.bonuses.details.BonusDetailsActivity
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wallet_bonuses_search.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class WalletBonusSearchActivity : BaseActivity(), ToggleCallback, BonusesContract.BonusesView {

    override fun showBonuses(listOfBonuses: MutableList<WalletRecord>) {
        wallet_bonuses_search_placeholder_no_internet.visibility = View.GONE

        // Runs again after each retry, so the filter is always rebuilt around the latest loaded
        // list.
        observeSearchQuery(listOfBonuses)
    }

    private fun observeSearchQuery(bonuses: MutableList<WalletRecord>) {
        // Shared stream: one subscriber toggles the clear button, the other filters the list
        searchDisposables.clear()
        // publish shares one source between both subscribers and emits nothing until connect.
        // Neither subscriber misses the current text, which textChanges sends on first
        // subscription.
        val textChanges = RxTextView.textChanges(wallet_bonuses_search_edt_query).publish()
        searchDisposables.add(textChanges.subscribe({
            wallet_bonuses_search_iv_clear.setEnabledAnimated(it.isNotEmpty())
        }, {
            Logger.log("Unable to hide button")
        }))

        // Because the current text is emitted at connect, a reload with "caf" already typed
        // filters the new list at once rather than waiting for the next keystroke.
        searchDisposables.add(textChanges
            .observeOn(Schedulers.io())
            .map(BonusFilter(bonuses))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    bonusesAdapter.setItems(it)
                    // The empty-result text is shown only when the filter returns no records.
                    wallet_bonuses_search_tv_placeholder.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    Logger.log("Failed to filter")
                }))

        searchDisposables.add(textChanges.connect())
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        wallet_bonuses_search_tv_placeholder.visibility = View.GONE
        // On an IO error with an empty list, the full retry placeholder is shown. If records are
        // already listed, only a toast appears and the list stays visible.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (bonusesAdapter.itemCount == 0) {
                    wallet_bonuses_search_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    private lateinit var presenter: BonusesContract.BonusesPresenter
    private lateinit var bonusesAdapter: BonusAdapter
    private val searchDisposables = CompositeDisposable()
    private var filterDialog: QrCodeDialog? = null

    private val adapterListener = object : BonusAdapterDelegate.BonusCallback {
        override fun onPlaceClick(placeId: Int) = startActivity<PlaceDetailsActivity>("placeId" to placeId)

        override fun onQrClick(code: String?, cover: String?) {
            // The keyboard is closed before the QR dialog opens.
            this@WalletBonusSearchActivity.hideKeyboard(wallet_bonuses_search_iv_clear)
            filterDialog?.setContent(code, cover)
            filterDialog?.show(fragmentManager, filterDialog?.tag)
        }

        override fun onBonusClick(bonusId: Int) = startActivity<BonusDetailsActivity>("placeId" to bonusId)
    }

    override fun onToggled(show: Boolean) {
        wallet_bonuses_search_view_dim.setEnabledAnimated(show)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the synthetic view references below, which resolve against this
        // layout.
        setContentView(R.layout.activity_wallet_bonuses_search)

        filterDialog = QrCodeDialog()
        presenter = WalletBonusSearchPresenter(MainRepository(this), this)
        bonusesAdapter = BonusAdapter(this, adapterListener)

        wallet_bonuses_search_rv.apply {
            adapter = bonusesAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseContext)
            addItemDecoration(GroupSpacingDecoration(dimen(R.dimen.paging_progress_padding)))
        }
        wallet_bonuses_search_iv_back.onClick {
            finish()
        }
        wallet_bonuses_search_iv_clear.onClick {
            // Setting empty text emits through textChanges. Every name contains "", so all records
            // that have a named source come back.
            wallet_bonuses_search_edt_query.setText("")
        }
        placeholder_no_internet_btn_retry.onClick {
            // The placeholder is hidden before reloading; if the load fails again with nothing
            // listed, isVersionWarningShown shows it again.
            wallet_bonuses_search_placeholder_no_internet.visibility = View.GONE
            presenter.loadBonuses()
        }

        // Loading starts only after the adapter and click handlers are in place, because
        // showBonuses and the error path write to them.
        presenter.loadBonuses()
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose, not clear, is used because this set is never reused after the activity is
        // destroyed.
        searchDisposables.dispose()
        presenter.dispose()
    }

    // Keeps the records whose source name contains the query, ignoring case
    private class BonusFilter(private val bonuses: List<WalletRecord>) : Function<CharSequence, List<WalletRecord>> {
        /**
         * A record with a null source or a null name is never kept, even for an empty query. For
         * "caf", the names "Cafe Nord" and "CAFE" match and "Bar" does not.
         */
        override fun apply(t: CharSequence): MutableList<WalletRecord> =
            bonuses.filter { record -> record.source?.name?.contains(t, ignoreCase = true) == true }.toMutableList()
    }
}

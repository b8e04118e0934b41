/*
 * Shows the wallet's bonus records in a swipe-to-refresh list, with placeholders for the empty and
 * offline states. onActivityCreated builds the QR dialog, a presenter over MainRepository and the
 * list adapter, wires the refresh and retry controls, then starts the first load. Each load hides
 * the offline placeholder and asks the presenter to refresh. The presenter answers through
 * showBonuses or showError, which stop the spinner and pick a placeholder or toast. Adapter
 * callbacks open detail screens or the QR dialog, and onDestroy disposes the presenter's
 * subscriptions.
 */
package com.symeren.android.ui.main.wallet.bonuses

import android.app.Fragment
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.TabVisibilityListener
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.wallet.bonuses.adapter.BonusAdapter
import com.symeren.android.ui.main.wallet.bonuses.adapter.BonusAdapterDelegate
import com.symeren.android.ui.main.wallet.bonuses.details.BonusDetailsActivity
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.showToast
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class BonusesFragment : Fragment(), TabItem, BonusesContract.BonusesView {

    companion object Factory {
        /**
         * Title and icon go into the arguments so getTitle and getIconRes can read them back
         * later; the "title" and "drawable" keys must match those reads.
         */
        fun newInstance(titleText: String, iconDrawableRes: Int) = BonusesFragment().apply {
            arguments = Bundle().also {
                it.putString("title", titleText)
                it.putInt("drawable", iconDrawableRes)
            }
        }
    }

    /**
     * Created only in onActivityCreated, so any load requested before then does nothing through
     * the safe call.
     */
    private var presenter: BonusesContract.BonusesPresenter? = null
    private var dialog: QrCodeDialog? = null
    private var adapter: BonusAdapter? = null

    private var listener: TabVisibilityListener? = null

    private val adapterListener = AdapterListener()

    override fun getTitle(): String = arguments.getString("title")

    override fun getIconRes() = arguments.getInt("drawable")

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog = QrCodeDialog()

        // The presenter keeps this fragment as its view and calls showBonuses or showError on the
        // main thread.
        presenter = BonusesPresenterImpl(MainRepository(activity), this)


        adapter = BonusAdapter(activity, adapterListener)
        val rv = view.findViewById<RecyclerView>(R.id.wallet_bonuses_rv)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        // The bottom spacing for the list groups reuses the paging progress padding dimension.
        val paddingBottom = rv.context.dimen(R.dimen.paging_progress_padding)
        rv.addItemDecoration(GroupSpacingDecoration(paddingBottom))
        rv.setHasFixedSize(true)

        val refreshView = view.findViewById<SwipeRefreshLayout>(R.id.wallet_bonuses_refresh)
        refreshView.setOnRefreshListener(
                {
                    loadBonuses()
                }
        )

        view.findViewById<TypefaceButton>(R.id.placeholder_empty_bonuses_btn_explore)
                .onClick {
                    // The explore button only notifies the hosting activity, and only if it
                    // implements TabVisibilityListener; otherwise the click does nothing.
                    listener?.onVisible()
                }

        view.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry)
                .onClick {
                    // Retry turns the spinner on itself because loadBonuses does not; showBonuses
                    // or showError turns it off again.
                    refreshView.isRefreshing = true
                    loadBonuses()
                }

        refreshView.isRefreshing = true
        loadBonuses()
    }

    private fun loadBonuses() {
        // Clears any old offline placeholder before each request; showError shows it again if the
        // request fails while the list is empty.
        view?.findViewById<View>(R.id.wallet_bonuses_placeholder_no_internet)?.visibility = View.GONE
        presenter?.refreshBonuses()
    }

    fun scrollToTop() {
        // Logs instead of scrolling when the view or the list is not available.
        view?.findViewById<RecyclerView>(R.id.wallet_bonuses_rv)?.let { it.scrollToTop() }
            ?: Logger.log("Wallet bonuses RV is null")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host activity is read again each time the view is created.
        listener = activity as? TabVisibilityListener
        return container?.inflate(R.layout.fragment_wallet_bonuses)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's subscriptions so that pending results no longer reach this
        // fragment.
        presenter?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads each time the tab becomes visible; a call that comes before onActivityCreated
        // loads nothing because the presenter is still null.
        if (isVisibleToUser) {
            loadBonuses()
        }
    }

    override fun showError(errorObject: ErrorObject) {
        // Results can arrive after the view is gone, and then there is nothing to update.
        if (view == null) return
        view.findViewById<SwipeRefreshLayout>(R.id.wallet_bonuses_refresh).isRefreshing = false
        // Hides the empty placeholder so that a failure is not shown as "no bonuses".
        view.findViewById<View>(R.id.wallet_bonuses_placeholder_empty_bonuses)
            .visibility = View.GONE

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // With nothing listed, an IO error replaces the list with the offline placeholder;
                // if items are already shown, they stay and a toast reports the error.
                if (adapter?.itemCount == 0) {
                    val placeholder = view.findViewById<View>(R.id.wallet_bonuses_placeholder_no_internet)
                    placeholder.visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.wallet_bonuses_placeholder_no_internet).visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }
            else -> {
                // Other error types show the message carried by the error object.
                showToast(errorObject.message)
            }
        }
    }

    override fun showBonuses(listOfBonuses: List<WalletRecord>) {
        if (view == null) return
        view.findViewById<SwipeRefreshLayout>(R.id.wallet_bonuses_refresh).isRefreshing = false
        val placeholder = view.findViewById<View>(R.id.wallet_bonuses_placeholder_empty_bonuses)
        placeholder.visibility =
                if (listOfBonuses.isEmpty()) View.VISIBLE else View.GONE
        adapter?.setItems(listOfBonuses)
    }

    private inner class AdapterListener : BonusAdapterDelegate.BonusCallback {

        override fun onBonusClick(bonusId: Int) {
            activity.startActivity<BonusDetailsActivity>("placeId" to bonusId)
        }

        override fun onPlaceClick(id: Int) {
            activity.startActivity<PlaceDetailsActivity>("placeId" to id)
        }

        override fun onQrClick(title: String?, content: String?) {
            // One dialog instance serves every QR click, and its content is replaced before each
            // show.
            dialog?.setContent(title, content)
            dialog?.show(fragmentManager, dialog?.tag)
        }

    }
}

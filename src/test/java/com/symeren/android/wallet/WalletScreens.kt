package com.symeren.android.wallet

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.TabType
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The steps the wallet tests share: the Wallet tab and its sub-tabs, rows, and the QR dialog. */
object WalletScreens {

    /** Signed in (as [email]) at the app's start, on the Wallet tab, sub-tab [item] (a popup_menu_wallet item). */
    fun wallet(owner: Any, item: Int, email: String = "user@example.com"): Activity {
        AppRun.server(owner)
        AppRun.signIn(email)
        val main = AppRun.launch()
        tab(main, TabType.WALLET.ordinal)
        subTab(main, item)
        return main
    }

    /** Taps the toolbar title and picks [item] of the popup it opens. */
    fun subTab(main: Activity, item: Int) {
        main.findViewById<View>(R.id.main_toolbar_tv_title).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        AppRun.settle()
    }

    fun tab(main: Activity, position: Int) {
        (main.findViewById<ViewGroup>(R.id.main_tablayout).getChildAt(0) as ViewGroup).getChildAt(position).performClick()
        AppRun.settle()
    }

    /** Picks a toolbar menu item of the main screen and returns the screen it starts. */
    fun menu(main: Activity, itemId: Int): Activity {
        main.findViewById<Toolbar>(R.id.main_toolbar).menu.performIdentifierAction(itemId, 0)
        return AppRun.follow(main)
    }

    fun rows(rv: RecyclerView): List<View> = (0 until rv.childCount).map { rv.getChildAt(it) }

    /** Each row's texts joined by " | ". */
    fun rowTexts(rv: RecyclerView) = rows(rv).map { AppRun.texts(it).joinToString(" | ") }

    fun row(rv: RecyclerView, text: String): View = rows(rv).first { text in AppRun.texts(it) }

    /** The shown text view with exactly this text, under [root]. */
    fun find(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The QR dialog's title once its code is drawn (null while none is shown). */
    fun qrDialogTitle(): String? {
        val view = ShadowDialog.getLatestDialog()?.window?.decorView ?: return null
        val image = view.findViewById<android.widget.ImageView>(R.id.dialog_qr_iv_qr) ?: return null
        if (image.visibility != View.VISIBLE || image.drawable == null) return null
        return view.findViewById<TextView>(R.id.dialog_qr_tv_title).text.toString()
    }
}

package com.symeren.android.ui.main.map

import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialogFragment
import com.symeren.android.R
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import org.jetbrains.anko.onClick

/**
 * Lets the user pick how to go to the selected place: walking, driving or by bus. The choice goes to the
 * RouteCallback; a host activity that is a ToggleCallback is told while the sheet is shown.
 */
class RouteSelectionDialog : BottomSheetDialogFragment() {

    private var callback: RouteCallback? = null
    private var toggleCallback: ToggleCallback? = null

    interface RouteCallback {
        fun onRouteSelected(routeType: RouteType)
    }

    fun setRouteCallback(routeCallback: RouteCallback) {
        callback = routeCallback
    }

    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)

        val contentView = activity!!.layoutInflater.inflate(R.layout.dialog_route_selection, null)
        contentView.findViewById<TypefaceTextView>(R.id.dialog_route_tv_walking).onClick { select(RouteType.WALKING) }
        contentView.findViewById<TypefaceTextView>(R.id.dialog_route_tv_driving).onClick { select(RouteType.DRIVING) }
        contentView.findViewById<TypefaceTextView>(R.id.dialog_route_tv_bus).onClick { select(RouteType.BUS) }
        contentView.findViewById<TypefaceTextView>(R.id.dialog_route_tv_cancel).onClick { dismiss() }
        dialog?.setContentView(contentView)
    }

    private fun select(routeType: RouteType) {
        dismiss()
        callback?.onRouteSelected(routeType)
    }

    override fun onStart() {
        super.onStart()
        toggleCallback = activity as? ToggleCallback
        toggleCallback?.onToggled(true)
    }

    override fun onDismiss(di: DialogInterface?) {
        toggleCallback?.onToggled(false)
        super.onDismiss(di)
    }
}

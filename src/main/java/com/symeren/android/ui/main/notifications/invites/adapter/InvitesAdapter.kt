/*
 * Holds the invite notification rows and hands view typing, view creation and binding to a
 * delegates manager that holds an event-invite delegate and a place-invite delegate. Both
 * delegates share one bold typeface, and the event delegate also gets a time formatter and a
 * calendar. Callers replace, append or prepend rows, remove them by id and resource type or by
 * type code, and look up a display name. Each change made through these methods is followed by the
 * matching RecyclerView notification, so row positions stay in step with the list.
 */
package com.symeren.android.ui.main.notifications.invites.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.FeedNotification
import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.model.notifications.notifications.NotificationItem2
import com.symeren.android.ui.widget.typeface.TypefacePath
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class InvitesAdapter(context: Context, adapterCallback: InvitesAdapterCallbacks) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Formats times as 24-hour hours and minutes, e.g. 14:05, in the device locale; the event
     * delegate gets this one instance, so every row it binds uses it.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    private val delegatesManager = AdapterDelegatesManager<List<NotificationItem>>()
    /**
     * Backing list for the adapter; this same list object is passed to the delegates manager on
     * each call and is returned by getItems.
     */
    private val items: MutableList<NotificationItem>
    private val boldFont: Typeface

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    init {
        items = ArrayList()
        // The typeface is loaded from assets once here and shared by both delegates rather than
        // loaded per row.
        boldFont = Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_BOLD.path)

        // Set delegates
        val calendar = Calendar.getInstance()
        // Both delegates are registered here, and the manager picks which one handles each item.
        delegatesManager
                .addDelegate(EventInviteDelegate(context, timeFormat, calendar, adapterCallback, boldFont))
                .addDelegate(PlaceInviteDelegate(context, adapterCallback, boldFont))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, viewHolder)
    }

    /**
     * Returns the name from the first matching item, or null when nothing matches or the type is
     * neither PLACE nor EVENT. PLACE looks at FeedNotification items whose place business key
     * equals id and yields the place name; EVENT looks at NotificationItem2 items whose placeId
     * equals id and yields the event name.
     */
    fun getNameForResource(id: Int, resourceType: ResourceType): String? {
        return when (resourceType) {
            ResourceType.PLACE -> items
                    .filterIsInstance<FeedNotification>()
                    .firstOrNull { it.place.businessKey == id }
                    ?.place?.name

            ResourceType.EVENT -> items
                    .filterIsInstance<NotificationItem2>()
                    .firstOrNull { it.placeId == id }
                    ?.eventName

            else -> {
                Logger.log("Unknown type $resourceType")
                null
            }
        }
    }

    /**
     * Replaces the whole content; no per-item diff is computed, so every row is redrawn.
     */
    fun setItems(items: List<NotificationItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Removes every item that matches id for the given type, with the same matching rules as
     * getNameForResource; other types are only logged. The filter builds a separate list first, so
     * removing from items inside forEach does not disturb the iteration.
     */
    fun removeByIdAndType(id: Int, resourceType: ResourceType) {
        when (resourceType) {
            ResourceType.PLACE -> {
                items.filterIsInstance<FeedNotification>()
                        .filter { it.place.businessKey == id }
                        .forEach {
                            // The index is read before the item is removed, because after removal
                            // indexOf would return -1.
                            notifyItemRemoved(items.indexOf(it))
                            items.remove(it)
                        }
            }
            ResourceType.EVENT -> {
                items.filterIsInstance<NotificationItem2>()
                        .filter { it.placeId == id }
                        .forEach {
                            notifyItemRemoved(items.indexOf(it))
                            items.remove(it)
                        }
            }
            else -> Logger.log("Unused resource type $resourceType")
        }
    }

    fun appendItems(items: List<NotificationItem>) {
        // New rows go after the existing ones, so the inserted range starts at the old size; e.g.
        // with 10 rows and 3 appended, positions 10 to 12 are reported.
        val startPosition = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(startPosition, items.size)
    }

    fun prependItems(items: List<NotificationItem>) {
        // Prepended rows take positions 0 up to their count minus one and push every existing row
        // down by that count.
        this.items.addAll(0, items)
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * Exposes the live backing list, not a copy; changes made through it get no adapter
     * notification.
     */
    fun getItems() = items

    /**
     * Removes only the first item whose typeCode equals id and does nothing when none matches. The
     * position is captured before removal so the notification names the row that was removed.
     */
    fun removeItemById(id: Int) {
        items.firstOrNull { it.typeCode == id }
                ?.let {
                    val position = items.indexOf(it)
                    items.remove(it)
                    notifyItemRemoved(position)
                }

    }

}

/*
 * Routes typed events from posters to registered listeners in memory, acting as a small
 * hand-written event bus. Each listener sub-interface fixes the item type of BusListener and maps
 * to one private ArrayList. addObserver and register put a listener into the list for the first
 * interface it matches, and removeObserver and unregister take it out. post picks a list by the
 * runtime class of the item and calls onEvent on each entry, synchronously on the caller's thread
 * and in registration order. The instance also holds three filter objects that callers read and
 * replace.
 */
package com.symeren.android.observer

import com.symeren.android.app.log.Logger
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteStatusInfo
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.notifications.notifications.BadgeCount
import com.symeren.android.model.place.Business
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.model.user.UserChange
import com.symeren.android.model.wallet.ticket.TicketSummary

/**
 * Each list below pairs with exactly one listener interface and one item type; the section
 * headings are loose labels, so follow the when branches for the real mapping.
 */
class EventListeners {

    //Session
    private val sessionObservers = ArrayList<SessionObserver>()

    //Guide List
    private val feedObservers = ArrayList<LoadResultListener>()

    //Guide
    private val feedItemObservers = ArrayList<AlbumEventListener>()
    /**
     * Holds PhotoListener instances, which receive posted OfferSummary items.
     */
    private val feedListObservers = ArrayList<PhotoListener>()

    //Event or News
    private val feedEventObservers = ArrayList<FeedEventObserver>()
    /**
     * Holds FeedNewsListener instances, which receive posted FeedNews items.
     */
    private val feedUpdateObservers = ArrayList<FeedNewsListener>()

    //Like or Comment
    private val commentObservers = ArrayList<CommentListener>()

    //Wallet
    private val ticketObservers = ArrayList<TicketEventListener>()

    //User
    private val userEventObservers = ArrayList<ChangeListener>()
    /**
     * Holds UserListener instances, which receive posted ChangeRecord items; userEventObservers
     * above takes ChangeListener and UserChange.
     */
    private val userObservers = ArrayList<UserListener>()

    //Notifications
    private val notificationObservers = ArrayList<NotificationDataListener>()

    //Exception
    private val errorObservers = ArrayList<ErrorObserver>()

    //Invites
    private val inviteObservers = ArrayList<InviteObserver>()
    /**
     * Holds InviteActionCallback instances, which receive posted InviteActionInfo items.
     */
    private val inviteCodeObservers = ArrayList<InviteActionCallback>()

    //Badge count
    private val notificationUpdateObservers = ArrayList<NotificationCallback>()

    /**
     * Soft data stored in memory
     */
    var filter = FilterCriteria()
    /**
     * Each filter starts as a freshly constructed default and, being a var, can be replaced as a
     * whole by callers; this class only holds them and never reads or changes them itself.
     */
    var eventsFilter = BooleanFilter()
    var offersFilter = ToggleFilter()

    /**
     * Custom observer pattern for propagating object updates
     */
    interface BusListener <in T>{

        // Called once per matching post, synchronously and in registration order; an exception
        // thrown here stops delivery to the remaining listeners of that list and propagates to the
        // caller of post.
        fun onEvent(event: T)

    }

    /**
     * T is erased at run time, so registration cannot inspect it; these sub-interfaces give each
     * item type a distinct type that the when branches in addObserver, removeObserver and post
     * test with is.
     */
    interface SessionObserver: BusListener<Business>

    interface LoadResultListener: BusListener<Offer>

    interface AlbumEventListener: BusListener<FeedResource>

    interface PhotoListener: BusListener<OfferSummary>

    interface FeedEventObserver: BusListener<FeedEvent>

    interface FeedNewsListener: BusListener<FeedNews>

    interface CommentListener: BusListener<ResourceChange>

    interface TicketEventListener: BusListener<TicketSummary>

    interface ChangeListener: BusListener<UserChange>

    interface UserListener: BusListener<ChangeRecord>

    interface NotificationDataListener: BusListener<ActivityNotification>

    interface ErrorObserver: BusListener<ErrorObject>

    interface InviteObserver: BusListener<InviteStatusInfo>

    interface InviteActionCallback: BusListener<InviteActionInfo>

    interface NotificationCallback: BusListener<BadgeCount>

    /**
     * Observer registration
     */

    fun <T> addObserver(observer: BusListener<T>) {
        /**
         * Branch order matters: an observer is placed only in the first list whose interface it
         * implements. Duplicates are detected through equals via contains, so adding the same
         * observer again changes nothing. Any other BusListener is passed to Logger.log and is not
         * stored.
         */
        when (observer) {
            is SessionObserver -> { if (sessionObservers.contains(observer)) return; sessionObservers.add(observer)  }
            is LoadResultListener -> { if (feedObservers.contains(observer)) return; feedObservers.add(observer)  }
            is AlbumEventListener -> { if (feedItemObservers.contains(observer)) return; feedItemObservers.add(observer)  }
            is PhotoListener -> { if (feedListObservers.contains(observer)) return; feedListObservers.add(observer)  }
            is FeedEventObserver -> { if (feedEventObservers.contains(observer)) return; feedEventObservers.add(observer)  }
            is FeedNewsListener -> { if (feedUpdateObservers.contains(observer)) return; feedUpdateObservers.add(observer)  }
            is CommentListener -> { if (commentObservers.contains(observer)) return; commentObservers.add(observer)  }
            is TicketEventListener -> { if (ticketObservers.contains(observer)) return; ticketObservers.add(observer)  }
            is ChangeListener -> { if (userEventObservers.contains(observer)) return; userEventObservers.add(observer)  }
            is UserListener -> { if (userObservers.contains(observer)) return; userObservers.add(observer)  }
            is NotificationDataListener -> { if (notificationObservers.contains(observer)) return; notificationObservers.add(observer)  }
            is ErrorObserver -> { if (errorObservers.contains(observer)) return; errorObservers.add(observer)  }
            is InviteObserver -> { if (inviteObservers.contains(observer)) return; inviteObservers.add(observer)  }
            is InviteActionCallback -> { if (inviteCodeObservers.contains(observer)) return; inviteCodeObservers.add(observer)  }
            is NotificationCallback -> { if (notificationUpdateObservers.contains(observer)) return; notificationUpdateObservers.add(observer)  }
            else -> Logger.log("Try to add unusual observer $observer")
        }
    }

    /**
     * Applies the same first-match and duplicate rules as addObserver to each argument in turn, so
     * listeners of different types can be registered in one call.
     */
    fun register(vararg observers: BusListener<*>) {
        // An empty call is rejected with IllegalStateException, whereas unregister accepts an
        // empty call and does nothing.
        if (observers.isEmpty()) throw IllegalStateException("Observers must not be empty")
        // return@forEach skips only the current duplicate and moves on to the next argument; a
        // plain return would end the whole call.
        observers.forEach { observer ->
            when (observer) {
                is SessionObserver -> { if (sessionObservers.contains(observer)) return@forEach; sessionObservers.add(observer)  }
                is LoadResultListener -> { if (feedObservers.contains(observer)) return@forEach; feedObservers.add(observer)  }
                is AlbumEventListener -> { if (feedItemObservers.contains(observer)) return@forEach; feedItemObservers.add(observer)  }
                is PhotoListener -> { if (feedListObservers.contains(observer)) return@forEach; feedListObservers.add(observer)  }
                is FeedEventObserver -> { if (feedEventObservers.contains(observer)) return@forEach; feedEventObservers.add(observer)  }
                is FeedNewsListener -> { if (feedUpdateObservers.contains(observer)) return@forEach; feedUpdateObservers.add(observer)  }
                is CommentListener -> { if (commentObservers.contains(observer)) return@forEach; commentObservers.add(observer)  }
                is TicketEventListener -> { if (ticketObservers.contains(observer)) return@forEach; ticketObservers.add(observer)  }
                is ChangeListener -> { if (userEventObservers.contains(observer)) return@forEach; userEventObservers.add(observer)  }
                is UserListener -> { if (userObservers.contains(observer)) return@forEach; userObservers.add(observer)  }
                is NotificationDataListener -> { if (notificationObservers.contains(observer)) return@forEach; notificationObservers.add(observer)  }
                is ErrorObserver -> { if (errorObservers.contains(observer)) return@forEach; errorObservers.add(observer)  }
                is InviteObserver -> { if (inviteObservers.contains(observer)) return@forEach; inviteObservers.add(observer)  }
                is InviteActionCallback -> { if (inviteCodeObservers.contains(observer)) return@forEach; inviteCodeObservers.add(observer)  }
                is NotificationCallback -> { if (notificationUpdateObservers.contains(observer)) return@forEach; notificationUpdateObservers.add(observer)  }
                else -> Logger.log("Try to add unusual observer $observer")
            }
        }
    }

    /**
     * ArrayList.remove matches by equals and drops one entry, and duplicates are never stored, so
     * the listener disappears entirely; one that was never added leaves the list unchanged. The
     * branch order matches addObserver, so a listener implementing two interfaces is looked for
     * only in the list it was added to.
     */
    fun <T> removeObserver(observer: BusListener<T>) {
        when (observer) {
            is SessionObserver -> sessionObservers.remove(observer)
            is LoadResultListener -> feedObservers.remove(observer)
            is AlbumEventListener -> feedItemObservers.remove(observer)
            is PhotoListener -> feedListObservers.remove(observer)
            is FeedEventObserver -> feedEventObservers.remove(observer)
            is FeedNewsListener -> feedUpdateObservers.remove(observer)
            is CommentListener -> commentObservers.remove(observer)
            is TicketEventListener -> ticketObservers.remove(observer)
            is ChangeListener -> userEventObservers.remove(observer)
            is UserListener -> userObservers.remove(observer)
            is NotificationDataListener -> notificationObservers.remove(observer)
            is ErrorObserver -> errorObservers.remove(observer)
            is InviteObserver -> inviteObservers.remove(observer)
            is InviteActionCallback -> inviteCodeObservers.remove(observer)
            is NotificationCallback -> notificationUpdateObservers.remove(observer)
            else -> Logger.log("Try to remove unusual observer $observer")
        }
    }

    /**
     * Removes each argument as removeObserver does; arguments that are not registered are ignored.
     */
    fun unregister(vararg observers: BusListener<*>) {
        observers.forEach { observer ->
            when (observer) {
                is SessionObserver -> sessionObservers.remove(observer)
                is LoadResultListener -> feedObservers.remove(observer)
                is AlbumEventListener -> feedItemObservers.remove(observer)
                is PhotoListener -> feedListObservers.remove(observer)
                is FeedEventObserver -> feedEventObservers.remove(observer)
                is FeedNewsListener -> feedUpdateObservers.remove(observer)
                is CommentListener -> commentObservers.remove(observer)
                is TicketEventListener -> ticketObservers.remove(observer)
                is ChangeListener -> userEventObservers.remove(observer)
                is UserListener -> userObservers.remove(observer)
                is NotificationDataListener -> notificationObservers.remove(observer)
                is ErrorObserver -> errorObservers.remove(observer)
                is InviteObserver -> inviteObservers.remove(observer)
                is InviteActionCallback -> inviteCodeObservers.remove(observer)
                is NotificationCallback -> notificationUpdateObservers.remove(observer)
                else -> Logger.log("Try to remove unusual observer $observer")
            }
        }
    }

    /**
     * Tests the runtime class of item from top to bottom and delivers only to the first matching
     * list. A null item fails every is test and reaches the else branch, where it is logged. For
     * example, posting a BadgeCount with two NotificationCallback listeners registered calls their
     * onEvent in the order they were added.
     */
    fun <T> post(item: T) {
        // Listeners must not add or remove entries on the list being walked from inside onEvent:
        // forEach uses the ArrayList's fail-fast iterator, which then throws
        // ConcurrentModificationException.
        when (item) {
            is Business -> sessionObservers.forEach { observer -> observer.onEvent(item) }
            is Offer -> feedObservers.forEach { observer -> observer.onEvent(item) }
            is FeedResource -> feedItemObservers.forEach { observer -> observer.onEvent(item) }
            is OfferSummary -> feedListObservers.forEach { observer -> observer.onEvent(item) }
            is FeedEvent -> feedEventObservers.forEach { observer -> observer.onEvent(item) }
            is FeedNews -> feedUpdateObservers.forEach { observer -> observer.onEvent(item) }
            is ResourceChange -> commentObservers.forEach { observer -> observer.onEvent(item) }
            is TicketSummary -> ticketObservers.forEach { observer -> observer.onEvent(item) }
            is UserChange -> userEventObservers.forEach { observer -> observer.onEvent(item) }
            is ChangeRecord -> { userObservers.forEach { observer -> observer.onEvent(item) }
            }
            is ActivityNotification -> notificationObservers.forEach { observer -> observer.onEvent(item) }
            is ErrorObject -> errorObservers.forEach { observer -> observer.onEvent(item) }
            is InviteStatusInfo -> inviteObservers.forEach { observer -> observer.onEvent(item) }
            is InviteActionInfo -> inviteCodeObservers.forEach { actionCallback -> actionCallback.onEvent(item) }
            is BadgeCount -> notificationUpdateObservers.forEach { observer -> observer.onEvent(item) }
            else -> Logger.log("Try to notify unusual object $item")
        }
    }
}

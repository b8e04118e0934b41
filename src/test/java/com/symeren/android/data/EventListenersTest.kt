/*
 * Drives one EventListeners bus through register, post, unregister and removeObserver, and after
 * each round of posts checks each listener's list. A listener must receive only items of its own
 * interface type. A posted String must reach nobody. Registering the same listener a second time
 * must not double what it receives.
 */
package com.symeren.android.data

import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.notifications.notifications.BadgeCount
import com.symeren.android.observer.EventListeners
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's event bus: each listener gets only the items of its own type, until it is unregistered. */
@RunWith(RobolectricTestRunner::class)
class EventListenersTest {

    @Test
    fun listenerGetsOnlyItsTypeUntilUnregistered() {
        val bus = EventListeners()
        val errors = ArrayList<ErrorObject>()
        val badges = ArrayList<Int>()
        val errorListener = object : EventListeners.ErrorObserver {
            override fun onEvent(event: ErrorObject) { errors.add(event) }
        }
        val badgeListener = object : EventListeners.NotificationCallback {
            override fun onEvent(event: BadgeCount) { badges.add(event.count) }
        }
        // Both listeners are registered in one call; addObserver on the next line adds a single
        // listener.
        bus.register(errorListener, badgeListener)
        bus.addObserver(errorListener)   // already there: still told once

        val error = ErrorObject(ErrorHandler.ErrorType.WRONG_VERSION, ErrorHandler.ErrorSubType.DEFAULT)
        bus.post(error)
        bus.post(BadgeCount(3))
        bus.post("not a bus item")
        assertEquals(listOf(error), errors)
        assertEquals(listOf(3), badges)

        // After unregister only the badge listener remains, so errors stays at one item while
        // BadgeCount(4) still arrives.
        bus.unregister(errorListener)
        bus.post(error)
        bus.post(BadgeCount(4))
        assertEquals(listOf(error), errors)
        assertEquals(listOf(3, 4), badges)

        // removeObserver must stop delivery just as unregister does, so BadgeCount(5) is never
        // added.
        bus.removeObserver(badgeListener)
        bus.post(BadgeCount(5))
        assertEquals(listOf(3, 4), badges)
    }
}

/*
 * One cursor-paginated page of activity notifications, with an empty list and a default cursor
 * until filled.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.pagination.CursorPagination

class NotificationsPage(
    val notifications: MutableList<ActivityNotification> = arrayListOf(),
    var cursorPagination: CursorPagination = CursorPagination()
)

/*
 * One cursor-paginated page of invite notification items, with an empty list and a default cursor
 * until filled.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.model.pagination.CursorPagination

class InviteNotificationsPage(
    val invites: MutableList<NotificationItem> = arrayListOf(),
    var cursorPagination: CursorPagination = CursorPagination()
)

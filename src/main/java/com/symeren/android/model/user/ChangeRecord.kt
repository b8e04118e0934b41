/*
 * Holds a change type together with a private target id and revision.
 */
package com.symeren.android.model.user

import com.symeren.android.model.comment.ChangeType

class ChangeRecord(
    private val targetId: Int,
    val changeType: ChangeType,
    private val revision: Int)

/*
 * Pairs a target id with the change type applied to it.
 */
package com.symeren.android.model.user

import com.symeren.android.model.comment.ChangeType

class UserChange(val targetId: Int, val changeType: ChangeType)

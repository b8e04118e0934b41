/*
 * Pairs a description phrase with an optional icon and its placement.
 */
package com.symeren.android.model.notifications.notifications

class RewardHighlight(
    var phrase: String = "",
    var icon: IconResource? = null,
    var position: IconPosition? = null)

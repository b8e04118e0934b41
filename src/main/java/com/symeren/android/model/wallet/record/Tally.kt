/*
 * Immutable count and total, both defaulting to zero.
 */
package com.symeren.android.model.wallet.record

class Tally(val count: Int = 0, val total: Int = 0)

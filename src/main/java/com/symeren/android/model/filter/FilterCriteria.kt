package com.symeren.android.model.filter

/**
 * This holds the filtering criteria.
 */
class FilterCriteria(
    var categories: MutableList<Category> = mutableListOf(),
    var prices: MutableList<Int> = mutableListOf(),
    var openNow: Boolean = false,
    var searchQuery: String? = null
)

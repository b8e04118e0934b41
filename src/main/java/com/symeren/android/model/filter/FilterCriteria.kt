package com.symeren.android.model.filter

/**
 * This holds the filtering criteria.
 */
class FilterCriteria(
    var listOfCategories: MutableList<Category> = mutableListOf(),
    var priceList: MutableList<Int> = mutableListOf(),
    var openNow: Boolean = false,
    var searchQuery: String? = null
)

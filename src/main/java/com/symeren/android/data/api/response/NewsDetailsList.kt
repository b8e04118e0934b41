/*
 * An unpaginated, untyped list of news details, empty by default.
 */
package com.symeren.android.data.api.response

class NewsDetailsList(
    val listOfNewsDetails: MutableList<Any> = arrayListOf()
)

/*
 * Holds a read-only loading flag and page number, defaulting to false and zero.
 */
package com.symeren.android.model

@Suppress("unused")
class PageState(
    val isLoading: Boolean = false,
    val page: Int = 0
)

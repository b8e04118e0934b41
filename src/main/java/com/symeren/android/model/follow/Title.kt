/*
 * Wraps a single read-only title string as its own type.
 */
package com.symeren.android.model.follow

class Title constructor(val title: String)

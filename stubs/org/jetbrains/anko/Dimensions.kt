// Stand-in for Anko 0.9 (anko-common) Dimensions: dimen(resource) in pixels, from a Context, a View or an
// android.app.Fragment.
@file:JvmName("DimensionsKt")
package org.jetbrains.anko

import android.app.Fragment
import android.content.Context
import android.view.View

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

fun View.dimen(resource: Int): Int = context.dimen(resource)

fun Fragment.dimen(resource: Int): Int = activity.dimen(resource)

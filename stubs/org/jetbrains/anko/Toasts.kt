// Stand-in for Anko 0.9 (anko-common) Toasts: toast(...) on a Context.
@file:JvmName("ToastsKt")
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

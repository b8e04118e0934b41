// Stand-in for Anko 0.9 (anko-sdk15) system service accessors on a Context: inputMethodManager,
// clipboardManager, connectivityManager, layoutInflater.
@file:JvmName("Sdk15ServicesKt")
package org.jetbrains.anko

import android.content.Context
import android.net.ConnectivityManager
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

@Suppress("DEPRECATION")
val Context.clipboardManager: ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.layoutInflater: LayoutInflater
    get() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

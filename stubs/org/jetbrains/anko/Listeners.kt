// Stand-in for Anko 0.9 (anko-sdk15) listener helpers: onClick, onTouch, and textChangedListener with its
// __TextWatcher DSL (beforeTextChanged / onTextChanged / afterTextChanged).
@file:JvmName("Sdk15ListenersKt")
package org.jetbrains.anko

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean) {
    setOnTouchListener { v, event -> l(v, event) }
}

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) {
    val watcher = __TextWatcher()
    watcher.init()
    addTextChangedListener(watcher)
}

class __TextWatcher : TextWatcher {
    private var before: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var changed: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var after: ((Editable?) -> Unit)? = null

    fun beforeTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        before = listener
    }

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        changed = listener
    }

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        after = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        before?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        changed?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }
}

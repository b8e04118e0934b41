package com.symeren.android.ui.widget.typeface

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.symeren.android.R

/**
 * A view that takes its font from the typeface (a [TypefacePath] value) or typefacePath (an asset
 * path) attribute.
 */
interface TypefaceProvider {

    fun createTypeface(context: Context, typefaceId: Int): Typeface =
            TypefaceHelper.createTypeface(this, context, typefaceId)

    fun createTypeface(context: Context, attrs: AttributeSet): Typeface =
            TypefaceHelper.createTypeface(this, context, attrs)

    object TypefaceHelper {
        // Each font file is read from the assets once and shared by every view after that.
        private val cache = HashMap<String, Typeface>()

        /**
         * An id that names no [TypefacePath] (-1 for an unset attribute) keeps the provider's own
         * typeface.
         */
        fun createTypeface(provider: TypefaceProvider, context: Context, typefaceId: Int): Typeface {
            val typefacePath = TypefacePath.values().getOrNull(typefaceId)
                    ?: return (provider as? TextView)?.typeface ?: Typeface.DEFAULT
            return createTypeface(context, typefacePath.path)
        }

        fun createTypeface(provider: TypefaceProvider, context: Context, attrs: AttributeSet): Typeface {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceView)
            val typefaceId = a.getInt(R.styleable.TypefaceView_typeface, -1)
            val path = a.getString(R.styleable.TypefaceView_typefacePath)
            a.recycle()
            return if (path != null) createTypeface(context, path) else createTypeface(provider, context, typefaceId)
        }

        fun createTypeface(context: Context, path: String): Typeface = synchronized(cache) {
            cache.getOrPut(path) { Typeface.createFromAsset(context.assets, path) }
        }
    }
}

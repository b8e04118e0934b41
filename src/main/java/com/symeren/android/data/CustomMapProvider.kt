/*
 * Copies the bundled raw custom map into app-private storage on the first call and returns that
 * file's absolute path.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.R
import java.io.File

class CustomMapProvider(
    private val context: Context
) {

    fun getCustomMapPath(): String {
        val destination = File(context.filesDir, context.getString(R.string.custom_map_file_name))

        // An existing copy is returned unchanged, even if the bundled resource has since changed.
        if (destination.exists()) {
            return destination.absolutePath
        }

        destination.createNewFile()
        context.resources.openRawResource(R.raw.custom_map).use {
            destination.writeBytes(it.readBytes())
        }

        return destination.absolutePath
    }
}

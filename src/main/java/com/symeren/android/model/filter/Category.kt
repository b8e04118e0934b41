/*
 * Category can be passed between Android components as a Parcelable. writeToParcel writes id then
 * name, and the Parcel constructor reads them back in that same order. CREATOR rebuilds each
 * instance through that constructor, so both sides must change together.
 */
package com.symeren.android.model.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * Category that can be used as a filtering criterion.
 */
open class Category(
    var id: Int = 0,
    var name: String = ""
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category =
                Category(source)

            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }

}

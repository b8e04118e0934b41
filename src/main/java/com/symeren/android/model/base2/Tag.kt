/*
 * Carries a selectable tag across Android Parcels and compares tags by value. The parcel
 * constructor reads tagId, name and the selection byte in exactly the order writeToParcel writes
 * them. CREATOR sends unparcelling through that constructor.
 */
package com.symeren.android.model.base2

import android.os.Parcel
import android.os.Parcelable

class Tag(
    var tagId: Int = 0,
    var name: String = "",
    var isSelected: Boolean = false
) : Parcelable {

    /**
     * A null string from the parcel throws here because of the non-null assertion. Any byte other
     * than 1 reads as unselected.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        1 == source.readByte().toInt()
    )

    override fun describeContents() = 0

    /**
     * A null destination skips all three writes.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(tagId)
        dest?.writeString(name)
        dest?.writeByte((if (isSelected) 1 else 0).toByte())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tag) return false

        if (tagId != other.tagId) return false
        if (name != other.name) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    /**
     * Mixes the same three fields that equals compares, so changing isSelected changes the hash.
     * For tagId 2 with isSelected true, the result is (31 * 2 + name.hashCode()) * 31 + 1.
     */
    override fun hashCode(): Int {
        var result = tagId
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Tag(id=$tagId, name=$name, isSelected=$isSelected)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tag> = object : Parcelable.Creator<Tag> {
            override fun createFromParcel(source: Parcel): Tag = Tag(source)
            override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
        }
    }
}

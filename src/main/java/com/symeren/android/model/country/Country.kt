/*
 * Parcelable country value with a nullable id and name, whose name serves as its label for
 * LabelProvider users. Equality and hashing use both fields, and the parcel constructor reads the
 * fields back in the order writeToParcel writes them.
 */
package com.symeren.android.model.country

import android.os.Parcel
import android.os.Parcelable

class Country(
        var id: String? = null,
        var name: String? = null
) : Parcelable, LabelProvider {

    override fun getLabel() = name

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean = this === other || other is Country && id == other.id && name == other.name

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        // Null fields count as 0, so a Country with both fields null hashes to 0.
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Country(id=$id, name=$name)"

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(name)
    }

    companion object {
        @JvmField
        final val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
            override fun createFromParcel(source: Parcel): Country = Country(source)
            override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads id then name, matching writeToParcel; swapping either order would exchange the two
     * fields.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())
}

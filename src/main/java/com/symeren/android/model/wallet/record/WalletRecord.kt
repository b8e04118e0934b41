/*
 * Wallet record with an optional source Business, passed between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.symeren.android.model.wallet.record

import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.place.Business

class WalletRecord(var id: Int = 0, var count: Int = 0, var limit: Int = 0,
                   var hash: String = "", var source: Business? = null) : Parcelable, EventMarker, NoticeMarker {
    
    /**
     * Three ints, the hash string, then the Business through its own class loader.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readParcelable<Business>(Business::class.java.classLoader)
    )
    
    override fun describeContents(): Int {
        return 0
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(count)
        dest.writeInt(limit)
        dest.writeString(hash)
        // A null source is written as null.
        dest.writeParcelable(source, 0)
    }
    
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, as Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WalletRecord> = object : Parcelable.Creator<WalletRecord> {
            override fun createFromParcel(source: Parcel): WalletRecord {
                return WalletRecord(source)
            }
            
            override fun newArray(size: Int): Array<WalletRecord?> {
                return arrayOfNulls(size)
            }
        }
    }
}

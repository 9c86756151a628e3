/*
 * Presents a string-to-string references map as a QrcReferences and delegates every Map read to
 * the wrapped data. It parcels the map as an entry count followed by alternating key and value
 * strings. createFromParcel reads exactly that many pairs back in order.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

class QrcReferencesImpl(
    private val data: Map<String, String> = emptyMap()
) : QrcReferences(), Map<String, String> by data {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The count must come first so the reader knows how many pairs follow, and an empty
            // map writes just 0.
            writeInt(data.size)
            data.forEach { entry ->
                writeString(entry.key)
                writeString(entry.value)
            }
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<QrcReferencesImpl> {
            override fun createFromParcel(parcel: Parcel): QrcReferencesImpl {
                return parcel.readInt().let {
                    // Keys and values are taken as read, including nulls
                    mutableMapOf<String?, String?>().apply {
                        // A repeated key overwrites the earlier value, so the map can end up with
                        // fewer entries than the count read.
                        repeat(it) { _ ->
                            put(parcel.readString(), parcel.readString())
                        }
                    }
                }.let {
                    @Suppress("UNCHECKED_CAST")
                    QrcReferencesImpl(it as Map<String, String>)
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcReferencesImpl>(size)
        }
    }
}

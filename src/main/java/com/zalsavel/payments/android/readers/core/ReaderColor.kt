/*
 * Maps a reader's housing colour to and from the integer code that parcels carry, and reading a
 * code back never fails.
 */
package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

/**
 * The housing colour a reader advertises; Unknown when it tells none.
 */
enum class ReaderColor(private val code: Int) : Parcelable {
    Unknown(0),
    White(1),
    Black(2),
    Ocean(3);

    fun serialize() = code

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
    }

    companion object CREATOR : Parcelable.Creator<ReaderColor> {
        /**
         * A code no entry has, such as 7, finds nothing and falls back to Unknown.
         */
        fun deserialize(code: Int): ReaderColor = values().find { it.code == code } ?: Unknown

        override fun createFromParcel(source: Parcel): ReaderColor = deserialize(source.readInt())

        override fun newArray(size: Int): Array<ReaderColor?> = arrayOfNulls(size)
    }
}

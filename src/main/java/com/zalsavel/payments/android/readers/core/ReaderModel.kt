package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

/**
 * The card reader models the SDK drives. The code is what storage and parcels keep.
 */
enum class ReaderModel(private val code: Int, private val id: String) : Parcelable {
    DatecsV1(1, "DATECS_V1"),
    DatecsV2(2, "DATECS_V2"),
    DatecsTouchV1(3, "DATECS_TOUCH_V1");

    fun serialize() = code

    /**
     * True for the identifier the user config names this model by.
     */
    fun hasIdentifier(identifier: String) = id.equals(identifier, ignoreCase = true)

    /**
     * The reader type the backend knows this model by.
     */
    @Suppress("UNUSED_PARAMETER")
    fun identifier(capabilities: ReaderCapabilities) = id

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
    }

    companion object CREATOR : Parcelable.Creator<ReaderModel> {
        /**
         * Null for a code no model has.
         */
        fun deserialize(code: Int): ReaderModel? = values().find { it.code == code }

        override fun createFromParcel(source: Parcel): ReaderModel =
            deserialize(source.readInt()) ?: throw IllegalArgumentException("Unknown reader model")

        override fun newArray(size: Int): Array<ReaderModel?> = arrayOfNulls(size)
    }
}

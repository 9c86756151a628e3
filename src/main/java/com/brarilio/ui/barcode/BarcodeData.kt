/*
 * Carries a barcode scan request, with its accepted formats and an optional pattern, as a
 * Parcelable so it can travel in intent extras; Gson names give its JSON form.
 */
package com.brarilio.ui.barcode

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BarcodeData() : Parcelable{
    @SerializedName("types")
    var types: IntArray? = null
    @SerializedName("regExp")
    var regexp: String? = null
    /**
     * requestCode is not written to the parcel, so a copy read back from one has the default
     * value.
     */
    var requestCode = BARCODE_REQUEST_CODE

    constructor(parcel: Parcel) : this() {
        types = parcel.createIntArray()
        regexp = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(types)
        dest.writeString(regexp)
    }

    /**
     * A null regexp accepts any value; otherwise the whole string must match, so \d+ accepts 123
     * but rejects 12a.
     */
    fun checkBarcode(barcode: String): Boolean {
        regexp?.let{
            if (!barcode.matches(Regex(it))) {
                return false
            }
        }
        return true
    }

    companion object CREATOR : Parcelable.Creator<BarcodeData> {
        @Deprecated("Hardcoded answer to ScannerDriver")
        const val BARCODE_REQUEST_CODE = 101
        override fun createFromParcel(parcel: Parcel): BarcodeData {
            return BarcodeData(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeData?> {
            return arrayOfNulls(size)
        }
    }


}

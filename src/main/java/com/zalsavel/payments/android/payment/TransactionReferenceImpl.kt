/*
 * Carries a transaction's optional tracking id plus string key-value data, compares instances by
 * both, writes them into a JSON object and passes them through Android Parcels. No method here
 * changes an instance after construction: prepareMagnesClientId returns a new instance with one
 * extra entry, and prepareInternal returns the same instance.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

internal class TransactionReferenceImpl: TransactionReference {
    override val id: String?

    private val data: Map<String, String>

    constructor (trackingId: String?, data: Map<String, String>) {
        this.id = trackingId
        this.data = data
    }

    /**
     * Reads the id and then the map, in the same order writeToParcel writes them. Changing the
     * order on either side makes the parcel misread.
     */
    constructor(source: Parcel): this(
            source.readString(),
            source.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, String>
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TransactionReferenceImpl) {
            return false
        }
        // Sizes are compared first, so finding every entry of this map in the other with the same
        // value is enough to prove the maps equal. For an empty map, takeIf yields null and the
        // elvis gives true, so two references with id "x" and no data are equal.
        return data.size == other.data.size &&
                id == other.id &&
                data.entries
                        .takeIf { it.isNotEmpty() }
                        ?.all { (key, value) ->
                            other.data.containsKey(key) && value == other.data[key]
                        } ?: true
    }

    override fun get(key: String): String? {
        return data[key]
    }

    override fun hashCode(): Int {
        // Equal references have equal ids and equal maps, so equal references also get equal hash
        // codes. A null id contributes 0, leaving just data.hashCode().
        return (id?.hashCode() ?: 0) * 31 + data.hashCode()
    }

    override fun packToObject(obj: JSONObject) {
        // putOpt skips a null value, so a null id leaves apiReference out. The data entries are
        // put afterwards, so a data key named apiReference would overwrite the id.
        obj.putOpt("apiReference", id)
        data.entries.forEach {
            obj.putOpt(it.key, it.value)
        }
    }

    /**
     * The map is copied before the entry is added, so the receiver's data stays as it was. An
     * existing entry under that key is replaced only in the copy.
     */
    override fun prepareMagnesClientId(magnesClientId: String): TransactionReference =
        TransactionReferenceImpl(id, data.toMutableMap().also { it["magnesPaypalClientMetaDataId"] = magnesClientId })

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeMap(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransactionReferenceImpl> {
        override fun createFromParcel(source: Parcel?): TransactionReferenceImpl? =
            if (source != null) TransactionReferenceImpl(source) else null

        override fun newArray(size: Int): Array<TransactionReferenceImpl?> = arrayOfNulls(size)
    }

    override fun prepareInternal(payload: TransactionApprovedPayload): TransactionReference = this
}

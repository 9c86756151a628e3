/*
 * Converts a payment JSON object into the model tree: the payment, its references map, a
 * commission with a nested model, and details with coordinates. Each nested section is converted
 * only when optJSONObject finds an object, so a missing section becomes null. Only uuid, amount
 * and both coordinate values are mandatory. Their absence throws JSONException, which callers must
 * handle.
 */
package com.zalsavel.android.qrc.model

import com.zalsavel.android.qrc.util.getDoubleOrNull
import com.zalsavel.android.qrc.util.getLongOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.toQrcPayment(): QrcPayment {
    return QrcPaymentImpl(
        toString(),
        getStringOrNull("type"),
        getStringOrNull("uuid") ?: throw JSONException("Broken json"),
        getStringOrNull("receiverOrganization"),
        getLongOrNull("amount") ?: throw JSONException("Broken json"),
        getStringOrNull("currency"),
        getStringOrNull("country"),
        getStringOrNull("referenceNumber"),

        optJSONObject("references")?.toQrcReferences(),
        getStringOrNull("createdAt"),
        optJSONObject("commission")?.toQrcPaymentCommission(),
        optJSONObject("details")?.toQrcPaymentDetails()
    )
}

/**
 * Every key of the references object becomes one map entry, and its value is read with getString.
 */
private fun JSONObject.toQrcReferences(): BaseQrcReferences =
    mutableMapOf<String, String>().let {
        keys().forEach { key ->
            it[key] = getString(key)
        }
        QrcReferencesInternal(it)
    }

private fun JSONObject.toQrcPaymentCommission() = QrcPaymentCommissionImpl(
    getLongOrNull("totalAmount"),
    getLongOrNull("vatAmount"),
    getDoubleOrNull("vatRate"),
    getStringOrNull("modelId"),
    optJSONObject("model")?.toQrcPaymentCommissionModel()
)

private fun JSONObject.toQrcPaymentCommissionModel() = QrcPaymentCommissionModelImpl(
    getLongOrNull("fixed"),
    getDoubleOrNull("percentage")
)

private fun JSONObject.toQrcPaymentDetails() = QrcPaymentDetailsImpl(
    getStringOrNull("transactionId"),
    optJSONObject("coordinates")?.toQrcCoordinates()
)

/**
 * A coordinates object missing either value aborts the whole payment parse, not just the details
 * section.
 */
private fun JSONObject.toQrcCoordinates() = QrcCoordinates(
    getDoubleOrNull("latitude") ?: throw JSONException("Broken json"),
    getDoubleOrNull("longitude") ?: throw JSONException("Broken json")
)

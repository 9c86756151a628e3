package com.zalsavel.payments.android.payment

/**
 * The cardholder verification method (CVM) selected for the transaction.
 */
enum class Cvm {
    /**
     * Indicates that CVM hasn't been defined.
     */
    Unknown,
    /**
     * Indicates that the Online Pin method has been selected for transaction verification: Chip & Pin.
     */
    OnlinePin,
    /**
     * Indicates that the Offline Pin method has been selected for transaction verification.
     */
    OfflinePin,
    /**
     * Indicates that the Signature method has been selected for transaction verification: signing a receipt.
     */
    Signature,
    /**
     * Indicates that no verification is needed for the transaction to be approved.
     */
    NoCvm,
    /**
     * Indicates that verification has been completed on the device itself. For example, fingerprint.
     */
    OnDevice;

    /**
     * Each constant has a fixed upper snake-case label, so renaming a constant keeps its label. A
     * new constant won't compile until it gets a branch here.
     */
    override fun toString() =  when (this) {
        Unknown -> "UNKNOWN"
        OnlinePin -> "ONLINE_PIN"
        OfflinePin -> "OFFLINE_PIN"
        Signature -> "SIGNATURE"
        NoCvm -> "NO_CVM"
        OnDevice -> "ON_DEVICE"
    }
}

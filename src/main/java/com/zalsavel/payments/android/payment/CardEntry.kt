package com.zalsavel.payments.android.payment

/** How the card was read. */
enum class CardEntryMode {
    Chip,
    Magstripe,
    Contactless
}

/** What the reader asks of the card next, beyond the plain "present card". */
enum class CardEntryStatus {
    None,
    PresentChip,
    TryAnotherCard,
    OnDeviceCVMRequired,
    ScaChallenge
}

/** Account type of a card (installments are offered per type). */
enum class CardType {
    Credit,
    Debit,
    Any
}

/** Payment path on the backend. */
enum class PaymentMethod {
    Chip,
    Swipe,
    Contactless
}

/** Battery level of the selected reader as the payment screens show it. */
enum class BatteryStatus {
    Unknown,
    Normal,
    LowLevel,
    Charging
}

/** One installment choice: for a card type, a number of installments. */
data class InstallmentOption(val cardType: CardType, val installments: Int)

/** Card holder details shown on the signature screen. */
class CardInfo(val cardHolderName: String?, val lastDigits: String?, val cardType: String?)

/** Merchant details shown on the signature screen. */
class MerchantInfo(val name: String?, val address: String?)

/*
 * Defines the contract of a card payment: its id, reference, an observable state and a single
 * action entry point. The states run from Initial through requirements, payment configuration, and
 * reader selection, reservation, connection and updates. They continue through gratuity,
 * installments, card presentation with optional accessibility setup, payment app choice, PIN,
 * authorization and signature, and end in Completed or Failed. States before configuration is
 * loaded carry a PurchaseInfo, from LoadingReaders on a TransactionInfo, and once a reader is
 * picked also its SelectedReaderInfo and Reader. Actions carry both the app's choices and the
 * events from readers, configuration and requirement checks.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcelable
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import java.util.UUID

/** One card payment, driven as a state machine by [action]s (see TransactionImpl). */
interface Transaction {
    val id: UUID
    val reference: TransactionReference
    /**
     * Observers see the payment move between the states below.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Every input, whether from the app or from the events the payment follows, enters through
     * here.
     */
    fun action(action: Action)

    /** The result of a completed payment, handed back to the app. */
    interface ResultPayload : Parcelable {
        // amount is the only non-nullable field of the payload; every other value may be missing.
        val amount: Long
        val gratuityAmount: Long?
        val cardType: String?
        val tsi: String?
        val cardEntryMode: String?
        val cardholderVerificationMethod: String?
        val tvr: String?
        val cardIssuingBank: String?
        val maskedPan: String?
        val applicationName: String?
        val applicationIdentifier: String?
        val authorizationCode: String?
        val installmentAmount: Long?
        val nrOfInstallments: Int?
        val mxFiid: String?
        val mxCardType: String?
        val mxPaymentMethodCode: String?
        val cardHash: String?
        val reference: TransactionReference?
        val referenceNumber: String?
    }

    /** States of a payment; toString gives the state name only. */
    sealed class State {
        /**
         * toString gives only the state name, so logging a state prints no amounts, card data or
         * reader details.
         */
        override fun toString(): String = javaClass.simpleName

        object Initial : State()

        /**
         * Still a PurchaseInfo, since currency and configuration are not known until the payment
         * info is loaded.
         */
        class CheckingRequirements(val info: PurchaseInfo) : State()

        class RequirementsDenied(val info: PurchaseInfo, val requirements: List<Requirement>) : State()

        class LoadingPaymentInfo(val info: PurchaseInfo) : State()

        /**
         * First state with a TransactionInfo; excludedReaders is carried through the reader states
         * up to WaitingReaderTurnedOn and is dropped from ReaderUpdating on.
         */
        class LoadingReaders(val info: TransactionInfo, val excludedReaders: Set<String>) : State()

        class NoReaderAvailable(val info: TransactionInfo, val excludedReaders: Set<String>) : State()

        /**
         * Offers the readers to pick from; a pick comes back as a SelectReader action with a tag.
         */
        class SelectReader(val info: TransactionInfo, val readers: List<AvailableReader>, val excludedReaders: Set<String>) : State()

        class ReservingReader(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val excludedReaders: Set<String>, val reader: Reader) : State()

        /**
         * WaitingReaderConnected and WaitingReaderTurnedOn hold the same fields, including the
         * timeoutAt deadline.
         */
        class WaitingReaderConnected(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val excludedReaders: Set<String>, val timeoutAt: Long, val reader: Reader) : State()

        class WaitingReaderTurnedOn(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val excludedReaders: Set<String>, val timeoutAt: Long, val reader: Reader) : State()

        class ReaderUpdating(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val progress: Double, val reader: Reader) : State()

        class UpdateFailed(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val error: UpdateReaderError, val reader: Reader) : State()

        class ReaderRebooting(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        class WakingUpReader(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        class Preparing(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        /**
         * maxPercentage and allowCents describe what gratuity the entry may accept.
         */
        class WaitingForGratuity(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val mode: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean, val reader: Reader) : State()

        /**
         * Mirrors the SelectGratuity action: gratuity may be null, and isFromPreset tells whether
         * the amount came from a preset.
         */
        class SelectingGratuity(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val mode: GratuityRequestType, val gratuity: Long?, val isFromPreset: Boolean, val reader: Reader) : State()

        /**
         * message holds the refusal's title and description, from GratuityValueError's TooLow or
         * TooHigh.
         */
        class WrongGratuityValue(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val mode: GratuityRequestType, val message: GratuityValueError, val reader: Reader) : State()

        class SelectInstallment(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val options: List<InstallmentOption>, val reader: Reader) : State()

        /**
         * Holds the single option chosen, of the same type as the entries of SelectInstallment's
         * options.
         */
        class SelectingInstallment(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val option: InstallmentOption, val reader: Reader) : State()

        class Initializing(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        /**
         * Lists the accessibility modes that may be chosen; the next three states hold a chosen
         * mode, then its configurations, then the chosen configuration.
         */
        class PresentCard(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val availableAccessibilityModes: List<AccessibilityModeType>, val reader: Reader) : State()

        class PreparingAccessibilityConfiguration(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode: AccessibilityModeType, val reader: Reader) : State()

        class AccessibilityConfiguration(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode: AccessibilityModeType, val accessibilityConfigurations: List<AccessibilityModeConfig>, val reader: Reader) : State()

        class ConfiguringAccessibilityMode(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode: AccessibilityModeType, val accessibilityConfiguration: AccessibilityModeConfig, val reader: Reader) : State()

        class CancelingAccessibilityMode(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        /**
         * From CardPresented to Approved, every state holds how the card was read.
         */
        class CardPresented(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val reader: Reader) : State()

        class PaymentAppList(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val apps: List<CardPaymentApp>, val reader: Reader) : State()

        class SelectingPaymentApp(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val app: CardPaymentApp, val reader: Reader) : State()

        class PinEntrance(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val canSkipPin: Boolean, val digits: Int, val reader: Reader) : State()

        /**
         * Unlike PinEntrance, holds no digit count.
         */
        class WrongPinEntered(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val lastAttempt: Boolean, val canSkipPin: Boolean, val reader: Reader) : State()

        class Authorizing(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val reader: Reader) : State()

        class RequireSignature(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val cardInfo: CardInfo, val merchantInfo: MerchantInfo, val reader: Reader) : State()

        class UploadingSignature(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val signature: Signature, val reader: Reader) : State()

        /**
         * RemoveCard and Approved hold the approved payload before a result payload exists.
         */
        class RemoveCard(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val payload: TransactionApprovedPayload, val reader: Reader) : State()

        class Approved(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode, val payload: TransactionApprovedPayload, val reader: Reader) : State()

        /**
         * Holds no card entry mode, unlike the card states before it.
         */
        class Canceling(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val reader: Reader) : State()

        /**
         * Holds no Reader, and cardEntryMode may be null; result is what goes back to the app.
         */
        class Completed(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val cardEntryMode: CardEntryMode?, val result: ResultPayload, val payload: TransactionApprovedPayload) : State()

        /**
         * Holds a PurchaseInfo, the type the earliest states carry, so a failure does not need a
         * loaded configuration.
         */
        class Failed(val info: PurchaseInfo, val reason: TransactionFailureReason) : State()
    }

    /** Inputs of the state machine: the app's choices and the events of readers, config and requirements. */
    sealed class Action {
        /**
         * Gives only the action name.
         */
        override fun toString(): String = javaClass.simpleName

        class Start(val info: PurchaseInfo) : Action()

        object Cancel : Action()

        object RequirementsGranted : Action()

        class RequirementsDenied(val requirements: List<Requirement>) : Action()

        /**
         * PaymentConfigValue and NoPaymentConfig answer the configuration loading, with a value or
         * with none.
         */
        class PaymentConfigValue(val config: PaymentConfiguration) : Action()

        object NoPaymentConfig : Action()

        /**
         * NotInitialized and AvailableReaders mirror the two states of AvailableReadersProvider.
         */
        object NotInitialized : Action()

        class AvailableReaders(val readers: List<AvailableReader>) : Action()

        /**
         * Picks a reader by its tag.
         */
        class SelectReader(val tag: String) : Action()

        /**
         * Wraps one state change of the reader.
         */
        class UpdateReaderState(val state: ReaderState) : Action()

        object RebootTimeout : Action()

        class SelectGratuity(val gratuity: Long?, val isFromPreset: Boolean, val mode: GratuityRequestType) : Action()

        class SelectInstallment(val option: InstallmentOption) : Action()

        /**
         * Carries an appIndex, not a CardPaymentApp.
         */
        class SelectPaymentsApp(val appIndex: Int) : Action()

        class SelectAccessibilityMode(val mode: AccessibilityModeType) : Action()

        class ConfigureAccessibilityMode(val configuration: AccessibilityModeConfig) : Action()

        object CancelAccessibilityConfiguration : Action()

        /**
         * Carries the signature's drawn strokes.
         */
        class UploadSignature(val signature: Signature) : Action()
    }
}

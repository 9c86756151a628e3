package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

/** Starts the payment on the reader once its descriptors are known (see DatecsTransactionsInitializer). */
interface TransactionsInitializer : ReaderStateManager {
    interface State {
        /** The reader runs the payment and waits for the card. */
        interface Initialized : TransactionReaderStates

        interface InitializationFailed : TransactionReaderStates

        /** The card holds several payment applications; one must be chosen. */
        interface SelectExtApp : TransactionReaderStates {
            val apps: List<CardPaymentApp>
        }
    }

    sealed class Command : ReaderCommand {
        class SelectExtApp(val transactionId: UUID, val appId: Int) : Command() {
            override fun toString(): String = "TransactionsInitializer.SelectExtApp"
        }
    }
}

/** Asks the reader for installments and sets the final amount. */
interface InstallmentManager : ReaderStateManager {
    interface State {
        interface WaitingForInstallment : TransactionReaderStates

        interface InstallmentSelected : TransactionReaderStates {
            val option: InstallmentOption
        }
    }

    sealed class Command : ReaderCommand {
        override fun toString(): String = "InstallmentManager.${javaClass.simpleName}"

        class WaitForInstallment(val transactionId: UUID, val options: List<InstallmentOption>, val message: String) : Command()

        class SelectInstallment(val transactionId: UUID, val option: InstallmentOption) : Command()

        class SetFinalAmount(val transaction: TransactionInfo) : Command()

        class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : Command()
    }
}

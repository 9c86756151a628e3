/*
 * Tracks active and recently finished payment transactions as a small state machine. Callers send
 * actions to action(), which runs reduce inside the MutableState update. mutate is handed to
 * MutableState.create as a callback that receives the old and new states. It compares their active
 * lists by id, attaching the shared observer to newly active transactions and detaching it from
 * removed ones. That observer turns Completed or Failed transaction states into
 * TransactionFinished actions, which move a transaction from active to a finished list capped at
 * maxFinishedTransactions.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID
import kotlin.math.max

/**
 * maxFinishedTransactions defaults to 1, so by default only the most recently finished transaction
 * is kept in the finished list.
 */
internal class TransactionsManagerImpl internal constructor(override val stateManagers: List<ReaderStateManager>,
                                                            override val paymentSettings: PaymentConfigurationManager,
                                                            private val eventsLoop: EventsLoop,
                                                            private val transactionFactory: (UUID, TransactionReference) -> Transaction,
                                                            private val transactionAccessibilityFactory: TransactionAccessibilityFactory,
                                                            private val magnesClientId: () -> String,
                                                            private val maxFinishedTransactions: Int = 1) : TransactionsManager {

  /**
   * The state starts as Empty, and mutate is registered as the callback that keeps observers in
   * sync with the active list.
   */
  private val _state: MutableState<TransactionsManager.State> = MutableState.create(TransactionsManager.State.Empty, ::mutate)
  override val state: State<TransactionsManager.State> = _state

  // Moves a transaction to the finished list once it completes or fails
  private val transactionStateObserver = object : StateObserver<Transaction.State> {
    // Every other transaction state is ignored. The resulting action re-enters action() and goes
    // through the reducer like any caller's action.
    override fun onNext(state: Transaction.State) {
      when (state) {
        is Transaction.State.Completed -> action(TransactionsManager.Action.TransactionFinished(state.info.id))
        is Transaction.State.Failed -> action(TransactionsManager.Action.TransactionFinished(state.info.id))
      }
    }
  }

  /**
   * Thrown by the Empty reducer for any action other than ScheduleTransaction, for example a
   * TransactionFinished that arrives before any transaction exists.
   */
  internal class IllegalTransitionException(state: TransactionsManager.State, action: TransactionsManager.Action)
    : AssertionError("Invalid action $action in state ${state::class.java.simpleName}")

  // Appends the transaction and keeps at most the last [take] elements
  private fun List<Transaction>.addAndTakeLast(added: Transaction, take: Int): List<Transaction> = asSequence()
      .drop(max(0, size - take + 1))
      .plus(added)
      .toList()

  internal fun getReferenceWithMagnesClientId(reference: TransactionReference): TransactionReference =
      reference.prepareMagnesClientId(magnesClientId())

  private fun createAndStartTransaction(amount: Long, transactionReference: TransactionReference, features: Long): Transaction {
    val reference = getReferenceWithMagnesClientId(transactionReference)
    /**
     * features is a bit mask: bit 0 requests gratuity, bit 2 enables tips, bit 3 enables the bill
     * list and bit 32 enables split. For example, features = 5 gives gratuity requested and tips
     * on, with split and the bill list off.
     */
    val isGratuityRequested = features and 1L == 1L
    val gratuity = if (isGratuityRequested) GratuityInfo.Requested else GratuityInfo.NotRequested
    val accessibilityMode = transactionAccessibilityFactory.initialAccessibilityConfig()
    val enableTips = features and 4L == 4L
    val enableSplit = features and 0x100000000L == 0x100000000L
    val listBill = features and 8L == 8L

    /**
     * Each purchase gets a fresh random UUID, which also becomes the transaction id passed to the
     * factory.
     */
    val purchaseInfo = PurchaseInfo.create(UUID.randomUUID(), amount, reference, gratuity, enableSplit, enableTips, listBill, accessibilityMode)

    val transaction = transactionFactory(purchaseInfo.id, reference)
    /**
     * The transaction is started here, inside the reducer, so scheduling has this side effect
     * during the state update itself.
     */
    transaction.action(Transaction.Action.Start(purchaseInfo))
    return transaction
  }

  override fun action(action: TransactionsManager.Action) {
    _state.update { state ->
      reduce(state, action).also { Log.transactionsManager.d("State $state -> $it. Action: $action") }
    }
  }

  /**
   * Dispatches to the overload that matches the concrete state type. No branch ever returns Empty.
   */
  internal fun reduce(state: TransactionsManager.State, action: TransactionsManager.Action): TransactionsManager.State =
      when (state) {
        is TransactionsManager.State.Empty -> reduce(state, action)
        is TransactionsManager.State.HasTransaction -> reduce(state, action)
      }

  private fun reduce(state: TransactionsManager.State.Empty, action: TransactionsManager.Action): TransactionsManager.State =
      when (action) {
        is TransactionsManager.Action.ScheduleTransaction -> {
          val transaction = createAndStartTransaction(action.amount, action.reference, action.features)
          // The first transaction creates HasTransaction with an empty finished list.
          TransactionsManager.State.HasTransaction(listOf(transaction), emptyList())
        }
        else -> throw IllegalTransitionException(state, action)
      }

  private fun reduce(state: TransactionsManager.State.HasTransaction, action: TransactionsManager.Action): TransactionsManager.State =
      when (action) {
        is TransactionsManager.Action.ScheduleTransaction ->
          TransactionsManager.State.HasTransaction(
              state.active + createAndStartTransaction(action.amount, action.reference, action.features),
              state.finished)
        is TransactionsManager.Action.TransactionFinished -> {
          // An unknown or already finished id returns the state unchanged, so repeated Completed
          // or Failed notifications are harmless.
          val transaction = state.active.find { it.id == action.id }
          when (transaction) {
            null -> state
            else -> {
              transaction.state.removeObserver(transactionStateObserver)
              // With finished = [a] and the default cap of 1, addAndTakeLast drops max(0, 1 - 1 +
              // 1) = 1 element, giving [transaction]. With a cap of 2 and [a, b], it drops 1,
              // giving [b, transaction].
              TransactionsManager.State.HasTransaction(
                  state.active - transaction,
                  state.finished.addAndTakeLast(transaction, maxFinishedTransactions)
              )
            }
          }

        }
      }

  /**
   * Only the active lists are compared, and finished transactions are never observed.
   */
  internal fun mutate(oldState: TransactionsManager.State, newState: TransactionsManager.State) {
    val oldTransactions: List<Transaction> = when (oldState) {
      is TransactionsManager.State.Empty -> emptyList()
      is TransactionsManager.State.HasTransaction -> oldState.active
    }
    val newTransactions: List<Transaction> = when (newState) {
      is TransactionsManager.State.Empty -> emptyList()
      is TransactionsManager.State.HasTransaction -> newState.active
    }

    // Transactions that are no longer active lose the observer. For a finished transaction, the
    // reducer has already removed it once.
    oldTransactions.asSequence().filterNot { t -> newTransactions.any { it.id == t.id } }.forEach { t -> t.state.removeObserver(transactionStateObserver) }
    // Newly active transactions get the observer, which is delivered on eventsLoop.
    newTransactions.asSequence().filterNot { t -> oldTransactions.any { it.id == t.id } }.forEach { t -> t.state.addObserver(transactionStateObserver, eventsLoop) }
  }

}

/*
 * Callbacks during a transaction: errors and interface messages as text, and the finished
 * Transaction object.
 */
package ua.tallerex.dio.minipos.interfaces;

import ua.tallerex.dio.minipos.models.Transaction;

public interface MiniPosTransactionListener {
    void onExeption(String message);

    void onTransactionFinish(Transaction transaction);

    void onUpdateUserInterface(String message);
}

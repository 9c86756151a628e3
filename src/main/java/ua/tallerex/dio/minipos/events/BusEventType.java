/*
 * Event kinds carried by BusEvent: pinpad setup, transaction progress, errors.
 */
package ua.tallerex.dio.minipos.events;

public enum BusEventType {
    PINPAD_EXCEPTION,
    PINPAD_INIT_SUCCESS,
    TRANSACTION_RESTART,
    PINPAD_INIT_FAIL,
    TRANSACTION_MESSAGE,
    TRANSACTION_FINISH,
    RESPONSE_ERROR
}

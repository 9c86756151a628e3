/*
 * Callbacks for the outcome of a reversal; failure carries the reason as text.
 */
package ua.tallerex.dio.minipos.interfaces;

public interface MiniPosReverseListener {
    void onSuccess();

    void onFailure(String reason);
}

/*
 * Callbacks for service errors: an unauthorized case, and other errors with a message.
 */
package ua.tallerex.dio.minipos.interfaces;

public interface MiniPosServiceErrorListener {
    void onUnauthorized();

    void onError(String message);
}

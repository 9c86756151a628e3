/*
 * Callbacks for a print job's start, end and state changes given as text.
 */
package ua.tallerex.dio.minipos.interfaces;

public interface MiniPosPrinterListener {
    void onPrintStart();

    void onPrintFinish();

    void onPrintStateChanged(String state);
}

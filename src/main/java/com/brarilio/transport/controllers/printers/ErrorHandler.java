/*
 * Translates status reports from the Epson and Star printer SDKs into one small set of integer
 * error codes. Each method checks conditions in a fixed priority order, and the first match
 * decides the code.
 */
package com.brarilio.transport.controllers.printers;

import com.epson.epos2.printer.PrinterStatusInfo;
import com.starmicronics.stario.StarPrinterStatus;

public class ErrorHandler {
    public static final int SUCCESS = 0;

    public static final int ERR_CONNECT = 1;

    private static final int ERR_COVER_OPEN = 2;
    private static final int ERR_AUTOCUTTER = 3;
    private static final int ERR_MECHANICAL = 4;
    private static final int ERR_RECEIPT_END = 5;
    private static final int ERR_OVERHEAT = 6;
    private static final int ERR_WRONG_PAPER = 7;
    private static final int ERR_UNKNOWN = 255;

    /**
     * This code is visible within the package but is never returned by either mapper here.
     */
    static final int ERR_NO_WORKSHOP = 8;

    // Maps raw Epson SDK result and status codes to this app's error codes
    public static int handleEspon(int errorStatus, PrinterStatusInfo psi) {
        // The result stays ERR_UNKNOWN when the status is neither 0, 2 nor 3 and either psi is
        // null or none of its checks match.
        int erroCode = ERR_UNKNOWN;
        if(errorStatus == 0){
            erroCode = SUCCESS;
        }else if(errorStatus == 2 || errorStatus == 3) {
            erroCode = ERR_CONNECT;
        }else if(psi != null) {
            // Cover open takes precedence, so a printer that has an open cover and is out of paper
            // reports ERR_COVER_OPEN.
            if (psi.getCoverOpen() == 1) {
                erroCode = ERR_COVER_OPEN;
            } else if (psi.getErrorStatus() == 2) {
                erroCode = ERR_AUTOCUTTER;
            } else if (psi.getErrorStatus() == 3 || psi.getErrorStatus() == 1) {
                erroCode = ERR_MECHANICAL;
            } else if (psi.getPaper() == 2) {
                erroCode = ERR_RECEIPT_END;
            } else if ((psi.getAutoRecoverError() == 2) ||
                    (psi.getAutoRecoverError() == 0) || (psi.getAutoRecoverError() == 1)) {
                erroCode = ERR_OVERHEAT;
            } else if(psi.getAutoRecoverError() == 3){
                erroCode = ERR_WRONG_PAPER;
            }
        }
        return erroCode;
    }

    public static int handleStar(StarPrinterStatus status){
        // The status must be non-null because its fields are read directly. If no flag is set the
        // result is SUCCESS, and, for example, a cover that is open while the printer is offline
        // yields ERR_COVER_OPEN.
        int erroCode = SUCCESS;
        if (status.coverOpen) {
            erroCode = ERR_COVER_OPEN;
        } else if (status.receiptPaperEmpty) {
            erroCode = ERR_RECEIPT_END;
        } else if (status.offline) {
            erroCode = ERR_CONNECT;
        } else if (status.unrecoverableError || status.voltageError || status.mechError) {
            erroCode = ERR_MECHANICAL;
        } else if (status.overTemp || status.headThermistorError) {
            erroCode = ERR_OVERHEAT;
        } else if (status.cutterError) {
            erroCode = ERR_AUTOCUTTER;
        }
        return erroCode;
    }
}

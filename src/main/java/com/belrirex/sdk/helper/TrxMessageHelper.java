/*
 * Turns payment-terminal result and progress objects into text to show the user.
 * getDialogDeclineMsg builds a message for a finished transaction from its result type, its reason
 * and any host codes it carries. getProgressMsg and getDeviceConfigProgressMsg each map one
 * progress enum to a fixed label. The methods are independent and share no state.
 */
package com.belrirex.sdk.helper;

import com.belrirex.sdk.datecs.processor.messages.DeviceInitProgressReturn;
import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import com.belrirex.sdk.datecs.processor.messages.TransProgressReturn;

public class TrxMessageHelper {

    /**
     * Builds the message in stages: the result type picks a headline, the reason picks a detail
     * line, then at most one of auth code, host description or detail line is added, and finally
     * fixed hints for auth codes "65" and "55" are appended. Example: type DECLINED, reason
     * FAILED, auth_code "55" gives "55 : DECLINED\n\nINCORRECT PIN".
     */
    public static String getDialogDeclineMsg(TransAcceptReturn transAccept)
    {
        String message = "UNSPECIFIED";
        String readableError = "Unspecified";
        // Cleared for TRY ANOTHER INTERFACE, REFUND SUCCESSFUL and reason NA, so those messages
        // get no detail line; result types not listed in the first switch keep the "UNSPECIFIED"
        // headline.
        Boolean append = true;
        switch (transAccept.progressResultType){
            case EMV2_RESULT_DECLINED:
                message = "DECLINED";
                break;
            case EMV2_RESULT_TRY_ANOTHER_INTERFACE:
                message = "TRY ANOTHER INTERFACE";
                append = false;
                break;
            case EMV2_RESULT_REFUND:
                message = "REFUND SUCCESSFUL";
                append = false;
                break;
            case EMV2_RESULT_ABORTED:
                message = "ABORTED";
                break;
            case EMV2_RESULT_END_APPLICATION:
                message = "TRANSACTION ENDED";
                break;
        }
        switch (transAccept.progressResultReason){
            case EMV2_RESULT_REASON_CANCELLED:
                readableError = "Cancelled";
                break;
            case EMV2_RESULT_REASON_FAILED:
                readableError="Declined";
                break;
            case EMV2_RESULT_REASON_USER_CANCEL:
                readableError="Cancelled By User";
                break;
            case EMV2_RESULT_REASON_ONLINE_PROC:
                readableError="Online Processing Error";
                break;
            case EMV2_RESULT_REASON_OPERATION_INCOMPLETE:
                readableError="Ensure card is inserted firmly";
                break;
            case EMV2_RESULT_NETWORK_ISSUES:
                readableError="Check Internet Connection";
                break;
            case EMV2_RESULT_REASON_TIMEOUT:
                readableError="Transaction Timed Out";
                break;
            case EMV2_RESULT_REASON_CARD_BLOCKED:
                readableError="Card blocked";
                break;
            case EMV2_RESULT_REASON_INCORRECT_INTERFACE_USE_CHIP:
                readableError="Use Chip";
                break;
            case EMV2_RESULT_REASON_NOT_ACCEPTED:
                readableError="Not accepted";
                break;
            case EMV2_RESULT_REASON_NA:
                append = false;
                readableError="";
                break;
        }




        // An auth code other than "00" takes precedence: it is prefixed to the headline, and
        // neither ws_desc nor the detail line is shown, even when append is true.
        if (transAccept.auth_code != null && !"00".equals(transAccept.auth_code)){
            message = transAccept.auth_code + " : " + message;
        }
        else if (transAccept.ws_desc != null && transAccept.ws_code != null && !"-1".equals(transAccept.ws_code)
                && (transAccept.progressResultReason == TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_FAILED
                    || transAccept.progressResultReason == TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_ONLINE_PROC))
        {
            // The host description is used only when ws_code is present and not "-1" and the
            // reason is FAILED or ONLINE_PROC; otherwise the detail line from the second switch is
            // used, if append allows it.
            message = message + "\n\n" + transAccept.ws_desc;
        }
        else if (append)
            message = message + "\n\n" + readableError;

        // These checks run after the chain above, so a "65" or "55" code shows both as the prefix
        // and as this extra hint line.
        if (transAccept.auth_code != null && transAccept.auth_code.contentEquals("65")) {

            message = message + "\n\nUSE CHIP";

        }
        if (transAccept.auth_code != null && transAccept.auth_code.contentEquals("55")) {

            message = message + "\n\nINCORRECT PIN";

        }

        return message;
    }



    /**
     * Message types not listed fall back to "PROCESSING"; labels are upper case, like the decline
     * headlines.
     */
    public static String getProgressMsg(TransProgressReturn progress)
    {
        String message = "PROCESSING";
        switch (progress.progressMessageType){
            case EMV2_MESSAGE_CARD_READ_OK_REMOVE:
                message = "CARD READ, OK TO REMOVE";
                break;
            case EMV2_MESSAGE_CARD_COLLISION:
                message = "CARD COLLISION";
                break;
            case EMV2_MESSAGE_CLEAR_DISPLAY:
                message = "CLEAR DISPLAY";
                break;
            case EMV2_MESSAGE_ERROR_PROCESSING:
                message = "ERROR PROCESSING";
                break;
            case EMV2_MESSAGE_INSERT_CARD:
                message = "INSERT CARD";
                break;
            case EMV2_MESSAGE_MAKE_SELECTION:
                message = "MAKE SELECTION";
                break;
            case EMV2_MESSAGE_NOT_WORKING:
                message = "NOT WORKING";
                break;
            case EMV2_MESSAGE_ONLINE_AUTHORISATION:
                message = "ONLINE AUTHORISATION";
                break;
            case EMV2_MESSAGE_PLEASE_ENTER_PIN:
                message = "PLEASE ENTER PIN";
                break;
            case EMV2_MESSAGE_PRESENT_CARD:
                message = "PRESENT CARD";
                break;
            case EMV2_MESSAGE_PRESENT_CARD_AGAIN:
                message = "PRESENT CARD AGAIN";
                break;
            case EMV2_MESSAGE_REMOVE_CARD:
                message = "REMOVE CARD";
                break;
            case EMV2_MESSAGE_SEE_PHONE:
                message = "SEE PHONE";
                break;
            case EMV2_MESSAGE_SIGN_APPROVED:
                message = "SIGN APPROVED";
                break;
            case EMV2_MESSAGE_TRY_OTHER_CARD:
                message = "TRY OTHER CARD";
                break;
            case EMV2_MESSAGE_TRY_OTHER_INTERFACE:
                message = "TRY OTHER INTERFACE";
                break;
            case EMV2_MESSAGE_IDLE:
                message = "IDLE";
                break;
        }
        return message;
    }

    /**
     * Only the configuring and downloading stages have their own labels; every other stage shows
     * "Processing".
     */
    public static String getDeviceConfigProgressMsg(DeviceInitProgressReturn deviceProgress) {
        String message = "Processing";

        switch (deviceProgress.progressMessageType) {
            case DEVICE_CONFIGURING_DEVICE:
                message = "Configuring device";
                break;
            case DEVICE_DOWNLOADING_CONFIGS:
                message = "Downloading configurations";
                break;
        }
        return message;
    }
}

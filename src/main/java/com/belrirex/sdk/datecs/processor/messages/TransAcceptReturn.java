/*
 * Holds the outcome of an EMV transaction step: a result type and reason, the transaction, an
 * authorisation code and text, receipt and signature flags, and a second code/description pair.
 * Each constructor fills a different subset of these. Fields a constructor does not set stay null,
 * except signature_required, which stays false. getResponseString and toString turn the stored
 * values into display and log text.
 */
package com.belrirex.sdk.datecs.processor.messages;

import com.belrirex.sdk.datatypes.Transaction;

// Return object that holds the value returned from an EMV card reader's transaction processing functions
public class TransAcceptReturn {

    public enum ProgressResultType{
        EMV2_RESULT_NA,
        EMV2_RESULT_UNKNOWN,                    // transaction result is unknown
        EMV2_RESULT_ABORTED,                    // transaction aborted by user or technical reason
        EMV2_RESULT_APPROVED,                   // transaction approved
        EMV2_RESULT_DECLINED,                   // transaction declined
        EMV2_RESULT_TRY_ANOTHER_INTERFACE,      // try another interface
        EMV2_RESULT_END_APPLICATION,
        EMV2_RESULT_REFUND
    }

    public enum ProgressResultReason{
        EMV2_RESULT_REASON_NA,
        EMV2_RESULT_REASON_CANCELLED,               // [ABORTED]    ending application on cancel or timeout
        EMV2_RESULT_REASON_ONLINE_PROC,             // [UNKNOWN]    online processing is required
        EMV2_RESULT_NETWORK_ISSUES,                 // [UNKNOWN]    network issues

        EMV2_RESULT_REASON_TIMEOUT,                 // [ABORTED]    timeout
        EMV2_RESULT_REASON_INCORRECT_INTERFACE_USE_CHIP,        // [END_APP]          incorrect interface error
        EMV2_RESULT_REASON_USER_CANCEL,              // [DECLINED]    closed by user
        EMV2_RESULT_REASON_FAILED,
        EMV2_RESULT_REASON_NOT_ACCEPTED,
        EMV2_RESULT_REASON_CARD_BLOCKED,
        EMV2_RESULT_REASON_OPERATION_INCOMPLETE
    }

    /**
     * Both start null, so an instance built with the no-argument constructor has neither a type
     * nor a reason.
     */
    public ProgressResultReason progressResultReason = null;
    public ProgressResultType progressResultType = null;

    /**
     * Boxed so it can stay null (unset) after the no-argument or three-argument constructor, which
     * is distinct from an explicit true or false.
     */
    public Boolean with_receipt = null;
    public Transaction m_trx = null;
    public String auth_code = null;
    public String auth_desc = null;
    public boolean signature_required = false;
    public String ws_desc = null;
    public String ws_code = null;

    public TransAcceptReturn()
    {

    }

    /**
     * Sets only the type, the reason and the transaction; with_receipt and the authorisation
     * strings stay null.
     */
    public TransAcceptReturn(ProgressResultType progressResultType, ProgressResultReason progressResultReason, Transaction trx) {
        this.progressResultType = progressResultType;
        this.progressResultReason = progressResultReason;
        m_trx = trx;
        signature_required = false;
    }

    /**
     * For a result that carries authorisation data. The reason is forced to REASON_NA and
     * with_receipt to true. Only this constructor lets the caller set signature_required.
     */
    public TransAcceptReturn(ProgressResultType progressResultType, Transaction trx, String authCode, String authDesc, boolean signature_required) {
        this.progressResultType = progressResultType;
        this.progressResultReason = ProgressResultReason.EMV2_RESULT_REASON_NA;
        this.with_receipt = true;
        m_trx = trx;
        auth_code = authCode;
        auth_desc = authDesc;
        this.signature_required = signature_required;
    }

    /**
     * Sets everything except signature_required, which is fixed at false, and the ws pair, which
     * is explicitly cleared to null.
     */
    public TransAcceptReturn(ProgressResultType progressResultType, ProgressResultReason progressResultReason, Boolean with_receipt, Transaction trx, String authCode, String authDesc) {
        this.progressResultType = progressResultType;
        this.progressResultReason = progressResultReason;
        this.with_receipt = with_receipt;
        m_trx = trx;
        auth_code = authCode;
        auth_desc = authDesc;
        signature_required = false;
        ws_desc = null;
        ws_code = null;
    }

    /**
     * Same as the six-argument form, plus ws_desc and ws_code; signature_required is still fixed
     * at false.
     */
    public TransAcceptReturn(ProgressResultType progressResultType, ProgressResultReason progressResultReason, Boolean with_receipt, Transaction trx, String authCode, String authDesc, String ws_desc, String ws_code) {
        this.progressResultType = progressResultType;
        this.progressResultReason = progressResultReason;
        this.with_receipt = with_receipt;
        m_trx = trx;
        auth_code = authCode;
        auth_desc = authDesc;
        signature_required = false;
        this.ws_desc = ws_desc;
        this.ws_code = ws_code;
    }

    public String getResponseString(){
        // Both parts must be non-null and non-empty. For example, code "A1" with description
        // "Text" gives "A1 : Text", while an empty description gives "".
        if(auth_code != null && auth_desc != null && !"".equals(auth_code) && !"".equals(auth_desc))
        {
            return auth_code + " : " + auth_desc;
        }
        return "";
    }

    @Override
    public String toString(){
        // ws_desc, ws_code, signature_required and the transaction are left out of this summary.
        return "Result type: " + progressResultType + " reasonId: " + progressResultReason + " with_receipt: " + with_receipt + " auth_code: " + auth_code + "auth desc: " + auth_desc;
    }

}

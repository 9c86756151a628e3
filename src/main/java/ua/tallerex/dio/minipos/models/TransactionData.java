/*
 * Result details of one transaction as strings plus a success flag. Only user_message, receipt and
 * date have setters; the other fields have getters only and are never changed by this class.
 */
package ua.tallerex.dio.minipos.models;

public class TransactionData {
    /**
     * Primitive, so it reads false, never null, when no value was filled in.
     */
    private boolean success;
    private String result;
    private String id;
    private String masked_pan;
    private String rnn;
    private String approval_code;
    private String response_code;
    private String user_message;
    private String receipt;
    private String receipt_id;
    private String date;
    private String merchant;

    public boolean isSuccess() { return success; }
    public String getResult() { return result; }
    public String getId() { return id; }
    public String getMasked_pan() { return masked_pan; }
    public String getRnn() { return rnn; }
    public String getApproval_code() { return approval_code; }
    public String getResponse_code() { return response_code; }
    public String getUser_message() { return user_message; }
    public void setUser_message(String user_message) { this.user_message = user_message; }
    public String getReceipt() { return receipt; }
    public void setReceipt(String receipt) { this.receipt = receipt; }
    public String getReceipt_id() { return receipt_id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getMerchant() { return merchant; }
}

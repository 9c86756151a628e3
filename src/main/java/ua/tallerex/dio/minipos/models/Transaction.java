/*
 * Mutable holder for one transaction's values, each with a getter and setter: amount, purpose, sn,
 * card fields such as track2, emv_data, dukpt_ksn and pinblock, pos_entry_mode, encryptedLocation,
 * the nested TransactionData and two int result codes.
 */
package ua.tallerex.dio.minipos.models;

public class Transaction {
    /**
     * Boxed Double, so an unset amount is null rather than 0.
     */
    private Double amount;
    private String purpose;
    private String sn;
    private String track2;
    private String amount_encrypted;
    private String emv_data;
    private String dukpt_ksn;
    private String pinblock;
    private String pos_entry_mode;
    /**
     * Stored as given; no encryption happens in this class.
     */
    private String encryptedLocation;
    /**
     * Holds the nested result object; null until setTransactionData is called.
     */
    private TransactionData transactionData;
    /**
     * Primitive ints, like mpos_error_code below, default to 0 when never set, so 0 cannot be told
     * apart from an unset value.
     */
    private int transactionResult;
    private int mpos_error_code;

    public Double getAmount() { return amount; }
    public void setAmount(Double amount) { this.amount = amount; }
    public String getPurpose() { return purpose; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getTrack2() { return track2; }
    public void setTrack2(String track2) { this.track2 = track2; }
    public String getAmount_encrypted() { return amount_encrypted; }
    public void setAmount_encrypted(String amount_encrypted) { this.amount_encrypted = amount_encrypted; }
    public String getEmv_data() { return emv_data; }
    public void setEmv_data(String emv_data) { this.emv_data = emv_data; }
    public String getDukpt_ksn() { return dukpt_ksn; }
    public void setDukpt_ksn(String dukpt_ksn) { this.dukpt_ksn = dukpt_ksn; }
    public String getPinblock() { return pinblock; }
    public void setPinblock(String pinblock) { this.pinblock = pinblock; }
    public String getPos_entry_mode() { return pos_entry_mode; }
    public void setPos_entry_mode(String pos_entry_mode) { this.pos_entry_mode = pos_entry_mode; }
    public String getEncryptedLocation() { return encryptedLocation; }
    public void setEncryptedLocation(String encryptedLocation) { this.encryptedLocation = encryptedLocation; }
    public TransactionData getTransactionData() { return transactionData; }
    public void setTransactionData(TransactionData transactionData) { this.transactionData = transactionData; }
    public int getTransactionResult() { return transactionResult; }
    public void setTransactionResult(int transactionResult) { this.transactionResult = transactionResult; }
    public int getMpos_error_code() { return mpos_error_code; }
    public void setMpos_error_code(int mpos_error_code) { this.mpos_error_code = mpos_error_code; }
}

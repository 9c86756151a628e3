// Stand-in for the SumUp merchant SDK (not served): the result of a checkout ("tx-info" extra).
package com.sumup.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    private final String transactionCode;
    private final String foreignTransactionId;
    private final String amount;
    private final String currency;
    private final Card card;

    public TransactionInfo(String transactionCode, String foreignTransactionId, String amount, String currency, Card card) {
        this.transactionCode = transactionCode;
        this.foreignTransactionId = foreignTransactionId;
        this.amount = amount;
        this.currency = currency;
        this.card = card;
    }

    public String getTransactionCode() { return transactionCode; }

    public String getForeignTransactionId() { return foreignTransactionId; }

    public String getAmount() { return amount; }

    public String getCurrency() { return currency; }

    public Card getCard() { return card; }

    public static class Card {
        private final String last4Digits;
        private final String type;

        public Card(String last4Digits, String type) {
            this.last4Digits = last4Digits;
            this.type = type;
        }

        public String getLast4Digits() { return last4Digits; }

        public String getType() { return type; }
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionCode);
        dest.writeString(foreignTransactionId);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(card == null ? null : card.last4Digits);
        dest.writeString(card == null ? null : card.type);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override public TransactionInfo createFromParcel(Parcel in) {
            String code = in.readString(), foreign = in.readString(), amount = in.readString(), currency = in.readString();
            String last4 = in.readString(), type = in.readString();
            return new TransactionInfo(code, foreign, amount, currency, last4 == null && type == null ? null : new Card(last4, type));
        }

        @Override public TransactionInfo[] newArray(int size) { return new TransactionInfo[size]; }
    };
}

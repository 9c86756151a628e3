/*
 * Describes one payment transaction: its type, amounts, currency, status data, airtime fields and
 * basket of BasketItem lines. The transaction type is stored as an int code, and the Type enum
 * turns it into a two-digit string, a short code or a label. isRefund, isSale and isAirtime all
 * compare that two-digit string. The object is a Parcelable, and the Parcel constructor reads a
 * subset of fields in the same order writeToParcel writes them, so both must change together.
 */
package com.belrirex.sdk.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class Transaction implements Parcelable{

    // Some enum definitions and methods
    public enum PaymentType {
        /**
         * Integer codes for how the card was read, used through getIntType and parseType.
         */
        NOTSET(0),
        CHIPANDPIN(1),
        MAGSTRIPE(2),
        CONTACTLESS(3);

        private final int type;

        PaymentType(int type) {
            this.type = type;
        }

        public int getIntType() {
            return type;
        }

        /**
         * Searches the constants by code and falls back to NOTSET for any unknown value.
         */
        public static PaymentType parseType(int type) {
            for (PaymentType paymentType : PaymentType.values()) {
                if (paymentType.type == type) {
                    return paymentType;
                }
            }
            return PaymentType.NOTSET;
        }
    }

    /**
     * Each transaction type carries an int code, a three-letter short code and a display label.
     */
    public enum Type {
        TYPE_CARD (0, "CDP", "Card"),
        TYPE_CASH (1, "CHP", "Cash"),
        TYPE_MOBILE(3, "AWR", "Mobile"),
        TYPE_AIRTIME(4, "ACP", "Airtime"),
        TYPE_WICODE (5, "WRD", "WiCode"),
        TYPE_CNP (6, "CPP", "Card Not Present"),
        TYPE_PAY_REQUEST (7, "CMP", "Pay Request"),
        TYPE_REFUND(20, "CDR", "CardRefund"),
        TYPE_UNSPECIFIED (-2, "NA", "NA");

        private final int val;
        private final String shortStr;
        private final String fullStr;
        Type (int val, String shortStr, String fullStr) {
            this.val = val;
            this.shortStr = shortStr;
            this.fullStr = fullStr;
        }

        /**
         * Pads the code to two digits, so TYPE_AIRTIME gives "04", TYPE_REFUND gives "20" and
         * TYPE_UNSPECIFIED gives "-2".
         */
        public String getVal() {
            return String.format("%02d", val);
        }
        public int getIntVal() {
            return val;
        }

        public String getShortStr() {
            return shortStr;
        }

        public String getFullStr() {
            return fullStr;
        }

        /**
         * Unknown codes map to TYPE_UNSPECIFIED, so the getters below never return null.
         */
        public static Type parseType(int type) {
            for (Type t: Type.values()) {
                if (t.val == type) {
                    return t;
                }
            }
            return Type.TYPE_UNSPECIFIED;
        }

        /**
         * Compares with equals on the constant's own string, so a null or unknown input returns
         * TYPE_UNSPECIFIED instead of throwing.
         */
        public static Type parseShortString(String shrt) {
            for (Type t: Type.values()) {
                if (t.shortStr.equals(shrt)) {
                    return t;
                }
            }
            return Type.TYPE_UNSPECIFIED;
        }

        /**
         * Outcome states of a processed transaction, held in transResult.
         */
        public enum transactionResultType {
            UNSET(), FAILED(), FAILEDWITHRECEIPT(), DECLINED(), APPROVED()
        }
    }


    /**
     * Holds the account type code returned by getAccType, defaulting to "00".
     */
    public String accountType = "00";
    public String airtimeDenominationId = "";
    public String mobileNrAirtime = "";
    public String airtimePin;
    public String authID;
    /**
     * The basket defaults to an empty list, which the Parcel constructor needs so readTypedList
     * has a list to fill.
     */
    public ArrayList<BasketItem> basket = new ArrayList<BasketItem>();
    public Long amount;
    public Long amountTendered;
    public String currencyCode;
    public Date completeDate;
    public boolean isRefund = false;
    public String encryptedTrxData;
    /**
     * Holds a Type code such as 0 or 20, and is set by setTranType, setTransactionValues or the
     * typed constructors.
     */
    public int tranType;
    public String tranId;
    public String userReference;
    public String madeBy;
    public String status;
    public String statusDescription;
    public String trxData;
    public String txRef;
    public int vatAmount;
    public boolean vat_included;
    public String currencyType;
    public PaymentType paymentType = PaymentType.NOTSET;
    public String scriptTemplate1;
    public String scriptTemplate2;
    public int applicationSelection = 0;
    public Boolean requestRefund = false;
    public Type.transactionResultType transResult;

    /**
     * Reads tranType rather than the isRefund field, so setRefund does not change its result,
     * while a tranType of 20 makes it true.
     */
    public boolean isRefund(){
        return getTranType().contentEquals("20");
    }

    public boolean isSale() {
        return getTranType().contentEquals("00");
    }

    public boolean isAirtime() {
        return getTranType().contentEquals("04");
    }

    /**
     * Sets the defaults again and leaves completeDate, amount and amountTendered null, so they
     * must be set before writeToParcel is called.
     */
    public Transaction() {
        this.accountType = "00";
        this.applicationSelection = 0;
        this.requestRefund = false;
        this.isRefund = false;
        this.airtimeDenominationId = "";
        this.mobileNrAirtime = "";
        this.basket = new ArrayList<BasketItem>();
    }

    /**
     * Sets completeDate to the epoch, which lets writeToParcel call getTime without a separate
     * date being set.
     */
    public Transaction(Type type, Long amount, Long amountTendered, String currencyType, ArrayList<BasketItem> basketItems, Boolean requestRefund) {
        this.tranType = type.getIntVal();
        this.amount = amount;
        this.amountTendered = amountTendered;
        this.currencyType = currencyType;
        this.basket = basketItems;
        this.requestRefund = requestRefund;
        this.completeDate = new Date(0);
    }


    public void setRefund() {
        this.isRefund = true;
    }

    /**
     * A code not in Type, for example 2, becomes TYPE_UNSPECIFIED and yields "-2", so isSale,
     * isRefund and isAirtime are all false for it.
     */
    public String getTranType() {
        return Type.parseType(this.tranType).getVal();
    }

    public String getAccType() {
	    return this.accountType;
    }

    public String getTranShortStr() {
        return Type.parseType(this.tranType).getShortStr();
    }

    public String getTranFullStr() {
        return Type.parseType(this.tranType).getFullStr();
    }

    public void setTranType(Type tType) {
        this.tranType = tType.getIntVal();
    }

    /**
     * String.valueOf on a null Long gives the text "null" rather than throwing.
     */
    public String getAmountString() {
        return String.valueOf(this.amount);
    }

    public String getAmountTenderedString() {
        return String.valueOf(this.amountTendered);
    }

    /**
     * Zero-pads the amount to twelve digits, so 1500 becomes "000000001500".
     */
    public String getAmountStringFormatted() {
        return String.format("%012d", this.amount);
    }

    public String getAmountTenderedStringFormatted() {
        return String.format("%012d", this.amountTendered);
    }

    /**
     * Overwrites the result fields after processing in one call, and leaves the amounts and basket
     * untouched.
     */
    public void setTransactionValues(int tranType, String tranId, String status, String authID,
                                     String trxData, String scriptTemplate1, String scriptTemplate2) {
        this.tranType = tranType;
        this.tranId = tranId;
        this.status = status;
        this.authID = authID;
        this.trxData = trxData;
        this.scriptTemplate1 = scriptTemplate1;
        this.scriptTemplate2 = scriptTemplate2;
    }

    public Transaction(Type type, Long amount, Long amountTendered, String currencyType, ArrayList<BasketItem> basketItems) {
        this(type, amount, amountTendered, currencyType, basketItems, false);
    }

    /**
     * Calling this() first sets the defaults, so fields that are not parceled, such as accountType
     * and paymentType, come back with their default values.
     */
    public Transaction(Parcel in) {
        this();
        this.tranId = in.readString();
        this.tranType = in.readInt();
        this.amount = Long.valueOf(in.readLong());
        this.amountTendered = Long.valueOf(in.readLong());
        this.currencyType = in.readString();
        this.currencyCode = in.readString();
        this.vatAmount = in.readInt();
        this.vat_included = in.readByte() != 0;
        this.userReference = in.readString();
        this.madeBy = in.readString();
        this.status = in.readString();
        this.statusDescription = in.readString();
        this.authID = in.readString();
        // The date crosses the parcel as epoch milliseconds.
        this.completeDate = new Date(in.readLong());
        this.airtimeDenominationId = in.readString();
        this.mobileNrAirtime = in.readString();
        this.txRef = in.readString();
        // The basket is read last, matching writeTypedList at the end of writeToParcel.
        in.readTypedList(this.basket, BasketItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tranId);
        dest.writeInt(this.tranType);
        // Unboxing here throws NullPointerException if amount or amountTendered is null.
        dest.writeLong(this.amount);
        dest.writeLong(this.amountTendered);
        dest.writeString(this.currencyType);
        dest.writeString(this.currencyCode);
        dest.writeInt(this.vatAmount);
        dest.writeByte((byte) (this.vat_included ? 1 : 0));
        dest.writeString(this.userReference);
        dest.writeString(this.madeBy);
        dest.writeString(this.status);
        dest.writeString(this.statusDescription);
        dest.writeString(this.authID);
        // completeDate must be non-null, which the typed constructors ensure by setting it to the
        // epoch.
        dest.writeLong(this.completeDate.getTime());
        dest.writeString(this.airtimeDenominationId);
        dest.writeString(this.mobileNrAirtime);
        dest.writeString(this.txRef);
        dest.writeTypedList(this.basket);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };


}

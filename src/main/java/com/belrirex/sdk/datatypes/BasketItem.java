/*
 * Holds one basket line item: its total amount, per-item amount, their display texts, description,
 * item count and SKU. It converts itself into a transactionBasketE for the web-service layer
 * through getSoapBasket. It also travels between Android components as a Parcelable, with the
 * constructor reading fields in exactly the order writeToParcel writes them.
 */
package com.belrirex.sdk.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.FensaLio.WebServices.AppWS.transactionBasketE;

public class BasketItem implements Parcelable {
    public Long amount;
    public String amountText;
    public Long itemAmount;
    public String itemAmountText;
    public String itemDescription;
    public int nrItems;
    public String sku;

    /**
     * Copies each field into a new transactionBasketE, turning the Long amounts into Integer
     * values.
     */
    public transactionBasketE getSoapBasket(){
        transactionBasketE retVal = new transactionBasketE();
        // The conversion goes through the decimal string, so an amount outside the int range makes
        // Integer.valueOf throw NumberFormatException, and a null amount throws
        // NullPointerException.
        retVal.amount = Integer.valueOf(this.amount.toString());
        retVal.amountText = this.amountText;
        retVal.itemAmount = Integer.valueOf(this.itemAmount.toString());
        retVal.itemAmountText = this.itemAmountText;
        retVal.itemDescription = this.itemDescription;
        retVal.nrItems = this.nrItems;
        retVal.sku = this.sku;
        return retVal;
    }

    public BasketItem() {
    }
    /**
     * Reads must stay in the same order and use the same types as writeToParcel, or every later
     * field is read from the wrong bytes.
     */
    public BasketItem(Parcel in) {
        this.amount = in.readLong();
        this.amountText = in.readString();
        this.itemAmount = in.readLong();
        this.itemAmountText = in.readString();
        this.itemDescription = in.readString();
        this.nrItems = in.readInt();
        this.sku = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes the Long, so amount and itemAmount must be non-null before parceling.
        dest.writeLong(this.amount);
        dest.writeString(this.amountText);
        dest.writeLong(this.itemAmount);
        dest.writeString(this.itemAmountText);
        dest.writeString(this.itemDescription);
        dest.writeInt(this.nrItems);
        dest.writeString(this.sku);
    }

    public static final Creator<BasketItem> CREATOR = new Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            return new BasketItem(in);
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

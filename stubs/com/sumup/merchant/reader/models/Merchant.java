// Stand-in for the SumUp merchant SDK (not served): the signed-in merchant.
package com.sumup.merchant.reader.models;

import com.sumup.merchant.reader.api.SumUpPayment;

public class Merchant {
    private final String merchantCode;
    private final SumUpPayment.Currency currency;

    public Merchant(String merchantCode, SumUpPayment.Currency currency) {
        this.merchantCode = merchantCode;
        this.currency = currency;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public SumUpPayment.Currency getCurrency() {
        return currency;
    }
}

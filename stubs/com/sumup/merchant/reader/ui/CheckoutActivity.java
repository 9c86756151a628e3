// Stand-in for the SumUp merchant SDK's checkout screen; the card reader is a device, so the card
// side is plain: a positive total in the merchant's currency is approved with a stand-in card,
// anything else is refused with the SDK's error extras.
package com.sumup.merchant.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sumup.merchant.reader.api.SumUpAPI;
import com.sumup.merchant.reader.models.Merchant;
import com.sumup.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;
import java.util.UUID;

public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent result = new Intent();
        Merchant merchant = SumUpAPI.getCurrentMerchant();
        BigDecimal total = new BigDecimal(in.getStringExtra("total"));
        if (merchant == null) {
            result.putExtra(SumUpAPI.RESULT_CODE, SumUpAPI.RESULT_NOT_LOGGED_IN).putExtra(SumUpAPI.RESULT_MESSAGE, "Not logged in");
        } else if (total.signum() <= 0 || !merchant.getCurrency().name().equals(in.getStringExtra("currency"))) {
            result.putExtra(SumUpAPI.RESULT_CODE, SumUpAPI.RESULT_ERROR_INVALID_PARAM).putExtra(SumUpAPI.RESULT_MESSAGE, "Invalid amount or currency");
        } else {
            TransactionInfo info = new TransactionInfo(UUID.randomUUID().toString(), in.getStringExtra("foreign-tx-id"),
                    total.toPlainString(), in.getStringExtra("currency"), new TransactionInfo.Card("0000", "VISA"));
            result.putExtra(SumUpAPI.RESULT_CODE, SumUpAPI.RESULT_SUCCESS).putExtra(SumUpAPI.RESULT_MESSAGE, "Transaction successful")
                    .putExtra(SumUpAPI.TRANSACTION_INFO, info);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

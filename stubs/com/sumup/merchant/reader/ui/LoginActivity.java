// Stand-in for the SumUp merchant SDK's login screen (a sign-in service, not rebuilt): it signs in
// a merchant for the given affiliate key and returns the SDK's result extras. Without a key it
// fails as the SDK does.
package com.sumup.merchant.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sumup.merchant.reader.api.SumUpAPI;
import com.sumup.merchant.reader.api.SumUpPayment;
import com.sumup.merchant.reader.models.Merchant;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("affiliate-key");
        Intent result = new Intent();
        if (key == null || key.isEmpty()) {
            result.putExtra(SumUpAPI.RESULT_CODE, SumUpAPI.RESULT_ERROR_INVALID_PARAM).putExtra(SumUpAPI.RESULT_MESSAGE, "No affiliate key");
        } else {
            SumUpAPI.loggedIn(new Merchant("M-" + Integer.toHexString(key.hashCode()), SumUpPayment.Currency.EUR));
            result.putExtra(SumUpAPI.RESULT_CODE, SumUpAPI.RESULT_SUCCESS).putExtra(SumUpAPI.RESULT_MESSAGE, "Logged in");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

// Stand-in for the SumUp merchant SDK's card reader settings screen: there is no reader to set up,
// so it closes at once.
package com.sumup.merchant.reader.ui;

import android.app.Activity;
import android.os.Bundle;

public class PaymentSettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

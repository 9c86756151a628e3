// Stand-in for the SumUp merchant SDK (not served). As the SDK does, it starts its login, checkout
// and settings screens for a result; the screens are stand-ins (com.sumup.merchant.reader.ui) and
// answer with the SDK's extras: "smp-result-code" (1 = success), "smp-message", "tx-info".
// The session lives in memory, as the SDK's does until logout.
package com.sumup.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.sumup.merchant.reader.models.Merchant;
import com.sumup.merchant.reader.ui.CheckoutActivity;
import com.sumup.merchant.reader.ui.LoginActivity;
import com.sumup.merchant.reader.ui.PaymentSettingsActivity;

public final class SumUpAPI {
    public static final String RESULT_CODE = "smp-result-code";
    public static final String RESULT_MESSAGE = "smp-message";
    public static final String TRANSACTION_INFO = "tx-info";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR_GENERAL = 2;
    public static final int RESULT_NOT_LOGGED_IN = 5;
    public static final int RESULT_ERROR_INVALID_PARAM = 6;

    private static volatile Merchant merchant;

    private SumUpAPI() { }

    public static boolean isLoggedIn() {
        return merchant != null;
    }

    public static void logout() {
        merchant = null;
    }

    public static Merchant getCurrentMerchant() {
        return merchant;
    }

    /** Called by the login screen once the merchant has signed in. */
    public static void loggedIn(Merchant m) {
        merchant = m;
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class).putExtra("affiliate-key", login.affiliateKey);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        Intent intent = new Intent(activity, CheckoutActivity.class)
                .putExtra("total", payment.total.toPlainString())
                .putExtra("currency", payment.currency.name())
                .putExtra("title", payment.title)
                .putExtra("foreign-tx-id", payment.foreignTransactionId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPaymentSettingsActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PaymentSettingsActivity.class), requestCode);
    }
}

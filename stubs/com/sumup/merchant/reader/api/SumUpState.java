// Stand-in for the SumUp merchant SDK (not served): SDK start-up. The stand-in keeps its state in
// SumUpAPI, so there is nothing to set up beyond the application context.
package com.sumup.merchant.reader.api;

import android.content.Context;

public final class SumUpState {
    static Context context;

    private SumUpState() { }

    public static void init(Context context) {
        SumUpState.context = context.getApplicationContext();
    }
}

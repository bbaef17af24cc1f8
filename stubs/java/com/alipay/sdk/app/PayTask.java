/*
 * Stand-in for the Alipay SDK's PayTask (a payment service: not served by any registry and not
 * rebuilt). It never takes a payment: every order comes back unpaid (6001, cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The SDK's result text for the order: always unpaid. */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}

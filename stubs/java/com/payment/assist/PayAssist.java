// Stand-in for the Allinpay payment assistant under its other package (billing): the same as APPayAssistEx,
// to which it hands the request; nothing is paid.
package com.payment.assist;

import android.content.Context;

import com.allinpay.appayassistex.APPayAssistEx;

public class PayAssist {

    public static void startPay(Context context, String payData, String mode) {
        APPayAssistEx.startPay(context, payData, mode);
    }
}

// Stand-in for the Allinpay payment assistant (billing): startPay records the request (read with
// getRequests) and answers nothing, so the order stays unpaid; no paid result is ever returned.
package com.allinpay.appayassistex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class APPayAssistEx {

    private static final List<String> requests = new ArrayList<String>();

    /** Records the request JSON; mode is the assistant's mode string ("00"). */
    public static synchronized void startPay(Context context, String payData, String mode) {
        // The context and mode are ignored; no payment screen is opened.
        requests.add(payData);
    }

    public static synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public static synchronized void reset() {
        requests.clear();
    }
}

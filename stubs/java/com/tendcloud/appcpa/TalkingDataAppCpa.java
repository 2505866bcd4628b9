// Stand-in for the TalkingData ad-tracking SDK: records each call in memory as one line (read with
// getRecorded); nothing is sent.
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {

    private static final List<String> recorded = new ArrayList<String>();

    private static synchronized void record(String line) {
        recorded.add(line);
    }

    public static void onRegister(String accountId) {
        record("register " + accountId);
    }

    public static void onLogin(String accountId) {
        record("login " + accountId);
    }

    public static void onPlaceOrder(String accountId, Order order) {
        record("placeOrder " + accountId + " " + order);
    }

    public static void onOrderPaySucc(String accountId, String orderId, int amount, String currency, String payType) {
        record("orderPaySucc " + accountId + " " + orderId + " " + amount + " " + currency + " " + payType);
    }

    /**
     * Test-only, like reset, and absent from the real SDK: returns a copy of the recorded lines.
     */
    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(recorded);
    }

    public static synchronized void reset() {
        recorded.clear();
    }
}

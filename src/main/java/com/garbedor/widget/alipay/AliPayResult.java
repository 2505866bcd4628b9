/*
 * Splits the SDK's pay result text into its three fields once in the constructor; the getters only
 * return them.
 */
package com.garbedor.widget.alipay;

/**
 * A pay result in the SDK's text form "resultStatus={..};memo={..};result={..}". "9000" is paid,
 * "8000" is being confirmed, anything else failed or cancelled. A field that is missing is null.
 */
public class AliPayResult {

    private String resultStatus;
    private String memo;
    private String result;

    /** An empty result: every field null. */
    public AliPayResult() {
    }

    public AliPayResult(String raw) {
        // A null raw string leaves all three fields null, just like the empty constructor.
        if (raw != null) {
            resultStatus = field(raw, "resultStatus");
            memo = field(raw, "memo");
            result = field(raw, "result");
        }
    }

    /**
     * The text between "key={" and the "}" that ends the field (the one before the next ";" of
     * the list, or the last "}"), so braces inside a value are kept.
     */
    private static String field(String raw, String key) {
        String open = key + "={";
        // The key must start the text or follow a ";", so it is not found as the end of a longer
        // key name.
        int start = raw.startsWith(open) ? 0 : raw.indexOf(";" + open);
        if (start < 0) {
            return null;
        }
        // Moves start past "key={"; e.g. for "resultStatus={9000};memo={}" and key resultStatus,
        // start becomes 14.
        start = raw.indexOf(open, start) + open.length();
        int end = raw.indexOf("};", start);
        // A "};" ends the field only when a new word-named field follows it; e.g. in
        // "resultStatus={9000};memo={}" the "};" at 18 is followed by "memo={", so the status is
        // "9000".
        while (end >= 0 && !startsField(raw, end + 2)) {
            end = raw.indexOf("};", end + 1);
        }
        if (end < 0) {
            // The last field has no closing ";", so it ends at the last "}".
            end = raw.lastIndexOf('}');
        }
        // An empty value such as "memo={}" gives "", not null; only a missing closing brace gives
        // null.
        return end < start ? null : raw.substring(start, end);
    }

    /** Whether a "key={" field starts at index. */
    private static boolean startsField(String raw, int index) {
        int eq = raw.indexOf("={", index);
        // The name must be at least one word character, so a "};" followed by spaces or other text
        // stays inside the value.
        return eq > index && raw.substring(index, eq).matches("\\w+");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}

/*
 * Checks an 18-character ID number in a fixed order: presence, length, digit pattern, birth date,
 * then check character. The first failure stores its message in codeError and returns false, and
 * success clears it. Input is trimmed and upper-cased, so a final lowercase x is accepted.
 */
package com.garbedor.hr365.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验: 格式、出生日期和校验码(ISO 7064 MOD 11-2)
 */
public class IdCardVerifier {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    /**
     * Holds the reason from the latest verify call only.
     */
    private String codeError = "";

    public boolean verify(String idCard) {
        if (idCard == null || idCard.trim().length() == 0) {
            codeError = "请输入身份证号码";
            return false;
        }
        String id = idCard.trim().toUpperCase();
        if (id.length() != 18) {
            codeError = "身份证号码应为18位";
            return false;
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            codeError = "身份证号码格式不正确";
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        if (!isValidBirthday(id.substring(6, 14))) {
            codeError = "身份证号码中的出生日期不正确";
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum modulo 11 picks the expected last character: a sum of 189 gives
        // 189 % 11 = 2, which is 'X'.
        if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
            codeError = "身份证号码校验位不正确";
            return false;
        }
        codeError = "";
        return true;
    }

    private boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects a date such as 19990230 instead of rolling it over. Dates after
        // today also fail.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            return !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 上次校验失败的原因
     */
    public String getCodeError() {
        return codeError;
    }
}

/*
 * Parses the contribution-base ranges of a calculate-rate response and picks out one range by its
 * type code. getList turns the "base_list" data into beans, and getFundBase and
 * getSocialSecurityBase then scan that list for type 6 or type 1. Callers must handle a null
 * result, which comes back both when the type is absent and when the list itself is null.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The allowed range (min to max) of the contribution base for one insurance type. The types are
 * those of CalculatorRate: 1 is the pension, whose range is the social-security base the screens
 * ask for, and 6 is the housing fund.
 */
public class CalculateBase {
    private static final int TYPE_SOCIAL_SECURITY = 1;
    private static final int TYPE_FUND = 6;

    private int max;
    private int min;
    private int type;

    /**
     * Reads the "base_list" array of the calculate-rate data, beside its "rate_list".
     */
    public static List<CalculateBase> getList(Result result) {
        return JSON.parseArray(result.getDataStr("base_list"),
                CalculateBase.class);
    }

    /**
     * The housing-fund range, or null when the list has none.
     */
    public static CalculateBase getFundBase(List<CalculateBase> list) {
        return getByType(list, TYPE_FUND);
    }

    /**
     * The social-security range, or null when the list has none.
     */
    public static CalculateBase getSocialSecurityBase(List<CalculateBase> list) {
        return getByType(list, TYPE_SOCIAL_SECURITY);
    }

    /**
     * Walks the list in order and returns the first entry whose type matches, so with two entries
     * of type 6 the earlier one wins; a null list or no match gives null.
     */
    private static CalculateBase getByType(List<CalculateBase> list, int type) {
        if (list != null) {
            for (CalculateBase base : list) {
                if (base.getType() == type)
                    return base;
            }
        }
        return null;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getType() {
        return type;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setType(int type) {
        this.type = type;
    }
}

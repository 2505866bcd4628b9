/*
 * Holds one income record as fastjson parses it; only the annotated fields use snake_case keys,
 * and the rest bind by their own names.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Income {
    private double amount;
    private String desc;

    /**
     * This field is separate from amount and is read through getGetAmount/setGetAmount, while
     * getAmount() returns the amount field, so the two are easy to mix up.
     */
    @JSONField(name = "withdraw_cash_amount")
    private double getAmount;

    @JSONField(name = "income_amount")
    private double incomeAmount;

    /**
     * month and year are plain ints, parsed apart from the month_desc text.
     */
    private int month;

    @JSONField(name = "month_desc")
    private String monthDesc;

    private int year;

    public double getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public double getGetAmount() {
        return getAmount;
    }

    public double getIncomeAmount() {
        return incomeAmount;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthDesc() {
        return monthDesc;
    }

    public int getYear() {
        return year;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGetAmount(double getAmount) {
        this.getAmount = getAmount;
    }

    public void setIncomeAmount(double incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMonthDesc(String monthDesc) {
        this.monthDesc = monthDesc;
    }

    public void setYear(int year) {
        this.year = year;
    }
}

/*
 * Bean with the red-envelope amount as a double and the text shown with it; both come from JSON
 * keys of the same names.
 */
package com.garbedor.hr365.entity;

/**
 * The user's red-envelope amount and its description.
 */
public class LuckMoneyAmount {
    private double amount;
    private String desc;

    public double getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

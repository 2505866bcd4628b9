/*
 * Bean for one withdrawal row, shaped like IncomeDetail but with its text under "desc"; the date
 * is a java.util.Date and the amount a double.
 */
package com.garbedor.hr365.entity;

import java.util.Date;

/**
 * One withdrawal of a sales representative.
 */
public class WithDraw {
    private Date date;
    private String desc;
    private double amount;

    public double getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

/*
 * Bean for one income row: when it happened, what it was for, and its amount as a double. The date
 * is held as a java.util.Date, so the reader applies any display format.
 */
package com.garbedor.hr365.entity;

import java.util.Date;

/**
 * One income entry of a sales representative.
 */
public class IncomeDetail {
    private Date date;
    private String description;
    private double amount;

    public double getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

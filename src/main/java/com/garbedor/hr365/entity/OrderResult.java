package com.garbedor.hr365.entity;

public class OrderResult {
    private double monthCharge;
    private String title;
    private double totalCharge;

    public OrderResult(String title) {
        this.title = title;
    }

    public double getMonthCharge() {
        return monthCharge;
    }

    public String getTitle() {
        return title;
    }

    public double getTotalCharge() {
        return totalCharge;
    }

    public void setMonthCharge(double monthCharge) {
        this.monthCharge = monthCharge;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCharge(double totalCharge) {
        this.totalCharge = totalCharge;
    }
}

/*
 * Plain holder for a title and two charges, filled by hand rather than by JSON binding.
 */
package com.dravivex.hr.entity;

public class OrderResult {

    private String title;
    private double totalCharge;
    private double monthCharge;

    /**
     * Only the title is set here; totalCharge and monthCharge stay 0.0 until their setters run.
     */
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

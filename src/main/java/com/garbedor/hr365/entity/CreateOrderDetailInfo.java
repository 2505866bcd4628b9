/*
 * Holds the order price breakdown the server returns when an order is created: two lists of line
 * items plus the monthly housing-fund and insurance amounts. fastjson fills it through the setters
 * and matches the wire key named in each @JSONField, not the Java field name. A field can
 * therefore be renamed without effect, while changing an annotation changes which key is read.
 * Base describes one calculation row and Info one payable row. The outer object only holds the two
 * lists and does not total or check them.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CreateOrderDetailInfo {
    /**
     * Read from calc_amount_list. It stays null when the key is absent, so code that iterates it
     * needs its own check.
     */
    @JSONField(name = "calc_amount_list")
    private List<Base> bases;
    /**
     * Read from order_amount_list; like bases, it stays null when the key is absent.
     */
    @JSONField(name = "order_amount_list")
    private List<Info> infos;
    /**
     * Primitive doubles default to 0.0, so a missing month_housing_amount or
     * month_insurance_amount reads as zero rather than as unknown.
     */
    @JSONField(name = "month_housing_amount")
    private double monthFeeFund;
    @JSONField(name = "month_insurance_amount")
    private double monthFeeSS;

    public List<Base> getBases() {
        return bases;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public double getMonthFeeFund() {
        return monthFeeFund;
    }

    public double getMonthFeeSS() {
        return monthFeeSS;
    }

    public void setBases(List<Base> bases) {
        this.bases = bases;
    }

    public void setInfos(List<Info> infos) {
        this.infos = infos;
    }

    public void setMonthFeeFund(double monthFeeFund) {
        this.monthFeeFund = monthFeeFund;
    }

    public void setMonthFeeSS(double monthFeeSS) {
        this.monthFeeSS = monthFeeSS;
    }

    /**
     * One row of calc_amount_list: the base the charge is computed on, the resulting amount in
     * total, a display flag, and a numeric type code that this class passes through without
     * interpreting it.
     */
    public static class Base {
        @JSONField(name = "base_amount")
        private double base;
        private String title;
        @JSONField(name = "is_show")
        private boolean isShow;
        @JSONField(name = "amount")
        private double total;
        private int type;


        public double getBase() {
            return base;
        }

        public String getTitle() {
            return title;
        }

        public boolean isShow() {
            return isShow;
        }

        public double getTotal() {
            return total;
        }

        public int getType() {
            return type;
        }

        public void setBase(double base) {
            this.base = base;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One row of order_amount_list covering monthCnt months. It holds separate housing-fund,
     * insurance and service charges, the payable total with and without the housing fund, and a
     * deduction.
     */
    public static class Info {
        private String desc;
        @JSONField(name = "housing_fund_charge")
        private double fundTotal;
        @JSONField(name = "insurance_charge")
        private double insuranceTotal;
        @JSONField(name = "cnt_month")
        private int monthCnt;
        @JSONField(name = "service_charge") // 服务费
        private double serviceCharge;
        @JSONField(name = "pay_charge") // 应付金额
        private double total;
        /**
         * Sits alongside total, so a caller can show the payable amount without the housing fund
         * without subtracting fundTotal itself.
         */
        @JSONField(name = "pay_charge_without_housing_fund")
        private double totalWithoutFund;
        /**
         * Has no annotation, so it binds under its own name, deduction, as desc does.
         */
        private double deduction;

        public double getDeduction() {
            return deduction;
        }

        public String getDesc() {
            return desc;
        }

        public double getFundTotal() {
            return fundTotal;
        }

        public double getInsuranceTotal() {
            return insuranceTotal;
        }

        public int getMonthCnt() {
            return monthCnt;
        }

        public double getServiceCharge() {
            return serviceCharge;
        }

        public double getTotal() {
            return total;
        }

        public double getTotalWithoutFund() {
            return totalWithoutFund;
        }

        public void setDeduction(double deduction) {
            this.deduction = deduction;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setFundTotal(double fundTotal) {
            this.fundTotal = fundTotal;
        }

        public void setInsuranceTotal(double insuranceTotal) {
            this.insuranceTotal = insuranceTotal;
        }

        public void setMonthCnt(int monthCnt) {
            this.monthCnt = monthCnt;
        }

        public void setServiceCharge(double serviceCharge) {
            this.serviceCharge = serviceCharge;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setTotalWithoutFund(double totalWithoutFund) {
            this.totalWithoutFund = totalWithoutFund;
        }
    }
}

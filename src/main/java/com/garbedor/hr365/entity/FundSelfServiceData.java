/*
 * Collects the choices made while setting up an insurance and housing-fund order: the city, the
 * participant, the product and payment option, income, start month, and the computed charges.
 * getOrderPostData turns these into the order request body. copyInfo moves the order choices from
 * one instance to another without touching city or participant. The state is plain mutable fields,
 * so the body reflects whatever setters ran last.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.api.DataApi;

public class FundSelfServiceData {
    /**
     * Three distinct values, 0, 1 and 2; this class only defines them and never compares code
     * against them.
     */
    public static final int GET_CITY = 0;
    public static final int GET_CUSTOMER = 1;

    public static final int GET_ORDER_INFO = 2;

    private City city;

    private int cityProductId;
    private int code;
    private Customer customer;
    private double deduction;// 扣除额
    private boolean hasFund;
    private double income;
    private int paymentTypeId;
    private double preMonth;
    private String remark;
    private int serviceChargeId; // 服务费id
    private String socialSecurityNo;
    private int startMonth;
    private int startYear;
    private double totalCharge;// 总金额
    private double totalSS; // 总社保
    private double totalServiceCharge; // 服务费

    /**
     * Copies the thirteen order fields from t, including remark by reference. city, customer, code
     * and socialSecurityNo are left as they are, so the target keeps its own city and participant.
     * A null t throws NullPointerException at the first getter.
     */
    public void copyInfo(FundSelfServiceData t) {
        totalCharge = t.getTotalCharge();
        totalServiceCharge = t.getTotalServiceCharge();
        totalSS = t.getTotalSS();
        preMonth = t.getPreMonth();
        startMonth = t.getStartMonth();
        startYear = t.getStartYear();
        serviceChargeId = t.getServiceChargeId();
        income = t.getIncome();
        paymentTypeId = t.getPaymentTypeId();
        hasFund = t.isHasFund();
        cityProductId = t.getCityProductId();
        deduction = t.getDeduction();
        remark = t.getRemark();
    }

    public City getCity() {
        return city;
    }

    public int getCityProductId() {
        return cityProductId;
    }

    public int getCode() {
        return code;
    }

    public Customer getCustomer() {
        return customer;
    }

    public double getDeduction() {
        return deduction;
    }

    public double getIncome() {
        return income;
    }

    /**
     * Builds the order body with fastjson's JSONObject and returns its JSON text. city_id is added
     * only when city is set. customer must be set first, because its uid is read unconditionally.
     * Any exception inside the block is caught and printed, and the object built so far is
     * returned, so a missing customer yields a body holding at most city_id.
     */
    public String getOrderPostData() {
        JSONObject object = new JSONObject();
        try {
            if (city != null) {
                object.put("city_id", city.getCityId());
            }
            object.put("insurance_participants_uid", customer.getUid());
            // Sends hasFund as a JSON boolean. The money fields go out as numbers exactly as
            // stored, with no rounding here.
            object.put("is_housing_fund_amount", isHasFund());
            object.put("city_product_payment_type_id", paymentTypeId);
            object.put("city_product_id", cityProductId);
            object.put("income", income);
            object.put("deduction", deduction);
            object.put("service_charge_id", serviceChargeId);
            object.put("start_year", startYear);
            object.put("start_month", startMonth);
            object.put("month_premium", preMonth);
            object.put("total_premium", totalSS);
            object.put("total_charge", totalCharge);
            object.put("total_service_charge", totalServiceCharge);
            // Only remark is passed through DataApi.encode before sending, the same treatment
            // Customer gives the participant name.
            object.put("remark",DataApi.encode(remark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public double getPreMonth() {
        return preMonth;
    }

    public String getRemark() {
        return remark;
    }

    public int getServiceChargeId() {
        return serviceChargeId;
    }

    public String getSocialSecurityNo() {
        return socialSecurityNo;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartYear() {
        return startYear;
    }

    public double getTotalCharge() {
        return totalCharge;
    }

    public double getTotalSS() {
        return totalSS;
    }

    public double getTotalServiceCharge() {
        return totalServiceCharge;
    }

    public boolean isHasFund() {
        return hasFund;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setCityProductId(int cityProductId) {
        this.cityProductId = cityProductId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDeduction(double deduction) {
        this.deduction = deduction;
    }

    public void setHasFund(boolean hasFund) {
        this.hasFund = hasFund;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setPreMonth(double preMonth) {
        this.preMonth = preMonth;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setServiceChargeId(int serviceChargeId) {
        this.serviceChargeId = serviceChargeId;
    }

    public void setSocialSecurityNo(String socialSecurityNo) {
        this.socialSecurityNo = socialSecurityNo;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setTotalCharge(double totalCharge) {
        this.totalCharge = totalCharge;
    }

    public void setTotalSS(double totalSS) {
        this.totalSS = totalSS;
    }

    public void setTotalServiceCharge(double totalServiceCharge) {
        this.totalServiceCharge = totalServiceCharge;
    }
}

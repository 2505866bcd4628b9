package com.garbedor.hr365.entity;

import com.garbedor.hr365.api.DataApi;

import org.json.JSONObject;

public class OrderData {
    public static final int GET_CITY = 0;
    public static final int GET_CUSTOMER = 1;
    public static final int GET_ID_CARD_IMGS = 2;
    public static final int GET_ORDER_INFO = 3;
    public static final int GET_OPTION = 4;
    private City city;
    private int cityProductId;
    private int code;  // 标识查询哪一项
    private Customer customer;
    private double deduction;
    private double fund;
    private boolean hasFund;
    private double income;
    private boolean isMinBase;
    private int paymentTypeId;
    private double preMonth;
    private String recommendPhoneNo;
    private String remark;
    private int serviceChargeId;
    private int startMonth;
    private int startYear;
    private double totalCharge;
    private double totalSS;  // total social security
    private double totalServiceCharge;


    public void copyInfo(OrderData orderData) {
        this.totalCharge = orderData.getTotalCharge();
        this.totalServiceCharge = orderData.getTotalServiceCharge();
        this.totalSS = orderData.getTotalSS();
        this.preMonth = orderData.getPreMonth();
        this.startMonth = orderData.getStartMonth();
        this.startYear = orderData.getStartYear();
        this.serviceChargeId = orderData.getServiceChargeId();
        this.fund = orderData.getFund();
        this.income = orderData.getIncome();
        this.paymentTypeId = orderData.getPaymentTypeId();
        this.hasFund = orderData.isHasFund();
        this.cityProductId = orderData.getCityProductId();
        this.deduction = orderData.getDeduction();
        this.remark = orderData.getRemark();
        if (orderData.customer != null) {
            this.customer = orderData.customer;
        }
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

    public double getFund() {
        return fund;
    }

    public double getIncome() {
        return income;
    }

    public String getOrderNoProductPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recommend_phone_no", recommendPhoneNo);
            jsonObject.put("city_id", city.getCityId());
            jsonObject.put("city_product_id", cityProductId);
            jsonObject.put("insurance_participants_uid", customer.getUid());
            jsonObject.put("is_housing_fund_amount", isHasFund());
            jsonObject.put("city_product_payment_type_id", paymentTypeId);
            jsonObject.put("service_charge_id", serviceChargeId);
            jsonObject.put("start_year", startYear);
            jsonObject.put("start_month", startMonth);
            jsonObject.put("remark", DataApi.encode(remark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getOrderPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recommend_phone_no", recommendPhoneNo);
            if (city != null) {
                jsonObject.put("city_id", city.getCityId());
            }
            jsonObject.put("insurance_participants_uid", customer.getUid());
            jsonObject.put("is_housing_fund_amount", isHasFund());
            jsonObject.put("city_product_payment_type_id", paymentTypeId);
            jsonObject.put("city_product_id", cityProductId);
            if (isMinBase) {
                jsonObject.put("income", 0);
                jsonObject.put("use_base_type_social_security", 1);
            } else {
                jsonObject.put("income", income);
                jsonObject.put("use_base_type_social_security", 0);
            }
            jsonObject.put("deduction", deduction);
            jsonObject.put("housing_fund_amount", fund);
            jsonObject.put("service_charge_id", serviceChargeId);
            jsonObject.put("start_year", startYear);
            jsonObject.put("start_month", startMonth);
            jsonObject.put("remark", DataApi.encode(remark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public double getPreMonth() {
        return preMonth;
    }

    public String getRecommendPhoneNo() {
        return recommendPhoneNo;
    }

    public String getRemark() {
        return remark;
    }

    public int getServiceChargeId() {
        return serviceChargeId;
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

    public boolean isMinBase() {
        return isMinBase;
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

    public void setFund(double fund) {
        this.fund = fund;
    }

    public void setHasFund(boolean hasFund) {
        this.hasFund = hasFund;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setMinBase(boolean isMinBase) {
        this.isMinBase = isMinBase;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setPreMonth(double preMonth) {
        this.preMonth = preMonth;
    }

    public void setRecommendPhoneNo(String recommendPhoneNo) {
        this.recommendPhoneNo = recommendPhoneNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setServiceChargeId(int serviceChargeId) {
        this.serviceChargeId = serviceChargeId;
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

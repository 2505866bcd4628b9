/*
 * Collects the choices and amounts of one self-service order and turns them into JSON request
 * bodies. Callers fill the fields through setters, may pull the pricing fields from another
 * instance with copyInfo, then call getOrderNoProductPostData or getOrderPostData, each of which
 * builds a fresh org.json object from the current state. The second body carries every key of the
 * first plus income, deduction, fund and the premium and charge totals. Both builders need
 * customer set first, and the first also needs city.
 */
package com.garbedor.hr365.entity;

import com.garbedor.hr365.api.DataApi;

import org.json.JSONObject;

import java.util.List;

public class SelfServiceData {

    public static final int GET_CITY = 0;
    public static final int GET_CUSTOMER = 1;
    public static final int GET_ID_CARD_IMGS = 2;
    public static final int GET_ORDER_INFO = 3;
    public static final int GET_OPTION = 4;

    private City city;
    private int code;
    private Customer customer;
    private int cityProductId;

    private double totalCharge;// 总费用
    private double totalServiceCharge;
    /**
     * Sent as total_premium, while preMonth goes out as month_premium.
     */
    private double totalSS;
    private double preMonth;// 每月交纳费用

    /**
     * income is sent only when isMinBase is false; fund is sent as housing_fund_amount whatever
     * hasFund says, and hasFund goes out separately as is_housing_fund_amount.
     */
    private double income;
    private double fund;// 公积金
    private boolean hasFund;
    private double deduction;

    /**
     * Read only by getOrderPostData, where true sends income 0 instead of the stored income;
     * copyInfo does not carry it over.
     */
    private boolean isMinBase;// 是否以最低基数购买
    private int paymentTypeId;// 缴费方式
    private int serviceChargeId;// 服务费类型id

    private int startYear;
    private int startMonth;
    private String recommendPhoneNo;
    private String remark;
    private List<SelectMonth> paymentTypes;// 可选的缴费月数
    private List<Option> options;// 选中的开户类型
    private Option otherOption;// 选中的其他选项

    /**
     * Overwrites the pricing and selection fields with those of data; city, customer, code,
     * recommendPhoneNo, isMinBase and the option lists keep their current values, so they must be
     * set separately. data must be non-null, since every line dereferences it.
     */
    public void copyInfo(SelfServiceData data) {
        this.totalCharge = data.getTotalCharge();
        this.totalServiceCharge = data.getTotalServiceCharge();
        this.totalSS = data.getTotalSS();
        this.preMonth = data.getPreMonth();
        this.startMonth = data.getStartMonth();
        this.startYear = data.getStartYear();
        this.serviceChargeId = data.getServiceChargeId();
        this.fund = data.getFund();
        this.income = data.getIncome();
        this.paymentTypeId = data.getPaymentTypeId();
        this.hasFund = data.isHasFund();
        this.cityProductId = data.getCityProductId();
        this.deduction = data.getDeduction();
        this.remark = data.getRemark();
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

    // 生成orderNo post_data
    public String getOrderNoProductPostData() {
        // With Android's org.json, putting a null value such as an unset recommendPhoneNo removes
        // the key rather than storing JSON null.
        JSONObject json = new JSONObject();
        try {
            json.put("recommend_phone_no", recommendPhoneNo);
            // city and customer must be set: a null one throws here, the catch below prints the
            // error, and the returned JSON holds only the keys put before that point.
            json.put("city_id", city.getCityId());
            json.put("city_product_id", cityProductId);
            json.put("insurance_participants_uid", customer.getUid());
            json.put("is_housing_fund_amount", isHasFund());
            json.put("city_product_payment_type_id", paymentTypeId);
            json.put("service_charge_id", serviceChargeId);
            json.put("start_year", startYear);
            json.put("start_month", startMonth);
            // remark passes through DataApi.encode in both request bodies before it is stored in
            // the JSON.
            json.put("remark", DataApi.encode(remark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 提交订单的post data
    public String getOrderPostData() {
        JSONObject json = new JSONObject();
        try {
            json.put("recommend_phone_no", recommendPhoneNo);
            // Unlike getOrderNoProductPostData, a null city is allowed here and simply omits
            // city_id; customer is still required on the next line.
            if (city != null)
                json.put("city_id", city.getCityId());
            json.put("insurance_participants_uid", customer.getUid());
            json.put("is_housing_fund_amount", isHasFund());
            json.put("city_product_payment_type_id", paymentTypeId);
            json.put("city_product_id", cityProductId);

            // 是否使用最低基数
            if (isMinBase) {
                // Example: with isMinBase true and income 8000, the body carries income 0 and
                // use_base_type_social_security 1; with it false, income 8000 and the flag 0.
                json.put("income", 0);
                json.put("use_base_type_social_security", 1);
            } else {
                json.put("income", income);
                json.put("use_base_type_social_security", 0);
            }
            json.put("deduction", deduction);
            json.put("housing_fund_amount", fund);
            json.put("service_charge_id", serviceChargeId);
            json.put("start_year", startYear);
            json.put("start_month", startMonth);
            // The amounts below are sent as stored; this class computes none of them, so they must
            // be filled, directly or through copyInfo, before calling.
            json.put("month_premium", preMonth);

            json.put("total_premium", totalSS);
            json.put("total_charge", totalCharge);
            json.put("total_service_charge", totalServiceCharge);

            json.put("remark", DataApi.encode(remark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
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

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setOtherOption(Option otherOption) {
        this.otherOption = otherOption;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setPaymentTypes(List<SelectMonth> paymentTypes) {
        this.paymentTypes = paymentTypes;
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

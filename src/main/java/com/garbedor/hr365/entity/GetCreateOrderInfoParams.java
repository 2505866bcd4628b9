/*
 * Holds the inputs for an order-info request and turns them into a JSON string body. The
 * constructor fills every field except paymentTypeId; setters change single fields afterwards.
 * getParams reads the current values on each call, so later setter calls show up in the next
 * string. equals compares two instances field by field and logs the first field that differs.
 */
package com.garbedor.hr365.entity;

import com.garbedor.hr365.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCreateOrderInfoParams {

    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_MIN = 1;
    public final static int TYPE_MAX = 2;

    private int cityId;
    private int optionId;
    private int paymentTypeId;
    private int baseType;
    private int sSBase;
    private int fundBase;
    private boolean isFund;

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    private String customerUid;


    public GetCreateOrderInfoParams(String customerUid, int cityId, int optionId, int baseType, int SSBase, boolean isFund, int fundBase) {
        this.cityId = cityId;
        this.optionId = optionId;
        // paymentTypeId has no constructor argument, so it stays 0 until setPaymentTypeId is
        // called, and getParams never sends it.
        this.paymentTypeId = 0;
        this.baseType = baseType;
        this.sSBase = SSBase;
        this.fundBase = fundBase;
        this.isFund = isFund;
        this.customerUid = customerUid;
    }

    /**
     * Copies each map entry into an org.json object and returns its text. If a put throws
     * JSONException, the stack trace is printed and that key is left out. A null value removes the
     * key, so a null customerUid leaves insurance_participants_uid out of the output. Key order
     * follows HashMap iteration and is not fixed.
     */
    private String getJsonParams(Map<String, Object> params) {
        JSONObject obj = new JSONObject();

        for (String key : params.keySet()) {
            try {
                obj.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj.toString();
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is this class. baseType and paymentTypeId are not compared. A null right, or a
     * null customerUid on this instance, throws NullPointerException.
     */
    public boolean equals(GetCreateOrderInfoParams right) {
        if (cityId != right.getCityId()) {
            Logger.log("cityId not equal");
            return false;
        }
        if (optionId != right.getOptionId()) {
            Logger.log("optionId not equal");
            return false;
        }

        if (sSBase != right.getsSBase()) {
            Logger.log("sSBase id not equal");
            return false;
        }
        if (fundBase != right.getFundBase()) {
            Logger.log("fundBase id not equal");
            return false;
        }
        if (!customerUid.equals(right.getCustomerUid())) {
            Logger.log("customerUid id not equal");
            return false;
        }
        if (isFund != right.isFund()) {
            Logger.log("isFund id not equal");
            return false;
        }
        return true;
    }


    public int getBaseType() {
        return baseType;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public int getFundBase() {
        return fundBase;
    }

    public int getOptionId() {
        return optionId;
    }

    public String getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("city_id", cityId);
        map.put("insurance_participants_uid", customerUid);
        map.put("city_product_payment_type_id", optionId);
        // city_product_id is always the string "0", not a number, whatever the fields hold;
        // optionId goes out as city_product_payment_type_id and sSBase as income.
        map.put("city_product_id", "0");
        map.put("use_base_type_social_security", baseType);
        map.put("income", sSBase);
        map.put("housing_fund_amount", fundBase);
        map.put("is_housing_fund_amount", isFund);

        return getJsonParams(map);
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }


    public int getsSBase() {
        return sSBase;
    }

    public boolean isFund() {
        return isFund;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setFundBase(int fundBase) {
        this.fundBase = fundBase;
    }

    public void setIsFund(boolean isFund) {
        this.isFund = isFund;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setsSBase(int sSBase) {
        this.sSBase = sSBase;
    }
}

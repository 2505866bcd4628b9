/*
 * Models one insured participant as the server describes it, and builds the request bodies for
 * adding or editing a participant. json2Self binds incoming data through fastjson, which maps each
 * snake_case key to the field carrying that @JSONField name; fields without an annotation bind
 * under their own names. The two static builders work the other way: they gather form values into
 * a fastjson JSONObject, add the current city from the shared MApplication.currentCity when one is
 * set, and return the serialized string. equals treats two instances as the same when their
 * identity and status fields agree, so a freshly parsed copy matches an older one whose shown
 * state is unchanged.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.api.DataApi;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable, and every field is a String, a primitive or a Date, all of which
 * serialize without extra work.
 */
public class Customer implements Serializable {
    @JSONField(name = "abnormal_msg")
    private String abnormalMsg;

    @JSONField(name = "allow_continue")
    private boolean allowContinue;
    @JSONField(name = "allow_modify")
    private boolean allowModify;
    @JSONField(name = "allow_remove")
    private boolean allowRemove;
    /**
     * The key city_product_payment_type_desc is stored as optionTitle, so search for the key, not
     * the field name, when tracing where the value comes from.
     */
    @JSONField(name = "city_product_payment_type_desc")
    private String optionTitle;
    @JSONField(name = "cnt_order")
    private int orderCnt;
    /**
     * fastjson converts add_dt into a Date during binding; the field stays null when the key is
     * missing.
     */
    @JSONField(name = "add_dt")
    private Date addDt;

    private int age;
    @JSONField(name = "avatar_url")
    private String avatarUrl;
    private String email;
    /**
     * Text form of the housing-fund status. equals compares this description, not the numeric
     * housingFundStatus.
     */
    @JSONField(name = "housing_fund_status_desc")
    private String housingDundStatusDesc;
    @JSONField(name = "housing_fund_status")
    private int housingFundStatus;
    @JSONField(name = "idcard")
    private String idCard;
    @JSONField(name = "insurance_city")
    private String insuranceCity;

    @JSONField(name = "insurance_city_id")
    private int insuranceCityId;

    @JSONField(name = "insurance_status_desc")
    private String insuranceStatusDesc;

    @JSONField(name = "is_abnormal")
    private boolean isAbnormal;
    private boolean isSelected;
    @JSONField(name = "is_mobile_phone_verify")
    private boolean isPhoneVerify;

    @JSONField(name = "mobile_phone_no")
    private String phoneNumber;
    /**
     * Returned by IsPrimary(), which is one of the values equals compares.
     */
    @JSONField(name = "is_primary")
    private boolean isPrimary;
    @JSONField(name = "is_user_self")
    private boolean isUserSelf;

    private String name;

    private String qq;

    @JSONField(name = "rpr_city")
    private String rprCity;
    @JSONField(name = "rpr_city_id")
    private int rprCityId;
    @JSONField(name = "rpr_type")
    private int rprType;

    private String sex;
    private int status;
    /**
     * Stored as delivered; nothing in this class interprets the number.
     */
    @JSONField(name = "status_color")
    private int statusColor;
    @JSONField(name = "status_desc")
    private String statusDesc;
    /**
     * Identifies the participant on the server. getEditCustomerJsonStr sends it back to name the
     * participant being edited, and equals requires it to match.
     */
    private String uid;

    /**
     * Binds a participant object of the server's data, with the same keys as the fields here.
     * Returns null for null.
     */
    public static Customer json2Self(JSONObject json) {
        if (json == null)
            return null;
        return JSON.toJavaObject(json, Customer.class);
    }

    /**
     * Builds the add-participant body. city_id is added only when MApplication.currentCity is set,
     * so the same call gives a body without it before a city is chosen. The name goes through
     * DataApi.encode, while the other strings are sent as passed. recommend_code is always 0, and
     * recommend_mobile_phone_no and photo are always empty strings; of the photos, only the two
     * ID-card values come from the caller.
     */
    public static String getCreateCustomerJsonStr(int rprCityId, String phoneNumber, String IdCardNumber, String frontImg, String backImg, String name, String qq, String email, int rprType) {
        JSONObject object = new JSONObject();
        if (MApplication.currentCity != null) {
            object.put("city_id", MApplication.currentCity.getCityId());
        }
        object.put("rpr_city_id", rprCityId);
        object.put("mobile_phone_no", phoneNumber);
        object.put("idcard", IdCardNumber);
        object.put("name", DataApi.encode(name));
        object.put("qq", qq);
        object.put("email", email);
        object.put("rpr_type", rprType);
        object.put("recommend_code", 0);
        object.put("recommend_mobile_phone_no", "");
        object.put("photo", "");// 照片
        object.put("idcard_photo_front", frontImg);// 身份证正面
        object.put("idcard_photo_contrary", backImg);// 身份证反面
        return JSON.toJSONString(object);
    }

    /**
     * Builds the same body as getCreateCustomerJsonStr plus the participant uid. The two builders
     * repeat their keys line by line, so a key change must be made in both.
     */
    public static String getEditCustomerJsonStr(String uid, int rprCityId, String phoneNumber, String IdCardNumber, String frontImg, String backImg, String name, String qq, String email, int rprType) {
        JSONObject object = new JSONObject();
        if (MApplication.currentCity != null) {
            object.put("city_id", MApplication.currentCity.getCityId());
        }
        object.put("insurance_particpants_uid", uid);
        object.put("rpr_city_id", rprCityId);
        object.put("mobile_phone_no", phoneNumber);
        object.put("idcard", IdCardNumber);
        object.put("name", DataApi.encode(name));
        object.put("qq", qq);
        object.put("email", email);
        object.put("rpr_type", rprType);
        object.put("recommend_code", 0);
        object.put("recommend_mobile_phone_no", "");
        object.put("photo", "");// 照片
        object.put("idcard_photo_front", frontImg);// 身份证正面
        object.put("idcard_photo_contrary", backImg);// 身份证反面
        return JSON.toJSONString(object);
    }

    public boolean IsPrimary() {
        return isPrimary;
    }

    /**
     * Returns true when name, primary flag, both status descriptions, uid and status all match;
     * otherwise it falls back to Object identity. For example, two parsed copies with the same uid
     * and status but different insurance status text are unequal unless they are the same
     * instance. Fields such as phone number, age or orderCnt are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Customer) {
            Customer other = (Customer) o;
            if (other.getName().equals(getName())
                    && other.IsPrimary() == IsPrimary()
                    && other.getInsuranceStatusDesc().equals(getInsuranceStatusDesc())
                    && other.getHousingDundStatusDesc().equals(getHousingDundStatusDesc())
                    && other.getUid().equals(getUid())
                    && other.getStatus() == getStatus()) {
                return true;
            }

        }
        // Reached on any mismatch or a non-Customer argument; Object.equals returns true only for
        // the very same instance.
        return super.equals(o);
    }

    public String getAbnormalMsg() {
        return abnormalMsg;
    }

    public Date getAddDt() {
        return addDt;
    }

    public int getAge() {
        return age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getHousingDundStatusDesc() {
        return housingDundStatusDesc;
    }

    public int getHousingFundStatus() {
        return housingFundStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getInsuranceCity() {
        return insuranceCity;
    }

    public int getInsuranceCityId() {
        return insuranceCityId;
    }

    public String getInsuranceStatusDesc() {
        return insuranceStatusDesc;
    }

    public String getName() {
        return name;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getQq() {
        return qq;
    }

    public String getRprCity() {
        return rprCity;
    }

    public int getRprCityId() {
        return rprCityId;
    }

    public int getRprType() {
        return rprType;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAbnormal() {
        return isAbnormal;
    }

    public boolean isAllowContinue() {
        return allowContinue;
    }

    public boolean isAllowModify() {
        return allowModify;
    }

    public boolean isAllowRemove() {
        return allowRemove;
    }

    public boolean isPhoneVerify() {
        return isPhoneVerify;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUserSelf() {
        return isUserSelf;
    }

    /**
     * setAbnormal and setIsAbnormal both write isAbnormal. The same pairing holds for the
     * phone-verify, selected and user-self flags, so either setter name changes the one field.
     */
    public void setAbnormal(boolean abnormal) {
        isAbnormal = abnormal;
    }

    public void setAbnormalMsg(String abnormalMsg) {
        this.abnormalMsg = abnormalMsg;
    }

    public void setAddDt(Date addDt) {
        this.addDt = addDt;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAllowContinue(boolean allowContinue) {
        this.allowContinue = allowContinue;
    }

    public void setAllowModify(boolean allowModify) {
        this.allowModify = allowModify;
    }

    public void setAllowRemove(boolean allowRemove) {
        this.allowRemove = allowRemove;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHousingDundStatusDesc(String housingDundStatusDesc) {
        this.housingDundStatusDesc = housingDundStatusDesc;
    }

    public void setHousingFundStatus(int housingFundStatus) {
        this.housingFundStatus = housingFundStatus;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setInsuranceCity(String insuranceCity) {
        this.insuranceCity = insuranceCity;
    }

    public void setInsuranceCityId(int insuranceCityId) {
        this.insuranceCityId = insuranceCityId;
    }

    public void setInsuranceStatusDesc(String insuranceStatusDesc) {
        this.insuranceStatusDesc = insuranceStatusDesc;
    }

    public void setIsAbnormal(boolean abnormal) {
        isAbnormal = abnormal;
    }

    public void setIsPhoneVerify(boolean phoneVerify) {
        isPhoneVerify = phoneVerify;
    }

    public void setIsPrimary(boolean primary) {
        isPrimary = primary;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIsUserSelf(boolean userSelf) {
        isUserSelf = userSelf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public void setOrderCnt(int orderCnt) {
        this.orderCnt = orderCnt;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneVerify(boolean phoneVerify) {
        isPhoneVerify = phoneVerify;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setRprCity(String rprCity) {
        this.rprCity = rprCity;
    }

    public void setRprCityId(int rprCityId) {
        this.rprCityId = rprCityId;
    }

    public void setRprType(int rprType) {
        this.rprType = rprType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserSelf(boolean userSelf) {
        isUserSelf = userSelf;
    }
}

/*
 * Holds a user's profile and session data, either parsed by fastjson from JSON or built with the
 * six-argument constructor, and stores part of it locally. Most fields use their own names as JSON
 * keys. City and localCity are swapped by @JSONField: the key rpr_city fills city, and the key
 * city fills localCity. saveUserInfoInLocal copies keys, userType, userId, userName and userAvatar
 * into the application's shared preferences. The other fields live only in this object or in its
 * serialized copies.
 */
package com.garbedor.hr365.entity;

import android.content.SharedPreferences;

import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.MApplication;

import java.io.Serializable;
import java.util.Date;

public class UserInfo extends BaseEntity implements Serializable {

    /**
     * Fixed so that Java serialization stays compatible when fields are added. Changing it makes
     * older serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -4298169876270958410L;

    private String keys;

    private String actionUrl;

    /**
     * Filled from the JSON key rpr_city, not city; getLocalCity returns the value under city.
     */
    @JSONField(name = "rpr_city")
    private String city;

    private String content;

    private String country;

    private Date date;

    /**
     * Counters are primitives, so JSON without these keys leaves them 0, and an absent count can't
     * be told from a real zero.
     */
    private int daysCnt;

    private int expiresIn;

    private int favCnt;

    private String imageUrl;

    private String imageUrlMid;

    private String imageUrlOrigin;

    private int likeCnt;

    /**
     * Filled from the JSON key city, which is a different value from the city field above.
     */
    @JSONField(name = "city")
    private String localCity;

    private String privilege;

    private String province;

    private int sex;

    private String shareLink;

    private int threadCnt;

    /**
     * Set by the constructor, but saveUserInfoInLocal does not store it, so it lives only in this
     * object or its serialized form.
     */
    private String token;

    private String unionId;

    // 用户头像
    private String userAvatar;

    // 账号id信息
    private String userId;

    private String userIntro;

    // 用户名称
    private String userName;

    // 用户类型
    private int userType;

    private int viewCnt;

    public UserInfo() {
    }

    /**
     * Fills only the identity and session fields; every other field keeps its default of null or
     * 0. An instance built here still covers all five values that saveUserInfoInLocal writes.
     */
    public UserInfo(String mUserId, String mUserName, String mUserAvatar, int mUserType, String mToken,
                    String mKeys) {
        this.userId = mUserId;
        this.userName = mUserName;
        this.userAvatar = mUserAvatar;
        this.userType = mUserType;
        this.token = mToken;
        this.keys = mKeys;
    }

    /**
     * Static accessor for the serialization version constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Writes to the MApplication.sharedPreferences preferences. userType is stored under
     * "account_type" and userId under "account_id", so readers must use those keys, not the field
     * names. A null userInfo throws NullPointerException. A null string value removes its key
     * instead of storing null.
     */
    public static void saveUserInfoInLocal(UserInfo userInfo) {
        // The editor buffers the puts below, and nothing reaches the preferences until commit
        // runs.
        SharedPreferences.Editor edit = MApplication.sharedPreferences.edit();
        edit.putString("keys", userInfo.getKeys());
        // Stored as an int, so reading it back needs getInt; calling getString on this key throws
        // ClassCastException.
        edit.putInt("account_type", userInfo.getUserType());
        edit.putString("account_id", userInfo.getUserId());
        edit.putString("user_name", userInfo.getUserName());
        edit.putString("user_avatar", userInfo.getUserAvatar());
        // commit writes synchronously, blocks the calling thread until the file is written and
        // returns whether it succeeded; that result is ignored here.
        edit.commit();
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Date is mutable and the getter and setter pass the same reference, so changing the returned
     * object changes this instance.
     */
    public Date getDate() {
        return date;
    }

    public int getDaysCnt() {
        return daysCnt;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getFavCnt() {
        return favCnt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlMid() {
        return imageUrlMid;
    }

    public String getImageUrlOrigin() {
        return imageUrlOrigin;
    }

    public String getKeys() {
        return keys;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    /**
     * Value of the JSON key city; getCity holds rpr_city instead.
     */
    public String getLocalCity() {
        return localCity;
    }

    public String getPrivilege() {
        return privilege;
    }

    public String getProvince() {
        return province;
    }

    public int getSex() {
        return sex;
    }

    public String getShareLink() {
        return shareLink;
    }

    public int getThreadCnt() {
        return threadCnt;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public int getViewCnt() {
        return viewCnt;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDaysCnt(int daysCnt) {
        this.daysCnt = daysCnt;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFavCnt(int favCnt) {
        this.favCnt = favCnt;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlMid(String imageUrlMid) {
        this.imageUrlMid = imageUrlMid;
    }

    public void setImageUrlOrigin(String imageUrlOrigin) {
        this.imageUrlOrigin = imageUrlOrigin;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setLocalCity(String localCity) {
        this.localCity = localCity;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setThreadCnt(int threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setViewCnt(int viewCnt) {
        this.viewCnt = viewCnt;
    }
}

/*
 * Serializable container for three lists of ShareConfig entries plus an id and several string
 * settings. Only getters and setters exist, so the lists are passed by reference: a caller
 * changing a returned list changes the wrapper's contents, and lists never set stay null.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareConfigWraper implements Serializable {

    /**
     * Lets serialized copies be read back while the field set stays compatible.
     */
    private static final long serialVersionUID = 1005564612438972743L;

    /**
     * Declared as ArrayList, which is Serializable, and ShareConfig and its template are
     * Serializable too, so the whole object graph can be written by Java serialization.
     */
    private ArrayList<ShareConfig> commentConfigList;
    
    private int expoId;
    private ArrayList<ShareConfig> recommendConfigList;
    
    private ArrayList<ShareConfig> shareConfigList;
    private String sinaAppKey;
    private String sinaCallBack;
    private String sinaWeiboName;
    
    private String tencentWeiboName;
    
    public ArrayList<ShareConfig> getCommentConfigList() {
        return commentConfigList;
    }
    public int getExpoId() {
        return expoId;
    }
    public ArrayList<ShareConfig> getRecommendConfigList() {
        return recommendConfigList;
    }
    public ArrayList<ShareConfig> getShareConfigList() {
        return shareConfigList;
    }
    public String getSinaAppKey() {
        return sinaAppKey;
    }
    public String getSinaCallBack() {
        return sinaCallBack;
    }
    public String getSinaWeiboName() {
        return sinaWeiboName;
    }
    public String getTencentWeiboName() {
        return tencentWeiboName;
    }
    /**
     * Stores the given list itself, not a copy; null is accepted and later returned by the getter.
     */
    public void setCommentConfigList(ArrayList<ShareConfig> commentConfigList) {
        this.commentConfigList = commentConfigList;
    }
    
    public void setExpoId(int expoId) {
        this.expoId = expoId;
    }
    public void setRecommendConfigList(ArrayList<ShareConfig> recommendConfigList) {
        this.recommendConfigList = recommendConfigList;
    }
    
    public void setShareConfigList(ArrayList<ShareConfig> shareConfigList) {
        this.shareConfigList = shareConfigList;
    }
    public void setSinaAppKey(String sinaAppKey) {
        this.sinaAppKey = sinaAppKey;
    }
    public void setSinaCallBack(String sinaCallBack) {
        this.sinaCallBack = sinaCallBack;
    }
    public void setSinaWeiboName(String sinaWeiboName) {
        this.sinaWeiboName = sinaWeiboName;
    }
    public void setTencentWeiboName(String tencentWeiboName) {
        this.tencentWeiboName = tencentWeiboName;
    }

    
}

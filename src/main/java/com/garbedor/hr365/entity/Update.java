/*
 * Fastjson-bound app update notice: download_url, force_update and update_message are renamed to
 * the Java fields, while md5 binds under its own name. A missing force_update leaves forceUpdate
 * false.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Update {

    @JSONField(name = "download_url")
    private String downloadUrl;
    @JSONField(name = "force_update")
    private boolean forceUpdate;
    /**
     * md5 is only stored here; nothing in this class checks a download against it.
     */
    private String md5;
    @JSONField(name = "update_message")
    private String updateMsg;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

}

package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 上传七牛时用到的token
 */
public class QiniuToken {
    @JSONField(name = "content_type")
    String contentType;
    String host;
    @JSONField(name = "local_key")
    String localKey;
    @JSONField(name = "resource_key")
    String resourceKey;
    @JSONField(name = "retry_count")
    int retryCount;
    @JSONField(name = "upload_token")
    String uploadToken;

    public String getContentType() {
        return contentType;
    }

    public String getHost() {
        return host;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}

/*
 * Holds the upload details returned by the server, bound from snake_case keys by fastjson; the
 * accessors only pass values through.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 七牛token
 */

public class QiniuToken {

    /**
     * All fields are package-private, so classes in this package can reach them without the
     * accessors; retryCount defaults to 0 when retry_count is absent.
     */
    @JSONField(name = "retry_count")
    int retryCount;
    /**
     * host has no annotation and binds to the key host; the other fields take their annotated
     * names.
     */
    String host;
    @JSONField(name = "upload_token")
    String uploadToken;
    @JSONField(name = "resource_key")
    String resourceKey;
    @JSONField(name = "content_type")
    String contentType;
    @JSONField(name = "local_key")
    String localKey;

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

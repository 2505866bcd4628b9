/*
 * Fastjson-bound reply to an upload: host binds by its own name, while local_key and resource_key
 * are renamed to localKey and resourceKey. No logic beyond storage.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class UploadResult {

    private String host;
    @JSONField(name = "local_key")
    private String localKey;
    @JSONField(name = "resource_key")
    private String resourceKey;

    public String getHost() {
        return host;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getResourceKey() {
        return resourceKey;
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
}

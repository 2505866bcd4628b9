/*
 * Holds a configuration version number bound from the JSON key "version", together with an int
 * type, through package-private fields and plain accessors.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 配置Ver
 */
public class ConfigVer {

    @JSONField(name ="version")
    long configVer;

    int type;

    public long getConfigVer() {
        return configVer;
    }

    public int getType() {
        return type;
    }

    public void setConfigVer(long configVer) {
        this.configVer = configVer;
    }

    public void setType(int type) {
        this.type = type;
    }

}

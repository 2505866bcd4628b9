/*
 * Bean for one key/value line; it is Serializable so that such lines can be put in an Intent
 * extra.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

/**
 * A key/value line of an order's pay information.
 */
public class PayInfo implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

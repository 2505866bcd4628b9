// Working replacement for the outside library's config entry: one key and its string value in ConfigStore.
package com.commons.support.db.config;

public class Config {

    private final String key;
    private final String value;

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

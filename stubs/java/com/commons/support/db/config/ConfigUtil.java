// Working replacement: ConfigStore under the outside library's other name; it delegates to ConfigStore.
package com.commons.support.db.config;

public class ConfigUtil {

    public static String getConfigValue(String key) {
        return ConfigStore.getConfigValue(key);
    }
}

// Working replacement: JsonUtils under the outside library's other name; it delegates to JsonUtils.
package com.commons.support.json;

import java.util.List;

public class JsonUtil {

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JsonUtils.parseArray(text, clazz);
    }
}

/*
 * Gives model subclasses a JSON round trip through JsonMapper. It serializes the instance itself,
 * and parses a string into a given class, returning null for null or empty input and for any parse
 * failure.
 */
package com.norrira.library.models.store;

import com.norrira.library.util.json.JsonMapper;

public class BaseJsonModel {

    public String toJsonString() {
        return new JsonMapper().toJson(this);
    }

    public static <T> T fromJsonString(Class<T> clazz, String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new JsonMapper().fromJson(clazz, str);
        } catch (Exception e) {
            return null;
        }
    }
}

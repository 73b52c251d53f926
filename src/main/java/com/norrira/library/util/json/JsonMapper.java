/*
 * Turns objects into JSON strings and back with fastjson, using configurations built once and
 * shared by all instances.
 */
package com.norrira.library.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * Objects to JSON and back by their fields (fastjson).
 */
public class JsonMapper {

    private static final SerializeConfig writeConfig = new SerializeConfig(true);
    private static final ParserConfig readConfig = new ParserConfig(true);

    public String toJson(Object object) {
        return JSON.toJSONString(object, writeConfig);
    }

    public <T> T fromJson(Class<T> clazz, String json) {
        // The arguments come class first, then text, the reverse of JSON.parseObject.
        return JSON.parseObject(json, clazz, readConfig);
    }
}

package com.ralvovio.demo;

import com.alibaba.fastjson.JSON;

/** JSON to objects and back (fastjson, whose @JSONField the beans carry); null for empty or bad JSON. */
public final class JsonParser {

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            Logger.log("bad json " + e);
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }
}

package com.ralvovio.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.util.Date;

/**
 * JSON to objects and back; null for empty or bad JSON. Objects are read by gson under the names their fastjson
 * @JSONField gives (fastjson can't build a Kotlin bean that has a second constructor), dates as epoch ms.
 */
public final class JsonParser {

    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JSONField name = field.getAnnotation(JSONField.class);
                return name != null ? name.name() : field.getName();
            })
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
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

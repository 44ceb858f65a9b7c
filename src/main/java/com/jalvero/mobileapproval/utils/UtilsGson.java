/*
 * Parses a JSON array into a typed List. TypeToken.getParameterized builds List<cls> at run time,
 * so Gson creates cls instances rather than maps.
 */
package com.jalvero.mobileapproval.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson解析
 */
public class UtilsGson {

    /**
     * JSON数组转List
     */
    public <T> List<T> parseString2List(String json, Class<T> cls) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}

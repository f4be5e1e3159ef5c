/*
 * Converts a fastjson array to a typed list once, at construction. getList returns that same list
 * every time, so a change one caller makes is seen by the next.
 */
package com.britelin.minicooker.util2;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a fastjson array into a list of beans; a null array gives an empty list.
 */
public class JsonToObject<T> {

    private List<T> list;

    public JsonToObject(JSONArray jsonArray, Class<T> clazz) {
        list = jsonArray == null ? new ArrayList<T>() : jsonArray.toJavaList(clazz);
    }

    public List<T> getList() {
        return list;
    }
}

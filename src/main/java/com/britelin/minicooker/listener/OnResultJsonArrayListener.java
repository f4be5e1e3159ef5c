/*
 * Callback passing a fastjson array with a flag saying whether data exists.
 */
package com.britelin.minicooker.listener;

import com.alibaba.fastjson.JSONArray;

public interface OnResultJsonArrayListener {
    void listener(boolean hasData, JSONArray jsonArray);
}

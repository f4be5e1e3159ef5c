/*
 * Callback passing a fastjson object with a flag saying whether data exists.
 */
package com.britelin.minicooker.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnResultJsonListener {
    void listener(boolean hasData, JSONObject jsonObject);
}

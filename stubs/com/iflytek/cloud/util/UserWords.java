/*
 * Stand-in for the speech cloud SDK (not served by any registry): the user word list, given as
 * the JSON upload text {"userword":[{"name":"default","words":[...]}]}.
 */
package com.iflytek.cloud.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class UserWords {
    private final JSONArray words = new JSONArray();

    public void putWord(String word) {
        words.add(word);
    }

    @Override
    public String toString() {
        JSONObject list = new JSONObject();
        list.put("name", "default");
        list.put("words", words);
        JSONObject upload = new JSONObject();
        upload.put("userword", new JSONArray().fluentAdd(list));
        return upload.toJSONString();
    }
}

/*
 * Joins the first candidate word of each segment:
 * {"ws":[{"cw":[{"w":"he"},{"w":"x"}]},{"cw":[{"w":"llo"}]}]} gives "hello". Segments without
 * candidates add nothing, and a result without ws gives an empty string.
 */
package org.velberia.asr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 识别结果解析：JSON结果中每一段(ws)取第一个候选词(cw[0].w)，按顺序连成文本
 */
public class AsrJsonParser {

	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		JSONArray words = JSON.parseObject(json).getJSONArray("ws");
		for (int i = 0; words != null && i < words.size(); i++) {
			JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
			if (candidates != null && !candidates.isEmpty()) {
				JSONObject first = candidates.getJSONObject(0);
				text.append(first.getString("w"));
			}
		}
		return text.toString();
	}
}

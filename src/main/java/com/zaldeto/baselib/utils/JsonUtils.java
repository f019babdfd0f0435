/*
 * Wraps fastjson conversions so failures never propagate. Each method returns null for null or
 * empty input, and also when conversion throws, after printing the stack trace. Serialization goes
 * through toJsonString and listToJsonString. Parsing returns typed objects, typed lists, raw
 * JSONObject or JSONArray values, or maps.
 */
package com.zaldeto.baselib.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtils {

	public static String toJsonString(Object object) {
		String jsonString = null;
		if(object != null) {
			try {
				jsonString = JSON.toJSONString(object);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return jsonString;
	}

	public static <T> T parseObject(String text, Class<T> clazz) {
		T t = null;
		if(!TextUtils.isEmpty(text)) {
			try {
				t = JSON.parseObject(text, clazz);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return t;
	}

	public static String listToJsonString(final List list) {
		String jsonString = null;
		// An empty list gives null rather than "[]", so callers cannot tell an empty list from a
		// failure.
		if(list != null && list.size() != 0) {
			try {
				jsonString = JSON.toJSONString(list);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return jsonString;
	}

	public static <T> List<T> parseList(String text, final Class<T> clazz) {
		List<T> list = null;
		if(!TextUtils.isEmpty(text)) {
			try {
				list = JSON.parseArray(text, clazz);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	public static JSONObject parseJsonObject(String text) {
		JSONObject object;
		if(TextUtils.isEmpty(text)) {
			object = null;
		}else {
			try {
				// If the text parses to an array or a plain value, the cast throws
				// ClassCastException. That exception is caught below and null is returned.
				object = (JSONObject)JSON.parse(text);
			}catch (Exception e){
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}

	public static JSONArray parseJsonArray(String text) {
		JSONArray array = null;
		if(!TextUtils.isEmpty(text)) {
			try {
				array = JSON.parseArray(text);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return array;
	}

	public static HashMap<String, String> parseStringMap(String text) {
		HashMap<String, String> map = null;
		if(!TextUtils.isEmpty(text)) {
			try {
				map = new HashMap<>();
				JSONObject jsonObject = (JSONObject) JSON.parse(text);
				Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
				for(Map.Entry<String, Object> entry : entries) {
					// Every value is flattened by string concatenation. A number 5 becomes "5",
					// and a JSON null becomes the text "null".
					map.put(entry.getKey(), String.valueOf(entry.getValue()+""));
				}
			}catch (Exception e){
				e.printStackTrace();
				// The map was created before parsing, so it is reset here to keep a partly filled
				// map from being returned.
				map = null;
			}
		}
		return map;
	}

	public static <K, V> HashMap<K, V> parseMap(String text) {
		HashMap<K, V> map = null;
		if(!TextUtils.isEmpty(text)) {
			try {
				map = new HashMap<>();
				// Entries are copied into a fresh HashMap, so the caller always gets a HashMap
				// whatever Map type parseObject builds.
				Map<K, V> parsed = JSON.parseObject(text, new TypeReference<Map<K, V>>() {});
				Set<Map.Entry<K, V>> entries = parsed.entrySet();
				for(Map.Entry<K, V> entry : entries) {
					map.put(entry.getKey(), entry.getValue());
				}
			}catch (Exception e){
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}

}

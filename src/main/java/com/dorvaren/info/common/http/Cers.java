/*
 * Prepares a parameter map for signing. paraFilter drops null or empty values and the sign and
 * sign_type keys. createLinkString then joins the remaining values in ascending key order.
 */
package com.dorvaren.info.common.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cers {
	
	/**
	 * 字符编码格式 目前支持 utf-8
	 */
	public static final String input_charset = "UTF-8";

	/**
	 * 除去数组中的空值和签名参数
	 * 
	 * @param sArray
	 *            签名参数组
	 * @return 去掉空值与签名参数后的新签名参数组
	 */
	public static Map<String, String> paraFilter(Map<String, String> sArray) {

		Map<String, String> result = new LinkedHashMap<String, String>();

		// A null or empty input gives a new empty map, never null.
		if (sArray == null || sArray.size() <= 0) {
			return result;
		}

		for (String key : sArray.keySet()) {
			String value = sArray.get(key);
			if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}

		return result;
	}
	/**
	 * 把数组所有元素按参数名排序，并将参数值依次拼接成字符串
	 * 
	 * @param params
	 *            需要排序并参与字符拼接的参数组
	 * @return 拼接后字符串
	 */
	public static String createLinkString(Map<String, String> params) {

		List<String> keys = new ArrayList<String>(params.keySet());

		// Keys sort in case-sensitive String order, so "B" comes before "a". Only the values are
		// joined: {b=2, a=1} gives "12".
		Collections.sort(keys);

		String prestr = "";

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);

			prestr += value;
		}

		return prestr;
	}
}

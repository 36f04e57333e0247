/*
 * Hashes strings to lowercase hex MD5 and copies a parameter map into an xUtils request body.
 */
package com.dorvaren.info.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.xutils.http.RequestParams;

public class MD5 {

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String hexMD5(String value) {
        try {
            // The string is hashed as UTF-8 bytes, so the same text gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes above 127 from printing as negative; each of the
                // 16 bytes gives two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5String(String value) {
        return hexMD5(value);
    }

    /**
     * 把每个参数原样放入请求体（含 t 与 sign）
     */
    public static void parsParams(Map<String, String> paramsMap, RequestParams params) {
        // A null map adds nothing to the request.
        if (paramsMap == null) {
            return;
        }
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
    }
}

/*
 * Signs a string with an RSA private key using SHA1WithRSA and returns the signature as Base64
 * text, or null when any step fails.
 */
package com.dorvaren.info.common.http;

import android.util.Base64;

import com.dorvaren.info.common.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSA {
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * RSA签名
     * @param content 待签名数据
     * @param privateKey 商家私钥
     * @param input_charset 编码格式
     * @return 签名值
     */
    public static String sign(String content,String privateKey, String input_charset){
        try {
            // privateKey must be Base64 of a PKCS#8 key; another encoding fails in generatePrivate
            // and ends in the null return.
            PKCS8EncodedKeySpec priPKCS8	= new PKCS8EncodedKeySpec( Base64.decode(privateKey,Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update( content.getBytes(input_charset) );
            byte[] signed = signature.sign();
            // Base64.DEFAULT wraps long output and ends it with a line break, so the result
            // contains newline characters.
            return Base64.encodeToString(signed, Base64.DEFAULT);
        }
        catch (Exception e) {
            LogUtils.e("infozr", "加密失败"+e.getMessage());
        }
        // Reached after any exception, such as a null content or an unknown input_charset, so
        // callers must check for null.
        return null;
    }
}

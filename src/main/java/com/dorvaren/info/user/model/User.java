/*
 * Holds the signed-in user for Gson, where SerializedName maps the JSON keys openid and unionid
 * onto the camel-case fields. code has no getter and is set only after parsing.
 */
package com.dorvaren.info.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录用户：由 getOpenid 返回的 data 解析，并以 JSON 存入偏好设置
 */
public class User {
    @SerializedName("openid")
    private String openId;
    @SerializedName("unionid")
    private String unionId;
    private String code;

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

/*
 * Posts membership requests (renewal, member home data and a usage count) to the same base address
 * that UserHttp uses. Each method fills a new map with its arguments and passes it, with the
 * xUtils callback, to the inherited Http.post. registerInstance lazily creates the single instance
 * and passes it to HttpManager.Infozr on every call.
 */
package com.dorvaren.info.common.http;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

public class VipHttp extends Http {

    /**
     * Private, so registerInstance is the only creator.
     */
    private VipHttp () {}

    /**
     * volatile for the same double-checked creation that UserHttp uses.
     */
    private static volatile VipHttp instance;
    private static final Object lock = new Object();

    public static void registerInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new VipHttp();
                }
            }
        }

        // Registered with HttpManager.Infozr on every call, even when the instance already
        // existed.
        HttpManager.Infozr.setVipHttp(instance);
    }
    /****START  与会员中心相关的方法*****/
    public static final String METHOD_AUTOPAY = "index/carserver/autopay";
    public static final String METHOD_VIP_INDEX = "index/carserver/vipIndex"; //vip首页
    public static final String METHOD_GET_VIP_COUNT = "index/carserver/getVipCount";

    /**
     * 自动续费
     *
     * @param carid 车辆ID
     * @param nian  年
     */
    public void autopay(String carid, String nian, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // carid and nian go in alongside the four identity fields, and nian is sent as a string
        // without validation.
        String url = "https://app.carservice.example/" + METHOD_AUTOPAY;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("carid", carid);
        paramsMap.put("nian", nian);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        super.post(params, paramsMap, paramCallback);
    }

    /**
     * vip首页
     */
    public void vipIndex(String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // Sends only the four identity fields.
        String url = "https://app.carservice.example/" + METHOD_VIP_INDEX;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        super.post(params, paramsMap, paramCallback);
    }

    /**
     * 获取vip使用车辆数量
     *
     * @param t   时间
     * @param sign 签名
     */
    public void getVipCount(String t, String sign, CommonCallback paramCallback) {
        // Sends only t and sign, with no openid or unionid, so the request carries no user
        // identity fields.
        String url = "https://app.carservice.example/" + METHOD_GET_VIP_COUNT;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        super.post(params, paramsMap, paramCallback);
    }
}

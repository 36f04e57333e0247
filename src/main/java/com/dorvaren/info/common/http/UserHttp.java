/*
 * Builds form-style POST requests for account, order, payment, insurance and profile endpoints on
 * one fixed server address. Each public method joins that base address with one of the METHOD_
 * paths and copies its arguments into a new HashMap under fixed keys. It then hands the
 * RequestParams, the map and the caller's xUtils CommonCallback to the inherited Http.post, and
 * the result comes back only through that callback. registerInstance lazily creates the one
 * instance and passes it to HttpManager.Infozr, so it has to run before other code reads the
 * instance from there. The carserver calls carry openid, unionid, t and sign, while login, logout
 * and connect send device fields instead.
 */
package com.dorvaren.info.common.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

/**
 * Instances come only from registerInstance, and the class holds no per-request state, so one
 * shared object can serve every caller.
 */
public class UserHttp extends Http {

    /**
     * Private, so registerInstance is the only way to create an instance.
     */
    private UserHttp() {
    }

    /**
     * volatile makes the double-checked read in registerInstance sound: without it, a thread could
     * see a non-null reference before construction had finished.
     */
    private static volatile UserHttp instance;
    /**
     * A private monitor for the creation step, so outside code that locks on UserHttp.class cannot
     * block or interfere with it.
     */
    private static final Object lock = new Object();

    /**
     * Can be called more than once: the first call creates the instance, and later calls reuse it
     * and register it again.
     */
    public static void registerInstance() {
        // Fast path: once instance is set, callers skip the lock entirely.
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock because two threads can both pass the outer test,
                // and only the first one to enter should create the object.
                if (instance == null) {
                    instance = new UserHttp();
                }
            }
        }

        // Runs on every call, not only the one that created the instance, so HttpManager.Infozr
        // receives the same object each time.
        HttpManager.Infozr.setUserHttp(instance);
    }

    /**
     * Each path is appended to the fixed base address inside the method that uses it; the first
     * four are top-level .htm pages and the rest sit under index/carserver.
     */
    public static final String METHOD_CHECK_UPDATE_VERSION = "checkUpdateVersion.htm";
    public static final String METHOD_LOGIN = "login.htm";
    public static final String METHOD_LOGOUT = "logout.htm";
    public static final String METHOD_CONNECT = "connect.htm";
    public static final String METHOD_TICKET_ORDER_LIST = "index/carserver/ticketOrderlist";
    public static final String METHOD_ORDER_LIST = "index/carserver/orderlist";
    public static final String METHOD_PAYDO2 = "index/carserver/paydo2";
    public static final String METHOD_EXAMINE_ORDER_LIST = "index/carserver/examineOrderlist";
    public static final String METHOD_EXAMINE_PAY = "index/carserver/examinepay";
    public static final String METHOD_LICENSE_AJAXORDERLIST = "index/carserver/license_ajaxorderlist";
    public static final String METHOD_LICENSE_PAY = "index/carserver/licensepay";
    public static final String METHOD_INSURE_LIST = "index/carserver/insurelist";
    public static final String METHOD_INSURE = "index/carserver/insure";
    public static final String METHOD_TICKET_PAY = "index/carserver/ticket_pay";


    /**
     * Profile endpoints, used by updateUserinfo and getUserinfo.
     */
    public static final String METHOD_UPDATE_USERINFO = "index/carserver/updateUserinfo";
    public static final String METHOD_GET_USERINFO = "index/carserver/getUserinfo";

    /**
     * @param prefix 车牌前缀（京）
     * @param plateNumber 车牌号
     * @param name 车主姓名
     * @param mobile 手机号
     * @param photo_zm 照片证明 正面（id）
     * @param photo_fm 照片证明 反面（id）
     */

    public void insure (String prefix, String plateNumber, String name, String mobile, String photo_zm, String photo_fm, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // The full address is the base plus the path, for example base + "index/carserver/insure";
        // RequestParams receives only the URL, and the form fields travel separately in the map.
        String url = "https://app.carservice.example/" + METHOD_INSURE;
        RequestParams params = new RequestParams(url);
        // A new map is built per call, so concurrent requests never share parameters; a HashMap
        // keeps no insertion order, so the order of the fields is left to Http.post.
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("prefix", prefix);
        paramsMap.put("plateNumber", plateNumber);
        paramsMap.put("name", name);
        paramsMap.put("mobile", mobile);
        paramsMap.put("photo_zm", photo_zm);
        paramsMap.put("photo_fm", photo_fm);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        // t and sign are passed through exactly as the caller computed them; nothing here builds
        // or verifies the signature.
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        // The method returns nothing; the server's answer reaches the caller only through
        // paramCallback.
        super.post(params, paramsMap, paramCallback);
    }

    /**
     * @param id 订单ID
     */

    public void licensepay(String id, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // Same request shape as ticket_pay, examinepay and paydo2: an order id plus the four
        // identity fields, with only the endpoint path differing.
        String url = "https://app.carservice.example/" + METHOD_LICENSE_PAY;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("id", id);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * @param type 状态
     */

    public void license_ajaxorderlist(String type, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_LICENSE_AJAXORDERLIST;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        // type is sent as given, and no allowed values are checked here.
        paramsMap.put("type", type);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * The only list call that takes no type filter; it sends just the four identity fields.
     */
    public void insurelist(String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_INSURE_LIST;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();


        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * @param id 订单ID
     */

    public void examinepay(String id, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // Identical fields to licensepay; only METHOD_EXAMINE_PAY changes the target.
        String url = "https://app.carservice.example/" + METHOD_EXAMINE_PAY;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("id", id);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * @param type 状态
     */

    public void examineOrderlist(String type, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // Same five fields as orderlist and ticketOrderlist, sent to the examine list path.
        String url = "https://app.carservice.example/" + METHOD_EXAMINE_ORDER_LIST;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("type", type);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }


    /**
     * @param id 订单ID
     */

    public void ticket_pay(String id, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_TICKET_PAY;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("id", id);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * @param type 状态
     */

    public void ticketOrderlist(String type, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        // Same five fields as orderlist; only the path differs.
        String url = "https://app.carservice.example/" + METHOD_TICKET_ORDER_LIST;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("type", type);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }


    /**
     * @param type 状态
     */

    public void orderlist(String type, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_ORDER_LIST;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("type", type);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * Takes an order id like the other pay methods, but has no javadoc naming it.
     */
    public void paydo2(String id, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_PAYDO2;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("id", id);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     *
     * @param name 姓名
     * @param nikename 昵称
     * @param mobile 电话
     */
    public void updateUserinfo(String headerimg,String name, String nikename, String mobile, String addrStreet, String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_UPDATE_USERINFO;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        // headerimg and addrStreet are sent under their own names; a null argument still creates
        // its key, because a HashMap accepts null values.
        paramsMap.put("headerimg", headerimg);
        paramsMap.put("name", name);
        paramsMap.put("nikename", nikename);
        paramsMap.put("mobile", mobile);
        paramsMap.put("addrStreet", addrStreet);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * Reads the profile using only the identity fields; updateUserinfo writes to the sibling path.
     */
    public void getUserinfo(String openid, String unionid, String t, String sign, CommonCallback paramCallback) {
        String url = "https://app.carservice.example/" + METHOD_GET_USERINFO;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);

        super.post(params, paramsMap, paramCallback);
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     */

    public void login(String username, String password, String appVersion, String longitude, String latitude, CommonCallback<String> paramCallback) {
        // Only this method declares CommonCallback<String>, so its callback is typed to receive
        // the response as a String, while the others use the raw type.
        String url = "https://app.carservice.example/" + METHOD_LOGIN;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        // The credentials go into the map as passed in, with no hashing or trimming here.
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        /**
         * 0:ANDROID
         */
        paramsMap.put("appType", "0");
        /**
         * 坐标系统
         */
        paramsMap.put("coordinatesType", "1");

        // Unlike the carserver calls, no openid, unionid, t or sign is added; appType and
        // coordinatesType are fixed constants rather than arguments.
        super.post(params, paramsMap, paramCallback);
    }

    /**
     * 注销 ,退出
     */
    public void logout(String token, String appVersion, String longitude, String latitude, CommonCallback paramCallback) {
        // Sends the same six fields as connect, with the two differing only in the endpoint path.
        String url = "https://app.carservice.example/" + METHOD_LOGOUT;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        // token is put even when null or empty, unlike in checkUpdateVersion, which drops an empty
        // token.
        paramsMap.put("token", token);
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        /**
         * 0:ANDROID
         */
        paramsMap.put("appType", "0");
        /**
         * 坐标系统
         */
        paramsMap.put("coordinatesType", "1");
        super.post(params, paramsMap, paramCallback);
    }

    /**
     * 获取最新的token
     */

    public void connect(
            String token
            , String appVersion
            , String longitude
            , String latitude
            , CommonCallback paramCallback) {
        // The result comes back through paramCallback like every other call here, so the caller
        // reads any new token from that callback.
        String url = "https://app.carservice.example/" + METHOD_CONNECT;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        /**
         * 0:ANDROID
         */
        paramsMap.put("appType", "0");
        /**
         * 坐标系统
         */
        paramsMap.put("coordinatesType", "1");

        super.post(params, paramsMap, paramCallback);

    }

    public void checkUpdateVersion(String token, String versionCode, String appType, CommonCallback paramCallback) {
        // appType is an argument here, whereas login, logout and connect hard-code "0".
        String url = "https://app.carservice.example/" + METHOD_CHECK_UPDATE_VERSION;
        RequestParams params = new RequestParams(url);
        Map<String, String> paramsMap = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so with no token the request carries
        // only versionCode and appType, with no empty token key; with token "abc" it carries three
        // keys.
        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("token", token);
        }
        paramsMap.put("versionCode", versionCode);
        paramsMap.put("appType", appType);
        super.post(params, paramsMap, paramCallback);
    }

}

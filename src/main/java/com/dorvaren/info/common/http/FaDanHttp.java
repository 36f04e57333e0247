/*
 * Creates one FaDanHttp on first use and stores it in HttpManager's holder. Three calls copy their
 * arguments, including the caller's t and sign values, into a map and hand it to the inherited
 * Http.post. Http.post checks connectivity before it sends anything.
 */
package com.dorvaren.info.common.http;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class FaDanHttp extends Http {
    public static final String METHOD_GET_TICKET_INFO = "index/carserver/getTicketInfo";
    public static final String METHOD_TICKET_PAY = "index/carserver/ticket_pay";
    public static final String METHOD_TICKET_CONFIRM = "index/carserver/ticket_confirm";
    /**
     * volatile lets the double-checked locking in registerInstance publish a fully built instance
     * to other threads.
     */
    private static volatile FaDanHttp instance;
    private static final Object lock = new Object();

    private FaDanHttp() {
    }

    /**
     * The instance is created at most once, under the lock. The setter runs on every call, so a
     * repeated call stores the same instance again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FaDanHttp();
                }
            }
        }

        HttpManager.Infozr.setFaDanHttp(instance);
    }

    public void ticket_pay(String openid, String unionid, String id, String t, String sign, Callback.CommonCallback callback) {
        // The full URL is given here. Http.post then passes its URI through ServerConfig.url
        // before sending.
        RequestParams params = new RequestParams("https://api.service.example/index/carserver/ticket_pay");
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("openid", openid);
        paramsmap.put("unionid", unionid);
        paramsmap.put("id", id);

        paramsmap.put("t", t);
        paramsmap.put("sign", sign);
        // The sign comes from the caller and is sent as an ordinary parameter; nothing in this
        // method computes it.
        post(params, paramsmap, callback);
    }


    public void getTicketInfo(String openid, String unionid, String id, String t, String sign, Callback.CommonCallback callback) {
        RequestParams params = new RequestParams("https://api.service.example/index/carserver/getTicketInfo");
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("openid", openid);
        paramsmap.put("unionid", unionid);
        paramsmap.put("id", id);
        paramsmap.put("t", t);
        paramsmap.put("sign", sign);
        post(params, paramsmap, callback);
    }

    /**
     * Sends the fine details together with the user's openid, unionid, t and sign in a single
     * post.
     */
    public void ticket_confirm(String fineAmount, String fineDate, String fineCode, String prefix, String plateNumber,
                               String fineName, String mobile, String ticketImage, String openid, String unionid, String t, String sign, Callback.CommonCallback callback) {
        // All twelve values go into a HashMap, so their order in the map is not defined.
        RequestParams params = new RequestParams("https://api.service.example/index/carserver/ticket_confirm");
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("fineAmount", fineAmount);
        paramsmap.put("fineDate", fineDate);
        paramsmap.put("fineCode", fineCode);
        paramsmap.put("prefix", prefix);
        paramsmap.put("plateNumber", plateNumber);
        paramsmap.put("fineName", fineName);
        paramsmap.put("mobile", mobile);
        paramsmap.put("ticketImage", ticketImage);

        paramsmap.put("openid", openid);
        paramsmap.put("unionid", unionid);
        paramsmap.put("t", t);
        paramsmap.put("sign", sign);
        post(params, paramsmap, callback);
    }
}

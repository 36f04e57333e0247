/*
 * Wraps xUtils requests with a connectivity check and shared preparation. When offline, it
 * dismisses the loading dialog, shows a network-error toast and sends nothing. Otherwise it passes
 * the map to MD5.parsParams, runs the URI through ServerConfig.url, and posts or gets
 * asynchronously. postSync skips the connectivity check and returns the response body as a string,
 * or "" after any exception or error.
 */
package com.dorvaren.info.common.http;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.NetWorkUtils;
import com.dorvaren.info.common.view.WinToast;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Http {
    public Http() {
    }

    public void post(RequestParams params, Map<String, String> paramsMap, Callback.CommonCallback callback) {
        if (!NetWorkUtils.isConnect(DorvarenContext.getInstance().getmContext())) {
            // The callback is never invoked when offline, so the loading dialog is dismissed here;
            // otherwise a dialog shown before the call would stay up.
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(DorvarenContext.getInstance().getmContext(), R.string.http_exception);
        } else {
            // A null map adds no body parameters. The overload without a map relies on this.
            if (paramsMap != null) {
                MD5.parsParams(paramsMap, params);
            }

            params.setUri(ServerConfig.url(params.getUri()));
            x.http().post(params, callback);
        }
    }

    public void post(RequestParams params, Callback.CommonCallback callback) {
        this.post(params, null, callback);
    }

    public void get(RequestParams params, Map<String, String> paramsMap, Callback.CommonCallback callback) {
        if (!NetWorkUtils.isConnect(DorvarenContext.getInstance().getmContext())) {
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(DorvarenContext.getInstance().getmContext(), R.string.http_exception);
        } else {
            // Unlike post, get passes the map to parsParams even when it is null.
            MD5.parsParams(paramsMap, params);
            params.setUri(ServerConfig.url(params.getUri()));
            x.http().get(params, callback);
        }
    }

    public String postSync(RequestParams params, Map<String, String> paramsMap) {
        try {
            // A null map adds no body parameters, as in post.
            MD5.parsParams(paramsMap, params);
            params.setUri(ServerConfig.url(params.getUri()));
            // Blocks the calling thread until the response arrives.
            return x.http().postSync(params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}

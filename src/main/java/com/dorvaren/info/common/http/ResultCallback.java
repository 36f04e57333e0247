/*
 * Adapts the xUtils string callback so subclasses receive a parsed JSONObject. A network error, an
 * empty reply or any exception closes the loading dialog and shows a toast instead.
 */
package com.dorvaren.info.common.http;

import android.app.Activity;

import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

public abstract class ResultCallback implements Callback.CommonCallback<String> {

    /**
     * May be null; every toast in this class is skipped in that case.
     */
    private Activity mContext;

    public ResultCallback(Activity context) {
        mContext = context;
    }


    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingDialog.dismissProgressDialog();
        if(null != mContext)
            WinToast.toast(mContext, R.string.system_connect_error);
    }

    @Override
    public void onSuccess(String result) {

        try{
            if(result != null && !result.equals("")){
                // The subclass handler runs inside the try, so an exception it throws is caught
                // below and shown as a data error too. On this path the loading dialog is left for
                // the subclass to close.
                onSuccess(new JSONObject(result));
            } else{
                LoadingDialog.dismissProgressDialog();
                if(null != mContext)
                    WinToast.toast(mContext, R.string.system_reponse_data_error);
            }
        } catch (Exception e){
            e.printStackTrace();
            LoadingDialog.dismissProgressDialog();
            if(null != mContext)
                WinToast.toast(mContext, R.string.system_reponse_data_error);
        }
    }


    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    public abstract void onSuccess(JSONObject result);
}

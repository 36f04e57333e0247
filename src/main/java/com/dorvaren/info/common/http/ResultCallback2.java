/*
 * Like ResultCallback, hands string replies to subclasses as JSONObject. A status of "2" instead
 * opens LoginActivity and finishes the current activity, and an empty or unparsable reply reaches
 * the subclass as null.
 */
package com.dorvaren.info.common.http;

import android.app.Activity;
import android.content.Intent;

import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.user.activity.LoginActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

public abstract class ResultCallback2 implements Callback.CommonCallback<String> {

    /**
     * Used without null checks, so a null activity throws on the first toast or redirect.
     */
    private Activity mContext;

    public ResultCallback2(Activity context) {
        mContext = context;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingDialog.dismissProgressDialog();
        WinToast.toast(mContext,R.string.system_connect_error);
    }

    @Override
    public void onSuccess(String result) {

        JSONObject json = null;
        // Set just before each handoff to the subclass, so the catch can tell whether the subclass
        // was already called.
        boolean handed = false;
        try{
            if(result != null && !result.equals("")){
                json =  new JSONObject(result);
                // A missing status makes getString throw into the catch below.
                if(json.getString("status").equals("2")){
                    LoadingDialog.dismissProgressDialog();
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                    return;
                } else{
                    handed = true;
                    onSuccess(json);
                }
            } else{
                LoadingDialog.dismissProgressDialog();
                handed = true;
                // The cast picks the JSONObject overload; a bare null would match both onSuccess
                // methods and fail to compile.
                onSuccess((JSONObject) null);
                WinToast.toast(mContext,R.string.system_reponse_data_error);
            }
        } catch (Exception e){
            e.printStackTrace();
            // json is null if parsing failed, and non-null if "status" was missing; the subclass
            // then receives it. One the subclass already had (it threw) is not handed on again.
            if (!handed) {
                onSuccess(json);
            }
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(mContext,R.string.system_reponse_data_error);
        }
    }

    public abstract void onSuccess(JSONObject result);
}

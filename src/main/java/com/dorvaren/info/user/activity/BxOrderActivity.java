/*
 * Shows the current user's orders from insurelist in one list with no status filter. init binds
 * the list to a BxOrderAdapter and calls initData once. The request carries the user's openId and
 * unionId with a millisecond timestamp and its MD5 hex digest, and a success reply replaces the
 * adapter's rows with the parsed orders.
 */
package com.dorvaren.info.user.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.adapter.BxOrderAdapter;
import com.dorvaren.info.user.model.BxOrder;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 保险订单列表
 */
public class BxOrderActivity extends BaseActivity{

    /**
     * Read once in init; a changed current user is only picked up when the activity is created
     * again.
     */
    private User user;
    private ListView listview;
    private BxOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bx_order, true);

        init();
    }

    private void init() {
        user = DorvarenContext.getInstance().getCurrentUser();
        listview = (ListView) findViewById(R.id.listview);
        adapter = new BxOrderAdapter(this);
        listview.setAdapter(adapter);

        // The only load; unlike the other order lists, this screen has no tabs and no reload on
        // resume after a payment.
        initData();
    }

    private void initData() {
        LoadingDialog.showProgressDialog(this);
        String timestamp = String.valueOf(new Date().getTime());
        HttpManager.UserHttp().insurelist(user.getOpenId(),user.getUnionId(),timestamp, MD5.hexMD5(timestamp), new ResultCallback(BxOrderActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                // Closed before any branch so the toasts below never show over the dialog.
                LoadingDialog.dismissProgressDialog();
                if (response != null) {
                    try {
                        // Success only on code "0"; other codes show the server's msg, and orders
                        // are read from the "list" key.
                        if ("0".equals(response.getString("code"))) {
                            String data = response.getString("list");
                            ArrayList<BxOrder> list = new Gson().fromJson(data, new TypeToken<List<BxOrder>>() {
                            }.getType());
                            // Clearing first makes each response replace the rows rather than add
                            // to them.
                            adapter.getList().clear();
                            adapter.addList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(BxOrderActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Missing keys or JSON that Gson cannot parse land here and show the
                        // generic data-error message, as does a null response below.
                        e.printStackTrace();
                        WinToast.toast(BxOrderActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(BxOrderActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

        });
    }
}

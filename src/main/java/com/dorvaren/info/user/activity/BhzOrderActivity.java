/*
 * Lists the current user's orders from license_ajaxorderlist, filtered by one of five status tabs.
 * init binds the tabs and list and then calls initData, which shows a loading dialog and sends the
 * current type for the stored user. Its success callback swaps the adapter's rows for the parsed
 * orders. A tab tap highlights that tab, copies its view tag into type and reloads, and onResume
 * reloads once after a payment sets the shared WXPayEntryActivity.PAY_FLAG.
 */
package com.dorvaren.info.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.adapter.BhzOrderAdapter;
import com.dorvaren.info.user.model.BhzOrder;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 补换证订单列表
 */
public class BhzOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Five status tabs; after any click exactly one has the shape_order_list background and the
     * other four are white.
     */
    private TextView state_0,state_1,state_2,state_3,state_4;
    private ListView listview;

    /**
     * Status filter sent as the first request argument; it starts at "0" and is then replaced by
     * the tapped tab's tag, so it holds whatever strings the layout tags carry.
     */
    private String type = "0";
    private BhzOrderAdapter adapter;
    /**
     * Read once in init, so a later change of the current user is not seen until the activity is
     * created again.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bhz_order, true);

        init();
    }
    private void init() {
        user = DorvarenContext.getInstance().getCurrentUser();
        state_0 = (TextView) findViewById(R.id.state_0);
        state_1 = (TextView) findViewById(R.id.state_1);
        state_2 = (TextView) findViewById(R.id.state_2);
        state_3 = (TextView) findViewById(R.id.state_3);
        state_4 = (TextView) findViewById(R.id.state_4);
        listview = (ListView) findViewById(R.id.listview);

        state_0.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        state_3.setOnClickListener(this);
        state_4.setOnClickListener(this);

        // The adapter keeps the backing list; initData clears and refills it in place rather than
        // creating a new adapter.
        adapter = new BhzOrderAdapter(this);
        listview.setAdapter(adapter);

        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        //微信支付完成之后返回的
        if (WXPayEntryActivity.PAY_FLAG){
            // The flag is static and is also read by the other order screens, so it is cleared
            // before reloading: the first of them to resume after a payment consumes it and
            // reloads once.
            WXPayEntryActivity.PAY_FLAG = false;
            initData();
        }
    }

    public void initData() {
        LoadingDialog.showProgressDialog(this);
        // Current time in milliseconds as a decimal string; this value and its MD5 hex digest
        // travel with the user's openId and unionId on every list request.
        String timestamp = String.valueOf(new Date().getTime());
        HttpManager.UserHttp().license_ajaxorderlist(type,user.getOpenId(),user.getUnionId(),timestamp, MD5.hexMD5(timestamp), new ResultCallback(BhzOrderActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                // Dismissed first so every branch below, including the error toasts, runs with the
                // dialog already closed.
                LoadingDialog.dismissProgressDialog();
                if (response != null) {
                    try {
                        // A code of "0" means success; any other code shows the server's msg text.
                        // A missing key throws JSONException, which the catch below handles.
                        if ("0".equals(response.getString("code"))) {
                            // This endpoint returns its orders under "data", while the insurance,
                            // fine and inspection order lists read "list".
                            String data = response.getString("data");
                            // The TypeToken carries the element type so Gson builds BhzOrder
                            // objects; Gson fills a List with an ArrayList, which the assignment
                            // relies on.
                            ArrayList<BhzOrder> list = new Gson().fromJson(data, new TypeToken<List<BhzOrder>>() {
                            }.getType());
                            // Clear before adding so each load replaces the rows instead of
                            // appending to the previous tab's results.
                            adapter.getList().clear();
                            adapter.addList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(BhzOrderActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        // JSON key errors and Gson parse failures both end here and show the
                        // generic data-error message.
                        e.printStackTrace();
                        WinToast.toast(BhzOrderActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    // A null response gets the same generic message as a parse failure.
                    WinToast.toast(BhzOrderActivity.this, R.string.system_reponse_data_error);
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

    @Override
    public void onClick(View v) {
        // Each case highlights only the tapped tab, resets the other four to white, takes that
        // tab's tag as the new filter and reloads. Tapping the tab that is already selected still
        // sends a new request.
        switch (v.getId()){
            case R.id.state_0:
                state_0.setBackgroundResource(R.drawable.shape_order_list);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_1:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.drawable.shape_order_list);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_2:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.drawable.shape_order_list);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_3:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.drawable.shape_order_list);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_4:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.drawable.shape_order_list);
                type = v.getTag().toString();
                initData();
                break;
        }
    }
}

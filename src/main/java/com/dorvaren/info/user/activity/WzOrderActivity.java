/*
 * Lists the current user's orders, filtered by five status tabs. Each tab view carries a tag
 * string; tapping a tab highlights it, makes its tag the current type and reloads. initData
 * requests the orders for that type along with the user's openId and unionId and a timestamp with
 * its MD5, parses the "list" member with Gson, and replaces the adapter's contents. onResume also
 * reloads when the static PAY_FLAG of WXPayEntryActivity is set.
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
import com.dorvaren.info.user.adapter.WzOrderAdapter;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.user.model.WzOrder;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class WzOrderActivity extends BaseActivity implements View.OnClickListener{
    private User user;
    private TextView state_0;
    private TextView state_1;
    private TextView state_2;
    private TextView state_3;
    private TextView state_4;
    private ListView listview;
    /**
     * Status filter sent with each request. It starts as "0" and then takes the tag of the tapped
     * tab, so every tab view must carry a tag, since its toString is called.
     */
    private String type = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wz_order,true);
        init();
    }
    /**
     * Holds the currently shown orders; each successful load clears it and refills it.
     */
    private WzOrderAdapter adapter;
    private void init(){
        user = DorvarenContext.getInstance().getCurrentUser();
        state_0=(TextView)findViewById(R.id.state_0);
        state_1=(TextView)findViewById(R.id.state_1);
        state_2=(TextView)findViewById(R.id.state_2);
        state_3=(TextView)findViewById(R.id.state_3);
        state_4=(TextView)findViewById(R.id.state_4);
        listview=(ListView)findViewById(R.id.listview);
        state_0.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        state_3.setOnClickListener(this);
        state_4.setOnClickListener(this);
        adapter=new WzOrderAdapter(this);
        listview.setAdapter(adapter);
        // The first load uses the initial type "0", before any tab is tapped.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 微信支付完成后刷新列表
         */
        if(WXPayEntryActivity.PAY_FLAG) {
            // The flag is cleared before reloading, so later resumes do not repeat the refresh for
            // the same payment.
            WXPayEntryActivity.PAY_FLAG=false;
            initData();
        }
    }

    private void initData(){
        // Dismissed at the start of onSuccess.
        LoadingDialog.showProgressDialog(this);
        /**
         * 当前时间戳，与其MD5一同作为请求参数
         */
        String ts = String.valueOf(new Date().getTime());
        HttpManager.UserHttp().orderlist(type, user.getOpenId(), user.getUnionId(), ts, MD5.hexMD5(ts),
                new ResultCallback(WzOrderActivity.this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        if (result != null) {
                            try {
                                // On code "0" the list is replaced rather than appended, so
                                // switching tabs never mixes orders from two statuses. If parsing
                                // throws, the catch shows the data-error toast and leaves the
                                // previous orders on screen.
                                if ("0".equals(result.getString("code"))) {
                                    String list = result.getString("list");
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic element type, so Gson builds
                                    // WzOrder objects instead of maps. The result is assigned to
                                    // ArrayList, which is the type Gson creates by default for a
                                    // List.
                                    ArrayList<WzOrder> orders = gson.fromJson(list, new TypeToken<List<WzOrder>>() {
                                    }.getType());
                                    adapter.getList().clear();
                                    adapter.addList(orders);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    WinToast.toast(WzOrderActivity.this, result.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(WzOrderActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(WzOrderActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Each case gives the tapped tab the shape_order_list background and sets the other four
        // to white, so one tab at a time looks selected. It then takes the tab's tag as type and
        // reloads.
        switch (v.getId()){
            case R.id.state_0:
                state_0.setBackgroundResource(R.drawable.shape_order_list);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type=v.getTag().toString();
                initData();
                break;
            case R.id.state_1:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.drawable.shape_order_list);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type=v.getTag().toString();
                initData();
                break;
            case R.id.state_2:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.drawable.shape_order_list);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type=v.getTag().toString();
                initData();
                break;
            case R.id.state_3:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.drawable.shape_order_list);
                state_4.setBackgroundResource(R.color.white);
                type=v.getTag().toString();
                initData();
                break;
            case R.id.state_4:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.drawable.shape_order_list);
                type=v.getTag().toString();
                initData();
                break;
        }
    }
}

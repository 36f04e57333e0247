/*
 * Shows the traffic violations of one car passed in the intent under "data", lets the user tick
 * some of them, and opens AddWeiZhangActivity with the ticked ids. onCreate reads the car and
 * current user, init binds the views and attaches a WeiZhangListAdapter that calls refreshViewUI
 * on every checkbox change, and initData wires the buttons and then calls getData. getData queries
 * the server and, depending on the response code, fills the list and totals, shows a tip panel
 * instead of the list, or offers a dialog to edit the car or open VIP. The ids field is shared:
 * refreshViewUI rebuilds it and the handle button reads it.
 */
package com.dorvaren.info.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.ShowSystemDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.FormatUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.adapter.WeiZhangListAdapter;
import com.dorvaren.info.index.model.WeiZhang;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.vip.activity.OpenVipActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements PopupWindowRefreshUI so the list adapter can report checkbox changes back here; only
 * refreshViewUI does any work.
 */
public class WeiZhangActivity extends BaseActivity implements PopupWindowRefreshUI{

    private TextView carName;
    private TextView tips;

    /**
     * Totals over every violation the server returned: count, summed fine and summed points,
     * filled once in getData.
     */
    private TextView wzts;
    private TextView fkje;
    private TextView kf;

    private ListView weizhang_list;
    private WeiZhangListAdapter adapter;

    private LinearLayout bottom_layout;
    /**
     * Totals over ticked violations only, recomputed by refreshViewUI; check_kf is also parsed by
     * the handle button to enforce the points limit.
     */
    private TextView check_wzts;
    private TextView check_fkje;
    private TextView check_kf;

    private TextView btn_take;
    /**
     * Panel shown in place of the list when the server answers with code "217", with tips2 holding
     * the formatted counts.
     */
    private LinearLayout tip_layout;
    private TextView tips2;

    private Car car;
    private User user;

    /**
     * Comma-separated ids of the ticked violations, null when none are ticked, rebuilt from
     * scratch by refreshViewUI and sent as "clbhs".
     */
    private String ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设定窗口布局页面
        setContentView(R.layout.activity_wei_zhang, true);
        // The car must arrive as a Serializable extra under "data", as CarListAdapter sends it;
        // initData and getData use it directly.
        car=(Car)getIntent().getSerializableExtra("data");
        // The user's openId identifies the caller in the violation query.
        user= DorvarenContext.getInstance().getCurrentUser();

        // 初始化数据
        init();

        // 设置数据
        initData();
    }

    /**
     * 点击电话
     * @param v
     */
    public void clickPhone(View v){
        // The clicked view must be a TextView whose visible text is the number, e.g. "4001234567"
        // becomes the URI tel:4001234567.
        TextView tv = (TextView) v;
        String phoneNumber = "tel:" + tv.getText().toString();

        // 跳到拨号界面，用户手动点击拨打
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNumber));
        startActivity(call);

    }

    private void init() {
        // title
        carName=(TextView) findViewById(R.id.carName);
        tips = (TextView) findViewById(R.id.tips);

        wzts = (TextView) findViewById(R.id.wzts);
        fkje = (TextView) findViewById(R.id.fkje);
        kf = (TextView) findViewById(R.id.kf);

        weizhang_list = (ListView) findViewById(R.id.weizhang_list);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        check_wzts = (TextView) findViewById(R.id.check_wzts);
        check_fkje = (TextView) findViewById(R.id.check_fkje);
        check_kf = (TextView) findViewById(R.id.check_kf);

        btn_take = (TextView) findViewById(R.id.btn_take);

        tip_layout = (LinearLayout)findViewById(R.id.tip_layout);
        tips2 = (TextView) findViewById(R.id.tips2);

        // This activity is passed twice: as the context for inflating rows and as the callback the
        // adapter notifies when a row is ticked.
        adapter = new WeiZhangListAdapter(this, this);
        weizhang_list.setAdapter(adapter);
    }

    private void initData() {

        carName.setText(car.getPrefix() + car.getPlateNumber());

        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeiZhangActivity.this, WeiZhangTipsActivity.class);
                WeiZhangActivity.this.startActivity(intent);
            }
        });

        // 点击办理
        btn_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: nothing ticked is refused first, then a ticked points
                // total above 11; ticking rows of 6 and 6 points gives 12 and is refused, 6 and 5
                // gives 11 and proceeds.
                if(TextUtils.isEmpty(ids)){
                    WinToast.toast(WeiZhangActivity.this,"请选择需要办理的违章!");
                }else if(Integer.valueOf(check_kf.getText().toString())>11){
                    WinToast.toast(WeiZhangActivity.this,"单次办理违章扣分不能超过11分!");
                }else{
                    Intent intent = new Intent(WeiZhangActivity.this, AddWeiZhangActivity.class);
                    intent.putExtra("carid",car.getId());
                    intent.putExtra("clbhs",ids);
                    WeiZhangActivity.this.startActivity(intent);
                }
            }
        });

        // Called last so the buttons are wired before any result arrives.
        getData();
    }

    private void getData() {
        // 显示进度条对话框
        LoadingDialog.showProgressDialog(this);
        // The current time in milliseconds is sent together with its hex MD5 digest.
        String time = String.valueOf(new Date().getTime());

        HttpManager.IndexHttp().queryWz(user.getOpenId(), car.getId(), time, MD5.hexMD5(time),
                new ResultCallback(this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        // Dismissed before any branch, so the spinner closes on success, on server
                        // error codes and on parse failures alike.
                        LoadingDialog.dismissProgressDialog();
                        if (result != null) {
                            try {
                                String code = result.getString("code");

                                if("0".equals(code)){
                                    // When ismodify is "1" the server rejects the car details; the
                                    // confirm button opens EditCarActivity with this car and
                                    // finishes this screen, cancel just closes the dialog and
                                    // leaves the list empty. Each dialog button carries its Dialog
                                    // as the view tag, which the listeners cast to dismiss it.
                                    String ismodify = result.getString("ismodify");

                                    if ("1".equals(ismodify)) {
                                        //  修改车牌号
                                        ShowSystemDialog.ShowUpdateDialog(WeiZhangActivity.this, "车辆信息填写错误 ", "去修改", "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((Dialog) v.getTag()).dismiss();

                                                Intent intent = new Intent(WeiZhangActivity.this, EditCarActivity.class);
                                                intent.putExtra("data", car);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((Dialog) v.getTag()).dismiss();
                                            }
                                        });
                                    } else {

                                        // 返回信息
                                        String data = result.getString("data");

                                        // Skips parsing when the data field is empty or the
                                        // literal text "null".
                                        if (!TextUtils.isEmpty(data)&& !"null".equals(data)) {
                                            Gson gson = new Gson();
                                            // Gson turns the JSON array into WeiZhang objects
                                            // through the TypeToken for List<WeiZhang>.
                                            ArrayList<WeiZhang> list = gson.fromJson(data, new TypeToken<List<WeiZhang>>() {}.getType());

                                            if(list.size()>0){

                                                // Cleared before adding so a repeated query replaces
                                                // the rows instead of appending duplicates.
                                                adapter.getList().clear();
                                                adapter.addList(list);
                                                adapter.notifyDataSetChanged();

                                                // Totals over all rows: two violations with wzjf "3"
                                                // and "6" give kf 9, while fines are summed with
                                                // FormatUtils.add and shown via sicenToComm. A
                                                // non-numeric wzjf makes Integer.valueOf throw,
                                                // which lands in the catch below.
                                                double fk = 0;
                                                int kfz = 0;

                                                for (int i = 0; i < list.size(); i++) {
                                                    WeiZhang ch = list.get(i);
                                                    fk = FormatUtils.add(fk, ch.getWzfk());
                                                    kfz += Integer.valueOf(ch.getWzjf());
                                                }

                                                wzts.setText(String.valueOf(list.size()));
                                                fkje.setText(FormatUtils.sicenToComm(fk));
                                                kf.setText(String.valueOf(kfz));

                                                // The bottom bar with the ticked totals and the
                                                // handle button appears only when at least one
                                                // violation came back.
                                                bottom_layout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }else if("217".equals(code)){
                                    // 免费提醒

                                    wzts.setText(result.getString("illegalnum"));
                                    // Hides the list and shows the tip panel, with illegalnum,
                                    // localnum and othernum filling the three placeholders of
                                    // activity_wei_zhang_1 in that order.
                                    tip_layout.setVisibility(View.VISIBLE);
                                    weizhang_list.setVisibility(View.GONE);

                                    tips2.setText(String.format(getString(R.string.activity_wei_zhang_1),result.getString("illegalnum"),result.getString("localnum"),result.getString("othernum")));

                                }else if("-2".equals(code)){
                                    // 提示开通VIP
                                    ShowSystemDialog.ShowUpdateDialog(WeiZhangActivity.this, result.getString("msg"), "成为VIP", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((Dialog) v.getTag()).dismiss();
                                            Intent intent = new Intent(WeiZhangActivity.this, OpenVipActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((Dialog) v.getTag()).dismiss();
                                        }
                                    });
                                }else{
                                    // Any other code only shows the server's msg text.
                                    WinToast.toast(WeiZhangActivity.this, result.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(WeiZhangActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(WeiZhangActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
    }

    @Override
    public void refreshViewUI(Object... objects) {
        int count=0;
        double fk = 0;
        int kfz = 0;
        // Reset first so unticking every row leaves ids null, which the handle button refuses.
        ids=null;

        for(int i = 0;i<adapter.getList().size();i++) {
            WeiZhang weiZhang = adapter.getItem(i);

            if(weiZhang.isChoose()) {
                count++;

                fk = FormatUtils.add(fk, weiZhang.getWzfk());
                kfz += Integer.valueOf(weiZhang.getWzjf());

                // The first id goes in without a separator, so ticked ids "a1" and "b2" yield
                // "a1,b2".
                if(TextUtils.isEmpty(ids)){
                    ids=weiZhang.getId();
                }else{
                    ids+=","+weiZhang.getId();
                }
            }
        }

        check_wzts.setText(String.valueOf(count));
        check_fkje.setText(FormatUtils.sicenToComm(fk));
        check_kf.setText(String.valueOf(kfz));

    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }
}

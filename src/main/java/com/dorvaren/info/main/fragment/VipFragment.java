/*
 * Builds the membership purchase page. init looks up the views and sizes the banner to the screen
 * width. initData then strikes through the old price, routes four views' taps to one onClick, and
 * requests the member count and renewal price from the server. A response whose code is "0" fills
 * the count and both price labels; a null result, another code or a parsing error shows a
 * data-error toast instead. onClick opens the detail, problem or agreement page directly, and
 * opens the card-opening page only when the host reports a logged-in user.
 */
package com.dorvaren.info.main.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.vip.activity.OpenVipActivity;
import com.dorvaren.info.vip.activity.VipAgreementActivity;
import com.dorvaren.info.vip.activity.VipDetailActivity;
import com.dorvaren.info.vip.activity.VipProblemActivity;

import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 开通会员
 */
public class VipFragment extends IFFragment implements View.OnClickListener {
    /**
     * Filled only by a successful response; until then it keeps the text from fragment_vip.
     */
    TextView count;
    TextView clickDetail;   // 会员特权
    LinearLayout clickProblem;      // 常见问题
    TextView clickAgreement;// 会员协议

    /**
     * price and price2 both show the server's xufeiprice1; price3 is the struck-through price,
     * whose text this code never sets.
     */
    TextView price;
    TextView price2;
    TextView price3;        // 产品价格
    private RelativeLayout bg_image;


    BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // 定义视图接收器
        View view = layoutInflater.inflate(R.layout.fragment_vip, viewGroup, false);

        // 布局初始化
        init(view);

        // 数据初始化
        initData();

        return view;
    }

    /**
     * 布局初始化
     */
    private void init(View view) {
        bg_image = (RelativeLayout) view.findViewById(R.id.bg_image);
        count = (TextView) view.findViewById(R.id.count);
        price = (TextView) view.findViewById(R.id.price);
        clickDetail = (TextView) view.findViewById(R.id.clickDetail);
        clickProblem = (LinearLayout) view.findViewById(R.id.clickProblem);
        clickAgreement = (TextView) view.findViewById(R.id.clickAgreement);
        price2 = (TextView) view.findViewById(R.id.price2);
        price3 = (TextView) view.findViewById(R.id.price3);

        // 设置图片尺寸
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bg_image.getLayoutParams();//取控件Layout对象
        // Height keeps a 381:690 ratio to the screen width; multiplying before dividing keeps
        // integer precision. For example, width 1080 gives 1080*381/690 = 596 px. The cast assumes
        // bg_image sits inside a LinearLayout.
        layoutParams.height = ScreenUtil.getDisplayWidth()*381/690;//按屏幕宽度保持 690:381 比例
        bg_image.setLayoutParams(layoutParams);
    }

    /**
     * 初始化数据及事件
     */
    private void initData(){

        // Set here rather than in onCreateView; onClick's login check depends on initData having
        // run first.
        activity = (BaseActivity) getActivity();

        // 设置删除线
        price3.setPaintFlags(price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // 设置监听事件
        clickDetail.setOnClickListener(this);
        clickProblem.setOnClickListener(this);
        clickAgreement.setOnClickListener(this);
        price2.setOnClickListener(this);

        // The current time in milliseconds is sent together with the MD5 hex digest of that same
        // string.
        String time = String.valueOf((new Date()).getTime());
        HttpManager.VipHttp().getVipCount(time, MD5.hexMD5(time), new ResultCallback(getActivity()){

            @Override
            public void onSuccess(JSONObject result) {
                if(result != null){
                    try{
                        // getString throws JSONException when "code" is missing, which is handled
                        // by the catch below rather than the else.
                        if("0".equals(result.getString("code"))){

                            // The shown count is the server's vipcount plus a fixed 55165; for
                            // example, vipcount 10 displays 已有55175人购买.
                            int add = result.getInt("vipcount") + 55165;
                            count.setText("已有"+add+"人购买");
                            price.setText("￥"+result.getString("xufeiprice1"));
                            price2.setText("¥ "+result.getString("xufeiprice1")+"/年 我要开卡");

                        }else{
                            WinToast.toast(VipFragment.this.getContext(), R.string.system_reponse_data_error);
                        }
                    }catch (Exception e){
                        // Any missing or mistyped field, such as vipcount or xufeiprice1, ends
                        // here. Labels set before the failing lookup keep their new text.
                        e.printStackTrace();
                        WinToast.toast(VipFragment.this.getContext(), R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(VipFragment.this.getContext(), R.string.system_reponse_data_error);
                }
            }

            // Nothing is done when the request finishes or is cancelled; the labels keep whatever
            // they last showed.
            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

        });


    }

    @Override
    public void onClick(View view) {
        // 切换类型
        switch (view.getId()){

            // 会员特权
            case R.id.clickDetail:
                startActivity(new Intent( getActivity(), VipDetailActivity.class));
                break;

            // 常见问题
            case R.id.clickProblem:
                startActivity(new Intent( getActivity(), VipProblemActivity.class));
                break;

            // 会员协议
            case R.id.clickAgreement:
                startActivity(new Intent( getActivity(), VipAgreementActivity.class));
                break;

            // 我要开卡
            case R.id.price2:
                // When checkIsLogin returns false, this fragment starts nothing.
                if(activity.checkIsLogin()){
                    startActivity(new Intent( getActivity(), OpenVipActivity.class));
                }
                break;

        }

    }
}

/*
 * Sells a VIP membership for one of the user's non-member cars and starts the WeChat payment for
 * it. onCreate finds the views and calls initData, which wires three click handlers and then calls
 * getData. getData loads cars and renewal prices from vipIndex, rebuilds the car list and three
 * price tiers, and shows tier one. The chosen car's id lives in carName's tag and the chosen year
 * in year1's tag. The pay handler reads both for autopay, and the price popup changes them through
 * refreshViewUI. After a payment, onResume reloads the data once when WXPayEntryActivity.PAY_FLAG
 * is set.
 */
package com.dorvaren.info.vip.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.FormatUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.vip.dialog.CarPopupWindow;
import com.dorvaren.info.vip.dialog.VipPricePopupWindow;
import com.dorvaren.info.vip.model.VipPrice;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OpenVipActivity extends BaseActivity implements PopupWindowRefreshUI {

    /**
     * year1's tag stores the selected year string and carName's tag the selected car id; the pay
     * button reads those tags, so they hold state, not just display.
     */
    TextView year1, outday, price, carName, year2, yuanjia, tips,huodongjia,xufei;
    /**
     * Both popups are created lazily and reset to null by getData, so they are rebuilt from the
     * current lists.
     */
    VipPricePopupWindow vppw;
    CarPopupWindow cpw;
    private ArrayList<VipPrice> prices;
    private ArrayList<BaseItem> cars;
    TextView btn_pay;
    private User user;
    private IWXAPI api;

    /**
     * Formats the expiry date in refreshPriceData as a four-digit year, two-digit month and
     * two-digit day separated by slashes.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the user and the WeChat API must exist before initData, because getData,
        // called from there, reads the user's openId and unionId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip, true);
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        init();
        initData();
    }
    private void init() {
        year1 = (TextView) findViewById(R.id.year1);
        outday = (TextView) findViewById(R.id.outday);
        price = (TextView) findViewById(R.id.price);
        carName = (TextView) findViewById(R.id.carName);
        year2 = (TextView) findViewById(R.id.year2);
        yuanjia = (TextView) findViewById(R.id.yuanjia);
        tips = (TextView) findViewById(R.id.tips);
        huodongjia = (TextView) findViewById(R.id.huodongjia);
        xufei = (TextView) findViewById(R.id.xufei);
        btn_pay = (TextView) findViewById(R.id.btn_pay);
    }

    private void initData() {
        //支付按钮
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取服务器端订单号,调起支付
                if (carName.getTag() == null){
                    WinToast.toast(OpenVipActivity.this, "请添加车辆");
                    return;
                }
                LoadingDialog.showProgressDialog(OpenVipActivity.this);
                // Millisecond timestamp, sent with its MD5.hexMD5 digest, the car id and the
                // chosen year.
                String timestamp = String.valueOf(new Date().getTime());
                HttpManager.VipHttp().autopay(carName.getTag().toString(), year1.getTag().toString(),
                        user.getOpenId(), user.getUnionId(), timestamp, MD5.hexMD5(timestamp),
                        new ResultCallback(OpenVipActivity.this) {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Closed before parsing so every success path, including the error
                                // toasts, removes the dialog.
                                LoadingDialog.dismissProgressDialog();
                                if (result != null) {
                                    try {
                                        String code = result.getString("code");
                                        // Code "0" carries a requestPayment object whose lowercase
                                        // keys fill the PayReq before it goes to WeChat. A missing
                                        // key throws and falls to the generic error toast; any
                                        // other code shows the server's msg.
                                        if ("0".equals(code)){
                                            JSONObject requestPayment = result.getJSONObject("requestPayment");
                                            PayReq request = new PayReq();
                                            request.appId = requestPayment.getString("appid");
                                            request.partnerId = requestPayment.getString("partnerid");
                                            request.prepayId = requestPayment.getString("prepayid");
                                            request.packageValue = requestPayment.getString("package");
                                            request.nonceStr = requestPayment.getString("noncestr");
                                            request.timeStamp = requestPayment.getString("timestamp");
                                            request.sign = requestPayment.getString("sign");
                                            api.sendReq(request);
                                        } else {
                                            WinToast.toast(OpenVipActivity.this, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WinToast.toast(OpenVipActivity.this, R.string.system_reponse_data_error);
                                    }
                                }  else {
                                    WinToast.toast(OpenVipActivity.this, R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            }
        });

        //选择价格
        ((View) year2.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first successful getData the list is null, so the tap does nothing.
                if (prices == null || prices.size() <= 0) {
                    return;
                }
                // Each menu entry's value is its index in prices as a string, e.g. "1" for the
                // two-year tier, which refreshViewUI turns back into a list position.
                if (vppw == null) {
                    ArrayList<BaseItem> datas = new ArrayList<>();
                    for (int i = 0; i < prices.size(); i++) {
                        VipPrice v = prices.get(i);
                        String title = v.getYear() + "年VIP  " + v.getYear() + "年VIP原价" + v.getYuanjia() + "现价" + v.getXufei();
                        datas.add(new BaseItem(title, String.valueOf(i)));
                    }
                    // This activity is passed as the PopupWindowRefreshUI callback, so a selection
                    // arrives in refreshViewUI.
                    vppw = new VipPricePopupWindow(OpenVipActivity.this, datas, OpenVipActivity.this);
                }
                vppw.showPopupWindow(getMenu());
            }
        });
        //选择车辆
        ((View) carName.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果车辆小于1, 则到添加车辆页面
                if (cars != null) {
                    // cars stays null until the first successful response, so the tap is ignored.
                    // An empty list instead opens AddCarActivity and closes this screen.
                    if (cars.size() > 0) {
                        if (cpw == null) {
                            // Built with the current car list and no callback listener; carName is
                            // handed to the popup when it is shown.
                            cpw = new CarPopupWindow(OpenVipActivity.this, cars, null);
                        }
                        cpw.refreshUI();
                        cpw.showPopupWindow(getMenu(), carName);
                    } else {
                        Intent intent = new Intent(OpenVipActivity.this, AddCarActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        // OR keeps the existing paint flags and only adds the strike-through on the original
        // price.
        yuanjia.setPaintFlags(yuanjia.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //支付后返回这个页面的时候刷新一下数据
        if (WXPayEntryActivity.PAY_FLAG) {
            // Cleared before reloading so a later resume does not reload again unless the flag is
            // set anew.
            WXPayEntryActivity.PAY_FLAG = false;
            getData();
        }
    }
    private void getData() {
        String timestamp = String.valueOf(new Date().getTime());
        HttpManager.VipHttp().vipIndex(user.getOpenId(), user.getUnionId(),
                timestamp, MD5.hexMD5(timestamp),
                new ResultCallback(OpenVipActivity.this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                String code = result.getString("code");
                                Gson gson = new Gson();
                                if ("0".equals(code)){
                                    //获取车辆列表
                                    cars = new ArrayList<>();
                                    // Dropping the popup forces it to be rebuilt from the fresh
                                    // list on the next tap.
                                    cpw = null;
                                    //判断是否存在车辆
                                    if (!result.isNull("cars") && !result.getString("cars").equals("null")){
                                        JSONArray carArray = result.getJSONArray("cars");
                                        for (int i = 0; i < carArray.length(); i++) {
                                            // Member cars are skipped. Each remaining element is
                                            // parsed by Gson into a Car and stored as a BaseItem
                                            // of prefix plus plate, keyed to the car id.
                                            if (carArray.getJSONObject(i).getInt("ismember") == 0){ //是非会员的车辆
                                                Car car = gson.fromJson(carArray.getString(i), Car.class);
                                                cars.add(new BaseItem(car.getPrefix() + car.getPlateNumber(), car.getId()));
                                            }
                                        }
                                    }
                                    // The first eligible car becomes the default selection; with
                                    // none, the tag is cleared so the pay button asks for a car.
                                    if (cars.size() > 0) {
                                        BaseItem item = cars.get(0);
                                        carName.setText(item.getKey());
                                        carName.setTag(item.getValue());
                                    } else {
                                        carName.setText("添加车辆");
                                        carName.setTag(null);
                                    }
                                    //价格实体赋值
                                    prices = new ArrayList<>();
                                    // Reset for the same reason as cpw: popup entries are indices
                                    // into this new list.
                                    vppw = null;
                                    // Original prices are fixed at 280, 560 and 840 for one, two
                                    // and three years. Only the renewal prices come from the
                                    // server as xufeiprice1 to xufeiprice3, and a missing one
                                    // throws into the catch below.
                                    VipPrice vipPrice1 = new VipPrice();
                                    vipPrice1.setYear("1");
                                    vipPrice1.setYuanjia("280");
                                    vipPrice1.setXufei(result.getString("xufeiprice1"));
                                    prices.add(vipPrice1);
                                    VipPrice vipPrice2 = new VipPrice();
                                    vipPrice2.setYear("2");
                                    vipPrice2.setYuanjia("560");
                                    vipPrice2.setXufei(result.getString("xufeiprice2"));
                                    prices.add(vipPrice2);
                                    VipPrice vipPrice3 = new VipPrice();
                                    vipPrice3.setYear("3");
                                    vipPrice3.setYuanjia("840");
                                    vipPrice3.setXufei(result.getString("xufeiprice3"));
                                    prices.add(vipPrice3);
                                    // The per-year header shows the one-year renewal price,
                                    // independent of the tier selected later.
                                    price.setText(result.getString("xufeiprice1") + "元/年");
                                    // Tier one becomes the initial selection, which also sets
                                    // year1's tag used by the pay request.
                                    refreshPriceData(vipPrice1);
                                } else {
                                    // Unlike the pay handler, a non-zero code here shows the
                                    // generic data-error string rather than the server's msg.
                                    WinToast.toast(OpenVipActivity.this, R.string.system_reponse_data_error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(OpenVipActivity.this, R.string.system_reponse_data_error);
                            }
                        }  else {
                            WinToast.toast(OpenVipActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
    //改变价格信息
    private void refreshPriceData(VipPrice v) {
        // Worked case for the two-year tier: year "2" and original "560" give year1 and year2 text
        // with 2, a year1 tag of "2", yuanjia "560", and an expiry of today plus two calendar
        // years. FormatUtils.jian receives the renewal price and the original price.
        year1.setText(v.getYear() + "年VIP会员卡");
        year1.setTag(String.valueOf(v.getYear()));
        year2.setText(v.getYear() + "年VIP会员卡");
        yuanjia.setText(v.getYuanjia());
        tips.setText(v.getYear() + "年VIP原价" + v.getYuanjia() + "现价" + v.getXufei());
        huodongjia.setText(FormatUtils.jian(v.getXufei(), v.getYuanjia()));
        xufei.setText("¥" + v.getXufei());
        Calendar calendar = Calendar.getInstance();
        // Integer.valueOf throws NumberFormatException for a non-numeric year; the tiers built in
        // getData use "1", "2" and "3".
        calendar.add(Calendar.YEAR, Integer.valueOf(v.getYear()));
        outday.setText("有效期至 : " + sdf.format(calendar.getTime()));
    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }

    //选择改变价格信息
    @Override
    public void refreshViewUI(Object... args) {
        // Ignores calls with no arguments; only a BaseItem first argument changes the selection.
        if (args == null || args.length <= 0) {
            return;
        }
        Object data = args[0];
        if (data instanceof BaseItem) {
            BaseItem baseItem = (BaseItem) data;
            // The value was set to the item's index in the price loop of the price click handler,
            // e.g. "2" selects the three-year tier.
            int i = Integer.valueOf(baseItem.getValue());
            refreshPriceData(prices.get(i));
        }
    }
}

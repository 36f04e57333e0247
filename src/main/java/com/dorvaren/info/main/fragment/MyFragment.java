/*
 * Shows the signed-in user's profile page: nickname, avatar, VIP badge, order counts and one car's
 * violation summary, plus entries that open other screens or switch footer tabs. getMember loads
 * everything from the member endpoint. It runs when the view is built, on every resume and when a
 * car-list or login refresh broadcast arrives. On success it stores the cars in carList and hands
 * off to refreshCarUI. refreshCarUI shows one car at a time and, while a Timer exists, schedules
 * itself again every 3 seconds on the UI thread, so the summary rotates through the cars. onPause
 * and onDestroyView cancel and drop the Timer, which stops the rotation.
 */
package com.dorvaren.info.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.WebDetailActivity;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.activity.AddCardActivity;
import com.dorvaren.info.index.activity.CarListActivity;
import com.dorvaren.info.index.activity.WeiZhangActivity;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.activity.XiYiActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.activity.AddBaoXianActivity;
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.dorvaren.info.user.activity.BxOrderActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.dorvaren.info.user.activity.UserInfoActivity;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends IFFragment implements View.OnClickListener {

    /**
     * Host activity, cast once in onCreateView; used for login checks, starting screens, binding
     * the avatar and posting timer callbacks back to the UI thread.
     */
    private BaseActivity mActivity;
    private ImageView icon_user;
    TextView nikename, car, wzts, searchCar, wzjfhj, wzfkhj,xieyi;
    ImageView iscarvip;
    RelativeLayout clickWzOrder, clickFkOrder, clickNjOrder, clickBxOrder, clickBhzOrder;
    TextView vionum, ticnum, exanum, insnum, licensenum;
    LinearLayout clickWztx, clickEtc, clickWzcx, clickWzbl, clickFdjf, clickClnj, clickJzhz, clickCzxyk,
            clickJzcf, clickCzdk, clickCx;

    /**
     * Footer tab fragment looked up from the host activity in initData; several entries switch
     * tabs through it instead of starting activities.
     */
    private TabsFragment tabs;

    /**
     * Drives the car rotation: a new one is created on each successful member response, and it is
     * cancelled and set to null in onPause and onDestroyView; refreshCarUI only schedules its next
     * step while this is non-null.
     */
    private Timer timer;
    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView, so those two
     * calls must stay paired.
     */
    private RefreshUIRecevier receiver;

    TextView phone_number;
    /**
     * Cars from the last member response: null when logged out, empty when the response had no
     * cars.
     */
    ArrayList<Car> carList;
    /**
     * Position of the next car refreshCarUI will show; it is not reset on reload, and refreshCarUI
     * wraps it to 0 once it reaches the list size.
     */
    private int tipsIndex = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
        // A broadcast answered while paused starts a timer that no onPause follows.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The hosting activity must be a BaseActivity, otherwise this cast throws.
        mActivity = (BaseActivity) getActivity();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
        filter.addAction(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN);
        receiver = new RefreshUIRecevier();
        // Either refresh action leads to a new getMember call, so adding a car or logging in
        // elsewhere updates this page even while it stays on screen.
        mActivity.registerReceiver(receiver, filter);

        // Views must be looked up in init before initData wires listeners and getMember writes to
        // them.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        icon_user = (ImageView) view.findViewById(R.id.icon_user);
        nikename = (TextView) view.findViewById(R.id.nikename);
        car = (TextView) view.findViewById(R.id.car);

        iscarvip = (ImageView) view.findViewById(R.id.iscarvip);
        wzts = (TextView) view.findViewById(R.id.wzts);
        searchCar = (TextView) view.findViewById(R.id.searchCar);
        wzjfhj = (TextView) view.findViewById(R.id.wzjfhj);
        wzfkhj = (TextView) view.findViewById(R.id.wzfkhj);

        clickWzOrder = (RelativeLayout) view.findViewById(R.id.clickWzOrder);
        vionum = (TextView) view.findViewById(R.id.vionum);
        clickFkOrder = (RelativeLayout) view.findViewById(R.id.clickFkOrder);
        ticnum = (TextView) view.findViewById(R.id.ticnum);
        clickNjOrder = (RelativeLayout) view.findViewById(R.id.clickNjOrder);
        exanum = (TextView) view.findViewById(R.id.exanum);
        clickBxOrder = (RelativeLayout) view.findViewById(R.id.clickBxOrder);
        insnum = (TextView) view.findViewById(R.id.insnum);
        clickBhzOrder = (RelativeLayout) view.findViewById(R.id.clickBhzOrder);
        licensenum = (TextView) view.findViewById(R.id.licensenum);

        clickWztx = (LinearLayout) view.findViewById(R.id.clickWztx);
        clickEtc = (LinearLayout) view.findViewById(R.id.clickEtc);
        clickWzcx = (LinearLayout) view.findViewById(R.id.clickWzcx);
        clickWzbl = (LinearLayout) view.findViewById(R.id.clickWzbl);
        clickFdjf = (LinearLayout) view.findViewById(R.id.clickFdjf);

        clickClnj = (LinearLayout) view.findViewById(R.id.clickClnj);
        clickJzhz = (LinearLayout) view.findViewById(R.id.clickJzhz);
        clickCzxyk = (LinearLayout) view.findViewById(R.id.clickCzxyk);
        clickJzcf = (LinearLayout) view.findViewById(R.id.clickJzcf);
        clickCzdk = (LinearLayout) view.findViewById(R.id.clickCzdk);

        clickCx = (LinearLayout) view.findViewById(R.id.clickCx);
        phone_number = (TextView) view.findViewById(R.id.phone_number);
        xieyi = (TextView) view.findViewById(R.id.xieyi);
    }

    private void initData() {
        icon_user.setOnClickListener(this);
        nikename.setOnClickListener(this);
        searchCar.setOnClickListener(this);

        clickWzOrder.setOnClickListener(this);
        clickFkOrder.setOnClickListener(this);
        clickNjOrder.setOnClickListener(this);
        clickBxOrder.setOnClickListener(this);
        clickBhzOrder.setOnClickListener(this);

        clickWztx.setOnClickListener(this);
        clickEtc.setOnClickListener(this);
        clickWzcx.setOnClickListener(this);
        clickWzbl.setOnClickListener(this);
        clickFdjf.setOnClickListener(this);

        clickClnj.setOnClickListener(this);
        clickJzhz.setOnClickListener(this);
        clickCzxyk.setOnClickListener(this);
        clickJzcf.setOnClickListener(this);
        clickCzdk.setOnClickListener(this);

        clickCx.setOnClickListener(this);
        phone_number.setOnClickListener(this);
        xieyi.setOnClickListener(this);

        //下划线
        SpannableString content = new SpannableString(xieyi.getText().toString());
        // Underlines the whole agreement label, from index 0 to the end of its current text.
        content.setSpan(new UnderlineSpan(), 0, xieyi.getText().toString().length(), 0);
        xieyi.setText(content);

        // Found by id in the activity's fragment manager; the tab entries in onClick depend on
        // this fragment being present.
        tabs = (TabsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.footer_tab);

        // Loads data right away; onResume calls getMember again, so a freshly created view
        // normally fetches twice.
        getMember();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xieyi:
                startActivity(new Intent(mActivity, XiYiActivity.class));
                break;
            case R.id.icon_user: {
                // checkIsLogin gates each member-only entry; when it returns false, nothing is
                // started here.
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, UserInfoActivity.class);
                    mActivity.startActivity(it);
                }
            }
            break;
            case R.id.nikename: {
                // Only the side effects of checkIsLogin matter here; its result is ignored, so a
                // logged-in user's tap on the nickname does nothing else.
                mActivity.checkIsLogin();
            }
            break;
            case R.id.phone_number:
                // Builds a tel: URI from the displayed number; ACTION_VIEW on it opens a dialer
                // with the number filled in rather than placing the call.
                String number = "tel:" + phone_number.getText();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(number)));
                break;
            /**
             * 车辆查询
             */
            case R.id.searchCar:
                if (mActivity.checkIsLogin()) {
                    // The tag holds the car currently shown by refreshCarUI; it stays null until a
                    // car has been shown, so with no cars the tap does nothing.
                    Object tag = searchCar.getTag();
                    if (tag != null) {
                        Car car = (Car) tag;
                        Intent carIntent = new Intent(mActivity, WeiZhangActivity.class);
                        carIntent.putExtra("data", car);
                        mActivity.startActivity(carIntent);
                    }
                }
                break;
            /**
             * 违章代办
             */
            case R.id.clickWzOrder:
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, WzOrderActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            case R.id.clickFkOrder:
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, FkOrderActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            case R.id.clickNjOrder:
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, NjOrderActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            case R.id.clickBxOrder:
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, BxOrderActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            case R.id.clickBhzOrder:
                if (mActivity.checkIsLogin()) {
                    Intent it = new Intent(mActivity, BhzOrderActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            /**
             * 通行代办
             */
            case R.id.clickWztx:
                // Switches the footer tab instead of opening a screen; clickFdjf and clickClnj do
                // the same with other tab names.
                tabs.OnTabSelected("tab_four");
                break;
            case R.id.clickEtc: {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                String url = "https://wap.hmchefu.com/ETCProduct/CreateOrder?sourceId=YOUR_SOURCE_ID";
                // The fixed web entries pass their URL through ImageUtils.getImageUrl before it
                // reaches WebDetailActivity.
                intent.putExtra("url", ImageUtils.getImageUrl(url));
                startActivity(intent);
            }
            break;
            case R.id.clickWzcx:
                // clickWzcx and clickWzbl both open the same car list screen.
                if (mActivity.checkIsLogin()) {//车辆列表
                    Intent it = new Intent(getActivity(), CarListActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.clickWzbl:
                if (mActivity.checkIsLogin()) {//车辆列表
                    Intent it = new Intent(getActivity(), CarListActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.clickFdjf:
                tabs.OnTabSelected("tab_two");
                break;
            case R.id.clickClnj:
                tabs.OnTabSelected("tab_three");
                break;
            /**
             * 金融服务
             */
            case R.id.clickJzhz:
                if (mActivity.checkIsLogin()) {//添加驾驶证
                    Intent it = new Intent(mActivity, AddCardActivity.class);
                    mActivity.startActivity(it);
                }
                break;
            case R.id.clickCzxyk: {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                String url = "https://m.hhrcard.com/credit/miniprogram/copartner/banklist?oas=YOUR_OAS&platform_id=1002&invitecode=YOUR_INVITE_CODE";
                intent.putExtra("url", ImageUtils.getImageUrl(url));
                startActivity(intent);
            }
            break;
            case R.id.clickJzcf: {
                if (mActivity.checkIsLogin()) {
                    // Reached only after checkIsLogin passes, so the current user is expected to
                    // be set; its union id and open id are URL-encoded into the query.
                    User user = DorvarenContext.getInstance().getCurrentUser();
                    Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                    String url = "https://app.vendor.example/index/index/koufen1.html?unionid=" + Uri.encode(user.getUnionId()) + "&openid=" + Uri.encode(user.getOpenId());
                    // Unlike the other web entries, this URL is handed to WebDetailActivity as
                    // built, without ImageUtils.getImageUrl.
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }

            break;
            case R.id.clickCzdk: {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                String url = "https://loan.hhrcard.com/hhr/loanproduct/LoanProductList?page_uid=YOUR_PAGE_UID&tab=1&from=groupmessage";
                intent.putExtra("url", ImageUtils.getImageUrl(url));
                startActivity(intent);
            }
            break;
            /**
             * 车险报价
             */
            case R.id.clickCx:
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), AddBaoXianActivity.class));
                }
                break;
        }
    }

    /**
     * Fetches member data for the current user and fills the page; with no user it clears carList
     * and resets the page to its logged-out placeholders.
     */
    private void getMember() {
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null) {
            // The request carries the current time in milliseconds as a string, and the token is
            // the hex MD5 of that same string, so both must come from one timestamp value.
            final String timeStamp = String.valueOf(new Date().getTime());
            String tokenStr = MD5.hexMD5(timeStamp);
            HttpManager.IndexHttp().member(user.getOpenId(), user.getUnionId(), timeStamp, tokenStr, new ResultCallback(mActivity) {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        try {
                            // Only the string code "0" counts as success; any other code, a null
                            // result or an exception from a missing key ends in the same
                            // data-error toast, possibly after some views were already updated.
                            String code = result.getString("code");
                            Gson gson = new Gson();
                            if ("0".equals(code)) {
                                // Order counts are set only when an order object is present;
                                // otherwise the previous counts stay on screen.
                                if (!result.isNull("order")) {
                                    JSONObject orderjson = result.getJSONObject("order");
                                    ticnum.setText(orderjson.getString("ticnum"));
                                    insnum.setText(orderjson.getString("insnum"));
                                    exanum.setText(orderjson.getString("exanum"));
                                    vionum.setText(orderjson.getString("vionum"));
                                    licensenum.setText(orderjson.getString("licensenum"));
                                }
                                if (!result.isNull("user")) {
                                    JSONObject userjson = result.getJSONObject("user");
                                    nikename.setText(userjson.getString("nikename"));
                                    // The avatar is bound only for a non-empty headerimg, so an
                                    // empty value keeps whatever image is already shown.
                                    if (!TextUtils.isEmpty(userjson.getString("headerimg"))) {
                                        mActivity.bind(icon_user, ImageUtils.getImageUrl(userjson.getString("headerimg")));
                                    }
                                } else {
                                    nikename.setText("昵称");
                                }
                                // The old Timer is cancelled before a new one is made, so a reload
                                // does not leave two rotations running, which would advance
                                // tipsIndex twice per cycle. The new Timer must exist before
                                // refreshCarUI runs, because refreshCarUI schedules only on a
                                // non-null timer.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                if (!result.isNull("cars")) {
                                    String cars = result.getString("cars");
                                    // cars is read as a JSON string and parsed by Gson into a list
                                    // of Car.
                                    carList = gson.fromJson(cars, new TypeToken<List<Car>>() {
                                    }.getType());
                                } else {
                                    carList = new ArrayList<Car>();
                                }
                                // An iscarvip of 0 shows the non-VIP icon and any other value the
                                // VIP icon; a missing key throws and lands in the catch below.
                                if (result.getInt("iscarvip") == 0) {
                                    iscarvip.setImageResource(R.mipmap.nvip);
                                } else {
                                    iscarvip.setImageResource(R.mipmap.vipicon);
                                }
                                refreshCarUI();
                            } else {
                                WinToast.toast(mActivity, R.string.system_reponse_data_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(mActivity, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException arg0) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // With carList null, a rotation step still pending on an old Timer hides the car row
            // and schedules nothing further.
            carList = null;
            nikename.setText("登录/注册");
            car.setVisibility(View.GONE);
            wzts.setText("未处理违章 (--)");
            wzjfhj.setText("违章扣分  --");
            wzfkhj.setText("罚款金额  --");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, which also creates the Timer that onPause cancelled and so
        // restarts the rotation.
        getMember();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling discards the pending rotation step; setting null keeps refreshCarUI from
        // scheduling again until getMember makes a new Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Shows the car at tipsIndex, advances the index, and schedules the next call after 3000 ms
     * through runOnUiThread, because a TimerTask runs on the Timer's own thread and views may only
     * be changed on the UI thread. Example with three cars: it shows car 0, then 1, then 2;
     * tipsIndex is then 3, which is wrapped to 0 on the next call.
     */
    private void refreshCarUI() {
        if (carList != null && carList.size() > 0) {
            // Also covers a reload that returns fewer cars than before: tipsIndex 4 with two cars
            // restarts at car 0.
            if (tipsIndex >= carList.size()) {
                tipsIndex = 0;
            }
            Car car = carList.get(tipsIndex);
            tipsIndex++;
            // Stores the shown car so a tap on searchCar opens violations for exactly that car.
            searchCar.setTag(car);
            this.car.setVisibility(View.VISIBLE);
            this.car.setText(car.getPrefix() + car.getPlateNumber());
            // Each of the three figures falls back to a -- placeholder when the car's value is
            // null or empty.
            if (TextUtils.isEmpty(car.getWzts())) {
                wzts.setText("未处理违章 (--)");
            } else {
                wzts.setText("未处理违章 " + car.getWzts());
            }
            if (TextUtils.isEmpty(car.getWzjfhj())) {
                wzjfhj.setText("违章扣分  --");
            } else {
                wzjfhj.setText("违章扣分 " + car.getWzjfhj());
            }
            if (TextUtils.isEmpty(car.getWzfkhj())) {
                wzfkhj.setText("罚款金额  --");
            } else {
                wzfkhj.setText("罚款金额 " + car.getWzfkhj());
            }
            if(null != timer) {
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCarUI();
                            }
                        });
                    }
                }, 3000);
            }
        } else {
            // With no cars, no next step is scheduled, so the rotation ends here.
            this.car.setVisibility(View.GONE);
            wzts.setText("未处理违章 (--)");
            wzjfhj.setText("违章扣分  --");
            wzfkhj.setText("罚款金额  --");
        }
    }

    /**
     * Receives the two refresh actions registered in onCreateView and reloads member data for
     * either one.
     */
    private class RefreshUIRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits delivery to these two actions; this check keeps any other
            // intent from triggering a reload.
            if (action.equals(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST) || action.equals(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN)) {
                getMember();
            }
        }
    }
}

/*
 * Builds the home screen: a rotating two-image banner, a grid of service buttons, the signed-in
 * user's car list, and a ticker that cycles through top users' avatars and text. Clicks branch on
 * the view id to switch footer tabs, open activities (most of them behind checkIsLogin) or toggle
 * the extra-services row. onResume creates a fresh Timer, fetches the car list and starts the
 * ticker. onPause cancels that timer and sets it to null, which stops rescheduling because each
 * schedule call first checks it for null. A receiver registered in onCreateView and removed in
 * onDestroyView reloads the car list when a refresh or login broadcast arrives.
 */
package com.dorvaren.info.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.WebDetailActivity;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.Banner;
import com.dorvaren.info.common.utils.BannerUtils;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.index.activity.CarListActivity;
import com.dorvaren.info.index.activity.HuanZhengActivity;
import com.dorvaren.info.index.activity.WeiZhangActivity;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.main.model.TopUser;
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

public class IndexFragment extends IFFragment implements View.OnClickListener{
    /**
     * The footer tab fragment, looked up in the host activity; several buttons switch tabs through
     * it instead of starting activities.
     */
    private TabsFragment tabs;

    private LinearLayout btn_wztx; // 违章提醒
    private LinearLayout btn_wzcx; // 违章查询
    private LinearLayout btn_fdjf; // 罚单缴费
    private LinearLayout btn_wzbl; // 违章办理
    private LinearLayout btn_clnj; // 车辆年检
    private LinearLayout btn_jzhf; // 驾证换证
    private LinearLayout btn_jzcf; // 驾证扣分
    private LinearLayout btn_gdfw; // 更多服务
    private LinearLayout btn_etc;  // etc

    private LinearLayout car_list_layout;
    private LinearLayout my_car_list; // 用户最近车辆列表
    private LinearLayout car_list;
    private LinearLayout add_car; // 添加车辆

    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroyView, so each
     * view creation is paired with one removal.
     */
    private RefreshCarListRecevier receiver; // 刷新车辆列表消息

    //顶部广告
    ConvenientBanner convenientBanner;//顶部广告控件
    BannerUtils bannerUtils;
    /**
     * The backing list given to BannerUtils; initData fills it before calling init, so the adapter
     * sees both images.
     */
    private List<Banner> bannerList = new ArrayList<>();

    private BaseActivity base;
    /**
     * Replaced in onResume and set to null in onPause; a null timer signals that the fragment is
     * paused and that no further ticker task should be scheduled.
     */
    private Timer timer = new Timer();
    /**
     * Position of the next top user to show; it wraps to 0 once it reaches the list size.
     */
    private int tipsIndex = 0;

    /**
     * Stays null until the top-user request succeeds; once set, it is kept across resumes, so
     * later calls skip the network and only rotate.
     */
    private ArrayList<TopUser> tipsArray = null;

    private ImageView imageShow;
    private TextView tipsShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
        intentFilter.addAction(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN);
        receiver = new RefreshCarListRecevier();
        // The cast requires the host to be a BaseActivity, which provides checkIsLogin and image
        // binding.
        base = (BaseActivity) getActivity();
        // Either registered action reloads the car list through RefreshCarListRecevier.
        base.registerReceiver(receiver, intentFilter);

        init(view);
        initData();
        return view;
    }

    private void init(View view){
        convenientBanner = view.findViewById(R.id.convenientBanner);
        btn_wztx = view.findViewById(R.id.btn_wztx);
        btn_wzcx = view.findViewById(R.id.btn_wzcx);
        btn_fdjf = view.findViewById(R.id.btn_fdjf);
        btn_wzbl = view.findViewById(R.id.btn_wzbl);
        btn_clnj = view.findViewById(R.id.btn_clnj);
        btn_jzhf = view.findViewById(R.id.btn_jzhf);
        btn_jzcf = view.findViewById(R.id.btn_jzcf);
        btn_gdfw = view.findViewById(R.id.btn_gdfw);
        btn_etc = view.findViewById(R.id.btn_etc);

        imageShow = view.findViewById(R.id.imageShow);
        tipsShow = view.findViewById(R.id.tipsShow);
        car_list_layout = view.findViewById(R.id.car_list_layout);
        car_list = view.findViewById(R.id.car_list);
        my_car_list = view.findViewById(R.id.my_car_list);
        add_car = view.findViewById(R.id.add_car);

        btn_wztx.setOnClickListener(this);
        btn_wzcx.setOnClickListener(this);
        btn_fdjf.setOnClickListener(this);
        btn_wzbl.setOnClickListener(this);
        btn_clnj.setOnClickListener(this);
        btn_jzhf.setOnClickListener(this);
        btn_jzcf.setOnClickListener(this);
        btn_gdfw.setOnClickListener(this);
        btn_etc.setOnClickListener(this);
        add_car.setOnClickListener(this);
        my_car_list.setOnClickListener(this);

        // The footer lives in the activity layout, so it is found through the activity's fragment
        // manager rather than this fragment's child manager.
        tabs = (TabsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.footer_tab);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wztx:
                // 违章提醒
                tabs.OnTabSelected("tab_four");
                break;
            case R.id.btn_wzbl:
                // 违章办理
                if(base.checkIsLogin()){
                    // 获取已保存的车辆
                    Intent intent = new Intent(getActivity(), CarListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_jzcf:
                // 驾证扣分
                if(base.checkIsLogin()){
                    User user = DorvarenContext.getInstance().getCurrentUser();
                    Intent webView = new Intent(getActivity(), WebDetailActivity.class);
                    // Both ids go through Uri.encode, so characters such as & or = in them cannot
                    // break the query string.
                    webView.putExtra("url", "https://app.autoinfo.example/index/index/koufen1.html?unionid=" + Uri.encode(user.getUnionId()) + "&openid=" + Uri.encode(user.getOpenId()));
                    startActivity(webView);
                }
                break;
            case R.id.btn_gdfw:
                // 更多服务
                String tag = btn_gdfw.getTag().toString();

                // The view tag works as a toggle flag: "0" shows the row that holds the ETC button
                // and stores "1", and any other value hides the row and stores "0"; getTag() must
                // be non-null for toString to work.
                if("0".equals(tag)) {
                    btn_gdfw.setTag("1");
                    ((View)btn_etc.getParent()).setVisibility(View.VISIBLE);
                } else {
                    btn_gdfw.setTag("0");
                    ((View)btn_etc.getParent()).setVisibility(View.GONE);
                }
                break;
            case R.id.btn_wzcx:
                // 违章查询
                if(base.checkIsLogin()){
                    Intent intent = new Intent(getActivity(), AddCarActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_fdjf:
                // 罚单缴费
                tabs.OnTabSelected("tab_two");
                break;
            case R.id.btn_jzhf:
                // 驾证换证
                if(base.checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), HuanZhengActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_etc:
                Intent webdetail = new Intent(getActivity(), WebDetailActivity.class);
                String topage = "https://wap.etcshop.example/ETCProduct/CreateOrder?sourceId=YOUR_SOURCE_ID";
                // The link goes through ImageUtils.getImageUrl before it is opened, so
                // WebDetailActivity loads whatever that call returns.
                topage = ImageUtils.getImageUrl(topage);
                webdetail.putExtra("url", topage);
                startActivity(webdetail);
                break;
            case R.id.btn_clnj:
                // 车辆年检
                tabs.OnTabSelected("tab_three");
                break;
            case R.id.add_car:
                // 添加爱车
                if(base.checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), AddCarActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_car_list:
                // 爱车列表
                if(base.checkIsLogin()){
                    // 获取已保存的车辆
                    Intent intent = new Intent(getActivity(), CarListActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void initData(){
        // The adapter is created while the list is still empty; because the list object is shared,
        // the items added below are picked up when init runs.
        bannerUtils = new BannerUtils(getActivity(), convenientBanner, bannerList, null, 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // Uses the same 792:354 ratio as the ticket banner, e.g. a screen 720 px wide gives
        // 720*354/792 = 321 px.
        params.height = ScreenUtil.getDisplayWidth() * 354 / 792;
        convenientBanner.setLayoutParams(params);
        // Clearing first keeps the list at exactly two images, even if initData runs again for a
        // recreated view.
        bannerList.clear();
        Banner banner = new Banner();
        banner.setImg("https://m.autoinfo.example/static/xcx/index/1548836353223005.jpg");
        bannerList.add(banner);
        Banner banner2 = new Banner();
        banner2.setImg("https://m.autoinfo.example/static/xcx/index/1548837689500433.jpg");
        bannerList.add(banner2);
        bannerUtils.init();
        // The banner advances one page every 8000 ms.
        convenientBanner.startTurning(8000);
    }

    /**
     * 获取首页车辆列表
     */
    private void getCarList(){
        // With no current user there is nothing to request, so the car section is hidden.
        User user = DorvarenContext.getInstance().getCurrentUser();
        if(null != user){
            Date date = new Date();
            // The current time in milliseconds and its MD5 hex digest are sent with the request as
            // timestamp and signature parameters.
            String time = String.valueOf(date.getTime());
            HttpManager.IndexHttp().getcarlist(user.getOpenId(), user.getUnionId(), time, MD5.hexMD5(time), new ResultCallback(getActivity()) {
                @Override
                public void onCancelled(Callback.CancelledException arg0) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(JSONObject data) {
                    if(null != data){
                        try {
                            String code = data.getString("code");
                            // A code of "0" means success; any other code, a missing key or a
                            // parse failure ends in the same data-error toast.
                            if("0".equals(code)){
                                String carList = data.getString("cars");
                                Gson gson = new Gson();
                                final ArrayList<Car> cars = gson.fromJson(carList, new TypeToken<List<Car>>(){}.getType());
                                if(cars.size() > 0){
                                    car_list_layout.setVisibility(View.VISIBLE);
                                    // Clearing before adding stops rows from piling up, because
                                    // this runs on every resume and on every refresh broadcast.
                                    car_list.removeAllViews();
                                    for (int i = 0; i < cars.size(); i++) {
                                        // Declared final so that each row's click listener
                                        // captures its own Car, which is passed to
                                        // WeiZhangActivity under the data key.
                                        final Car car = cars.get(i);
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_fragment, null);
                                        TextView name = view.findViewById(R.id.name);
                                        TextView tips = view.findViewById(R.id.tips);
                                        name.setText(car.getPrefix()+car.getPlateNumber());
                                        view.setTag(car);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getActivity(), WeiZhangActivity.class);
                                                intent.putExtra("data", car);
                                                startActivity(intent);
                                            }
                                        });
                                        // When the car's isdetail value is "0", the server message
                                        // is shown in red; otherwise the three counts are
                                        // formatted into fragment_index_9 in grey.
                                        if("0".equals(car.getIsdetail())){
                                            tips.setTextColor(getResources().getColor(R.color.red));
                                            tips.setText(car.getMsg());
                                        } else {
                                            tips.setTextColor(getResources().getColor(R.color.color_grey_888888));
                                            tips.setText(String.format(getString(R.string.fragment_index_9), car.getWzts(), car.getWzjfhj(), car.getWzfkhj()));
                                        }
                                        car_list.addView(view);
                                    }
                                } else {
                                    car_list_layout.setVisibility(View.GONE);
                                }
                            } else {
                                WinToast.toast(getContext(), R.string.system_reponse_data_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(getContext(), R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(getContext(), R.string.system_reponse_data_error);
                    }
                }
            });
        } else {
            car_list_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is needed on each resume because onPause cancels the old one, and a
        // cancelled java.util.Timer rejects new tasks.
        timer = new Timer();
        getIndexTopUsers();
        getCarList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != timer){
            // Cancelling drops pending ticker tasks, and setting the timer to null makes the null
            // checks in getIndexTopUsers skip any reschedule from callbacks that arrive later.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 更新首页举报人数和头像显示
     */
    private void getIndexTopUsers(){
        // The first call fetches the list; later calls, including those from the timer, only show
        // the next entry.
        if(null == tipsArray) {
            Date date = new Date();
            // Signed the same way as the car-list request: a millisecond timestamp plus its MD5
            // digest.
            String time = String.valueOf(date.getTime());
            HttpManager.IndexHttp().getIndexTopUsers(time, MD5.hexMD5(time), new ResultCallback(getActivity()) {
                @Override
                public void onCancelled(Callback.CancelledException arg0) {
                    // A cancelled request is retried after 3 seconds, unless the fragment has
                    // paused.
                    if(null != timer) {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getIndexTopUsers();
                            }
                        }, 3000L);
                    }
                }
                @Override
                public void onFinished() {
                }
                @Override
                public void onSuccess(JSONObject data) {
                    if(null != data){
                        try{
                            String code = data.getString("code");
                            if ("0".equals(code)) {
                                String list = data.getString("topUsers");
                                Gson gson = new Gson();
                                // Storing the list switches this method over to its display
                                // branch.
                                tipsArray = gson.fromJson(list, new TypeToken<List<TopUser>>(){}.getType());

                                // Calling back right away shows the first entry without a 3-second
                                // wait, and that branch then schedules the rotation.
                                getIndexTopUsers();
                            } else {
                                // A non-zero code retries the fetch after 3 seconds while the
                                // timer exists.
                                if(null != timer) {
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            getIndexTopUsers();
                                        }
                                    }, 3000L);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(getContext(), R.string.system_reponse_data_error);
                            if(null != timer) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getIndexTopUsers();
                                    }
                                }, 3000L);
                            }
                        }
                    } else {
                        // A null response only shows the toast and schedules no retry, so
                        // tipsArray stays null until the next call.
                        WinToast.toast(getContext(), R.string.system_reponse_data_error);
                    }
                }
            });
        } else if(tipsArray.size() > 0){
            // Wraps before reading, e.g. with 3 users the order is 0, 1, 2 and then back to 0.
            if(tipsIndex == tipsArray.size()){
                tipsIndex = 0;
            }
            TopUser top = tipsArray.get(tipsIndex);
            tipsIndex++;
            String imgUrl = "https://m.autoinfo.example/static/xcx/my/use.png";
            // Picks the avatar: a default image when headerimg is null or empty, the value
            // unchanged when it starts with http, and otherwise the site root with the value
            // appended, e.g. upload/a.png becomes that root followed by upload/a.png.
            if(null != top.getHeaderimg() && !"".equals(top.getHeaderimg())){
                if(top.getHeaderimg().indexOf("http") == 0){
                    imgUrl = top.getHeaderimg();
                } else {
                    imgUrl = "https://m.autoinfo.example/" + top.getHeaderimg();
                }
            }
            // Later calls come from the Timer's background thread, which is why refreshUI posts
            // its work to the UI thread.
            refreshUI(imgUrl, top.getLang());

            if(null != timer) {
                // Each display schedules exactly one next call 3 seconds later, so one entry
                // appears every 3 seconds until onPause sets the timer to null.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getIndexTopUsers();
                    }
                }, 3000L);
            }
        }
    }

    private class RefreshCarListRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both the car-list refresh and the login message reload the list, because a login
            // changes whose cars apply.
            if(action.equals(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST) || action.equals(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN)){
                getCarList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering from the activity matches the registration in onCreateView, so the
        // receiver does not keep updating widgets after this view is gone.
        if(receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    private void refreshUI(final String headerimg, final String title) {
        // Switches to the main thread because this can be called from a Timer thread, and views
        // may only be changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                base.bind(imageShow, headerimg);
                tipsShow.setText(title);
            }
        });
    }
}

/*
 * Shows the user's cars in a swiping banner and lets them start an annual inspection booking for
 * the car on screen. Each onResume fetches the car list, refills bannerList in place and rebuilds
 * the banner through CarBannerUtils, which was given that same list at construction. The
 * inspection buttons use the banner's current page as an index into bannerList, so the list and
 * the banner must stay in the same order. With no cars, those buttons open the add-car screen
 * instead.
 */
package com.dorvaren.info.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.activity.AddCarActivity;
import com.dorvaren.info.index.activity.AddNianJianActivity;
import com.dorvaren.info.index.model.CarBannerUtils;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class NianJianFragment extends IFFragment implements View.OnClickListener {
    private BaseActivity activity;

    private RelativeLayout add_layout;
    private TextView add_car,btn_nianjian,btn_nianjian2;

    private CarBannerUtils bannerUtils;
    /**
     * Backing list shared with CarBannerUtils; it is only cleared and refilled, never reassigned,
     * so the helper keeps working on the same instance.
     */
    private ArrayList<Car> bannerList = new ArrayList<>();
    private ConvenientBanner convenientBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nian_jian, container, false);
        activity = (BaseActivity) getActivity();

        init(view);
        initData();

        return view;
    }

    private void init(View view) {
        add_layout = (RelativeLayout) view.findViewById(R.id.add_layout);
        add_car = (TextView) view.findViewById(R.id.add_car);

        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        btn_nianjian = (TextView) view.findViewById(R.id.btn_nianjian);
        btn_nianjian2 = (TextView) view.findViewById(R.id.btn_nianjian2);
    }

    private void initData() {
        add_car.setOnClickListener(this);
        btn_nianjian.setOnClickListener(this);
        btn_nianjian2.setOnClickListener(this);

        //车辆ICON banner
        bannerUtils = new CarBannerUtils(getActivity(), convenientBanner, bannerList, null,1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so cars added on another screen appear when the user returns.
        getData();
    }

    private void getData() {
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null) {
            final String timeStamp = String.valueOf(new Date().getTime());
            String tokenStr = MD5.hexMD5(timeStamp);
            // Same timestamp and MD5 token scheme as the member request: the token is the hex MD5
            // of the millisecond timestamp string sent with it.
            HttpManager.IndexHttp().getcarlist(user.getOpenId(), user.getUnionId(), timeStamp, tokenStr, new ResultCallback(getActivity()) {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        try {
                            if ("0".equals(result.getString("code"))) {
                                String cars = result.getString("cars");
                                Gson gson = new Gson();
                                // Cleared before the parsed cars are added, so a reload replaces
                                // the list instead of appending to it; bannerUtils.init then
                                // rebuilds the banner from the refilled list.
                                bannerList.clear();
                                ArrayList<Car> bannerEntities = gson.fromJson(cars, new TypeToken<List<Car>>() {
                                }.getType());
                                bannerList.addAll(bannerEntities);
                                bannerUtils.init();

                                // add_layout is shown only when cars exist, and turning starts
                                // with an 8000 ms page interval; the logged-out branch below hides
                                // the layout as well.
                                if (bannerList.size() > 0) {
                                    add_layout.setVisibility(View.VISIBLE);
                                    convenientBanner.startTurning(8000);
                                } else {
                                    add_layout.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-"0" code, a null result or any exception from parsing all
                                // end in the same data-error toast.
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

                @Override
                public void onCancelled(Callback.CancelledException arg0) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            add_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button here requires login; when checkIsLogin returns false, the tap does nothing.
        if (activity.checkIsLogin()) {
            switch (view.getId()) {
                case R.id.add_car:
                    Intent it = new Intent(activity, AddCarActivity.class);
                    startActivity(it);
                    break;
                case R.id.btn_nianjian:
                    if (bannerList.size() > 0) {
                        // The banner's current page is the index into bannerList: on the third
                        // page of three cars this reads bannerList.get(2).
                        Car car = bannerList.get(convenientBanner.getCurrentItem());
                        Intent it2 = new Intent(activity, AddNianJianActivity.class);
                        it2.putExtra("data", car);
                        startActivity(it2);
                    } else {
                        // With no cars, the inspection button opens the add-car screen instead.
                        Intent it3 = new Intent(activity, AddCarActivity.class);
                        startActivity(it3);
                    }
                    break;
                case R.id.btn_nianjian2:
                    // Behaves exactly like btn_nianjian: the current banner car, or the add-car
                    // screen when the list is empty.
                    if (bannerList.size() > 0) {
                        Car car = bannerList.get(convenientBanner.getCurrentItem());
                        Intent it4 = new Intent(activity, AddNianJianActivity.class);
                        it4.putExtra("data", car);
                        startActivity(it4);
                    } else {
                        Intent it5 = new Intent(activity, AddCarActivity.class);
                        startActivity(it5);
                    }
                    break;
            }
        }
    }
}

/*
 * Shows the current user's cars in a list backed by CarListAdapter and reloads them from the
 * server each time the activity starts, and again when a screen it launched returns result code
 * 222. getCarList signs the request with a millisecond timestamp and its MD5 hash. On code "0" it
 * replaces the adapter contents with the parsed "cars" array; otherwise it shows the server
 * message or a generic error toast. The edit button flips the adapter's search flag, which the
 * adapter reads when it redraws its rows.
 */
package com.dorvaren.info.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.adapter.CarListAdapter;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class CarListActivity extends BaseActivity {

	private ImageView banner;
	private ListView car_list;
	private TextView btn_add_car;
	private TextView btn_edit_car;
	private CarListAdapter adapter;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list, true);

		banner = findViewById(R.id.banner);
		car_list = findViewById(R.id.car_list);
		btn_add_car = findViewById(R.id.btn_add_car);
		btn_edit_car = findViewById(R.id.btn_edit_car);

		// keep the banner at a 792:354 aspect ratio
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) banner.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
		// 1080*354 = 382320, and 382320/792 = 482 px tall.
		para.height = (ScreenUtil.getDisplayWidth() * 354)/792;
		banner.setLayoutParams(para);
		user = DorvarenContext.getInstance().getCurrentUser();

		adapter = new CarListAdapter(CarListActivity.this);
		car_list.setAdapter(adapter);

		((View)btn_add_car.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarListActivity.this,AddCarActivity.class);
				startActivityForResult(intent,111);
			}
		});
		((View)btn_edit_car.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap inverts the flag and updates the label, and notifyDataSetChanged makes
				// the adapter redraw its rows in the new mode.
				if(adapter.isSearch()){
					adapter.setSearch(false);
					btn_edit_car.setText("取消编辑");
					adapter.notifyDataSetChanged();
				}else{
					adapter.setSearch(true);
					btn_edit_car.setText("编辑车辆");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * v must be a TextView; its text is prefixed with "tel:" and opened with ACTION_VIEW, which
	 * shows the number in a dialer without placing the call.
	 */
	public void clickPhone(View v){
		String phone = "tel:" + ((TextView) v).getText().toString();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(phone)));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running on every start refreshes the list whenever the user comes back to this screen.
		getCarList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code decides; any request code with 222 triggers a reload.
		if(resultCode == 222){
			getCarList();
		}
	}

	private void getCarList(){
		// The server receives the millisecond timestamp together with its MD5 hex digest as a
		// request signature.
		String curTime = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getcarlist(user.getOpenId(),user.getUnionId(),curTime,MD5.hexMD5(curTime),new ResultCallback(this){
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(JSONObject result) {
				if(result != null){
					try {
						if("0".equals(result.getString("code"))){
							String data = result.getString("cars");
							Gson gson = new Gson();
							// Gson parses the "cars" JSON text into Car objects; it can return
							// null, for example on empty input, hence the check below.
							ArrayList<Car> list = gson.fromJson(data,
									new TypeToken<List<Car>>(){}.getType());
							if(list != null){
								// Clearing first makes each load replace the list instead of
								// appending duplicates.
								adapter.getList().clear();
								adapter.addList(list);
								adapter.notifyDataSetChanged();
							}

						}else{
							WinToast.toast(CarListActivity.this, result.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
				}
			}
		});
	}
}

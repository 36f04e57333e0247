/*
 * Collects a plate prefix and plate number, and once the number passes a length check, passes both
 * to SaveCarActivity and closes. The prefix row and the number field share one CarNoPopupWindow,
 * which is created on the first tap. Prefix taps give the popup both the prefix label and the
 * number field, while number taps give it only the number field.
 */
package com.dorvaren.info.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.CarNoPopupWindow;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout add_car;// 立即添加
	private LinearLayout prefix_layout;// 车牌前缀选项

	private ImageView banner;
	private CarNoPopupWindow cnpw;

	EditText plateNumber;
	TextView prefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car, true);

		banner = (ImageView) findViewById(R.id.banner);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
		// Keeps the banner at a 792:354 width-to-height ratio of the screen width. With a 1080 px
		// screen, 1080 * 354 / 792 = 482 after integer division. Multiplying first matters,
		// because 354 / 792 alone truncates to 0.
		params.height = ScreenUtil.getDisplayWidth() * 354 / 792;
		banner.setLayoutParams(params);
		add_car = (LinearLayout) findViewById(R.id.add_car);
		prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
		prefix = (TextView) findViewById(R.id.prefix);
		plateNumber = (EditText) findViewById(R.id.plateNumber);

		add_car.setOnClickListener(this);
		prefix_layout.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
	}

	/**
	 * Builds a tel: URI from the tapped TextView's text and opens it with ACTION_VIEW, so the view
	 * must be a TextView whose text is the number.
	 */
	public void clickPhone(View v) {
		String phone = "tel:" + ((TextView) v).getText().toString();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(phone)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prefix_layout:// 车牌前缀
			if (null == cnpw) {
				cnpw = new CarNoPopupWindow(this);
			}
			cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
			break;

		case R.id.plateNumber:// 车牌号
			if (null == cnpw) {
				cnpw = new CarNoPopupWindow(this);
			}
			cnpw.showPopupWindow(getMenu(), plateNumber);
			break;

		case R.id.add_car:// 立即添加
			// Rejects empty input and anything under five characters: "A123" (4) is refused and
			// "A1234" (5) passes. No upper bound, character check or prefix check is made here.
			if (TextUtils.isEmpty(plateNumber.getText().toString()) || plateNumber.getText().toString().length() < 5) {
				WinToast.toast(this, "请输入正确的车牌号码!");
				return;
			}
			Intent intent = new Intent(this, SaveCarActivity.class);
			intent.putExtra("prefix", prefix.getText().toString());
			intent.putExtra("plateNumber", plateNumber.getText().toString());
			startActivity(intent);
			// Finishing means that returning from SaveCarActivity skips this form.
			this.finish();
			break;
		}
	}
}

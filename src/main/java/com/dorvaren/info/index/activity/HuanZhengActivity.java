/*
 * Shows the user's driving licences in an auto-scrolling banner over a header image and sends them
 * either to add a licence or to replace one. onCreate sizes the views and wires the listeners.
 * onResume calls getData each time the screen is shown. The request's onFinished rebuilds
 * bannerList as one placeholder card followed by the fetched cards, then restarts the banner. The
 * page listener then sets the button's text and tag, and onClick reads them to choose which screen
 * to open.
 */
package com.dorvaren.info.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.ShowSystemDialog2;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.model.CardBannerUtils;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 换证
 */
public class HuanZhengActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Header image; init sets its height from the screen width.
	 */
	private ImageView bg_huan_zheng;

	/**
	 * Built once in initData over bannerList; its init is run again after each reload to redraw
	 * the banner from the refilled list.
	 */
	private CardBannerUtils bannerUtils;

	/** 轮播 */
	private ConvenientBanner convenientBanner;

	/** 轮播图数据 */
	private ArrayList<Card> bannerList = new ArrayList<Card>();

	/**
	 * Main action button; its text selects the action in onClick, and its tag carries the Card of
	 * the current licence page.
	 */
	TextView btn_huan_zheng;

	TextView show_tips;

	ImageView tab_one_iv;

	TextView tab_one_tv;

	ImageView tab_two_iv;

	TextView tab_two_tv;

	LinearLayout tab_one_layout;

	LinearLayout tab_two_layout;
	
	/**
	 * Licences parsed in onSuccess and read in onFinished; getData resets it to null first, so a
	 * failed or rejected response adds no cards from an earlier load.
	 */
	ArrayList list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huan_zheng, true);
		init();
		initData();
	}

	private void init() {
		bg_huan_zheng = (ImageView) findViewById(R.id.bg_huan_zheng);
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		btn_huan_zheng = (TextView) findViewById(R.id.btn_huan_zheng);
		show_tips = (TextView) findViewById(R.id.show_tips);

		tab_one_iv = (ImageView) findViewById(R.id.tab_one_iv);
		tab_one_tv = (TextView) findViewById(R.id.tab_one_tv);

		tab_two_iv = (ImageView) findViewById(R.id.tab_two_iv);
		tab_two_tv = (TextView) findViewById(R.id.tab_two_tv);

		tab_one_layout = (LinearLayout) findViewById(R.id.tab_one_layout);
		tab_two_layout = (LinearLayout) findViewById(R.id.tab_two_layout);

		// 顶部大图
		int width = ScreenUtil.getDisplayWidth();
		// Keeps an 800:360 aspect ratio; for example, a 1080-pixel-wide screen gives 1080*360/800
		// = 486.
		int height = width * 360 / 800;
		RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) bg_huan_zheng.getLayoutParams();
		vp.height = height;
		bg_huan_zheng.setLayoutParams(vp);

		// 轮播
		vp = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
		// The banner overlaps the image, starting at 70% of its height; with a height of 486 that
		// is (int)340.2 = 340.
		vp.topMargin = (int) (height * 0.7d);
		convenientBanner.setLayoutParams(vp);
	}

	private void initData() {

		btn_huan_zheng.setOnClickListener(this);
		show_tips.setOnClickListener(this);
		tab_one_tv.setOnClickListener(this);
		tab_two_tv.setOnClickListener(this);

		// The same list object that getData clears and refills is handed over here, so the adapter
		// always sees the current cards.
		bannerUtils = new CardBannerUtils(this, convenientBanner, bannerList, null, 1);

		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Ignores positions past the end of the list while it is being cleared and
				// refilled.
				if (position < bannerList.size()) {
					Card card = bannerList.get(position);
					// Only the placeholder card added in onFinished has an empty id, so it marks
					// the add-licence page; every other page also stores its Card in the button
					// tag for onClick.
					if (TextUtils.isEmpty(card.getId())) {
						btn_huan_zheng.setText("新增驾驶证");
					} else {
						btn_huan_zheng.setText("去办理补换证");
						btn_huan_zheng.setTag(card);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate, so the banner is
		// refreshed whenever the screen is shown again.
		getData();
	}

	private void getData() {
		list = null;
		final User user = DorvarenContext.getInstance().getCurrentUser();
		// Sends the current epoch-millisecond string together with its MD5 hex digest.
		String time = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getMyLicenses(user.getUnionId(), time, MD5.hexMD5(time), new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						// Only code "0" counts as success; any other code, a missing field or
						// unparsable data ends in the same error toast.
						if ("0".equals(result.getString("code"))) {
							String data = result.getString("data");
							Gson gson = new Gson();
							list =  gson.fromJson(data, new TypeToken<List<Card>>() {
							}.getType());
						} else {
							WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Rebuilt here whatever onSuccess decided, so the list always starts with one
				// null-id placeholder, followed by any parsed licences.
				bannerList.clear();
				
				Card card = new Card();
				card.setId(null);
				bannerList.add(card);

				if (list != null) {
					bannerList.addAll(list);
				}

				bannerUtils.init();
				btn_huan_zheng.setText("新增驾驶证");// the banner starts again on the add page
				// Auto-scrolls every 3000 ms.
				convenientBanner.startTurning(3000);
			}
		});
	}

	/**
	 * Opens the platform handler for a tel: URI built from the tapped view's text, so v must be a
	 * TextView that holds the number.
	 */
	public void clickPhone(View v) {
		String phone = "tel:" + ((TextView) v).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_tips:
			ShowSystemDialog2.ShowUpdateDialog(this, "用户须知",
					"温馨提示：\n*申请人在提交申请后视为业务已办理，不再接受退办，否则将计入黑名单，停止办理网上机动车和驾驶人业务。\n*在办理过程中，请您如实填写相关信息，对于提供虚假信息申办业务的，一经发现，将被记入\u201c黑名单\u201d，停止办理网上机动车和驾驶人业务由此产生的一切法律责任由申请人承担。",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
			break;
		// The two tabs exclude each other: the chosen tab shows its indicator, highlight colour
		// and content layout, and the other is hidden and greyed.
		case R.id.tab_one_tv:
			tab_one_iv.setVisibility(View.VISIBLE);
			tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));

			tab_two_iv.setVisibility(View.GONE);
			tab_two_tv.setTextColor(getResources().getColor(R.color.gray2));

			tab_one_layout.setVisibility(View.VISIBLE);
			tab_two_layout.setVisibility(View.GONE);
			break;
		case R.id.tab_two_tv:
			tab_one_iv.setVisibility(View.GONE);
			tab_one_tv.setTextColor(getResources().getColor(R.color.gray2));

			tab_two_iv.setVisibility(View.VISIBLE);
			tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));

			tab_one_layout.setVisibility(View.GONE);
			tab_two_layout.setVisibility(View.VISIBLE);
			break;
		// The button text, set by the page listener or by onFinished, picks the branch: the add
		// text opens AddCardActivity; otherwise the tagged Card goes as the "data" extra to
		// AddHuanZhengActivity.
		case R.id.btn_huan_zheng:
			String s = btn_huan_zheng.getText().toString();
			if ("新增驾驶证".equals(s)) {
				Intent intent = new Intent(this, AddCardActivity.class);
				startActivity(intent);
			} else {
				Object o = btn_huan_zheng.getTag();
				if (o != null) {
					Card card = (Card) o;
					Intent intent = new Intent(this, AddHuanZhengActivity.class);
					intent.putExtra("data", card);
					startActivity(intent);
				}
			}
			break;
		}
	}
}

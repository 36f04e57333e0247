/*
 * Shows the activity_fa_dan_tips layout, opened from the tips link on the add form; it has no
 * logic of its own.
 */
package com.dorvaren.info.fadan.activity;

import android.os.Bundle;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class FaDanTipsActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fa_dan_tips, true);
	}

}

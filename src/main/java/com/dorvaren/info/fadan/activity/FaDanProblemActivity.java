/*
 * Four expandable tip entries. Tapping an image toggles its text. Each image's tag is the state:
 * "1" means collapsed, and a tap sets it to "2", shows the gd9 icon and makes the text visible.
 * Any other number collapses it back to "1" with gd2 and hides the text. The tags are parsed with
 * Integer.parseInt, so each image must already carry a numeric string tag before its first tap.
 */
package com.dorvaren.info.fadan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class FaDanProblemActivity extends BaseActivity {
	private ImageView tips_one_image;
	private TextView tips_one;

	private ImageView tips_two_image;
	private TextView tips_two;

	private ImageView tips_three_image;
	private TextView tips_three;

	private ImageView tips_four_image;
	private TextView tips_four;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fa_dan_problem, true);

		tips_one_image = (ImageView) findViewById(R.id.tips_one_image);
		tips_two_image = (ImageView) findViewById(R.id.tips_two_image);
		tips_three_image = (ImageView) findViewById(R.id.tips_three_image);
		tips_four_image = (ImageView) findViewById(R.id.tips_four_image);

		tips_one = (TextView) findViewById(R.id.tips_one);
		tips_two = (TextView) findViewById(R.id.tips_two);
		tips_three = (TextView) findViewById(R.id.tips_three);
		tips_four = (TextView) findViewById(R.id.tips_four);

		tips_one_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the state from the tag. For example, "1" expands; after the tap the tag is
				// "2", so the next tap collapses.
				int one = Integer.parseInt((String) v.getTag());
				if (one == 1) {
					tips_one_image.setTag("2");
					tips_one_image.setImageResource(R.mipmap.gd9);
					tips_one.setVisibility(View.VISIBLE);
				} else {
					tips_one_image.setTag("1");
					tips_one_image.setImageResource(R.mipmap.gd2);
					tips_one.setVisibility(View.GONE);
				}
			}
		});

		tips_two_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int one = Integer.parseInt((String) v.getTag());
				if (one == 1) {
					tips_two_image.setTag("2");
					tips_two_image.setImageResource(R.mipmap.gd9);
					tips_two.setVisibility(View.VISIBLE);
				} else {
					tips_two_image.setTag("1");
					tips_two_image.setImageResource(R.mipmap.gd2);
					tips_two.setVisibility(View.GONE);
				}
			}
		});

		tips_three_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int one = Integer.parseInt((String) v.getTag());
				if (one == 1) {
					tips_three_image.setTag("2");
					tips_three_image.setImageResource(R.mipmap.gd9);
					tips_three.setVisibility(View.VISIBLE);
				} else {
					tips_three_image.setTag("1");
					tips_three_image.setImageResource(R.mipmap.gd2);
					tips_three.setVisibility(View.GONE);
				}
			}
		});

		tips_four_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int one = Integer.parseInt((String) v.getTag());
				if (one == 1) {
					tips_four_image.setTag("2");
					tips_four_image.setImageResource(R.mipmap.gd9);
					tips_four.setVisibility(View.VISIBLE);
				} else {
					tips_four_image.setTag("1");
					tips_four_image.setImageResource(R.mipmap.gd2);
					tips_four.setVisibility(View.GONE);
				}
			}
		});
	}

}

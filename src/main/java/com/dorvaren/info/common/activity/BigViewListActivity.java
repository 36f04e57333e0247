/*
 * Shows a swipeable, full-screen list of files whose paths arrive as the "bigPics" string array,
 * opening at the "index" extra. Each path becomes an office-file view or a large image view. The
 * views go to BigViewListAdapter in the same order, and a counter shows the current 1-based
 * position over the total.
 */
package com.dorvaren.info.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.adapter.BigViewListAdapter;
import com.dorvaren.info.common.utils.FileTypeUtils;
import com.dorvaren.info.common.view.BigImageView;
import com.dorvaren.info.common.view.FileImageView;
import com.dorvaren.info.main.activity.BaseActivity;

import java.util.ArrayList;

public class BigViewListActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager viewPager;

    private BigViewListAdapter adapter;

    private ArrayList<View> viewList;

    private int index=0;
    private TextView item_count;

    private boolean isDoHttp=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_view_list);

        viewPager= (ViewPager) findViewById(R.id.view_pager);
        item_count = (TextView) findViewById(R.id.item_count);
        viewList=new ArrayList<>();
        // The "bigPics" extra must be present, because the loop and both counters read its length.
        final String[] bigPics = getIntent().getStringArrayExtra("bigPics");
        Intent intent=getIntent();
        index=intent.getIntExtra("index",0);

        for (int i=0;i<bigPics.length;i++){
            // Paths that FileTypeUtils reports as office files get a FileImageView; all others get
            // a BigImageView.
            ImageView view = FileTypeUtils.isOfficeFile(bigPics[i], BigViewListActivity.this) ? new FileImageView(BigViewListActivity.this,bigPics[i]) : new
                    BigImageView(BigViewListActivity.this,bigPics[i]);
           viewList.add(view);
        }
        adapter=new BigViewListAdapter(viewList,BigViewListActivity.this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // Addition runs left to right, so index 2 of 5 files gives 2+1=3 before the join, showing
        // "3/5".
        item_count.setText(index+1+"/"+bigPics.length);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with swipes, using the same 1-based format.
                item_count.setText(position+1+"/"+bigPics.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the view with the back id reacts, and it closes this screen.
        if(v.getId()==R.id.back){
            finish();
        }
    }
}

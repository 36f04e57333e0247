/*
 * Pages a fixed list of prebuilt views in a pager, using each page's view as its own key object,
 * so instantiateItem adds the view at that position to the container and destroyItem removes that
 * same view again.
 */
package com.dorvaren.info.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 大图列表
 */
public class BigViewListAdapter extends PagerAdapter {

    private ArrayList<View> lists;

    private Context context;

    public BigViewListAdapter(ArrayList<View> lists, Context context) {
        this.lists = lists;
        this.context = context;
    }

    public int getCount() {
        return lists.size();
    }

    /**
     * This identity test works only because instantiateItem returns the page view itself as the
     * key.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(lists.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(lists.get(position));
        return lists.get(position);
    }


}

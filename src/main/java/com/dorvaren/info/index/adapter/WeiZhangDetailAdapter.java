/*
 * Read-only list adapter for violations, where each row shows the WeiZhang fields wzsj, wzdd and
 * wzxw plus wfdm prefixed with the label 违法代码. Rows are appended with addList or changed through
 * the live list from getList, and callers refresh with notifyDataSetChanged. Unlike
 * WeiZhangListAdapter it has no checkbox, fine, points or service-charge views.
 */
package com.dorvaren.info.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.index.model.WeiZhang;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.User;

import java.util.ArrayList;

public class WeiZhangDetailAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private BaseActivity mContext;
    private User user;

    private ArrayList<WeiZhang> data = new ArrayList<>();

    public WeiZhangDetailAdapter(Context context) {
        super();

        mLayoutInflater = LayoutInflater.from(context);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.mContext = (BaseActivity) context;
        user = DorvarenContext.getInstance().getCurrentUser();
    }

    /**
     * Appends without clearing or notifying.
     */
    public void addList(ArrayList<WeiZhang> list) {
        data.addAll(list);
    }

    public ArrayList<WeiZhang> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WeiZhang getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // A new row is inflated when there is nothing to recycle or the recycled view lacks a
        // holder tag.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = mLayoutInflater.inflate(R.layout.item_wei_zhang_detail, null);

            mViewHolder = new ViewHolder();
            mViewHolder.wzsj = (TextView) convertView.findViewById(R.id.wzsj);
            mViewHolder.wzdd = (TextView) convertView.findViewById(R.id.wzdd);
            mViewHolder.wzxw = (TextView) convertView.findViewById(R.id.wzxw);
            mViewHolder.wfdm = (TextView) convertView.findViewById(R.id.wfdm);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final WeiZhang item = getItem(position);

        mViewHolder.wzsj.setText(item.getWzsj());
        mViewHolder.wzdd.setText(item.getWzdd());
        mViewHolder.wzxw.setText(item.getWzxw());

        // The code is prefixed with its label, so a wfdm of "1234" shows as 违法代码：1234.
        mViewHolder.wfdm.setText("违法代码："+item.getWfdm());

        return convertView;
    }

    static class ViewHolder {

        TextView wzsj;
        TextView wzdd;
        TextView wzxw;
        TextView wfdm;

    }

}

/*
 * Shows a read-only list of BxOrder rows, with time, name, mobile and prefix-plus-plate text.
 * Orders are appended through addList, and the list view pulls them through getCount, getItem and
 * getView. getView reuses the row's cached holder when one is there. Unlike the other order lists,
 * rows here have no pay action.
 */
package com.dorvaren.info.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.BxOrder;
import com.dorvaren.info.user.model.User;

import java.util.ArrayList;

public class BxOrderAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<BxOrder> data = new ArrayList<>();
    private User user ;
    private String productId;

    public BxOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) context;
        user = DorvarenContext.getInstance().getCurrentUser();
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Appends without notifying the list view; callers call notifyDataSetChanged afterwards.
     */
    public void addList(ArrayList<BxOrder> list) {
        this.data.addAll(list);
    }

    public ArrayList<BxOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BxOrder getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // Reuses the holder cached in a recycled row's tag, so rows are inflated only when none
        // can be reused.
        if (view != null && view.getTag() != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.item_bx_order_list, null);
            mHolder = new ViewHolder();
            mHolder.addTime = (TextView) view.findViewById(R.id.addTime);
            mHolder.canName = (TextView) view.findViewById(R.id.canName);
            mHolder.mobile = (TextView) view.findViewById(R.id.mobile);
            mHolder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(mHolder);
        }

        final BxOrder item = getItem(i);

        mHolder.addTime.setText(item.getAddTime());

        mHolder.mobile.setText(item.getMobile());

        // Plain concatenation, so prefix "X" and plate "123" show as "X123". A null part shows as
        // the text null.
        mHolder.canName.setText(item.getPrefix()+item.getPlateNumber());

        mHolder.name.setText(item.getName());

        mHolder.mobile.setText(item.getMobile());

        return view;
    }

    /**
     * Caches the four text views of one row.
     */
    static class ViewHolder {
        TextView addTime;
        TextView canName;
        TextView mobile;
        TextView name;
    }
}

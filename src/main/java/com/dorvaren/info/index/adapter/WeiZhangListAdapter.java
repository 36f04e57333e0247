/*
 * Selectable list adapter used by WeiZhangActivity: each row shows a violation's fields, fine,
 * points, a checkbox and a service-charge line. Ticking a box writes the choice into the WeiZhang
 * item via setChoose and then calls refreshUI.refreshViewUI, which in WeiZhangActivity recomputes
 * the ticked totals and the id list. The selection lives in the data items rather than in the
 * views, so it survives row recycling and is what the activity reads back.
 */
package com.dorvaren.info.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.index.model.WeiZhang;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.User;

import java.util.ArrayList;

public class WeiZhangListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private BaseActivity mContext;
    private User user;

    private ArrayList<WeiZhang> data = new ArrayList<>();

    /**
     * Notified after each checkbox change; may be null, in which case only the item's choice flag
     * changes.
     */
    PopupWindowRefreshUI refreshUI;

    public WeiZhangListAdapter(Context context,PopupWindowRefreshUI refreshUI) {
        super();

        mLayoutInflater = LayoutInflater.from(context);
        this.mContext = (BaseActivity) context;
        user = DorvarenContext.getInstance().getCurrentUser();
        this.refreshUI=refreshUI;
    }

    /**
     * Appends without clearing or notifying; WeiZhangActivity clears the list first.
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // A new row is inflated when there is nothing to recycle or the recycled view lacks a
        // holder tag.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = mLayoutInflater.inflate(R.layout.item_wei_zhang_list, null);

            mViewHolder = new ViewHolder();
            mViewHolder.wzsj = (TextView) convertView.findViewById(R.id.wzsj);
            mViewHolder.wzdd = (TextView) convertView.findViewById(R.id.wzdd);
            mViewHolder.wzxw = (TextView) convertView.findViewById(R.id.wzxw);
            mViewHolder.wfdm = (TextView) convertView.findViewById(R.id.wfdm);
            mViewHolder.is_check = (CheckBox) convertView.findViewById(R.id.is_check);

            mViewHolder.wzfk = (TextView) convertView.findViewById(R.id.wzfk);
            mViewHolder.wzjf = (TextView) convertView.findViewById(R.id.wzjf);
            mViewHolder.serviceCharge = (TextView) convertView.findViewById(R.id.serviceCharge);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final WeiZhang item = getItem(position);

        mViewHolder.wzsj.setText(item.getWzsj());
        mViewHolder.wzdd.setText(item.getWzdd());
        mViewHolder.wzxw.setText(item.getWzxw());

        mViewHolder.wfdm.setText("违法代码："+item.getWfdm());

        // A wzfk of "200" and wzjf of "6" show as 罚款200元 and 扣6分.
        mViewHolder.wzfk.setText("罚款"+item.getWzfk()+"元");
        mViewHolder.wzjf.setText("扣"+item.getWzjf()+"分");

        // The listener is replaced before setChecked below, so the checked-change it may fire
        // updates this position's item with its own value rather than the item the recycled view
        // showed before.
        mViewHolder.is_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getItem(position).setChoose(isChecked);

                if(refreshUI!=null){
                    refreshUI.refreshViewUI();
                }
            }
        });
        mViewHolder.is_check.setChecked(item.isChoose());

        // A zxcl of "1" shows the service charge in the normal colour and clears any click
        // listener; any other value shows the contact-support text in red.
        if("1".equals(item.getZxcl())) {
            mViewHolder.serviceCharge.setTextColor(mContext.getResources().getColor(R.color.system_text_color_58));
            mViewHolder.serviceCharge.setText("服务费" + item.getServiceCharge() + "元");
            mViewHolder.serviceCharge.setOnClickListener(null);
        }else{
            // 无法办理
            mViewHolder.serviceCharge.setTextColor(mContext.getResources().getColor(R.color.red));
            mViewHolder.serviceCharge.setText("如需办理联系客服");
            mViewHolder.serviceCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's views, including the checkbox whose listener is replaced on each bind.
     */
    static class ViewHolder {

        TextView wzsj;
        TextView wzdd;
        TextView wzxw;
        TextView wfdm;
        CheckBox is_check;

        TextView wzfk;
        TextView wzjf;
        TextView serviceCharge;

    }
}

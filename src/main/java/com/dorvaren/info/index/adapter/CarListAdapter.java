/*
 * Backs a list of the user's cars, each row showing the plate plus either the last query's error
 * message or its violation count, points and fines. In search mode, the default, each row has a
 * query button that opens WeiZhangActivity with that car; otherwise it shows edit and delete
 * buttons. Deleting asks for confirmation, calls the server with the user's unionId and a
 * timestamp with its MD5, and on success removes the row and broadcasts
 * ACTION_MESSAGE_REFRESH_CAR_LIST so other screens reload. Callers fill rows through addList or
 * the live list from getList and call notifyDataSetChanged themselves.
 */
package com.dorvaren.info.index.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.ShowSystemDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.activity.EditCarActivity;
import com.dorvaren.info.index.activity.WeiZhangActivity;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CarListAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    private BaseActivity mContext;
    private User user;

    /**
     * The rows themselves; getList hands out this same list, so outside edits show after
     * notifyDataSetChanged.
     */
    private ArrayList<Car> data=new ArrayList<Car>();

    /**
     * Chooses the row mode; a change through setSearch shows only for rows bound after the next
     * refresh.
     */
    private boolean isSearch=true;

    public CarListAdapter(Context context) {
        super();

        mLayoutInflater = LayoutInflater.from(context);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.mContext=(BaseActivity)context;
        user= DorvarenContext.getInstance().getCurrentUser();
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * Appends to the existing rows and does not notify the list.
     */
    public void addList(ArrayList<Car> list) {
        data.addAll(list);
    }

    public ArrayList<Car> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Car getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // A new row is inflated when there is nothing to recycle or the recycled view has no
        // holder tag; otherwise the cached holder is reused.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = mLayoutInflater.inflate(R.layout.item_car_list, null);

            mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
            mViewHolder.edit_layout = (LinearLayout)convertView.findViewById(R.id.edit_layout);
            mViewHolder.btn_edit = (LinearLayout) convertView.findViewById(R.id.btn_edit);
            mViewHolder.btn_delete = (LinearLayout)convertView.findViewById(R.id.btn_delete);
            mViewHolder.btn_search = (TextView) convertView.findViewById(R.id.btn_search);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below capture this row's car.
        final Car car = getItem(position);

        mViewHolder.name.setText(car.getPrefix() + car.getPlateNumber());

        // An isdetail of "0" shows the car's message in red; any other value shows wzts, wzjfhj
        // and wzfkhj in grey through the three placeholders of fragment_index_9.
        if("0".equals(car.getIsdetail())){
            // 查询失败
            mViewHolder.tips.setTextColor(mContext.getResources().getColor(R.color.red));
            mViewHolder.tips.setText(car.getMsg());
        }else{
            // 查询成功
            mViewHolder.tips.setTextColor(mContext.getResources().getColor(R.color.color_grey_888888));
            mViewHolder.tips.setText(String.format(mContext.getString(R.string.fragment_index_9), car.getWzts(), car.getWzjfhj(), car.getWzfkhj()));
        }

        // Visibility and listeners are reset on every bind because a recycled row would otherwise
        // keep the previous car's mode and listener.
        if(this.isSearch) {
            mViewHolder.edit_layout.setVisibility(View.GONE);
            mViewHolder.btn_search.setVisibility(View.VISIBLE);

            mViewHolder.btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WeiZhangActivity.class);
                    intent.putExtra("data", car);
                    mContext.startActivity(intent);
                }
            });
        }else{
            mViewHolder.edit_layout.setVisibility(View.VISIBLE);
            mViewHolder.btn_search.setVisibility(View.GONE);

            mViewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditCarActivity.class);
                    intent.putExtra("data", car);
                    mContext.startActivity(intent);
                }
            });

            mViewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only from the confirm button; cancel just closes
                    // the dialog.
                    ShowSystemDialog.ShowUpdateDialog(mContext, "确定删除此车辆吗?", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();

                            // 显示进度条对话框
                            LoadingDialog.showProgressDialog(mContext);
                            String time = String.valueOf(new Date().getTime());

                            // The user is identified here by unionId, with the current millisecond
                            // time and its MD5 digest.
                            HttpManager.IndexHttp().delCar(user.getUnionId(), car.getId(), time, MD5.hexMD5(time),
                                    new ResultCallback(mContext) {

                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            LoadingDialog.dismissProgressDialog();
                                            if (result != null) {
                                                try {
                                                    String code = result.getString("code");

                                                    if ("0".equals(code)) {
                                                        WinToast.toast(mContext, "删除成功");

                                                        // Removes by the position captured when this row was
                                                        // bound, then refreshes the list.
                                                        data.remove(position);
                                                        notifyDataSetChanged();

                                                        //send broadcast 发个广播通知界面刷新数据
                                                        Intent intent = new Intent();
                                                        // Other screens registered for this action reload
                                                        // their car lists.
                                                        intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
                                                        mContext.sendBroadcast(intent);
                                                    } else {
                                                        WinToast.toast(mContext, result.getString("msg"));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    WinToast.toast(mContext, R.string.system_reponse_data_error);
                                                }
                                            } else {
                                                WinToast.toast(mContext, R.string.system_reponse_data_error);
                                            }
                                        }
                                    });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        /**车牌号*/
        TextView name;
        /**信息*/
        TextView tips;
        /**编辑*/
        LinearLayout edit_layout;
        LinearLayout btn_delete;
        LinearLayout btn_edit;
        /**查询*/
        TextView btn_search;
    }
}

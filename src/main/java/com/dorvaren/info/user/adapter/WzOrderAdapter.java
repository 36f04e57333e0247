/*
 * Renders a list of WzOrder rows and lets the user pay an unpaid one through WeChat. Rows come
 * from addList, which appends to the backing list that getCount, getItem and getView read. addList
 * does not notify the list view, so the caller must call notifyDataSetChanged afterwards. getView
 * reuses rows through ViewHolder, copies the order's fields into the row, and shows the pay button
 * only for unpaid orders. A pay click asks the server for a payment request via paydo2; on code
 * "0" it hands the returned fields to the WeChat API as a PayReq.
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
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.user.model.WzOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class WzOrderAdapter extends BaseAdapter {

    /**
     * Backing list that starts empty and grows through addList; getList hands out this same
     * object, so changes made through it show up in the adapter.
     */
    private ArrayList<WzOrder> data;
    private LayoutInflater mLayoutInflater;
    /**
     * The context cast to BaseActivity, used for the loading dialog, the toasts and each
     * ResultCallback.
     */
    private BaseActivity mContext;
    /**
     * Current user captured once at construction; its openId and unionId go with every pay
     * request, so a later change of user is not seen by this adapter.
     */
    private User user;
    private IWXAPI api;
    private String productId;


    /**
     * The context must be a BaseActivity, otherwise the cast below throws ClassCastException.
     */
    public WzOrderAdapter(Context context) {
        super();
        this.data = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = (BaseActivity)context;
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    public void addList (ArrayList<WzOrder> list){
        data.addAll(list);
    }

    public ArrayList<WzOrder> getList (){
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WzOrder getItem(int i) {
        return data.get(i);
    }

    @Override
    public long  getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //这是重用,优化
        ViewHolder holder = null;
        // Inflate a fresh row when there is nothing to recycle or the recycled view carries no
        // ViewHolder tag; otherwise reuse the cached TextViews and skip the findViewById calls.
        if (view == null || view.getTag() == null) {
            view = mLayoutInflater.inflate(R.layout.item_wz_order_list, null);
            holder = new ViewHolder();
            holder.addTime = (TextView) view .findViewById(R.id.addTime);
            holder.status = (TextView) view .findViewById(R.id.status);
            holder.batchCode = (TextView) view .findViewById(R.id.batchCode);
            holder.mobile = (TextView) view .findViewById(R.id.mobile);
            holder.carName = (TextView) view .findViewById(R.id.carName);
            holder.sumNum = (TextView) view .findViewById(R.id.sumNum);
            holder.sumFine = (TextView) view .findViewById(R.id.sumFine);
            holder.sumServerFee = (TextView) view .findViewById(R.id.sumServerFee);
            holder.payAmount = (TextView) view .findViewById(R.id.payAmount);
            holder.pay = (TextView) view .findViewById(R.id.pay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click listener below pays for this row's order.
        final WzOrder item = getItem(i);
        holder.addTime.setText(item.getAddTime());
        holder.status.setText(item.getStatus());
        holder.batchCode.setText(item.getBatchCode());
        holder.mobile.setText(item.getMobile());
        // Plate prefix and number are joined without a separator, e.g. prefix "A" and plate
        // "12345" show as "A12345".
        holder.carName.setText(item.getPrefix() + item.getPlateNumber());
        holder.sumNum.setText(item.getSumNum());
        holder.sumFine.setText(item.getSumFine());
        holder.sumServerFee.setText(item.getSumServerFee());
        holder.payAmount.setText(item.getPayAmount());
        holder.mobile.setText(item.getMobile());
        // The pay button shows only when ispay is exactly "0"; null or any other value hides it.
        // Both branches are set because a recycled row keeps the visibility of the order it showed
        // before.
        if ("0".equals(item.getIspay())){
            holder.pay.setVisibility(View.VISIBLE);
        } else {
            holder.pay.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the one left from the row's previous
        // order.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取服务器端订单号,调起支付
                LoadingDialog.showProgressDialog(mContext);
                // Millisecond timestamp, sent with its MD5.hexMD5 digest, the order id and the
                // user's ids.
                String timestamp = String.valueOf(new Date().getTime());
                HttpManager.UserHttp().paydo2(item.getId(), user.getOpenId(),
                        user.getUnionId(), timestamp, MD5.hexMD5(timestamp),
                        new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Dismissed first so the dialog closes on every success path,
                                // including the error toasts.
                                LoadingDialog.dismissProgressDialog();
                                if (result != null) {
                                    try {
                                        String code = result.getString("code");
                                        // Code "0" means the server returned a payment request.
                                        // Its lowercase keys map onto PayReq fields, and sendReq
                                        // passes it to WeChat. Any other code shows the server's
                                        // msg.
                                        if ("0".equals(code)){
                                            JSONObject requestPayment = result.getJSONObject("requestPayment");
                                            PayReq request = new PayReq();
                                            request.appId = requestPayment.getString("appid");
                                            request.partnerId = requestPayment.getString("partnerid");
                                            request.prepayId = requestPayment.getString("prepayid");
                                            request.packageValue = requestPayment.getString("package");
                                            request.nonceStr = requestPayment.getString("noncestr");
                                            request.timeStamp = requestPayment.getString("timestamp");
                                            request.sign = requestPayment.getString("sign");
                                            api.sendReq(request);
                                        } else {
                                            WinToast.toast(mContext, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        // A missing key or a non-object requestPayment throws
                                        // JSONException and lands here with a generic data-error
                                        // toast.
                                        e.printStackTrace();
                                        WinToast.toast(mContext, R.string.system_reponse_data_error);
                                    }
                                }  else {
                                    WinToast.toast(mContext, R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            }
        });
        return view;
    }

    /**
     * Holds one row's TextViews so a recycled row needs no further view lookups; it is stored as
     * the row's tag.
     */
    static class ViewHolder {
        TextView addTime;
        TextView status;
        TextView batchCode;
        TextView carName;
        TextView sumNum;
        TextView sumFine;
        TextView sumServerFee;
        TextView payAmount;
        TextView mobile;
        TextView pay;
    }
}

/*
 * Backs a list of FkOrder rows and lets the user pay unpaid ones through WeChat Pay. Orders are
 * appended with addList and pulled by the list view through getCount, getItem and getView. getView
 * fills a recycled row with the order's identifiers, dates, plate text and money fields. It shows
 * the pay button only when ispay is "0". A tap posts the order id, the user's openId and unionId,
 * a timestamp and its sign through ticket_pay, then sends a PayReq built from the reply through
 * the WeChat API. Other replies become toasts.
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
import com.dorvaren.info.user.model.FkOrder;
import com.dorvaren.info.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class FkOrderAdapter extends BaseAdapter {

    /**
     * Host activity; it is shared by the loading dialog, the result callback and the toasts.
     */
    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<FkOrder> data = new ArrayList<>();
    /**
     * One WeChat API handle per adapter, created in the constructor.
     */
    private IWXAPI api;
    /**
     * Captured at construction; each pay click reads its openId and unionId, so it must be
     * non-null by then.
     */
    private User user ;
    private String productId;

    public FkOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) context;
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",false);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Adds to the end of the current rows and keeps duplicates. The list view is not notified, so
     * callers must call notifyDataSetChanged.
     */
    public void addList(ArrayList<FkOrder> list) {
        this.data.addAll(list);
    }

    /**
     * Gives out the live backing list, not a copy.
     */
    public ArrayList<FkOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FkOrder getItem(int i) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // Recycled rows bring their holder in the tag. Only a missing row or tag triggers
        // inflation and lookup of the thirteen views.
        if (view != null && view.getTag() != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.item_fk_order_list, null);
            mHolder = new ViewHolder();
            mHolder.addTime = (TextView) view.findViewById(R.id.addTime);
            mHolder.paystatus = (TextView) view.findViewById(R.id.paystatus);
            mHolder.ordersn = (TextView) view.findViewById(R.id.ordersn);
            mHolder.fineCode = (TextView) view.findViewById(R.id.fineCode);
            mHolder.fineDate = (TextView) view.findViewById(R.id.fineDate);
            mHolder.carName = (TextView) view.findViewById(R.id.carName);
            mHolder.fineName = (TextView) view.findViewById(R.id.fineName);
            mHolder.mobile = (TextView) view.findViewById(R.id.mobile);
            mHolder.fakuan = (TextView) view.findViewById(R.id.fakuan);
            mHolder.fwf = (TextView) view.findViewById(R.id.fwf);
            mHolder.zhinajin = (TextView) view.findViewById(R.id.zhinajin);
            mHolder.amount = (TextView) view.findViewById(R.id.amount);
            mHolder.pay = (TextView) view.findViewById(R.id.pay);
            view.setTag(mHolder);
        }

        final FkOrder item = getItem(i);

        mHolder.addTime.setText(item.getAddTime());

        mHolder.paystatus.setText(item.getPaystatus());

        mHolder.ordersn.setText(item.getOrdersn());

        mHolder.fineCode.setText(item.getFineCode());

        mHolder.fineDate.setText(item.getFineDate());

        // Joined by string concatenation, e.g. prefix "X" with plate "123" gives "X123".
        mHolder.carName.setText(item.getPrefix()+item.getPlateNumber());

        mHolder.fineName.setText(item.getFineName());

        mHolder.mobile.setText(item.getMobile());

        // fakuan, fwf, zhinajin and amount are each shown exactly as the order's strings hold
        // them. amount is not computed from the other three here.
        mHolder.fakuan.setText(item.getFakuan());

        mHolder.fwf.setText(item.getFwf());

        mHolder.zhinajin.setText(item.getZhinajin());

        mHolder.amount.setText(item.getAmount());

        // Set in both branches so a recycled row drops the previous order's visibility. "0" shows
        // the button; anything else, including null, hides it.
        if("0".equals(item.getIspay())){
            mHolder.pay.setVisibility(View.VISIBLE);
        }else{
            mHolder.pay.setVisibility(View.GONE);
        }
        // Re-attached on each bind so the click pays for the order now in this row, not the one
        // the recycled view last showed.
        mHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.showProgressDialog(mContext);
                // Decimal milliseconds since the epoch, sent as the timestamp and also passed to
                // MD5.hexMD5 for the sign.
                String timestamp = String.valueOf(new Date().getTime());
                String sign = MD5.hexMD5(timestamp);
                HttpManager.UserHttp()
                        .ticket_pay(item.getId(), user.getOpenId(), user.getUnionId(), timestamp,sign, new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Closing the dialog first covers every branch that follows in
                                // onSuccess.
                                LoadingDialog.dismissProgressDialog();
                                if(jsonObject!=null){
                                    try {
                                        // A missing code key throws JSONException and lands in the
                                        // catch; a code other than "0" shows msg.
                                        if("0".equals(jsonObject.getString("code"))){
                                            // requestPayment's appid, partnerid, prepayid,
                                            // package, noncestr, timestamp and sign map one to one
                                            // onto PayReq. Any missing key throws into the catch.
                                            JSONObject payment =  jsonObject.getJSONObject("requestPayment");
                                            PayReq req = new PayReq();
                                            req.appId = payment.getString("appid");
                                            req.partnerId = payment.getString("partnerid");
                                            req.prepayId = payment.getString("prepayid");
                                            req.packageValue = payment.getString("package");
                                            req.nonceStr = payment.getString("noncestr");
                                            req.timeStamp = payment.getString("timestamp");
                                            req.sign = payment.getString("sign");

                                            // Passes the filled PayReq to the WeChat app. The pay
                                            // result is not handled anywhere in this adapter.
                                            api.sendReq(req);

                                        }else {
                                            WinToast.toast(mContext,jsonObject.getString("msg"));
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                        WinToast.toast(mContext, R.string.system_reponse_data_error);
                                    }
                                }else{
                                    // Treats a null reply like malformed data.
                                    WinToast.toast(mContext,R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {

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
     * Caches one row's thirteen views, so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView addTime;
        TextView paystatus;
        TextView ordersn;
        TextView fineCode;
        TextView fineDate;
        TextView carName;
        TextView fineName;
        TextView mobile;
        TextView fakuan;
        TextView fwf;
        TextView zhinajin;
        TextView amount;
        TextView pay;
    }
}

/*
 * Backs a list of NjOrder rows, lets the user pay unpaid ones through WeChat Pay, and shows kuaidi
 * text for orders in state "8". Rows arrive through addList and are pulled by the list view
 * through getCount, getItem and getView. getView fills a recycled row and toggles two pieces by
 * ispay: the kuaidi row for "8" and the pay button for "0". A tap posts the order id, the user's
 * openId and unionId, a timestamp and its sign through examinepay. A code "0" reply is turned into
 * a PayReq for the WeChat API; other replies become toasts.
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
import com.dorvaren.info.user.model.NjOrder;
import com.dorvaren.info.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class NjOrderAdapter extends BaseAdapter {

    /**
     * Host activity, reused for the loading dialog, the result callback and the toasts.
     */
    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<NjOrder> data = new ArrayList<>();
    /**
     * WeChat API handle built once in the constructor and shared by all pay clicks.
     */
    private IWXAPI api;
    /**
     * Fixed at construction; the pay click dereferences it for openId and unionId.
     */
    private User user ;
    private String productId;

    public NjOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // Any context that is not a BaseActivity fails this cast.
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
     * Appends, keeping any duplicates, and leaves notifyDataSetChanged to the caller.
     */
    public void addList(ArrayList<NjOrder> list) {
        this.data.addAll(list);
    }

    /**
     * The adapter's own list, not a copy; changes to it show up in the adapter.
     */
    public ArrayList<NjOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NjOrder getItem(int i) {
        // Positions outside the list throw IndexOutOfBoundsException.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // A cached holder in the tag means the row was built before, so only text and visibility
        // are rebound.
        if (view != null && view.getTag() != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.item_nj_order_list, null);
            mHolder = new ViewHolder();
            mHolder.addTime = (TextView) view.findViewById(R.id.addTime);
            mHolder.paystatus = (TextView) view.findViewById(R.id.paystatus);
            mHolder.canName = (TextView) view.findViewById(R.id.canName);
            mHolder.mobile = (TextView) view.findViewById(R.id.mobile);
            mHolder.name = (TextView) view.findViewById(R.id.name);
            mHolder.kuaidi = (TextView) view.findViewById(R.id.kuaidi);
            mHolder.amount = (TextView) view.findViewById(R.id.amount);
            mHolder.pay = (TextView) view.findViewById(R.id.pay);
            view.setTag(mHolder);
        }

        final NjOrder item = getItem(i);

        mHolder.addTime.setText(item.getAddTime());

        mHolder.paystatus.setText(item.getPaystatus());

        mHolder.mobile.setText(item.getMobile());

        // String concatenation, so prefix "X" and plate "123" show as "X123".
        mHolder.canName.setText(item.getPrefix()+item.getPlateNumber());

        mHolder.name.setText(item.getName());

        mHolder.amount.setText(item.getAmount());

        mHolder.mobile.setText(item.getMobile());

        // Toggles the kuaidi view's parent, so its whole enclosing layout, not just the text,
        // appears or disappears. Both branches run on every bind because rows are recycled.
        if("8".equals(item.getIspay())){
            ((View) mHolder.kuaidi.getParent()).setVisibility(View.VISIBLE);
            mHolder.kuaidi.setText(item.getKuaidi());
        }else{
            ((View) mHolder.kuaidi.getParent()).setVisibility(View.GONE);
        }


        // ispay cannot equal both "8" and "0", so a row shows kuaidi or the pay button, never
        // both. For example, "8" shows kuaidi only, "0" shows pay only, and any other value shows
        // neither.
        if("0".equals(item.getIspay())){
            mHolder.pay.setVisibility(View.VISIBLE);
        }else{
            mHolder.pay.setVisibility(View.GONE);
        }
        // Reattached per bind so the anonymous listener captures this row's current item.
        mHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.showProgressDialog(mContext);
                // The epoch-millisecond string is both the sent timestamp and the input that
                // MD5.hexMD5 turns into the sign.
                String timestamp = String.valueOf(new Date().getTime());
                String sign = MD5.hexMD5(timestamp);
                HttpManager.UserHttp()
                        .examinepay(item.getId(), user.getOpenId(), user.getUnionId(), timestamp,sign, new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Runs before any branch, so the dialog closes whether payment
                                // starts, msg is shown, or parsing fails.
                                LoadingDialog.dismissProgressDialog();
                                if(jsonObject!=null){
                                    try {
                                        // Reading code, requestPayment or any of its seven keys
                                        // can throw JSONException. That falls into the catch and
                                        // its generic error toast.
                                        if("0".equals(jsonObject.getString("code"))){
                                            JSONObject payment =  jsonObject.getJSONObject("requestPayment");
                                            PayReq req = new PayReq();
                                            req.appId = payment.getString("appid");
                                            req.partnerId = payment.getString("partnerid");
                                            req.prepayId = payment.getString("prepayid");
                                            req.packageValue = payment.getString("package");
                                            req.nonceStr = payment.getString("noncestr");
                                            req.timeStamp = payment.getString("timestamp");
                                            req.sign = payment.getString("sign");

                                            // Hands the PayReq to the WeChat app; no result
                                            // handling follows in this adapter.
                                            api.sendReq(req);

                                        }else {
                                            WinToast.toast(mContext,jsonObject.getString("msg"));
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                        WinToast.toast(mContext, R.string.system_reponse_data_error);
                                    }
                                }else{
                                    // A null reply counts as unreadable data.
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
     * Holds one row's eight views in its tag for reuse across binds.
     */
    static class ViewHolder {
        TextView addTime;
        TextView paystatus;
        TextView canName;
        TextView mobile;
        TextView name;
        TextView kuaidi;
        TextView amount;
        TextView pay;
    }
}

/*
 * Backs a list of BhzOrder rows on a BhzOrderActivity and lets the user pay unpaid orders through
 * WeChat Pay. The hosting screen feeds orders in with addList, and the list view pulls rows
 * through getCount, getItem and getView. getView binds each order's text fields into a recycled
 * row and wires its pay button, which is shown only when ispay is "0". A tap posts the order id,
 * the current user's openId and unionId, a timestamp and its sign through licensepay. A reply code
 * of "0" has its requestPayment object copied into a PayReq and sent through the WeChat API; other
 * replies become toasts.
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
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.dorvaren.info.user.model.BhzOrder;
import com.dorvaren.info.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class BhzOrderAdapter extends BaseAdapter {

    /**
     * Host screen, taken from the constructor's context; it is handed to the loading dialog, the
     * result callback and every toast.
     */
    private BhzOrderActivity mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<BhzOrder> data = new ArrayList<>();
    private SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf2 =new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created once in the constructor and reused by every pay click's sendReq.
     */
    private IWXAPI api;
    /**
     * Read once at construction, so every later pay click sends this same user's openId and
     * unionId.
     */
    private User user ;
    private String productId;

    /**
     * The context must be a BhzOrderActivity, or the cast below throws ClassCastException.
     */
    public BhzOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = (BhzOrderActivity) context;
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
     * Appends rather than replaces, so repeated calls accumulate rows and keep duplicates. It does
     * not notify the list view, so callers call notifyDataSetChanged afterwards. A null list makes
     * addAll throw NullPointerException.
     */
    public void addList(ArrayList<BhzOrder> list) {
        this.data.addAll(list);
    }

    /**
     * Returns the backing list itself, so edits to it change what the adapter shows.
     */
    public ArrayList<BhzOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BhzOrder getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0 whatever its position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // A recycled row carries its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (view != null && view.getTag() != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            // Inflated with no parent, so the root's layout_ attributes from the XML are not
            // applied against the list.
            view = mLayoutInflater.inflate(R.layout.item_bhz_order_list, null);
            mHolder = new ViewHolder();
            mHolder.create_time = (TextView) view.findViewById(R.id.create_time);
            mHolder.paystatus = (TextView) view.findViewById(R.id.paystatus);
            mHolder.licensenumber = (TextView) view.findViewById(R.id.licensenumber);
            mHolder.name = (TextView) view.findViewById(R.id.name);
            mHolder.mobile = (TextView) view.findViewById(R.id.mobile);
            mHolder.startdate = (TextView) view.findViewById(R.id.startdate);
            mHolder.amount = (TextView) view.findViewById(R.id.amount);
            mHolder.pay = (TextView) view.findViewById(R.id.pay);
            view.setTag(mHolder);
        }

        final BhzOrder item = getItem(i);

        mHolder.create_time.setText(item.getCreate_time());

        mHolder.startdate.setText(item.getStartdate());

        mHolder.paystatus.setText(item.getPaystatus());

        mHolder.licensenumber.setText(item.getLicensenumber());

        mHolder.mobile.setText(item.getMobile());

        mHolder.name.setText(item.getName());

        mHolder.amount.setText(item.getAmount());

        // Both branches set visibility because a recycled row may still show the previous order's
        // state. For example, "0" shows the button, while "1" or a null ispay hides it.
        if("0".equals(item.getIspay())){
            mHolder.pay.setVisibility(View.VISIBLE);
        }else{
            mHolder.pay.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind so that it captures this position's item.
        // Otherwise a recycled row would pay for the order it showed before.
        mHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.showProgressDialog(mContext);
                // Milliseconds since the epoch as decimal text. The same string is sent as the
                // timestamp and passed to MD5.hexMD5 to make the sign.
                String timestamp = String.valueOf(new Date().getTime());
                String sign = MD5.hexMD5(timestamp);
                HttpManager.UserHttp()
                        .licensepay(item.getId(), user.getOpenId(), user.getUnionId(), timestamp,sign, new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Dismissed first, so the success, server-message and
                                // parse-failure paths below all close the dialog.
                                LoadingDialog.dismissProgressDialog();
                                if(jsonObject!=null){
                                    try {
                                        // Only a code of "0" goes on to payment; any other code
                                        // shows the reply's msg text.
                                        if("0".equals(jsonObject.getString("code"))){
                                            // The seven requestPayment fields are copied one to
                                            // one into PayReq. A missing key makes getString throw
                                            // JSONException, and the catch below turns it into the
                                            // generic data-error toast.
                                            JSONObject payment =  jsonObject.getJSONObject("requestPayment");
                                            PayReq req = new PayReq();
                                            req.appId = payment.getString("appid");
                                            req.partnerId = payment.getString("partnerid");
                                            req.prepayId = payment.getString("prepayid");
                                            req.packageValue = payment.getString("package");
                                            req.nonceStr = payment.getString("noncestr");
                                            req.timeStamp = payment.getString("timestamp");
                                            req.sign = payment.getString("sign");

                                            // Hands the request to the WeChat app through the SDK;
                                            // nothing in this adapter receives the pay outcome.
                                            api.sendReq(req);

                                        }else {
                                            WinToast.toast(mContext,jsonObject.getString("msg"));
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                        WinToast.toast(mContext, R.string.system_reponse_data_error);
                                    }
                                }else{
                                    // A null reply gets the same toast as unreadable data.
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
     * Holds a row's text views in the row's tag, so rebinding skips repeated view lookups.
     */
    static class ViewHolder {
        TextView create_time;
        TextView paystatus;
        TextView licensenumber;
        TextView name;
        TextView mobile;
        TextView startdate;
        TextView amount;
        TextView pay;
    }
}

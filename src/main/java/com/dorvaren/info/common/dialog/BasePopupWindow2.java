/*
 * A generic single-choice list popup built from JSON. refreshData, left to subclasses, is called
 * only while list is empty. parsingData uses Gson to turn a JSON array into beans of mClass, and
 * refreshUI draws one clickable row per bean, labelled with the String field named by key. A click
 * stores the bean as current, copies its key field into showView's text and its value field into
 * showView's tag, and may then notify refresh. A show call while the popup is showing dismisses it
 * instead, and every dismissal reaches refresh.onDismissView through the dismiss listener.
 */
package com.dorvaren.info.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasePopupWindow2<T> extends PopupWindow implements OnClickListener {
	
	public TextView showView;
	public List<T> list = new ArrayList<>();
	private LinearLayout conentView;
	private Class<T> mClass;
	/**
	 * Name of the String field shown on each row and written to showView's text.
	 */
	private String key;
	/**
	 * Name of the String field written to showView's tag when an item is chosen.
	 */
	private String value;
	/**
	 * When showView is set, refresh.refreshViewUI fires on a choice only if this is true; it
	 * defaults to false.
	 */
	private boolean isCallBack = false;
	/**
	 * The bean chosen last; onClick sets it and clear resets it to null.
	 */
	private T current;

	public BaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	public PopupWindowRefreshUI refresh;
	
	@SuppressWarnings("deprecation")
	public BasePopupWindow2(Activity context,PopupWindowRefreshUI refresh,T current,Class<T> mClass,String key,String value) {
		super(context);
		// The cast requires context to be a BaseActivity; any other Activity throws
		// ClassCastException here.
		mActivity = (BaseActivity) context;
		this.current = current;
		mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		this.mClass = mClass;
		this.key = key;
		this.value = value;
		
		LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_base,null);
		conentView = (LinearLayout) view.findViewById(R.id.content_layout);
		view.findViewById(R.id.extra_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(BasePopupWindow2.this.refresh!=null){
					BasePopupWindow2.this.refresh.onDismissView();
				}
			}
		});
	}
	
	public abstract void refreshData();

	/**
	 * 解析实体类网络返回数据
	 */
	public void parsingData(String msg,String data) {
		// Null or empty data counts as failure: msg is toasted, the popup closes, and list keeps
		// what it held before.
		if(TextUtils.isEmpty(data)){
			WinToast.toast(mActivity, msg);
			dismiss();
		}else{
			Gson gson = new Gson();
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(data);
			// Only a non-empty JSON array fills the list; for example, a two-element array gives
			// two beans, while an empty array or a JSON object dismisses the popup and toasts msg.
			if(jsonElement.isJsonArray()){
				JsonArray array = jsonElement.getAsJsonArray();
				if(array.size()>0){
					// A second answer (the popup reopened before the first came) replaces the first.
					list.clear();
					Iterator<JsonElement> it= array.iterator();
					while(it.hasNext()){
						JsonElement e = it.next();
						T bean = gson.fromJson(e,mClass);
						list.add(bean);
					}
					refreshUI();
				}else{
					dismiss();
					WinToast.toast(mActivity, msg);
				}
			}else{
				dismiss();
				WinToast.toast(mActivity, msg);
			}
		}
	}
	
	public void refreshUI(){
		// Rows are removed first, so repeated calls (after onClick or clear) rebuild the rows
		// rather than adding more.
		conentView.removeAllViews();
		int size = list.size();
		for (int i=0;i<size;i++) {
			T data = list.get(i);
			View view = LayoutInflater.from(mActivity).inflate(R.layout.item_popupwindow_list, conentView,false);
			TextView item_show = (TextView) view.findViewById(R.id.msg);
			String msg = getFieldValueByFieldName(key, data);
			item_show.setText(msg);
			// The bean is stored as the row's tag, and onClick reads it back to learn which item
			// was chosen.
			item_show.setTag(data);
			item_show.setOnClickListener(this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			conentView.addView(view,params);
		}
	}
	
	public void showPopupWindow(final View parent,TextView showView) {
		this.showView = showView;
		// An empty list triggers refreshData before showing; rows appear only once something fills
		// list and calls refreshUI.
		if(list.size() == 0){
			refreshData();
		}
		// Here the show waits out the keyboard-hiding delay; a call while showing closes the popup
		// instead.
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
			        showAtLocation(parent, Gravity.CENTER, 0, 0);
			        if(refresh!=null){
			        	refresh.onShowView();
			        }
				}
			});
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * Unlike the TextView overload, this one shows at once, does not hide the keyboard, and keeps
	 * any earlier showView.
	 */
	public void showPopupWindow(final View parent) {
		if(list.size() == 0){
			refreshData();
		}
		if (!this.isShowing()) {
			setFocusable(true);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			if(refresh!=null){
				refresh.onShowView();
			}
		} else {
			this.dismiss();
		}
	}

	public boolean isCallBack() {
		return isCallBack;
	}

	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}

	@Override
	public void onClick(View clicked) {
		// Dismissing first makes onDismissView fire before refreshViewUI, so listeners see the
		// close before the choice.
		dismiss();
		current = (T)clicked.getTag();
		refreshUI();
		if(showView!=null){
			// If key or value names no String field on the bean, the lookup yields null, and that
			// null is passed to setText or setTag.
			showView.setText(getFieldValueByFieldName(key, current));
			showView.setTag(getFieldValueByFieldName(value, current));
			if(isCallBack&&refresh!=null){
				refresh.refreshViewUI(current);
			}
		}else{
			// Without a showView, the callback fires regardless of isCallBack.
			if(refresh!=null){
				refresh.refreshViewUI(current);
			}
		}
	}
	
	public void clear(){
		current = null;
		refreshUI();
	}
	
	/**
	 * This class extends PopupWindow directly, so it carries its own copy of the keyboard-hiding
	 * delayed show.
	 */
	public void showPopupWindow(final View parent,Runnable runnable) {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        BaseActivity.handler.postDelayed(runnable,200);
	}
	
	public String getFieldValueByFieldName(String fieldName, Object object) { 
	    try {
	        // getDeclaredField sees only fields declared on the bean's own class, not inherited
	        // ones. A missing field, a null object or a non-String value each throws here and ends
	        // in the null return.
	        Field field=object.getClass().getDeclaredField(fieldName); 
	        field.setAccessible(true);
	        return (String) field.get(object);  
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	} 
}

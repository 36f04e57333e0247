/*
 * Drives a five-tab bottom bar. Each tab container's click calls OnTabSelected with a tag string,
 * which shows the matching page in R.id.fragment_container and hides the rest in one transaction.
 * Pages are looked up by tag on every switch and created only on first selection, so a page once
 * added stays in the container while hidden. currentPage is the shared state that makes
 * reselecting the visible tab do nothing. init must find every view before its first OnTabSelected
 * call, and the instance is marked retained so its fields outlive activity recreation.
 */
package com.dorvaren.info.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.main.activity.BaseActivity;

/**
 * 底部菜单切换页
 */
public class TabsFragment extends IFFragment {

    // 控件对象
    ImageView tab_one_iv, tab_two_iv, tab_three_iv, tab_four_iv, tab_five_iv;
    /**
     * Labels whose text color is the only visual mark of the selected tab; init fills them and
     * every OnTabSelected branch rewrites all five.
     */
    TextView tab_one_tv, tab_two_tv, tab_three_tv, tab_four_tv, tab_five_tv;
    /**
     * Container of each tab; these, not the icons or labels, carry the click listeners set in
     * init.
     */
    LinearLayout tab_onebg, tab_twobg, tab_threebg, tab_fourbg, tab_fivebg;

    // 碎片对象
    Fragment tab_one_fragment, tab_two_fragment, tab_three_fragment, tab_four_fragment, tab_five_fragment;

    // 当前显示页面
    private String currentPage = "";




    /**
     * Host activity, cast to BaseActivity in onCreateView before init runs; the order matters
     * because init ends in OnTabSelected, which calls activity.setTitle. It is reassigned on every
     * onCreateView, so after recreation it points at the new host.
     */
    private BaseActivity activity;

    /*****************************************************************************
     * 重写父类生命周期方法
     ***************************************************************************/

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // 初始化上下文对象
        activity = (BaseActivity) getActivity();

        // 设置视图并获取视图对象
        View view = layoutInflater.inflate(R.layout.fragment_toolbar, viewGroup, false);

        // 初始化页面控件
        init(view);

        // The cast above throws ClassCastException if the host is not a BaseActivity, so this
        // fragment can only live inside one.
        return view;
    }

    /**
     * Only delegates to the superclass and adds no handling of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining keeps this instance and its fields across activity recreation, while
        // onCreateView still runs again with fresh views and a fresh host reference.
        setRetainInstance(true);
    }

    /*****************************************************************************
     * 视图初始化各类方法
     ***************************************************************************/

    /**
     * 初始化页面控件
     */
    void init(View view){
        // 获取控件对象
        tab_one_iv = (ImageView) view.findViewById(R.id.tab_one_iv);
        // Every lookup assumes fragment_toolbar defines the id; a missing id leaves the field
        // null, and the first styling call in OnTabSelected would then throw.
        tab_two_iv = (ImageView) view.findViewById(R.id.tab_two_iv);
        tab_three_iv = (ImageView) view.findViewById(R.id.tab_three_iv);
        tab_four_iv = (ImageView) view.findViewById(R.id.tab_four_iv);
        tab_five_iv = (ImageView) view.findViewById(R.id.tab_five_iv);
        tab_one_tv = (TextView) view.findViewById(R.id.tab_one_tv);
        tab_two_tv = (TextView) view.findViewById(R.id.tab_two_tv);
        tab_three_tv = (TextView) view.findViewById(R.id.tab_three_tv);
        tab_four_tv = (TextView) view.findViewById(R.id.tab_four_tv);
        tab_five_tv = (TextView) view.findViewById(R.id.tab_five_tv);
        tab_onebg = (LinearLayout) view.findViewById(R.id.tab_onebg);
        // Each listener passes a fixed tag literal. The same five strings are used as fragment
        // tags in findFragmentByTag and transaction.add, so they must stay identical in both
        // places.
        tab_onebg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnTabSelected("tab_one");
            }
        });
        tab_twobg = (LinearLayout) view.findViewById(R.id.tab_twobg);
        tab_twobg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnTabSelected("tab_two");
            }
        });
        tab_threebg = (LinearLayout) view.findViewById(R.id.tab_threebg);
        tab_threebg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnTabSelected("tab_three");
            }
        });
        tab_fourbg = (LinearLayout) view.findViewById(R.id.tab_fourbg);
        tab_fourbg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnTabSelected("tab_four");
            }
        });
        tab_fivebg = (LinearLayout) view.findViewById(R.id.tab_fivebg);
        tab_fivebg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnTabSelected("tab_five");
            }
        });
        // This call runs last because every branch of OnTabSelected restyles all five icons and
        // labels, so all views must be found first. currentPage is cleared because the views are
        // new, also for a retained instance after a configuration change: the call gets past the
        // check, sets the title and styles them. On a fresh instance it adds IndexFragment.
        currentPage = "";
        OnTabSelected("tab_one");
    }

    /**
     * 底部菜单切换方法
     */
    public void OnTabSelected(String tabId) {

        // 判断页面是否已经显示
        if(tabId.equals(currentPage)){
            // A tap on the tab already shown returns before any transaction is begun, so the
            // title, page and styles are left untouched.
            return;
        }

        // 开启碎片事务
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // 查找已添加的碎片对象
        tab_one_fragment = getFragmentManager().findFragmentByTag("tab_one");
        // The fields are re-read from the fragment manager on every call rather than trusted.
        // Pages the manager already holds, including ones kept across recreation, are shown again
        // instead of being added a second time under the same tag.
        tab_two_fragment = getFragmentManager().findFragmentByTag("tab_two");
        tab_three_fragment = getFragmentManager().findFragmentByTag("tab_three");
        tab_four_fragment = getFragmentManager().findFragmentByTag("tab_four");
        tab_five_fragment = getFragmentManager().findFragmentByTag("tab_five");

        // 判断要显示那个内容页
        if (tabId == "tab_one") {
            // Tab one: set the title, record the tab, then add IndexFragment under "tab_one" on
            // first use or show the existing one. Every other page found is hidden, and a null
            // page is skipped because it was never added.
            activity.setTitle(getResources().getString(R.string.tab_one_msg));
            currentPage = "tab_one";

            // 页面跳转
            if (tab_one_fragment == null) {
                // Created lazily, so only tabs the user has opened ever hold a page in the
                // container.
                tab_one_fragment = new IndexFragment();
                transaction.add(R.id.fragment_container, tab_one_fragment, "tab_one");
            } else {
                transaction.show(tab_one_fragment);
            }
            // All four other pages are hidden in the same transaction, so after commit exactly the
            // chosen page is visible, e.g. switching from tab three hides only tab three if tab
            // one was the only other page added.
            if (tab_two_fragment != null) {
                transaction.hide(tab_two_fragment);
            }
            if (tab_three_fragment != null) {
                transaction.hide(tab_three_fragment);
            }
            if (tab_four_fragment != null) {
                transaction.hide(tab_four_fragment);
            }
            if (tab_five_fragment != null) {
                transaction.hide(tab_five_fragment);
            }

            // 设置页面状态
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            // The chosen label gets system_text_color_22 and the other four get
            // system_text_color_11. Every icon is set to its _normal image in all five branches,
            // so the icon does not change with selection.
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));

        } else if (tabId == "tab_two") {
            // Same pattern for tab two with FaDanFragment as its page; only the title string, page
            // class, tag and highlighted label differ.
            activity.setTitle(getResources().getString(R.string.tab_two_msg));
            currentPage = "tab_two";

            // 页面跳转
            if (tab_two_fragment == null) {
                tab_two_fragment = new FaDanFragment();
                transaction.add(R.id.fragment_container, tab_two_fragment, "tab_two");
            } else {
                transaction.show(tab_two_fragment);
            }
            if (tab_one_fragment != null) {
                transaction.hide(tab_one_fragment);
            }
            if (tab_three_fragment != null) {
                transaction.hide(tab_three_fragment);
            }
            if (tab_four_fragment != null) {
                transaction.hide(tab_four_fragment);
            }
            if (tab_five_fragment != null) {
                transaction.hide(tab_five_fragment);
            }

            // 设置页面状态
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));


        } else if (tabId == "tab_three") {
            // Same pattern for tab three with NianJianFragment.
            activity.setTitle(getResources().getString(R.string.tab_three_msg));
            currentPage = "tab_three";

            // 页面跳转
            if (tab_three_fragment == null) {
                tab_three_fragment = new NianJianFragment();
                transaction.add(R.id.fragment_container, tab_three_fragment, "tab_three");
            } else {
                transaction.show(tab_three_fragment);
            }
            if (tab_one_fragment != null) {
                transaction.hide(tab_one_fragment);
            }
            if (tab_two_fragment != null) {
                transaction.hide(tab_two_fragment);
            }
            if (tab_four_fragment != null) {
                transaction.hide(tab_four_fragment);
            }
            if (tab_five_fragment != null) {
                transaction.hide(tab_five_fragment);
            }

            // 设置页面状态
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabId == "tab_four") {
            // Same pattern for tab four with VipFragment.
            activity.setTitle(getResources().getString(R.string.tab_four_msg));
            currentPage = "tab_four";

            // 页面跳转
            if (tab_four_fragment == null) {
                tab_four_fragment = new VipFragment();
                transaction.add(R.id.fragment_container, tab_four_fragment, "tab_four");
            } else {
                transaction.show(tab_four_fragment);
            }
            if (tab_one_fragment != null) {
                transaction.hide(tab_one_fragment);
            }
            if (tab_two_fragment != null) {
                transaction.hide(tab_two_fragment);
            }
            if (tab_three_fragment != null) {
                transaction.hide(tab_three_fragment);
            }
            if (tab_five_fragment != null) {
                transaction.hide(tab_five_fragment);
            }

            // 设置页面状态
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabId == "tab_five") {
            activity.setTitle(getResources().getString(R.string.tab_five_msg));
            currentPage = "tab_five";

            // 页面跳转
            if (tab_five_fragment == null) {
                tab_five_fragment = new MyFragment();
                transaction.add(R.id.fragment_container, tab_five_fragment, "tab_five");
            } else {
                transaction.show(tab_five_fragment);
            }
            if (tab_one_fragment != null) {
                transaction.hide(tab_one_fragment);
            }
            if (tab_two_fragment != null) {
                transaction.hide(tab_two_fragment);
            }
            if (tab_three_fragment != null) {
                transaction.hide(tab_three_fragment);
            }
            if (tab_four_fragment != null) {
                transaction.hide(tab_four_fragment);
            }

            // 设置页面状态
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
        }

        // 提交碎片事务
        transaction.commit();

    }


}

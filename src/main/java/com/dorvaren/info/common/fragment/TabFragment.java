/*
 * Puts off a tab's real layout until the tab first becomes current. onCreateView inflates only an
 * empty container. The first successful onCurrent call after attachTabData fills the container
 * with the tab's layout and runs onInit once. isCurrent asks the State given to setState, so
 * setState must be called before it.
 */
package com.dorvaren.info.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.info.R;

public class TabFragment extends IFFragment {
    private State state;
    private Tab tabData;
    private boolean loaded = false;

    public TabFragment() {
    }

    public void setState(State state) {
        this.state = state;
    }

    protected final boolean isCurrent() {
        return this.state.isCurrent(this);
    }

    public void onCurrent() {
        // If the view does not exist yet, loading fails and loaded stays false, so a later
        // onCurrent call tries again.
        if (!this.loaded && this.loadRealLayout()) {
            this.loaded = true;
            this.onInit();
        }
    }

    protected boolean inited() {
        return this.loaded;
    }

    public void onInit() {
    }

    public void onLeave() {
    }

    public void onCurrentScrolled() {
    }

    public void onCurrentTabDoubleTap() {
    }

    public void onCurrentTabClicked() {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_container, container, false);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void attachTabData(Tab tabData) {
        this.tabData = tabData;
    }

    private boolean loadRealLayout() {
        ViewGroup viewGroup = (ViewGroup)this.getView();
        if (viewGroup != null) {
            // The container is cleared before the tab's layout is inflated into it as its child.
            viewGroup.removeAllViewsInLayout();
            View.inflate(viewGroup.getContext(), this.tabData.layoutId, viewGroup);
        }

        return viewGroup != null;
    }

    public interface State {
        boolean isCurrent(TabFragment fragment);
    }
}

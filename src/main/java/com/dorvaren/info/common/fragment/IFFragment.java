package com.dorvaren.info.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvaren.info.R;

public class IFFragment extends Fragment {
    private View defaultView;

    public IFFragment() {}

    /**
     * Only valid while the fragment has a view: getView() is null before onCreateView and after
     * the view is destroyed. The cast is unchecked, so a wrong type fails in the caller.
     */
    public <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    public void showNoDataDefaultView(View view) {
        // The layout is looked up and the refresh button wired on the first show or hide call
        // for each view the fragment creates. Later calls reuse the cached view and ignore their
        // argument.
        if (defaultView == null) {
            defaultView = view.findViewById(R.id.default_layout);
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }

        defaultView.setVisibility(View.VISIBLE);
    }

    public void hideNoDataDefaultView(View view) {
        if (defaultView == null) {
            defaultView = view.findViewById(R.id.default_layout);
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }

        defaultView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view is a new layout: its placeholder is looked up again.
        defaultView = null;
    }

    /**
     * Hook run by the refresh button; does nothing by default.
     */
    public void onRefresh() {}
}

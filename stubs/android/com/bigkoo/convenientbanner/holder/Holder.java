/*
 * Stands in for com.bigkoo.convenientbanner.holder.Holder of the ConvenientBanner 2.0.x library,
 * which no registry serves here. Written from this app's callers.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes one banner page and fills it with its data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}

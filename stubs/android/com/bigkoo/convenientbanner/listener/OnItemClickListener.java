/*
 * Stands in for com.bigkoo.convenientbanner.listener.OnItemClickListener of the ConvenientBanner
 * 2.0.x library, which no registry serves here. Written from this app's callers.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * Told the position of the banner page that was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

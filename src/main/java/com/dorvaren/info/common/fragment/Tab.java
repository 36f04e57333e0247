/*
 * Describes one tab by its index, resource id and layout id, and finds a tab in a list by its
 * index.
 */
package com.dorvaren.info.common.fragment;

import java.util.Iterator;
import java.util.List;

public class Tab {
    public final int tabIndex;
    public final int resId;
    public final int fragmentId;
    public final int layoutId;

    public Tab(int tabIndex, int resId, int layoutId) {
        this.tabIndex = tabIndex;
        this.resId = resId;
        // The fragment id is always the tab index.
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
    }

    /**
     * Returns the first tab whose index matches, or null when none matches or the list is empty.
     */
    public static final Tab fromTabIndex(int tabIndex, List<Tab> tabs) {
        Iterator<Tab> iterator = tabs.iterator();

        Tab tab;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            tab = iterator.next();
        } while(tab.tabIndex != tabIndex);

        return tab;
    }
}

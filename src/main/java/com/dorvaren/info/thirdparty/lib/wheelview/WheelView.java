/*
 * Rows are rebuilt from the adapter after each change of current item, visible count or adapter,
 * reusing the old row views. Drags become whole item steps that go through setCurrentItem, so
 * clamping and listener calls happen in one place.
 */
package com.dorvaren.info.thirdparty.lib.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaren.info.thirdparty.lib.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel: shows the visible items around the current one, the current item in the middle. Dragging
 * moves the current item by one for every item height the finger travels; each move tells the
 * changing listeners, and the scrolling listeners hear when a drag starts and ends.
 */
public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter1 viewAdapter;
    /**
     * With an odd count such as 5 the current item is in the middle row; with an even count it
     * sits just below the middle.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Y of the last applied step, not of the last event, so part of an item's height carries over
     * to the next move.
     */
    private float lastY;
    /**
     * Set on the first step of a drag, so started and finished are each told once per drag and a
     * tap tells neither.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    /**
     * A new adapter starts at its first item.
     */
    public void setViewAdapter(AbstractWheelTextAdapter1 viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Reset without telling the changing listeners; old rows are removed so the new adapter
        // does not reuse them.
        currentItem = 0;
        removeAllViews();
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range: with 10 items, 12 becomes 9 and -3 becomes 0; an unchanged index
        // redraws nothing and tells no one.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * One row for each visible item; rows before the first or after the last item stay empty.
     * The rows' views are handed back to the adapter to be filled again.
     */
    private void showItems() {
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        List<View> rows = new ArrayList<>();
        // Old rows are collected before removal so row i can be handed back as the view for the
        // same row.
        for (int i = 0; i < getChildCount(); i++) {
            rows.add(getChildAt(i));
        }
        removeAllViews();
        if (count == 0) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            boolean shown = index >= 0 && index < count;
            View row = viewAdapter.getItem(shown ? index : 0, i < rows.size() ? rows.get(i) : null, this);
            // INVISIBLE, not GONE, keeps the empty rows' space, so with weight 1 each, every row
            // gets an equal share of the height.
            row.setVisibility(shown ? VISIBLE : INVISIBLE);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A 250 px wheel with 5 items gives 50 px per item; zero height leaves touches to
        // LinearLayout.
        int itemHeight = getHeight() / visibleItems;
        if (viewAdapter == null || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives positive steps toward later items: 120 px up at 50 px per item
                // gives 2 steps, and lastY moves by 100, keeping 20 px.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Every event is consumed so MOVE and UP keep arriving after DOWN.
        return true;
    }
}

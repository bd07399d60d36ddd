// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written from this project's callers.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list that settles on one item, the current one. Its listeners hear the current
 * item when the list is first laid out and whenever another item becomes current: after a
 * fling or drag settles, and after scrollToPosition (on the next main-loop pass).
 */
public class DiscreteScrollView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private int current = NO_POSITION;
    private int offscreenItems;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            // Lays out offscreenItems more items of the first item's width on each side
            @Override
            protected int getExtraLayoutSpace(State state) {
                View first = getChildAt(0);
                return first == null ? 0 : offscreenItems * first.getWidth();
            }
        });
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View snapped = newState == SCROLL_STATE_IDLE ? snapHelper.findSnapView(getLayoutManager()) : null;
                if (snapped != null) {
                    setCurrent(getChildAdapterPosition(snapped));
                }
            }
        });
    }

    public <T extends ViewHolder> void addOnItemChangedListener(OnItemChangedListener<T> listener) {
        listeners.add(listener);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    /**
     * A new adapter starts again at its first item.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        current = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(final int position) {
        super.scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                setCurrent(position);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (current == NO_POSITION && getAdapter() != null && getAdapter().getItemCount() > 0) {
            setCurrent(0);
        }
    }

    @SuppressWarnings("unchecked")
    private void setCurrent(int position) {
        if (position == current) {
            return;
        }
        current = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}

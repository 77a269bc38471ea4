// Replacement for the PullToRefresh library's PullToRefreshListView: only the members this app
// calls. The inner ListView carries one header row, as the library's did, so data row k is list
// position k + 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private AbsListView.OnScrollListener onScrollListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, newState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkLastItemVisible(firstVisibleItem, visibleItemCount, totalItemCount);
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // The header row the library's list always had: empty here (the pull indicator lives
        // outside the list), but it keeps list positions one ahead of adapter positions.
        View headerRow = new View(context);
        headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerRow, null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (isListEmpty(listView)) {
            return true;
        }
        return !listView.canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (isListEmpty(listView)) {
            return true;
        }
        return !listView.canScrollList(1);
    }

    private static boolean isListEmpty(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return adapter == null || adapter.isEmpty() || listView.getVisibility() != View.VISIBLE
                || listView.getChildCount() == 0;
    }

    /** Fires the listener when the last data row comes into view during a scroll. */
    private void checkLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListView listView = getRefreshableView();
        int dataCount = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        boolean visible = dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (visible && !lastItemVisible && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        lastItemVisible = visible;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Shows {@code view} in place of the list while the adapter is empty. The view is taken out of
     * its current parent and put over the list.
     */
    public final void setEmptyView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        getRefreshableViewWrapper().addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }
}

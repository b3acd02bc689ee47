// Stand-in for the PullLoadMoreRecyclerView library (not available from any registry here): a small
// working replacement with only the members this app calls.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Scrolling to the last item asks the listener for
 * the next page; pulling down (when enabled) asks it to refresh. Either stays in progress until
 * {@link #setPullLoadMoreCompleted()} is called.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean hasMore = true;
    private boolean loadingMore;
    private boolean refreshing;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        recyclerView = new RecyclerView(context);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (listener == null || loadingMore || refreshing) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            refreshing = true;
            listener.onRefresh();
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (listener == null || !hasMore || loadingMore || refreshing) {
                    return;
                }
                if (!(rv.getLayoutManager() instanceof LinearLayoutManager) || rv.getAdapter() == null) {
                    return;
                }
                int count = rv.getAdapter().getItemCount();
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                if (count > 0 && last == count - 1) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    /** Uses a vertical LinearLayoutManager. */
    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Ends a running load-more or refresh, so the next one can start. */
    public void setPullLoadMoreCompleted() {
        loadingMore = false;
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }
}

// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves here.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container. The finish calls may come from any thread.
 */
public interface RefreshLayout {
    /**
     * Returns void in this stub, whereas the library's setters and finish calls return the
     * RefreshLayout so calls can be chained.
     */
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** starts a refresh as if the user had pulled down */
    boolean autoRefresh();

    /** starts a load-more as if the user had pulled up */
    boolean autoLoadMore();

    void finishRefresh();

    /** ends the refresh after delayed ms; a non-null noMoreData also sets the no-more-data state */
    void finishRefresh(int delayed, boolean success, Boolean noMoreData);

    void finishLoadMore(int delayed, boolean success, boolean noMoreData);

    void setNoMoreData(boolean noMoreData);

    boolean isRefreshing();

    boolean isLoading();
}

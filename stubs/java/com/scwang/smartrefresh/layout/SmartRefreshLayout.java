// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one scrolling child (from XML). Pulling down at the top refreshes, pulling up at the
 * bottom loads more; a text header and footer show the state until the finish calls end it.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int threshold;
    private TextView header, footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private volatile boolean refreshing, loading, noMoreData;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = bar(context);
        footer = bar(context);
    }

    private static TextView bar(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        t.setVisibility(GONE);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                pull = 1;
            } else if (dy < -touchSlop && !noMoreData && (content == null || !content.canScrollVertically(1))) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unlike the library, the content does not follow the finger here; only the text
                // header or footer appears to show how far the pull has gone.
                if (pull == 1) {
                    show(header, dy >= threshold ? "释放立即刷新" : "下拉可以刷新");
                } else if (pull == -1) {
                    show(footer, -dy >= threshold ? "释放立即加载" : "上拉加载更多");
                }
                return pull != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pull == 1 && !(release && dy >= threshold && autoRefresh())) {
                    header.setVisibility(GONE);
                } else if (pull == -1 && !(release && -dy >= threshold && autoLoadMore())) {
                    setNoMoreData(noMoreData);
                }
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private static void show(TextView bar, String text) {
        bar.setText(text);
        bar.setVisibility(VISIBLE);
    }

    private void onMain(Runnable r, int delayed) {
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.postDelayed(r, Math.max(0, delayed));
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        show(header, "正在刷新...");
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (refreshing || loading || noMoreData) {
            return false;
        }
        loading = true;
        show(footer, "正在加载...");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true, null);
    }

    @Override
    public void finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        onMain(() -> {
            refreshing = false;
            header.setVisibility(GONE);
            if (noMoreData != null) {
                setNoMoreData(noMoreData);
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        onMain(() -> {
            loading = false;
            setNoMoreData(noMoreData);
        }, delayed);
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        onMain(() -> {
            if (this.noMoreData) {
                show(footer, "没有更多数据了");
            } else if (!loading) {
                footer.setVisibility(GONE);
            }
        }, 0);
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}

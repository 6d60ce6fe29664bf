package privaza.android.baselib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that shows a loading footer and calls its OnLoadMoreListener when the user scrolls to
 * the end of the list. onLoadMoreComplete() hides the footer and lets the list ask again.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private ProgressBar footerProgressBar;
    /**
     * Holds off further onLoadMore calls until onLoadMoreComplete.
     */
    private boolean loadingMore = false;
    /**
     * Tracked so that onScroll fires a load only while the user is scrolling.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        FrameLayout footer = new FrameLayout(context);
        footerProgressBar = new ProgressBar(context);
        // 8 dp in pixels; at density 2.0 that is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        footerProgressBar.setPadding(padding, padding, padding, padding);
        footerProgressBar.setVisibility(View.GONE);
        footer.addView(footerProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added in the constructor, so the footer is always in place before any adapter is set. It
        // cannot be selected.
        addFooterView(footer, null, false);
        // The list listens to itself. A caller's setOnScrollListener replaces this, and loading
        // then stops.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Ends the loading state: the footer is hidden and the next scroll to the end loads again. */
    public void onLoadMoreComplete() {
        loadingMore = false;
        // The listener must call this after a failed load too. Otherwise loadingMore stays true
        // and no further load is asked for.
        footerProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener == null) {
            return;
        }
        // A list that fits on the screen has no end to scroll to. Changes of the data alone,
        // without the user scrolling, don't load either.
        if (visibleItemCount == totalItemCount) {
            return;
        }
        // totalItemCount includes the footer. With 20 rows plus the footer, 15 + 6 >= 21 is the
        // end.
        boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (!loadingMore && atEnd && scrollState != SCROLL_STATE_IDLE) {
            loadingMore = true;
            footerProgressBar.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}

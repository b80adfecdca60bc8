/*
 * Adds load-more to a SwipeRefreshLayout. dispatchTouchEvent records the raw Y of each touch, and
 * both finger lift and list scroll call loadIfAtEnd. That check calls the listener when the drag
 * went up by at least the touch slop while the list's last row is visible and no load is running.
 * setFooterView must come first, since it supplies the list that setLoading and the end check use.
 * The caller sets loading on and off around each load, which adds and removes the footer.
 */
package application.brent.com.rentbike.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull down to refresh, and pull up at the end of the list to load more: onLoad is called when
 * the list is dragged up while its last row is shown, and a footer is shown while loading.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView listView;
    private View footerView;
    private OnLoadListener onLoadListener;
    private boolean isLoading = false;
    private int touchSlop;
    private float downY;
    private float lastY;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Registers this layout as the list's scroll listener, replacing any listener set before.
     */
    public void setFooterView(Context context, ListView listView, int layoutId) {
        this.listView = listView;
        footerView = LayoutInflater.from(context).inflate(layoutId, null, false);
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Clearing the drag marks when loading ends keeps the next scroll callback from reading the
     * old drag as a new pull-up and loading again at once.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (loading) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
            downY = 0;
            lastY = 0;
        }
    }

    /**
     * Positions are recorded before the event is passed on, so the drag is seen even when the list
     * or the refresh gesture consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getRawY();
                loadIfAtEnd();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadIfAtEnd();
    }

    private void loadIfAtEnd() {
        // Raw Y grows downward, so a drag up from 300 to 100 gives 200, which counts as a pull-up
        // once it is at least the slop.
        boolean isPullUp = (downY - lastY) >= touchSlop;
        boolean isAtEnd = listView != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getCount() - 1;
        if (isPullUp && isAtEnd && !isLoading && onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }
}

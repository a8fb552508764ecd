// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a FrameLayout that turns a downward drag of a
// pullable child scrolled to its top (or setRefreshing) into a refresh, with the header transformer told at each stage.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Header and transformer are set only by attach, and configuration changes are never passed on to
 * HeaderTransformer.onConfigurationChanged here, while the library's layout forwards them.
 */
public class PullToRefreshLayout extends FrameLayout {

    private Activity activity;
    private Options options;
    private List<View> pullableViews;
    private OnRefreshListener listener;
    private HeaderTransformer transformer;
    private View headerView;
    private boolean refreshing;
    private boolean pulling;
    private boolean readyToRefresh;
    private float startY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void attach(Activity activity, Options options, List<View> pullableViews, OnRefreshListener listener) {
        this.activity = activity;
        this.options = options;
        this.pullableViews = pullableViews;
        this.listener = listener;
        // With no transformer in the options, an empty one is used, so nothing is drawn or
        // animated, unlike the library, which creates its DefaultHeaderTransformer.
        transformer = options.headerTransformer != null ? options.headerTransformer : new HeaderTransformer() {
        };
        if (headerView != null) {
            removeView(headerView);
            headerView = null;
        }
        if (options.headerLayout != 0) {
            headerView = LayoutInflater.from(activity).inflate(options.headerLayout, this, false);
            headerView.setVisibility(View.GONE);
            // The header goes inside this layout at its top, unlike the library, which adds it to
            // the activity's window over the content.
            addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        transformer.onViewCreated(activity, headerView);
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshingInt(refreshing, false);
    }

    public void setRefreshComplete() {
        setRefreshingInt(false, false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public View getHeaderView() {
        return headerView;
    }

    public HeaderTransformer getHeaderTransformer() {
        return transformer;
    }

    /** As the library: only a pull (fromTouch) tells the OnRefreshListener; setRefreshing(true) just shows the state. */
    private void setRefreshingInt(boolean refreshing, boolean fromTouch) {
        if (this.refreshing == refreshing || transformer == null) {
            return;
        }
        pulling = false;
        readyToRefresh = false;
        if (refreshing && (!fromTouch || listener != null)) {
            this.refreshing = true;
            if (fromTouch) {
                listener.onRefreshStarted(this);
            }
            // onRefreshMinimized is never called here, while the library calls it after a delay
            // when refresh minimizing is on in its options.
            transformer.onRefreshStarted();
            showHeader();
        } else {
            this.refreshing = false;
            hideHeader();
            transformer.onReset();
        }
    }

    private void showHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        transformer.showHeaderView();
    }

    private void hideHeader() {
        transformer.hideHeaderView();
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    private boolean canPull() {
        if (transformer == null || refreshing || listener == null) {
            return false;
        }
        if (pullableViews == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                    return false;
                }
            }
            return true;
        }
        for (View view : pullableViews) {
            if (view != null && view.getVisibility() == View.VISIBLE && !view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private float pullDistance() {
        return Math.max(getHeight() * options.refreshScrollDistance, touchSlop * 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - startY > touchSlop && canPull()) {
                    startPull();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (event.getY() - startY > touchSlop && canPull()) {
                        startPull();
                    }
                    return pulling;
                }
                float pulled = (event.getY() - startY) / pullDistance();
                transformer.onPulled(Math.max(0f, Math.min(1f, pulled)));
                if (pulled >= 1f && !readyToRefresh) {
                    readyToRefresh = true;
                    transformer.onReleaseToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && (event.getY() - startY) >= pullDistance()) {
                    setRefreshingInt(true, true);
                } else {
                    pulling = false;
                    readyToRefresh = false;
                    hideHeader();
                    transformer.onReset();
                }
                return true;
            default:
                return pulling;
        }
    }

    private void startPull() {
        pulling = true;
        readyToRefresh = false;
        showHeader();
    }
}

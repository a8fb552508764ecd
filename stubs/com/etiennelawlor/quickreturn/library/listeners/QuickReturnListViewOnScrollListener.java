// Stand-in for the QuickReturn library's QuickReturnListViewOnScrollListener: as the list scrolls down the header
// slides up (to minHeaderTranslation) and the footer down (to minFooterTranslation) by translationY, and both come
// back as it scrolls up; when snappable they settle fully shown or hidden once the list stops. Scroll events are
// passed on to the extra listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final QuickReturnViewType quickReturnViewType;
    private final View header;
    private final View footer;
    private final int minHeaderTranslation;
    private final int minFooterTranslation;
    private final boolean isSnappable;
    private final List<AbsListView.OnScrollListener> extraOnScrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    private int prevScrollY = -1;
    private float headerTranslation;
    private float footerTranslation;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        quickReturnViewType = builder.quickReturnViewType;
        header = builder.header;
        footer = builder.footer;
        minHeaderTranslation = builder.minHeaderTranslation;
        minFooterTranslation = builder.minFooterTranslation;
        isSnappable = builder.isSnappable;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraOnScrollListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : extraOnScrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
        // When the list stops, the views jump straight to fully shown or fully hidden here,
        // whereas the library moves them there with a short ObjectAnimator animation; a half-way
        // point of minHeaderTranslation / 2 decides which, so with -100 a header at -60 goes to
        // -100 and one at -40 goes back to 0.
        if (scrollState == SCROLL_STATE_IDLE && isSnappable) {
            if (header != null) {
                headerTranslation = headerTranslation < minHeaderTranslation / 2f ? minHeaderTranslation : 0;
                header.setTranslationY(headerTranslation);
            }
            if (footer != null) {
                footerTranslation = footerTranslation > minFooterTranslation / 2f ? minFooterTranslation : 0;
                footer.setTranslationY(footerTranslation);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : extraOnScrollListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int scrollY = firstVisibleItem * first.getHeight() - first.getTop();
        if (prevScrollY >= 0) {
            int diff = scrollY - prevScrollY;
            if (header != null && quickReturnViewType != QuickReturnViewType.FOOTER) {
                headerTranslation = Math.max(minHeaderTranslation, Math.min(0, headerTranslation - diff));
                header.setTranslationY(headerTranslation);
            }
            if (footer != null && quickReturnViewType != QuickReturnViewType.HEADER) {
                footerTranslation = Math.min(minFooterTranslation, Math.max(0, footerTranslation + diff));
                footer.setTranslationY(footerTranslation);
            }
        }
        prevScrollY = scrollY;
    }

    public static class Builder {
        private final QuickReturnViewType quickReturnViewType;
        private View header;
        private View footer;
        private int minHeaderTranslation;
        private int minFooterTranslation;
        private boolean isSnappable;

        public Builder(QuickReturnViewType quickReturnViewType) {
            this.quickReturnViewType = quickReturnViewType;
        }

        public Builder header(View header) {
            this.header = header;
            return this;
        }

        public Builder footer(View footer) {
            this.footer = footer;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            this.minHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            this.minFooterTranslation = minFooterTranslation;
            return this;
        }

        public Builder isSnappable(boolean isSnappable) {
            this.isSnappable = isSnappable;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}

/*
 * Serves a fixed list of ready-made views as pages, adding each one to the pager when it is needed
 * and removing it when it leaves.
 */
package com.pelrirex.mansinthe.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made page views (the emoji grids of the chat screen).
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public EmojiPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing by identity works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list, so the same instance is added again if the page comes back.
        container.removeView((View) object);
    }
}

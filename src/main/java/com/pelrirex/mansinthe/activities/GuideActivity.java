/*
 * Shows a four-page swipeable intro that is left through a start button appearing only on the last
 * page. After the generated subclass binds the views, setupViews builds one centre-cropped image
 * per guide drawable, gives them to a BannerPagerAdapter and watches page changes. The start
 * button records that the first open is done and moves on to a screen chosen by whether a user is
 * present.
 */
package com.pelrirex.mansinthe.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.BannerPagerAdapter;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    Button startButton;
    ViewPager viewPager;

    int[] guideImages = {R.drawable.bg_guide_1, R.drawable.bg_guide_2, R.drawable.bg_guide_3, R.drawable.bg_guide_4};
    List<View> pageViews = new ArrayList<View>();

    // Called by the generated subclass once the views are bound.
    void setupViews() {
        initialize();
    }

    private void initialize() {
        prepareData();
        prepareViews();
        initPages();
        setupPageListener();
    }

    private void initPages() {
        // The loop count 4 matches the length of guideImages, so the two must change together.
        for (int i = 0; i < 4; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(guideImages[i]);
            pageViews.add(iv);
        }
        viewPager.setAdapter(new BannerPagerAdapter(pageViews));
    }

    void goToHome() {
        // Marked before leaving, so the guide is recorded as seen whichever screen follows.
        AppPrefs.markFirstOpenDone(GuideActivity.this);
        // With no user it goes to UnLoginActivity_, otherwise to MainActivity_; finish then
        // removes the guide from the back stack.
        if (MyApplication.getUser() == null) {
            AppUtils.startActivitySlideIn(GuideActivity.this, UnLoginActivity_.builder(this).getIntent());
        } else {
            AppUtils.startActivitySlideIn(GuideActivity.this, MainActivity_.intentBuilder(this).get());
        }
        finish();
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of the four pages, and only there is the start button
                // visible.
                if (position==3) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void prepareViews() {
    }

    private void prepareData() {
    }
}

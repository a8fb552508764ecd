/*
 * Binds FullImgActivity to its layout and to the launch extras. onCreate installs its own notifier
 * while it registers itself and copies the extras into the base fields, then restores the old
 * notifier and sets the layout. Setting the layout makes onViewChanged look up the views, attach
 * the like and close clicks and call onViewsReady. The extras must be in place first, because
 * onViewsReady builds the pager from imgs and position right away. FullImgIntentBuilder writes the
 * same four keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.AlbumDataItem;
import com.pelrirex.mansinthe.views.CirclePageIndicator;
import com.pelrirex.mansinthe.views.ChildViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FullImgActivity_
    extends FullImgActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate, so only registrations
        // made in between go to injector.
        OnViewChangedNotifier backup = OnViewChangedNotifier.replaceNotifier(injector);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(backup);
        // Runs after injectExtras, so imgs, photos and position are set before onViewsReady builds
        // the pager.
        setContentView(R.layout.activity_full_image);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant reruns onViewChanged, which rebinds every field to the
        // current layout.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static FullImgActivity_.FullImgIntentBuilder newIntentBuilder(Context context) {
        return new FullImgActivity_.FullImgIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to onBackPressed only when getSdkInt() is below 5 and on the first press; the base
        // onKeyDown then still delays the close by 200 ms.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    {
                        if (event.getRepeatCount() == 0) {
                            onBackPressed();
                        }
                        break;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        backButton = ((ImageView) finder.findViewById(R.id.ivBack));
        pagerText = ((TextView) finder.findViewById(R.id.tvPager));
        likeNumText = ((TextView) finder.findViewById(R.id.tvLikeNum));
        rightButton = ((ImageView) finder.findViewById(R.id.ivTitleRight));
        titleBar = ((RelativeLayout) finder.findViewById(R.id.rlTitleBg));
        pageIndicator = ((CirclePageIndicator) finder.findViewById(R.id.cpiPager));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        viewPager = ((ChildViewPager) finder.findViewById(R.id.vpFullImage));
        // tvLikeNum is both the displayed count and the like button: likeNumText and this listener
        // share one view.
        View view_like = finder.findViewById(R.id.tvLikeNum);
        if (view_like!= null) {
            view_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FullImgActivity_.this.onLikeClicked();
                }

            }
            );
        }
        View view_rbtn = finder.findViewById(R.id.ivTitleRight);
        if (view_rbtn!= null) {
            // The right title button closes at once, unlike the back key, which waits 200 ms.
            view_rbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FullImgActivity_.this.closeWithResult();
                }

            }
            );
        }
        // Called last so that all the fields above are bound before the base class uses them.
        onViewsReady();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("imgs")) {
                // The list is read back as a Serializable and cast; withImages stores it the same
                // way.
                imgs = ((List<String> ) extras_.getSerializable("imgs"));
            }
            if (extras_.containsKey("img_base")) {
                img_base = extras_.getString("img_base");
            }
            if (extras_.containsKey("photos")) {
                photos = ((ArrayList<AlbumDataItem> ) extras_.getSerializable("photos"));
            }
            if (extras_.containsKey("position")) {
                // When the key is absent, position keeps its default of 0, the first page.
                position = extras_.getInt("position");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields are refreshed here; the pager and title bar already built are not set up
        // again.
        injectExtras();
    }

    public static class FullImgIntentBuilder {

        private Context context;
        private final Intent intent;

        public FullImgIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, FullImgActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        public FullImgActivity_.FullImgIntentBuilder withImages(List<String> imgs) {
            // The list is cast to Serializable, so it has to be a serializable List such as
            // ArrayList, or the cast throws.
            intent.putExtra("imgs", ((Serializable) imgs));
            return this;
        }

        public FullImgActivity_.FullImgIntentBuilder withImageBase(String img_base) {
            intent.putExtra("img_base", img_base);
            return this;
        }

        public FullImgActivity_.FullImgIntentBuilder withPhotos(ArrayList<AlbumDataItem> photos) {
            // Album items go in as an ArrayList, and closeWithResult sends them back under the
            // same "photos" key.
            intent.putExtra("photos", photos);
            return this;
        }

        public FullImgActivity_.FullImgIntentBuilder withPosition(int position) {
            intent.putExtra("position", position);
            return this;
        }

    }

}

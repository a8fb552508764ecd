/*
 * Binds views and the "selected_img" extra into PhotosMultipleActivity. Before super.onCreate it
 * registers with its own notifier and reads the extra into selectedImages. After restoring the
 * previous notifier it sets the layout, and that triggers onViewChanged. onViewChanged binds the
 * grid, title, empty image and confirm button, wires the back button to closePage and calls
 * initialize(). setIntent reads the extra again for a new intent.
 */
package com.pelrirex.mansinthe.activities.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

import java.util.Map;

public final class PhotosMultipleActivity_ extends PhotosMultipleActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in injector sends the registration in initInjection to this activity's
        // notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout runs onViewChanged, so initialize starts after the base onCreate and
        // after selectedImages has been read.
        setContentView(R.layout.activity_select_img);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.gridView = ((GridView) finder.findViewById(R.id.gvImg));
        this.titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        this.emptyView = ((ImageView) finder.findViewById(R.id.ivNoImgs));
        this.confirmButton = ((Button) finder.findViewById(R.id.btnSelectConfirm));
        View backButton = finder.findViewById(R.id.ivBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotosMultipleActivity_.this.closePage();
                }
            });
        }
        // initialize reads gridView, titleView, emptyView and confirmButton, so it is called only
        // after they are looked up.
        initialize();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Without this key, selectedImages stays null, and the base class's initialize reads its
        // size at once. Callers therefore need to pass the map.
        if ((extras_ != null) &&
                (extras_.containsKey("selected_img"))) {
            // The raw Map cast is unchecked, and the map taken from the extras becomes the one the
            // picker adds to and removes from.
            this.selectedImages = ((Map)extras_.getSerializable("selected_img"));
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }
}

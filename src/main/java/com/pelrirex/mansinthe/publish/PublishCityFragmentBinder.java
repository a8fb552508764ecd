/*
 * Binds PublishCityFragment to its layout through the AndroidAnnotations view-notifier API.
 * onCreate registers this instance as a listener on a private notifier. onCreateView inflates
 * fragment_publish_1 when the superclass returns no view. onViewCreated then fires the notifier,
 * so onViewChanged looks up each view field and calls setUp.
 */
package com.pelrirex.mansinthe.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.LayoutCityChoice;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishCityFragmentBinder
    extends PublishCityFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The global notifier is swapped out only for the registration, so this instance lands on
        // injector; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        registerInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id)
    {
        // Lookups go through the inflated root and return null until onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_publish_1, container, false);
        return rootView;
    }

    private void registerInjection(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        avatarView = (CircleImageView)viewfinder.findViewById(R.id.civAvatar);
        recommendGridView = (GridView)viewfinder.findViewById(R.id.gvCitiesRecommend);
        cityChoiceView = (LayoutCityChoice)viewfinder.findViewById(R.id.llSearchCityTool);
        tipView = (TextView)viewfinder.findViewById(R.id.tvPublishPop);
        selectedDivider2 = (ImageView)viewfinder.findViewById(R.id.ivSelectedDivider2);
        selectedGridView = (GridView)viewfinder.findViewById(R.id.gvCityChoice);
        selectedDivider1 = (ImageView)viewfinder.findViewById(R.id.ivSelectedDivider1);
        selectedContainer = (LinearLayout)viewfinder.findViewById(R.id.llCitySelected);
        // setUp runs last because it reads every field assigned above.
        setUp();
    }
}

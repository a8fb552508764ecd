package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.a_2;
import b.a.a.a.b_2;
import b.a.a.a.c;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class SearchCounselorListActivity_
    extends SearchCounselorListActivity
    implements a_2, b_2
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.activity_search_counselor);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b_2) this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((a_2) this);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void a(a_2 hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.lvCounselors));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        titleBar = ((RelativeLayout) hasViews.findViewById(R.id.rlTitleBg));
        refreshLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout));
        View view_ivBack = hasViews.findViewById(R.id.ivBack);
        if (view_ivBack!= null) {
            view_ivBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchCounselorListActivity_.this.goBack();
                }

            }
            );
        }
        init();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("city")) {
                city = ((City) extras_.getSerializable("city"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class Builder {

        private Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, SearchCounselorListActivity_.class);
        }

        public Intent build() {
            return intent;
        }

    }

}

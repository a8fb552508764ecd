// Stand-in for the Bugtags SDK's PortalFragment: the SDK's start screen. The report server is not rebuilt, so it only says so.
package com.bugtags.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bugtags.library.base.BaseFragment;

public class PortalFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());
        rootView.setClickable(true);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initViews(ViewGroup rootView, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText("问题反馈服务暂不可用");
        rootView.addView(text);
    }
}

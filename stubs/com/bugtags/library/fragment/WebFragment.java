// Stand-in for the Bugtags SDK's WebFragment: shows a page of the report server (argument "url"). The server is not rebuilt,
// so it shows the address and that the page is unavailable.
package com.bugtags.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bugtags.library.base.BaseFragment;

public class WebFragment extends BaseFragment {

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
        String url = arguments != null ? arguments.getString("url") : null;
        TextView text = new TextView(getActivity());
        text.setText("页面暂不可用" + (url != null ? "：" + url : ""));
        rootView.addView(text);
    }
}

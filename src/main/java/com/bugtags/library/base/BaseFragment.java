/*
 * Base class for SDK screens. Subclasses supply a layout id and fill in views, and onCreateView
 * inflates that layout, gives it full-size layout params if it has none, and attaches a touch
 * listener. By default the listener consumes every touch, so taps do not fall through to views
 * beneath. setParams copies the arguments and flags in, and onEnter, onExit and canPop are hooks
 * with neutral defaults.
 */
package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public FragmentHelper fragmentHelper;
    protected ViewGroup rootView;
    protected Bundle arguments;
    protected int flags;

    /**
     * params must not be null; a null params throws here.
     */
    public void setParams(FragmentParams params) {
        arguments = params.arguments;
        flags = params.flags;
    }

    abstract protected int getLayoutId();

    abstract protected void initViews(ViewGroup rootView, Bundle savedInstanceState);

    protected View.OnTouchListener getTouchListener() {
        return null;
    }

    public void onEnter(FragmentParams params) {

    }

    public HostActivity getHostActivity() {
        return (HostActivity) getActivity();
    }

    public void onExit(FragmentParams params) {

    }

    public boolean canPop() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragmentHelper = new FragmentHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent drops the root's XML layout params, which is why the null
        // check below supplies MATCH_PARENT for both dimensions.
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        if (rootView.getLayoutParams() == null) {
            rootView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // A subclass that returns its own listener replaces the default consuming one.
        View.OnTouchListener listener = getTouchListener();
        if (listener == null) {
            listener = new ConsumeTouchListener(this);
        }

        rootView.setOnTouchListener(listener);

        initViews(rootView, savedInstanceState);

        return rootView;
    }

}

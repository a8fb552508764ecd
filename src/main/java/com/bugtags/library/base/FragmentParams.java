/*
 * Mutable holder for the values needed to show a fragment: container, class or instance,
 * arguments, flags, back-stack choice and a listener. create fills everything except containerId
 * and listener, which callers must set separately.
 */
package com.bugtags.library.base;

import android.os.Bundle;

public class FragmentParams {

    public int containerId;
    public Class fragmentClass;
    public BaseFragment fragment;
    public Bundle arguments;
    public int flags;
    public boolean addToBackStack;
    public FragmentTransactionListener listener;

    public static FragmentParams create(BaseFragment fragment, Class cls, Bundle args, int flags, boolean backStack) {
        FragmentParams params = new FragmentParams();

        params.fragment = fragment;
        params.fragmentClass = cls;
        params.arguments = args;
        params.flags = flags;
        params.addToBackStack = backStack;

        return params;
    }
}

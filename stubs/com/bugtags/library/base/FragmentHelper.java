// Stand-in for the Bugtags SDK's FragmentHelper: per-fragment helper of an SDK screen.
package com.bugtags.library.base;

public class FragmentHelper {

    final BaseFragment fragment;

    public FragmentHelper(BaseFragment fragment) {
        this.fragment = fragment;
    }
}

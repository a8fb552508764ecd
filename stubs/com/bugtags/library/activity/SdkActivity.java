// Stand-in for the Bugtags SDK's SdkActivity: hosts a stack of BaseFragments; back pops the top one and an emptied stack
// calls onStackEmpty.
package com.bugtags.library.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bugtags.library.base.BaseFragment;
import com.bugtags.library.base.FragmentParams;
import com.bugtags.library.base.HostActivity;

import java.util.ArrayList;
import java.util.List;

public class SdkActivity extends FragmentActivity implements HostActivity {

    private final List<FragmentParams> stack = new ArrayList<FragmentParams>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void pushFragmentToPushStack(Class fragmentClass, Bundle arguments, boolean addToBackStack, int flags) {
        BaseFragment fragment;
        try {
            fragment = (BaseFragment) fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(fragmentClass + " can't be made", e);
        }
        FragmentParams params = FragmentParams.create(fragment, fragmentClass, arguments, flags, addToBackStack);
        fragment.setParams(params);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(params.containerId != 0 ? params.containerId : android.R.id.content, fragment).commit();
        stack.add(params);
        fragment.onEnter(params);
    }

    @Override
    public void onBackPressed() {
        if (stack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        FragmentParams top = stack.get(stack.size() - 1);
        if (!top.fragment.canPop()) {
            return;
        }
        stack.remove(top);
        top.fragment.onExit(top);
        getSupportFragmentManager().beginTransaction().remove(top.fragment).commit();
        if (stack.isEmpty()) {
            onStackEmpty(top);
        }
    }

    public void onStackEmpty(FragmentParams params) {
    }
}

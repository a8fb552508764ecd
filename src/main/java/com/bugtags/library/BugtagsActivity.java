/*
 * Hosts the SDK's fragment screens: on a fresh launch it reads the intent's type extra and pushes
 * the matching screen onto the push stack, then finishes itself once that stack empties.
 */
package com.bugtags.library;

import android.os.Bundle;

import com.bugtags.library.activity.SdkActivity;
import com.bugtags.library.base.FragmentParams;
import com.bugtags.library.fragment.PortalFragment;
import com.bugtags.library.fragment.WebFragment;

public class BugtagsActivity extends SdkActivity {

    private static final boolean DEBUG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.btg_activity);

        // Restored launches skip the push because the fragment manager brings back the earlier
        // screens. A missing type defaults to 100, and any type other than 100 or 300 pushes
        // nothing.
        if (savedInstanceState == null && getIntent() != null) {
            int type = getIntent().getIntExtra("type", 100);
            if (type == 100) {
                pushFragmentToPushStack(WebFragment.class, getIntent().getExtras(), false, 0);
            } else if (type == 300) {
                pushFragmentToPushStack(PortalFragment.class, null, false, 0);
            }
        }
    }

    @Override
    public void onStackEmpty(FragmentParams params) {
        super.onStackEmpty(params);
        finish();
    }

}

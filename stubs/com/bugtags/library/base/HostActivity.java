// Stand-in for the Bugtags SDK's HostActivity: an activity holding a stack of SDK fragments.
package com.bugtags.library.base;

import android.os.Bundle;

public interface HostActivity {

    void pushFragmentToPushStack(Class fragmentClass, Bundle arguments, boolean addToBackStack, int flags);
}

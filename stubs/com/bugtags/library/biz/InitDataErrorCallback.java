// Stand-in for the Bugtags SDK's InitDataErrorCallback: error callback of the init-data request; the previous members stay.
package com.bugtags.library.biz;

import com.bugtags.library.utils.Logger;

public class InitDataErrorCallback {

    final BugtagsCore core;

    InitDataErrorCallback(BugtagsCore core) {
        this.core = core;
    }

    public void onError(Exception error) {
        Logger.debug(this, "load init data failed: " + error.getMessage());
    }
}

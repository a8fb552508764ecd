// Stand-in for the Bugtags SDK's RelayManager: the on-disk queue of reports. The report server is not rebuilt, so the queue
// folder is only made and nothing is ever sent.
package com.bugtags.library.issue.relay;

import java.io.File;

public class RelayManager {

    private static File storageDir;
    private static boolean started;

    public static void init(File dir) {
        storageDir = dir;
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public static void start() {
        started = true;
    }
}

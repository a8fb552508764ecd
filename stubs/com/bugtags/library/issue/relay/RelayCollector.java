// Stand-in for the Bugtags SDK's RelayCollector: collects log lines for the next report (nothing is sent here).
package com.bugtags.library.issue.relay;

public class RelayCollector {

    private static final RelayCollector instance = new RelayCollector();

    public static RelayCollector getInstance() {
        return instance;
    }
}

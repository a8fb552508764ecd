// Stand-in for the Bugtags SDK's LogReporter: feeds the app's log to the relay collector.
package com.bugtags.library.issue.log;

import com.bugtags.library.issue.relay.RelayCollector;

public class LogReporter {

    private static RelayCollector collector;

    public static void init(RelayCollector relayCollector) {
        collector = relayCollector;
    }
}

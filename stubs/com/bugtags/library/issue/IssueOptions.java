// Stand-in for the Bugtags SDK's IssueOptions: what an issue report collects.
package com.bugtags.library.issue;

public class IssueOptions {

    public boolean trackingUserSteps = true;
    public boolean trackingCrashes = true;
    public boolean trackingConsoleLog = true;
}

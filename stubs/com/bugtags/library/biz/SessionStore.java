// Stand-in for the Bugtags SDK's SessionStore: the SDK session (options, team members, signed-in user).
package com.bugtags.library.biz;

import com.bugtags.library.issue.IssueOptions;
import com.bugtags.library.utils.JsonNode;

public class SessionStore {

    private static final SessionStore instance = new SessionStore();
    private IssueOptions options;
    private JsonNode members;
    private JsonNode user;
    private boolean initialized;

    public static SessionStore getInstance() {
        return instance;
    }

    public synchronized void setOptions(IssueOptions options) {
        this.options = options;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public synchronized void setMembers(JsonNode members) {
        this.members = members;
    }

    public synchronized void setUser(JsonNode user) {
        this.user = user;
    }
}

/*
 * Success callback for the init-data request. a casts the response to a JsonNode and hands it to
 * onInitData, which saves the members when the data node is non-empty and otherwise only logs.
 */
package com.bugtags.library.biz;

import com.bugtags.library.utils.JsonNode;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.vender.volley.x;

class InitDataCallback implements x {

    final BugtagsCore core;

    InitDataCallback(BugtagsCore core) {
        this.core = core;
    }

    public void onInitData(JsonNode node) {
        if (node.get("data").size() > 0) {
            core.saveMembers(node.get("data"));
        } else {
            Logger.debug(this, "error in load init data");
        }
    }

    @Override
    public void a(Object object) {
        // The cast throws if the response is not a JsonNode.
        onInitData((JsonNode) object);
    }

}

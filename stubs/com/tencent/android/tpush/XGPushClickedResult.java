// Stand-in for Tencent XG push's XGPushClickedResult: a tap (action 0) or clear (action 2) of a push notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    long actionType;
    String title;
    String content;
    String customContent;

    public long getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", title=" + title + ", customContent=" + customContent
                + "]";
    }
}

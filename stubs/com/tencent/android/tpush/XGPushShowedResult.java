// Stand-in for Tencent XG push's XGPushShowedResult: a notification the push service showed.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    String title;
    String content;
    String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}

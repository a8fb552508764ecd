// Stand-in for the Weibo SDK's WeiboMultiMessage: the content of a share.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {

    public BaseMediaObject mediaObject;
}

// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (not served by any registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}

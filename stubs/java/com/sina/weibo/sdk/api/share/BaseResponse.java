// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse (not served by any registry).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}

// Stand-in for the Weibo SDK's BaseResponse (not Sina's code): written for this project;
// the Weibo app's reply to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    // One of WBConstants.ErrorCode.
    public int errCode;
    public String errMsg;
    public String transaction;
}

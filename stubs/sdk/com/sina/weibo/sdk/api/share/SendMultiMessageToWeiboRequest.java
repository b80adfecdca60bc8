// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (not Sina's code): written for
// this project; a request to share a WeiboMultiMessage.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public WeiboMultiMessage multiMessage;
    public String packageName;
    public String transaction;
}

// Stand-in for the Weibo SDK's WeiboMultiMessage (not Sina's code): written for this project;
// bundles the text, image and web page parts of one Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}

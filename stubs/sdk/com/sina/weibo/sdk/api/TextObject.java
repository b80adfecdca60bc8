// Stand-in for the Weibo SDK's TextObject (not Sina's code): written for this project;
// the text part of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String actionUrl;
    public String text;
    public String description;
    public String title;
}

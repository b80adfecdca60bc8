// Stand-in for the Weibo SDK's ImageObject (not Sina's code): written for this project;
// an image (by local file path) to share.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String title;
    public String description;
    public String imagePath;
}

// Stand-in for the Weibo SDK's WebpageObject (not Sina's code): written for this project;
// a web page link, with an optional thumbnail, to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
    public String actionUrl;
    public String defaultText;
    public String identify;
    public String title;
    public String description;
    // Thumbnail as PNG bytes, set by setThumbImage.
    public byte[] thumbData;

    // Stores the bitmap as PNG bytes; a null bitmap clears the thumbnail.
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}

// Stand-in for the WeChat SDK's WXMediaMessage (not Tencent's code): written for this project;
// the message carried by a SendMessageToWX.Req.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    // Marker for the content types a message can carry (e.g. WXWebpageObject).
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    // Thumbnail image bytes (PNG), optional.
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

// Stand-in for the WeChat SDK's SendMessageToWX (not Tencent's code): written for this project
// so the app's share request can be built and sent under Robolectric.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    // A request to share a message into a WeChat chat or the Moments timeline.
    public static class Req {
        // Share into a chat with a friend.
        public static final int WXSceneSession = 0;
        // Share to the Moments timeline.
        public static final int WXSceneTimeline = 1;

        public int scene;
        public String transaction;
        public WXMediaMessage message;
    }
}

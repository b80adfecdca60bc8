// Stand-in for the WeChat SDK's IWXAPI (not Tencent's code): written for this project;
// the handle the app uses to talk to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    // Remembers the app id sent along with later requests; always succeeds.
    boolean registerApp(String appId);

    // Hands the request to the WeChat app; false when WeChat is missing or cannot be started.
    boolean sendReq(SendMessageToWX.Req req);
}

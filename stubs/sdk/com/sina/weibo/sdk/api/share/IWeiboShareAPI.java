// Stand-in for the Weibo SDK's IWeiboShareAPI (not Sina's code): written for this project;
// the handle the app uses to share through the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    // Always succeeds.
    boolean registerApp();

    // True when the Weibo app's package is installed.
    boolean isWeiboAppInstalled();

    // True exactly when the Weibo app is installed.
    boolean checkEnvironment(boolean showDownloadDialog);

    // True exactly when the Weibo app is installed.
    boolean isWeiboAppSupportAPI();

    // Starts the Weibo app with the message; false when Weibo is missing or cannot be started.
    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    // Reads the Weibo app's reply from the intent; false (and no callback) when there is none.
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}

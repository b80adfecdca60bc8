// Stand-in for the Weibo SDK's IWeiboHandler (not Sina's code): written for this project;
// callbacks for replies coming back from the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    // Receives the Weibo app's reply to a share request.
    interface Response {
        void onResponse(BaseResponse response);
    }
}

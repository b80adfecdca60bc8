// Stand-in for the Weibo SDK's WBConstants (not Sina's code): written for this project;
// result codes and the Intent extra names used between the app and the Weibo app.
package com.sina.weibo.sdk.constant;

public class WBConstants {

    // Extras of the share request sent to the Weibo app.
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_ACTION_URL = "actionUrl";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_IDENTIFY = "identify";

    // Extras of the reply the Weibo app sends back (transaction is used both ways).
    public static final String EXTRA_TRANSACTION = "transaction";
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ERR_MSG = "errMsg";

    // Values of BaseResponse.errCode.
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}

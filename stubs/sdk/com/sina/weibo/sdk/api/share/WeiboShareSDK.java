// Stand-in for the Weibo SDK's WeiboShareSDK (not Sina's code): written for this project;
// creates an IWeiboShareAPI that talks to the Weibo app by Intents.
package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareApiImpl(context, appKey);
    }

    // The working implementation behind IWeiboShareAPI.
    private static final class WeiboShareApiImpl implements IWeiboShareAPI {
        private static final String WEIBO_PACKAGE = "com.sina.weibo";

        private final Context context;
        private final String appKey;

        WeiboShareApiImpl(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        /**
         * Always true without contacting Weibo, whereas the Weibo SDK's registerApp registers the
         * app key with the Weibo app.
         */
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * showDownloadDialog is ignored here, so no download prompt is offered when Weibo is
         * missing, unlike the Weibo SDK when the flag is true.
         */
        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) {
            return isWeiboAppInstalled();
        }

        /**
         * Only installation is checked, whereas the Weibo SDK also checks that the installed Weibo
         * version supports the share API.
         */
        @Override
        public boolean isWeiboAppSupportAPI() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            if (request == null || !isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WBConstants.EXTRA_APP_KEY, appKey);
            intent.putExtra(WBConstants.EXTRA_PACKAGE_NAME, request.packageName);
            intent.putExtra(WBConstants.EXTRA_TRANSACTION, request.transaction);
            WeiboMultiMessage message = request.multiMessage;
            if (message != null) {
                TextObject text = message.textObject;
                if (text != null) {
                    intent.putExtra(WBConstants.EXTRA_TITLE, text.title);
                    intent.putExtra(WBConstants.EXTRA_TEXT, text.text);
                    intent.putExtra(WBConstants.EXTRA_ACTION_URL, text.actionUrl);
                }
                ImageObject image = message.imageObject;
                if (image != null) {
                    intent.putExtra(WBConstants.EXTRA_IMAGE_PATH, image.imagePath);
                }
                WebpageObject webpage = message.mediaObject;
                if (webpage != null) {
                    intent.putExtra(WBConstants.EXTRA_IDENTIFY, webpage.identify);
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || !intent.hasExtra(WBConstants.EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse reply = new BaseResponse();
            reply.errCode = intent.getIntExtra(WBConstants.EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            reply.errMsg = intent.getStringExtra(WBConstants.EXTRA_ERR_MSG);
            reply.transaction = intent.getStringExtra(WBConstants.EXTRA_TRANSACTION);
            if (response != null) {
                response.onResponse(reply);
            }
            return true;
        }
    }
}

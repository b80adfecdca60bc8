// Stand-in for the WeChat SDK's WXAPIFactory (not Tencent's code): written for this project;
// creates an IWXAPI that forwards share requests to the WeChat app by an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    /**
     * checkSignature is ignored, so WeChat's signature is never verified, unlike the WeChat SDK
     * when the flag is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    // The working implementation behind IWXAPI.
    private static final class WXApiImpl implements IWXAPI {
        private static final String WECHAT_PACKAGE = "com.tencent.mm";

        private final Context context;
        private String appId;

        WXApiImpl(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * Only the id is stored, whereas the WeChat SDK's registerApp also registers it with the
         * WeChat app.
         */
        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (req == null || !isWeChatInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("scene", req.scene);
            intent.putExtra("transaction", req.transaction);
            intent.putExtra("appId", appId);
            WXMediaMessage msg = req.message;
            if (msg != null) {
                intent.putExtra("title", msg.title);
                intent.putExtra("description", msg.description);
                if (msg.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
                }
                if (msg.thumbData != null) {
                    intent.putExtra("thumbData", msg.thumbData);
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        // WeChat counts as installed when the package manager knows its package.
        private boolean isWeChatInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}

// Stand-in for the QQ SDK's Tencent class (not Tencent's code): written for this project;
// shares to the QQ app by an Intent and reports the result back to an IUiListener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    // Request code used when starting the QQ app for a share result.
    public static final int REQUEST_QQ_SHARE = 10103;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;
    // Listener waiting for the result of the share in progress, if any.
    private IUiListener pendingListener;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Context checkContext = context != null ? context : activity;
        if (!isQQInstalled(checkContext)) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", null));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra("appId", appId);
        pendingListener = listener;
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            // QQ is known but cannot take the share: report it instead of waiting forever.
            pendingListener = null;
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ could not be started", e.getMessage()));
            }
        }
    }

    // Forwarded from the activity's onActivityResult; true when it was the QQ share's result.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_QQ_SHARE || pendingListener == null) {
            return false;
        }
        IUiListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            String message = data == null ? null : data.getStringExtra("errMsg");
            listener.onError(new UiError(resultCode, message != null ? message : "share failed", null));
        }
        return true;
    }

    // QQ counts as installed when the package manager knows its package.
    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

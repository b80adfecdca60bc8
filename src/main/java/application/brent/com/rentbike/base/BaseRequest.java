/*
 * Builds the common parameter list attached to server requests, using the key names from AppConst.
 * The list holds the saved user token when there is one, the device type, and the installed app's
 * version name.
 */
package application.brent.com.rentbike.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.app.RentBikeApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseRequest {
    /**
     * 用户令牌
     */
    private String token;


    /**
     * 设备类型 1=android
     */
    private String deviceType = "1";

    /**
     * 版本号
     */
    private String version;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 组装请求参数
     */
    public List<NameValuePair> toNameValuePairs() {
        // A new list is built on every call, in this order: token if present, then device type,
        // then version.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // The token is read fresh from shared preferences on each call and defaults to an empty
        // string, so a token saved or cleared later is picked up.
        String token = RentBikeApplication.getInstance().getSharedPreferences().getString(AppConst.USER_TOKEN, "");

        // isEmpty is true for both null and empty strings, so with no saved token the result
        // starts at deviceType, for example [deviceType=1, version=...].
        if (!TextUtils.isEmpty(token)) {
            parameters.add(new BasicNameValuePair(AppConst.USER_TOKEN, token));
        }

        // deviceType has no setter, so this value is always "1".
        parameters.add(new BasicNameValuePair(AppConst.DEVICETYPE, deviceType));

        //获取版本号
        Context context = RentBikeApplication.getInstance().getContext();
        try {
            // Looks up this app's own package; flag 0 asks for only the basic package info, which
            // includes versionName.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            parameters.add(new BasicNameValuePair(AppConst.VERSION, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return parameters;
    }


}

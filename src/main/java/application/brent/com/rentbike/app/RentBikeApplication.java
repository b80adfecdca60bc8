/*
 * Keeps a static handle to the running application, which other code uses to reach the app context
 * and the private "rentbike" preferences. onCreate wires HttpNetwork to the connectivity watcher
 * and, when the saved log flag is on, starts logcat writing to a file. getCurrentServerUrl picks
 * the request host from the saved environment name on every call, so a changed preference takes
 * effect without a restart.
 */
package application.brent.com.rentbike.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.MyConnectivityManager;
import application.brent.com.rentbike.util.FileHelper;

import java.io.IOException;

/**
 * The application: holds the app-wide preferences and the server the requests go to.
 */
public class RentBikeApplication extends Application {
    private static final String TAG = "RentBikeApplication";
    private static final String PREFERENCES_NAME = "rentbike";
    private static final String DEV_SERVER_URL = "http://dev.rentbike.example.com/";
    private static final String PRODUCTION_SERVER_URL = "http://www.rentbike.example.com/";

    private static RentBikeApplication instance;

    public static enum ServerEnv {
        DEV,
        PRODUCTION,
        CUSTOMIZATION
    }

    public static RentBikeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code reaching the context through getInstance(), such
        // as MyConnectivityManager, finds it.
        instance = this;
        HttpNetwork.getInstance().init(MyConnectivityManager.getInstance());
        if (isOutputLogfile()) {
            // 把本进程的log输出到log文件
            try {
                Runtime.getRuntime().exec(new String[] { "logcat", "-f", FileHelper.getLogPath(TAG) });
            } catch (IOException e) {
                Log.e(TAG, "output log file failed.", e);
            }
        }
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getDevServerUrl() {
        return DEV_SERVER_URL;
    }

    public String getProductionServerUrl() {
        return PRODUCTION_SERVER_URL;
    }

    public String getCurrentServerUrl() {
        // The saved value must be the name of a ServerEnv constant; with nothing saved it is
        // PRODUCTION.
        String env = getSharedPreferences().getString(AppConst.SERVER_ENV, ServerEnv.PRODUCTION.name());
        switch (ServerEnv.valueOf(env)) {
            case DEV:
                return DEV_SERVER_URL;
            case CUSTOMIZATION:
                // A custom server with no saved URL falls back to the production address.
                return getSharedPreferences().getString(AppConst.CUSTOMIZED_SERVER_URL, PRODUCTION_SERVER_URL);
            default:
                return PRODUCTION_SERVER_URL;
        }
    }

    public boolean isOutputLogfile() {
        return getSharedPreferences().getBoolean(AppConst.IS_OUTPUT_LOG_FILE, false);
    }
}

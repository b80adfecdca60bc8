/*
 * Runs a one-off version check on an IntentService worker thread: it posts the request fields as a
 * URL-encoded form to the check-version URL, parses the JSON reply and stores the version info in
 * the application's shared preferences. The reply's errno selects the path: RESULT_SUCESS stores
 * it as a normal update, RESULT_FORCE_UPDATE stores it flagged as forced, and any other value or a
 * malformed reply is only logged. Exceptions never reach the caller; they all end in the catch
 * block.
 */
package application.brent.com.rentbike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.NetworkResponse;
import application.brent.com.rentbike.settings.CheckVersionRequest;
import application.brent.com.rentbike.upgrade.VersionChecker;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

/**
 * An {@link IntentService} that checks the server for version info and saves it.
 */
public class CheckVersionService extends IntentService {
    private static final String TAG = "CheckVersionService";
    
    /**
     * Expected errno values in the server's JSON reply; any other errno is treated as a failure.
     */
    public static final int RESULT_SUCESS = 1;// get version info successful.
    public static final int RESULT_FORCE_UPDATE = 101101008;// a force update is required.
    
    /**
     * This service must be started by this method.
     * */
    public static void startService(Context context) {
    	// An explicit intent with no extras; onHandleIntent ignores the intent's contents anyway.
    	Intent serviceIntent = new Intent(context, CheckVersionService.class);
    	context.startService(serviceIntent);
    }

    public CheckVersionService() {
        this(CheckVersionService.TAG);
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public CheckVersionService(String name) {
        super(name);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	Log.i(TAG, "CheckVersionService onStart()");
    	// The superclass queues the intent for the worker thread, which later calls
    	// onHandleIntent.
    	super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Blocking network work is acceptable here because IntentService calls this off the main
        // thread and stops itself once its queue is empty.
        sendCheckVersionRequest();
    }
    
    private void sendCheckVersionRequest() {
    	try {
			CheckVersionRequest request = new CheckVersionRequest();
			String url = AppConst.URL_CHECK_VERSION;
			Log.i(TAG, "Check version url: " + url);
			HttpEntity httpEntity = new UrlEncodedFormEntity(request.toNameValuePairs());

			HttpNetwork httpNetwork = HttpNetwork.getInstance();
			NetworkResponse networkResponse = httpNetwork.post(url, httpEntity);

			byte[] data = networkResponse.data;
			// A null or empty body is logged as having no data, and nothing is saved.
			if (data != null && data.length > 0) {
				JSONObject dataObj = new JSONObject(new String(data));
				if (dataObj.has("errno")) {
					if (dataObj.getInt("errno") == RESULT_SUCESS) {
						Log.v(TAG, "get version info successful.");
						// getJSONObject throws if data is missing or is not an object, and the
						// outer catch logs that.
						JSONObject verInfoObj = dataObj.getJSONObject("data");
						if (verInfoObj != null) {
							VersionChecker versionChecker = new VersionChecker(verInfoObj);
							// save current version info.
							versionChecker.saveToSP(RentBikeApplication.getInstance().getSharedPreferences(), false);
							
							Log.v(TAG, "hasNewVersion = " + versionChecker.hasNewVersion());
							Log.v(TAG, "isForceUpdate = " + versionChecker.isForceUpdate());
							Log.v(TAG, "getPackageVersion = " + versionChecker.getPackageVersion());
							Log.v(TAG, "getUpdateMsg = " + versionChecker.getUpdateMsg());
							Log.v(TAG, "getPkgUrl = " + versionChecker.getPkgUrl());
						}
					}else if(dataObj.getInt("errno") == RESULT_FORCE_UPDATE){
						JSONObject verInfoObj = dataObj.getJSONObject("data");
						if (verInfoObj != null) {
							VersionChecker vChecker = new VersionChecker(verInfoObj);
							// Same save as the success path, but with the flag set to true.
							vChecker.saveToSP(RentBikeApplication.getInstance().getSharedPreferences(), true);
							
							Log.v(TAG, "force update.");
							Log.v(TAG, "hasNewVersion = " + vChecker.hasNewVersion());
							Log.v(TAG, "isForceUpdate = " + vChecker.isForceUpdate());
							Log.v(TAG, "getPackageVersion = " + vChecker.getPackageVersion());
							Log.v(TAG, "getUpdateMsg = " + vChecker.getUpdateMsg());
							Log.v(TAG, "getPkgUrl = " + vChecker.getPkgUrl());
						}
					} else {
						Log.e(TAG, "get version info failed.");
						if (dataObj.has("errmsg")) {
							String errMsg = dataObj.getString("errmsg");
							Log.e(TAG, errMsg);
						}
					}
				} else {
					Log.e(TAG, "get version info failed.");
					Log.e(TAG, "response doesn't have a error number field.");
				}
			} else {
				Log.e(TAG, "get version info failed.");
				Log.e(TAG, "response doesn't have any data.");
			}
		} catch (Exception e) {
			Log.e(TAG, "get version info failed.");
			if (e.getMessage() != null)
				Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
    }

}

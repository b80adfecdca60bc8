/*
 * Performs the area-list request for the city picker and reports the outcome as a ResponseStatus.
 * doInBackground maps the action name to its request. sendGetAreaListRequest posts the request's
 * form fields to the area-list URL and interprets the JSON errno. parseCities turns the data array
 * into City objects, stored as the "cityList" extra of the intent from getIntent(), which the
 * activity reads after success. A force-update errno instead saves the returned version details to
 * shared preferences.
 */
package application.brent.com.rentbike.city;

import android.util.Log;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.NetworkResponse;
import application.brent.com.rentbike.netwrok.ResponseStatus;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.upgrade.VersionChecker;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListModel extends BaseModel<CityListActivity> {

    private static final String TAG = "CityListModel";

    public CityListModel(CityListActivity activity) {
        super(activity);
    }

    @Override
    protected ResponseStatus doInBackground(String action) {

        // Each call gets a fresh status, and only the getAreaList action sets anything on it.
        ResponseStatus responseStatus = new ResponseStatus();
        CityListActivity.Action actions = CityListActivity.Action.valueOf(action);
        switch (actions) {
            case getAreaList:
                sendGetAreaListRequest(responseStatus);
                break;
        }

        Log.d(TAG, "responseStatus.status = " + responseStatus.getStatus());
        Log.d(TAG, "responseStatus.message = " + responseStatus.getErrorMessage());
        return responseStatus;
    }

    private void sendGetAreaListRequest(ResponseStatus responseStatus) {
        try {
            GetAreaListRequest request = new GetAreaListRequest();
            String url = AppConst.URL_GET_AREA_LIST;
            Log.i(TAG, "Get Area List url: " + url);
            // The request's name-value pairs become a URL-encoded form body for the POST.
            HttpEntity entity = new UrlEncodedFormEntity(request.toNameValuePairs());
            NetworkResponse networkResponse = HttpNetwork.getInstance().post(url, entity);

            byte[] responseData = networkResponse.data;
            // A null or empty body is treated as a server data error rather than parsed.
            if (responseData != null && responseData.length > 0) {
                JSONObject response = new JSONObject(new String(responseData));

                if (response.has("errno")) {
                    // errno 1 means success, and the status becomes OK even when the data array is
                    // empty. In that case no list is stored and the activity keeps its empty list.
                    if (response.getInt("errno") == 1) {
                        responseStatus.setStatus(ResponseStatus.Status.OK);
                        JSONArray area_array = response.getJSONArray("data");
                        if (area_array != null && area_array.length() > 0) {
                            parseCities(area_array);

                        }
                    } else if (response.getInt("errno") == CheckVersionService.RESULT_FORCE_UPDATE){
                        // For the force-update errno, the data object holds version details, which
                        // are saved to shared preferences with the flag set to true. The status is
                        // not changed on this path.
                        JSONObject version = response.getJSONObject("data");
                        if (version != null) {
                            VersionChecker vChecker = new VersionChecker(version);
                            vChecker.saveToSP(getActivity().getSharedPreferences(), true);
                        }
                    } else {
                        // Any other errno is an error, and errmsg becomes the status message when
                        // present.
                        responseStatus.setStatus(ResponseStatus.Status.Error);

                        if (response.has("errmsg")) {
                            String errorMessage = response.getString("errmsg");
                            responseStatus.setErrorMessage(errorMessage);
                            Log.e(TAG, errorMessage);
                        }
                    }
                } else {
                    // A reply without an errno field is treated as malformed.
                    responseStatus.setStatus(ResponseStatus.Status.Error);
                    responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                    Log.e(TAG, "response doesn't have a error number field.");
                }
            } else {
                responseStatus.setStatus(ResponseStatus.Status.Error);
                responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                Log.e(TAG, "response doesn't have any data.");
            }
        } catch (Exception x) {

            // Any exception, whether from the network or from JSON parsing, becomes an Error
            // status. Its message is copied only when it is non-null.
            responseStatus.setStatus(ResponseStatus.Status.Error);
            if (x.getMessage() != null) {
                responseStatus.setErrorMessage(x.getMessage());
                Log.e(TAG, x.getMessage());
            }
            x.printStackTrace();
        }
    }


    private void parseCities(JSONArray area_array) {
        Log.i(TAG, "Cities number = " + area_array.length());
        ArrayList<City> cities = new ArrayList<City>();
        try {
            for (int i = 0; i < area_array.length(); i++) {
                City area = new City();
                area.fromJSonPacket(area_array.getJSONObject(i));
                cities.add(area);
            }
            // The list is stored only after every element parses. A JSONException on any element
            // leaves no "cityList" extra, while the status already set by the caller stays OK.
            getIntent().putParcelableArrayListExtra("cityList", cities);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

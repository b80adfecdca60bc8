/*
 * Runs the dashboard's two background network actions: find the area for the device's last known
 * location, and fetch the bike sites of an area. doInBackground turns the action string into a
 * DashboardActivity.Action and dispatches it. Each request method posts a form-encoded body, reads
 * the JSON "errno" field and fills the shared ResponseStatus. Results are passed on as extras on
 * getIntent(). The site request reads "mapAreaId", the key the area request writes, and fails with
 * an area ID error when it is absent. Sites fetched from the server are saved to a per-area file,
 * and that file is read back when the server step reports an error.
 */
package application.brent.com.rentbike.dashboard;

import android.text.TextUtils;
import android.util.Log;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.Location;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.NetworkResponse;
import application.brent.com.rentbike.netwrok.ResponseStatus;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.upgrade.VersionChecker;
import application.brent.com.rentbike.util.FileHelper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardModel extends BaseModel {

    private final static String TAG = "DashboardModel";

    public DashboardModel(DashboardActivity activity) {
        super(activity);
    }

    @Override
    protected ResponseStatus doInBackground(String action) {
        ResponseStatus responseStatus = new ResponseStatus();
        // Action.valueOf throws IllegalArgumentException for a name that is not a constant, and
        // nothing here catches it. A constant that matches neither case leaves responseStatus as
        // it was built.
        DashboardActivity.Action actions = DashboardActivity.Action.valueOf(action);

        switch (actions) {
            case getCurrentArea:
                sendGetCurrentAreaRequest(responseStatus);
                break;
            case getSiteByArea:
                sendGetSiteByAreaRequest(responseStatus);
                break;
        }

        Log.d(TAG, "responseStatus.status = " + responseStatus.getStatus());
        Log.d(TAG, "responseStatus.message = " + responseStatus.getErrorMessage());


        return responseStatus;
    }

    /**
     * send request to fetch current area
     */
    private void sendGetCurrentAreaRequest(ResponseStatus responseStatus) {
        try {
            // With no last known location nothing is sent, and responseStatus is left untouched.
            Location location = DashboardActivity.getLastKnownLocation();
            if (location != null) {
                GetCurrentAreaRequest request = new GetCurrentAreaRequest(
                        location.getLatitude(), location.getLongitude());
                String url = AppConst.URL_GET_CURRENT_AREA;
                Log.i(TAG, "Get Current Area url: " + url);
                // The form body holds the latitude and longitude pairs built by
                // GetCurrentAreaRequest.
                HttpEntity httpEntity = new UrlEncodedFormEntity(request.toNameValuePairs());
                NetworkResponse networkResponse = HttpNetwork.getInstance().post(url, httpEntity);

                // parse the response data
                byte[] data = networkResponse.data;
                // A null or zero-length body is reported with the server_data_error string, the
                // same as a body that lacks "errno".
                if (null != data && data.length > 0) {
                    JSONObject dataResponse = new JSONObject(new String(data));
                    if (dataResponse.has("errno")) {
                        // errno 1 means success. Missing fields keep their defaults: isSupport
                        // true, id -1, name "". For example,
                        // {"errno":1,"data":{"id":5,"name":"A"}} gives isSupport true, mapAreaId 5
                        // and mapAreaName "A". If "data" is absent, getJSONObject throws into the
                        // catch below, which replaces the OK with Error.
                        if (dataResponse.getInt("errno") == 1) {
                            responseStatus.setStatus(ResponseStatus.Status.OK);
                            //向下一个 Activity 传值
                            JSONObject jsonObject = dataResponse.getJSONObject("data");
                            if (null != jsonObject) {
                                boolean isSupport = true;
                                int areaId = -1;
                                String areaName = "";
                                if (jsonObject.has("isSupport")) {
                                    isSupport = jsonObject.getBoolean("isSupport");
                                }
                                if (jsonObject.has("id")) {
                                    areaId = jsonObject.getInt("id");
                                }
                                if (jsonObject.has("name")) {
                                    areaName = jsonObject.getString("name");
                                }
                                getIntent().putExtra("isSupport", isSupport);
                                getIntent().putExtra("mapAreaId", areaId);
                                getIntent().putExtra("mapAreaName", areaName);
                            }
                        }
                        else if (dataResponse.getInt("errno") == CheckVersionService.RESULT_FORCE_UPDATE) {
                            JSONObject jsonObject = dataResponse.getJSONObject("data");
                            if (null != jsonObject) {
                                VersionChecker vChecker = new VersionChecker(jsonObject);
                                vChecker.saveToSP(getActivity().getSharedPreferences(), true);
                            }
                        }
                        else {
                            responseStatus.setStatus(ResponseStatus.Status.Error);
                            if (dataResponse.has("errmsg")) {
                                String errmsg = dataResponse.getString("errmsg");
                                responseStatus.setErrorMessage(errmsg);
                                Log.e(TAG, errmsg);
                            }
                        }
                    } else {
                        responseStatus.setStatus(ResponseStatus.Status.Error);
                        responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                        Log.e(TAG, "response doesn't have a error number field.");
                    }
                } else {
                    responseStatus.setStatus(ResponseStatus.Status.Error);
                    responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                    Log.e(TAG, "response doesn't have any data.");
                }
            }
        } catch (Exception e) {
            // Network, encoding and JSON failures all end here as Error. The exception message is
            // used only when it is non-null.
            responseStatus.setStatus(ResponseStatus.Status.Error);
            if (e.getMessage() != null) {
                responseStatus.setErrorMessage(e.getMessage());
                Log.e(TAG, e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * send request to fetch sites belong to area
     */
    private void sendGetSiteByAreaRequest(ResponseStatus responseStatus) {
        try {
            // Reads the id that the current-area request stored; it is -1 when the extra was never
            // set.
            final int areaId = this.getIntent().getIntExtra("mapAreaId", -1);
            if (areaId != -1) {
                GetSiteByAreaRequest request = new GetSiteByAreaRequest(areaId);
                String url = AppConst.URL_GET_SITES_BY_AREA;
                Log.i(TAG, "Get Site By Area areaId: " + areaId);
                Log.i(TAG, "Get Site By Area url: " + url);
                HttpEntity httpEntity = new UrlEncodedFormEntity(request.toNameValuePairs());
                NetworkResponse networkResponse = HttpNetwork.getInstance().post(url, httpEntity);

                // parse the response data
                byte[] data = networkResponse.data;
                if (null != data && data.length > 0) {
                    JSONObject dataResponse = new JSONObject(new String(data));
                    if (dataResponse.has("errno")) {
                        // On errno 1, "data" must be a JSON array, or getJSONArray throws into the
                        // catch. An empty array leaves the status OK but writes no "bikeSiteList"
                        // extra.
                        if (dataResponse.getInt("errno") == 1) {
                            responseStatus.setStatus(ResponseStatus.Status.OK);
                            //解析从服务器返回的数据
                            final JSONArray jsonArray = dataResponse.getJSONArray("data");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                //开启新的线程将获取的数据（已经是JSON格式）保存到本地
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileHelper.saveSites(String.valueOf(areaId), jsonArray.toString());
                                    }
                                }).start();
                                // Passing false marks these sites as coming from the server and
                                // not from the cached file.
                                parseBikeSites(jsonArray, false); // 解析站点信息
                            }
                        }
                        else if (dataResponse.getInt("errno") == CheckVersionService.RESULT_FORCE_UPDATE) {
                            JSONObject jsonObject = dataResponse.getJSONObject("data");
                            if (null != jsonObject) {
                                VersionChecker vChecker = new VersionChecker(jsonObject);
                                vChecker.saveToSP(getActivity().getSharedPreferences(), true);
                            }
                        }
                        else {
                            responseStatus.setStatus(ResponseStatus.Status.Error);
                            if (dataResponse.has("errmsg")) {
                                String errmsg = dataResponse.getString("errmsg");
                                responseStatus.setErrorMessage(errmsg);
                                Log.e(TAG, errmsg);
                            }
                        }
                    } else {
                        responseStatus.setStatus(ResponseStatus.Status.Error);
                        responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                        Log.e(TAG, "response doesn't have a error number field.");
                    }
                } else {
                    responseStatus.setStatus(ResponseStatus.Status.Error);
                    responseStatus.setErrorMessage(getActivity().getString(R.string.server_data_error));
                    Log.e(TAG, "response doesn't have any data.");
                }

                // 如果出现网络数据获取错误，就去本地保存的数据里面查找并解析
                if (responseStatus.getStatus() == ResponseStatus.Status.Error) {
                    String cachedSites = FileHelper.loadSites(String.valueOf(areaId));
                    if (!TextUtils.isEmpty(cachedSites)) {
                        responseStatus.setStatus(ResponseStatus.Status.OK); // 从服务器失败，但从本地读取成功了，就设定该状态为OK
                        JSONArray jsonArray = new JSONArray(cachedSites);
                        parseBikeSites(jsonArray, true);
                    }
                }

            } else {
                // Without an area id no request is sent and no cached file is tried.
                responseStatus.setStatus(ResponseStatus.Status.Error);
                responseStatus.setErrorMessage("area ID 为 -1");
                Log.e(TAG, "area ID is -1");
            }
        } catch (Exception e) {
            responseStatus.setStatus(ResponseStatus.Status.Error);
            if (e.getMessage() != null) {
                responseStatus.setErrorMessage(e.getMessage());
                Log.e(TAG, e.getMessage());
            }
            e.printStackTrace();
        }
    }

    //解析json格式数据
    private void parseBikeSites(JSONArray jsonArray, boolean isLocal) {
        // Builds one BikeSite per array element, and the isLocal flag is handed to each
        // BikeSite.fromJSonPacket call.
        Log.i(TAG, "Bike sites number = " + jsonArray.length());
        ArrayList<BikeSite> arrBikeSites = new ArrayList<BikeSite>();
        // One bad element aborts the whole loop, so this call writes no "bikeSiteList" at all
        // rather than a partial one.
        try {
            for (int i = 0; i < jsonArray.length(); i++) { //逐个解析
                BikeSite bikeSite = new BikeSite();
                bikeSite.fromJSonPacket(jsonArray.getJSONObject(i), isLocal);
                arrBikeSites.add(bikeSite);
            }
            //向下一个 Activity 传值
            getIntent().putParcelableArrayListExtra("bikeSiteList", arrBikeSites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs the splash screen's background work: registering this install's push id with the server and
 * fetching the splash ad. doInBackground picks a request method from the action name, and that
 * method fills the shared ResponseStatus, posts a form through HttpNetwork and reads a JSON reply
 * in which errno 1 means success. Registration saves the returned user token in the application's
 * shared preferences, or saves upgrade data when the server demands an update. The ad request
 * saves the href plus either a local image path or the remote image URL in the activity's shared
 * preferences.
 */
package application.brent.com.rentbike.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.netwrok.NetworkResponse;
import application.brent.com.rentbike.netwrok.ResponseStatus;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.upgrade.VersionChecker;
import application.brent.com.rentbike.util.BmpUtil;
import application.brent.com.rentbike.util.CommonUtil;
import application.brent.com.rentbike.util.FileHelper;
import application.brent.com.rentbike.util.IOUtil;

import com.avos.avoscloud.AVInstallation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 闪屏界面Model
 *
 */
public class SplashModel extends BaseModel {
	private static final String TAG = "SplashModel";
	/**
	 * Appended to the push id before hashing to build the registration secret.
	 */
	private static final String KEY = "YOUR_REGISTER_KEY"; // 签名盐值
	/**
	 * Sent in the pushType form field, where it is serialized as "3".
	 */
	private static final int PUSH_TYPE_LEANCLOUD = 3; // leanCloud
	
	public SplashModel(SplashActivity splashActivity) {
		super(splashActivity);
	}

	/**
	 * 根据任务类型做相应的后台操作
	 */
	@Override
	protected ResponseStatus doInBackground(String action) {
		ResponseStatus rs = new ResponseStatus();
		// valueOf throws IllegalArgumentException for a name that is not an Action constant, and
		// nothing here catches it; an action with no case returns rs as it was constructed.
		switch (SplashActivity.Action.valueOf(action)) {
		case registerDeviceToken:
			sendRegisterDeviceTokenRequest(rs); // 注册设备Token
			break;
		case getSplashAdsInfo:
			sendGetSplashAdsInfoRequest(rs); // 获取闪屏广告信息
			break;
			
		default:
			break;
		}
		return rs;
	}
	
	// 注册设备Token
	private void sendRegisterDeviceTokenRequest(ResponseStatus rs){
		Log.i(TAG, "send registerDeviceToken request.");
		
		try {			
			// The LeanCloud installation's object id is used as the device token; if it is empty,
			// the request is skipped and this method leaves rs untouched.
			String deviceToken = AVInstallation.getCurrentInstallation().getObjectId();
			Log.i(TAG, "deviceToken:" + deviceToken);

			if(!TextUtils.isEmpty(deviceToken)){
				RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest();
				request.setDeviceToken(deviceToken);
				request.setPushType(PUSH_TYPE_LEANCLOUD);
				// The secret is the MD5 of the id followed by KEY; for an id "abc", the string
				// hashed is "abc" + KEY.
				String str = deviceToken + KEY;
				request.setSecret(CommonUtil.getMd5String(str));
				String url = AppConst.URL_REGISTER;
				Log.i(TAG, "Register DeviceToken url: " + url);
				
				HttpEntity entity = new UrlEncodedFormEntity(request.toNameValuePairs());
				// Any exception from here through the JSON parsing falls into the catch at the
				// end, which marks rs as Error.
				NetworkResponse response = HttpNetwork.getInstance().post(url, entity);
				byte[] data = response.data;
				
				if (data != null && data.length > 0) {
					JSONObject jsonResponse = new JSONObject(new String(data));
					if (jsonResponse.has("errno")) {	
						// The status is set to OK first and is downgraded to Error only if the
						// token field is missing or empty; getJSONObject throws when "data" is
						// absent, and the catch turns that into Error.
						if(jsonResponse.getInt("errno") == 1){ // 注册成功
							rs.setStatus(ResponseStatus.Status.OK);
							JSONObject result = jsonResponse.getJSONObject("data");
							if(result != null){
								if (result.has("token")) {
									String userToken = result.getString("token");
									if (!TextUtils.isEmpty(userToken)) {
										Log.i(TAG, "user token received.");
										// Saved under "token" in the application-wide preferences,
										// while upgrade data and ad data go to the activity's
										// preferences.
										RentBikeApplication.getInstance().getSharedPreferences().edit().putString("token", userToken).commit();
									} else {
										rs.setStatus(ResponseStatus.Status.Error);
										Log.e(TAG, "user token is null.");
									}
								} else {
									rs.setStatus(ResponseStatus.Status.Error);
									Log.e(TAG, "response doesn't have a valid token field.");
								}
							}
						} else if(jsonResponse.getInt("errno") == CheckVersionService.RESULT_FORCE_UPDATE){ // android软件版本不匹配,需升级
							// 保存升级记录的相关信息, 强制升级
							JSONObject result = jsonResponse.getJSONObject("data");
							if(result != null){
								VersionChecker vChecker = new VersionChecker(result);
								vChecker.saveToSP(getActivity().getSharedPreferences(), true);
							}
						} else{ // 注册失败
							// Any other errno counts as failure, and errmsg is only logged.
							rs.setStatus(ResponseStatus.Status.Error);
							if (jsonResponse.has("errmsg")) {
								String errorMessage = jsonResponse.getString("errmsg");
								Log.e(TAG, errorMessage);
							}
						}
					} else {
						rs.setStatus(ResponseStatus.Status.Error);
						Log.e(TAG, "response doesn't have a error number field.");
					}
				} else {
					rs.setStatus(ResponseStatus.Status.Error);
					Log.e(TAG, "response doesn't have any data.");
				}
			}	
		} catch (Exception e) {
			rs.setStatus(ResponseStatus.Status.Error);
			e.printStackTrace();
		}
	}
	
	// 发起获取闪屏图片广告信息的请求
	private void sendGetSplashAdsInfoRequest(ResponseStatus rs){
		Log.i(TAG, "send GetSplashAdsInfo request.");
		try {			
			GetSplashAdsInfoRequest request = new GetSplashAdsInfoRequest();
			String url = AppConst.URL_GET_SPLASH_ADS_INFO;
			Log.i(TAG, "Get Splash Ads Info url: " + url);
			// The form body is empty, so this POST carries no parameters.
			HttpEntity entity = new UrlEncodedFormEntity(request.toNameValuePairs());
			NetworkResponse response = HttpNetwork.getInstance().post(url, entity);
			byte[] data = response.data;
			
			if (data != null && data.length > 0) { // 有响应数据
				JSONObject jsonResponse = new JSONObject(new String(data));
				if (jsonResponse.has("errno")) { 
					if(jsonResponse.getInt("errno") == 1){ // 获取成功
						// OK is set before the fields are read; a missing img or href makes
						// getString throw, and the catch turns that into Error, as do the
						// empty-value checks below.
						rs.setStatus(ResponseStatus.Status.OK);
						JSONObject result = jsonResponse.getJSONObject("data");
						if (result != null) {
							String image = result.getString("img"); // 广告图片网络接口
							String imageHref = result.getString("href"); // 闪屏图片广告点击后的网络接口
							// 保存图片文件的URL和图片的href
							if (TextUtils.isEmpty(image) == false && TextUtils.isEmpty(imageHref) == false){ 
								Log.i(TAG, "image URL = " + image);
								Log.i(TAG, "image href URL = " + imageHref);
								// Downloads and writes the image before returning; an empty result
								// means no path was obtained.
								String path = saveImageInLocal(image); // 广告图片的存储路径
								if(TextUtils.isEmpty(path) == false){ // 成功保存到本地
									// With a local copy, the file path is written under
									// "imagePath"; otherwise the remote URL is written under
									// "img", so which key is written depends on the download. The
									// href is saved in both cases.
									getActivity().getSharedPreferences().edit().putString("imagePath", path).putString("href", imageHref).commit();
								}else{ // 未保存到本地成功
									getActivity().getSharedPreferences().edit().putString("img", image).putString("href", imageHref).commit();
								}
							} else { // 未返回有效的广告URL地址或者未返回有效的广告页面链接地址(广告图点击之后的Web接口)
								rs.setStatus(ResponseStatus.Status.Error);
								Log.e(TAG, "response doesn't have valid image url or image href url.");
							}
						} else {
							rs.setStatus(ResponseStatus.Status.Error);
							Log.e(TAG, "response doesn't have valid image url or image href url.");
						}
					} else{ // 获取失败
						rs.setStatus(ResponseStatus.Status.Error);
						if (jsonResponse.has("errmsg")) {
							String errorMessage = jsonResponse.getString("errmsg");
							Log.e(TAG, errorMessage);
						}
					} 
				} else {
					rs.setStatus(ResponseStatus.Status.Error);
					Log.e(TAG, "response doesn't have a error number field.");
				}
			} else {
				rs.setStatus(ResponseStatus.Status.Error);
				Log.e(TAG, "response doesn't have any data.");
			}
		} catch (Exception e) {
			rs.setStatus(ResponseStatus.Status.Error);
			e.printStackTrace();
		}
	}

    // 把广告图片保存到本地
    private String saveImageInLocal(String urlImage){
    	String savedPath = "";
    	if(!TextUtils.isEmpty(urlImage)){
        	try{
    		    HttpGet httpRequest = new HttpGet(urlImage); 
    		    HttpClient httpClient = new DefaultHttpClient();  
    		    HttpResponse httpResponse = httpClient.execute(httpRequest);  
    		    // 判断是否请求成功  
    		    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
    		        // 获得响应信息  
    		        InputStream result = httpResponse.getEntity().getContent();  
    		        if(result != null){
    		        	// The whole response body is read into memory before decoding.
    		        	byte[] readBytes = IOUtil.readBytes(result);
    		            // 解码
    		            Bitmap bitmap = BitmapFactory.decodeByteArray(readBytes, 0, readBytes.length);
    		            // 保存到本地
    		            String filePath = FileHelper.getSplashImageFilePath();
    		            if(!TextUtils.isEmpty(filePath)){
    		            	// savedPath is assigned before the save call, so the path is returned
    		            	// whenever FileHelper supplies one and no IOException is thrown.
    		            	savedPath = filePath;
        			        File file = new File(filePath);  
        			        BmpUtil.saveBmpAsFile(bitmap, file);  
    		            }
    		        }
    		    }  
        	}catch(IOException e){  
        		 e.printStackTrace();  
        	}
    	}
        
        return savedPath;
    }
}

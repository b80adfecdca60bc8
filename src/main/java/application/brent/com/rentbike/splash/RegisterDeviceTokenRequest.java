/*
 * Holds the three values that device registration posts and turns them into form pairs for a
 * URL-encoded body. Callers fill the token, secret and push type through the setters, then call
 * toNameValuePairs to get the pairs in a fixed order.
 */
package application.brent.com.rentbike.splash;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterDeviceTokenRequest {
	
	private static final String DEVICE_TOKEN = "deviceToken";
	private static final String SECRET = "secret";
	private static final String PUSH_TYPE = "pushType";
	private String deviceToken;
	private int pushType;
	private String secret;
	
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public int getPushType() {
		return pushType;
	}
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	
	public RegisterDeviceTokenRequest(){
	}
	
	/**
	 * Pairs are added as deviceToken, secret, pushType; a pushType of 3 becomes the string "3",
	 * and any string field left unset is passed through as a null value.
	 */
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair(DEVICE_TOKEN, deviceToken));
		data.add(new BasicNameValuePair(SECRET, secret));
		data.add(new BasicNameValuePair(PUSH_TYPE, String.valueOf(pushType)));
		return data;
	}
}

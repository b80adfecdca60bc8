/*
 * Builds the form body for the splash ad request; it has no fields, so the returned list is always
 * empty.
 */
package application.brent.com.rentbike.splash;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

//获取闪屏广告
public class GetSplashAdsInfoRequest {

	public GetSplashAdsInfoRequest(){
	}
	
	public List<NameValuePair> toNameValuePairs() {
		return new ArrayList<NameValuePair>();
	}
}

/*
 * Builds the form parameters of a request carrying one coordinate pair: the base parameters first,
 * then latitude and longitude as decimal strings.
 */
package application.brent.com.rentbike.dashboard;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.base.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds the location's "lat" and "lng" to the base request parameters.
 */
public class GetCurrentAreaRequest extends BaseRequest {
	private double latitude;
	private double longitude;

	public GetCurrentAreaRequest(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	@Override
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> nameValuePairs = super.toNameValuePairs();
		// String.valueOf writes the double as Java text, for example 39.9 becomes "39.9".
		nameValuePairs.add(new BasicNameValuePair(AppConst.LATITUDE, String.valueOf(latitude)));
		nameValuePairs.add(new BasicNameValuePair(AppConst.LONGITUDE, String.valueOf(longitude)));
		return nameValuePairs;
	}
}

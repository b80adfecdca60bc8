/*
 * Builds the form body for the site-by-area request: the base request's pairs plus "areaId"
 * written as decimal text.
 */
package application.brent.com.rentbike.dashboard;

import application.brent.com.rentbike.base.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSiteByAreaRequest extends BaseRequest {
	private	int		areaId = -1;
	
	public GetSiteByAreaRequest(int id) {
		areaId = id;
	}
	
	public void setAreaId(int id) {
		areaId = id;
	}
	
	public double getAreaId() {
		return areaId;
	}
	
	@Override
    public List<NameValuePair> toNameValuePairs() {
    	// Appends to the list returned by the superclass, so the base pairs come first. For
    	// example, areaId 5 is sent as "areaId"="5".
    	List<NameValuePair> nameValuePairs = super.toNameValuePairs();
        nameValuePairs.add(new BasicNameValuePair("areaId", String.valueOf(areaId)));
        return nameValuePairs;
    }
}

/*
 * Builds the form fields for the area-list POST, adding nothing beyond what the base request
 * supplies.
 */
package application.brent.com.rentbike.city;

import application.brent.com.rentbike.base.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetAreaListRequest extends BaseRequest {

    public GetAreaListRequest() {
    }

    @Override
    public List<NameValuePair> toNameValuePairs() {
        return super.toNameValuePairs();
    }

}

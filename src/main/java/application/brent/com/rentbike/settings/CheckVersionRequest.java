/*
 * A version-check request that adds no parameters of its own and sends exactly the name/value
 * pairs its base request builds.
 */
package application.brent.com.rentbike.settings;

import application.brent.com.rentbike.base.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;

@SuppressWarnings("serial")
public class CheckVersionRequest extends BaseRequest {

	public CheckVersionRequest() {
		super();
	}

	@Override
	public List<NameValuePair> toNameValuePairs() {
		return super.toNameValuePairs();
	}
}

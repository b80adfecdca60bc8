/*
 * Mutable result that HttpNetwork's get and post fill with status, headers and body bytes.
 */
package application.brent.com.rentbike.netwrok;

import java.util.HashMap;

public class NetworkResponse {
	public int status;
	/**
	 * Set only for status 200; errorData holds the body for any other status.
	 */
	public byte[] data;
	public byte[] errorData;
	public HashMap<String, String> headers = new HashMap<String, String>();
	public boolean isGZip = false;
	public long contentLength;
	
	public NetworkResponse() {
	}	
}

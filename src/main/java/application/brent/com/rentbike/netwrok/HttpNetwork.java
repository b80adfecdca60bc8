/*
 * Sends HTTP GET and POST requests through a single shared instance and collects each result into
 * a NetworkResponse. The short get and post overloads fill in a 20 second timeout and one retry,
 * then pass to the full overload. That overload asks newHttpClient for a client, copies the
 * headers onto the request, runs it, and lets setResponseStatus record the headers and gzip flag.
 * It then reads the body into data for status 200 or into errorData otherwise, and shuts the
 * client down. The only shared state is the provider set by init, which isNetworkAvailable checks
 * before any client or connection is built.
 */
package application.brent.com.rentbike.netwrok;

import android.util.Log;

import application.brent.com.rentbike.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpNetwork {
	/**
	 * Milliseconds, so 20000 is 20 seconds; newHttpClient uses it as both the connect timeout and
	 * the socket read timeout.
	 */
	private static final int HTTP_NETWORK_TIMEOUT = 20000;
	/**
	 * Created eagerly, and the constructor is private, so init on this object affects every
	 * caller.
	 */
	private static HttpNetwork instance = new HttpNetwork();

	public static HttpNetwork getInstance() {
		return instance;
	}

	/**
	 * Returns an unconnected connection, or null after a 2 second pause when the provider reports
	 * no network, or null when anything in the try throws (for example a malformed URL). For https
	 * URLs the connection gets a TLS socket factory whose trust manager forwards every check to
	 * the platform default.
	 */
	public HttpURLConnection newHttpConnection(String strUrl) {
		HttpURLConnection conn = null;
		if (!isNetworkAvailable()) {
			try {
				// An interrupt only ends the wait early and is logged; the method still returns
				// null.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				log("getConnection sleep failed..");
			}
			return null;
		}

		try {

			URL mUrl = new URL(strUrl);
			conn = (HttpURLConnection) mUrl.openConnection();

			if (conn instanceof HttpsURLConnection) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				trustStore.load(null, null);

				// Delegate certificate checks to the platform's default trust manager
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				// If the first manager is not an X509TrustManager, the cast throws and the catch
				// below returns null.
				final X509TrustManager defaultTm = (X509TrustManager) tmf
						.getTrustManagers()[0];

				X509TrustManager tm = new X509TrustManager() {
					@Override
					public void checkClientTrusted(
							X509Certificate[] chain, String authType)
							throws CertificateException {
						defaultTm.checkClientTrusted(chain, authType);
					}

					@Override
					public void checkServerTrusted(
							X509Certificate[] chain, String authType)
							throws CertificateException {
						defaultTm.checkServerTrusted(chain, authType);
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return defaultTm.getAcceptedIssuers();
					}
				};

				SSLContext ctx = SSLContext.getInstance("TLS");

				// Null key managers mean no client certificate is offered; a null SecureRandom
				// lets the context pick its default source.
				ctx.init(null, new TrustManager[] { tm }, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(ctx
						.getSocketFactory());

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return conn;

	}

	/**
	 * Stays null until init is called, and isNetworkAvailable treats null as available.
	 */
	private NetworkAvailableProvider networkAvailableProvider;

	private HttpNetwork() {

	}

	public void init(NetworkAvailableProvider networkAvailableProvider) {
		this.networkAvailableProvider = networkAvailableProvider;
	}

	public NetworkResponse get(String url) throws IOException {
		return get(url, HTTP_NETWORK_TIMEOUT, 1);
	}

	public NetworkResponse get(String url, int timeoutInMillisecond, int retryTimes)
			throws IOException {
		HashMap<String, String> headers = new HashMap<String, String>();
		return get(url, headers, timeoutInMillisecond, retryTimes);
	}

	public NetworkResponse get(String url, HashMap<String, String> headers) throws IOException {
		return get(url, headers, HTTP_NETWORK_TIMEOUT, 1);
	}

	/**
	 * The body is read inside the try because the finally block shuts down the connection manager,
	 * after which the response stream can no longer be read. Each call builds and discards its own
	 * client.
	 */
	public NetworkResponse get(String url, HashMap<String, String> headers,
			int timeoutInMillisecond, int retryTimes) throws IOException {
		NetworkResponse nresponse = new NetworkResponse();

		DefaultHttpClient client = newHttpClient(timeoutInMillisecond,
				retryTimes, url.startsWith("https://"));
		try {
			if (client == null) {
				throw new IOException(
						"Network connection is not available");
			}

			HttpGet get = newHttpGet(url);

			// A null map is swapped for an empty one, so the copy loop is skipped.
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			if (headers != null && !headers.isEmpty()) {
				Iterator<Map.Entry<String, String>> headerIter = headers
						.entrySet().iterator();
				while (headerIter.hasNext()) {
					Map.Entry<String, String> entry = headerIter.next();
					// setHeader replaces any header of the same name that is already on the
					// request.
					get.setHeader(entry.getKey(), entry.getValue());
				}
			}

			HttpResponse response = client.execute(get);
			nresponse.status = response.getStatusLine().getStatusCode();
			log("get request response status: " + nresponse.status);

			// Must run before the body is read, because it sets isGZip, which readBytes uses to
			// decide whether to unzip.
			setResponseStatus(response, nresponse);

			// Only exactly 200 fills data; a 201 or 204, for example, takes the else branch and
			// lands in errorData.
			if (nresponse.status == 200) {
				byte[] responseData = readBytes(
						response.getEntity().getContent(), nresponse.isGZip);
				nresponse.data = responseData;
			} else {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					byte[] responseData = readBytes(
							httpEntity.getContent(), nresponse.isGZip);
					nresponse.errorData = responseData;
				}
			}

			// contentLength comes from the Content-Length header and stays 0 when that header is
			// absent; it is not the number of bytes read.
			log("get request response length: " + nresponse.contentLength);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return nresponse;
	}

	public NetworkResponse post(String url, HttpEntity entity) throws IOException {
		return post(url, entity, HTTP_NETWORK_TIMEOUT, 1);
	}

	public NetworkResponse post(String url, HttpEntity entity,
			int timeoutInMillisecond, int retryTimes) throws IOException {

		HashMap<String, String> headers = new HashMap<String, String>();
		return post(url, headers, entity, timeoutInMillisecond, retryTimes);
	}


	public NetworkResponse post(String url, HashMap<String, String> headers,
			HttpEntity entity) throws IOException {
		return post(url, headers, entity, HTTP_NETWORK_TIMEOUT, 1);
	}

	/**
	 * Works like the full get overload; when entity is null the POST is sent with no body.
	 */
	public NetworkResponse post(String url, HashMap<String, String> headers,
			HttpEntity entity, int timeoutInMillisecond, int retryTimes) throws IOException {
		NetworkResponse nresponse = new NetworkResponse();

		DefaultHttpClient client = newHttpClient(timeoutInMillisecond,
				retryTimes, url.startsWith("https://"));
		try {
			if (client == null) {
				throw new IOException(
						"Network connection is not available");
			}

			HttpPost post = newHttpPost(url);

			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			if (headers != null && !headers.isEmpty()) {
				Iterator<Map.Entry<String, String>> headerIter = headers.entrySet()
						.iterator();
				while (headerIter.hasNext()) {
					Map.Entry<String, String> entry = headerIter.next();
					post.setHeader(entry.getKey(), entry.getValue());
				}
			}
			if (entity != null) {
				post.setEntity(entity);
			}

			HttpResponse response = client.execute(post);
			nresponse.status = response.getStatusLine().getStatusCode();
			log("post request response status: " + nresponse.status);

			setResponseStatus(response, nresponse);

			if (nresponse.status == 200) {
				byte[] responseData = readBytes(
						response.getEntity().getContent(), nresponse.isGZip);
				nresponse.data = responseData;
			} else {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					byte[] responseData = readBytes(
							httpEntity.getContent(), nresponse.isGZip);
					nresponse.errorData = responseData;
				}
			}

			log("post request response length: " + nresponse.contentLength);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return nresponse;
	}

	public DefaultHttpClient newHttpClient(){
		return newHttpClient(HTTP_NETWORK_TIMEOUT, 1);
	}

	public DefaultHttpClient newHttpClient(int timeoutInMillisecond, int retryTimes){
		return newHttpClient(timeoutInMillisecond, retryTimes, false);
	}

	/**
	 * Returns null after a 2 second pause when the network is unavailable. The same value sets the
	 * connect and read timeouts. With retryTimes of 1, a failed request is retried once, including
	 * requests already sent, because of the true flag; with 0 or less the client keeps its own
	 * default retry handler.
	 */
	public DefaultHttpClient newHttpClient(int timeoutInMillisecond, int retryTimes, boolean isSSL) {
		DefaultHttpClient client = null;

		if (!isNetworkAvailable()) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				log("newHttpClient sleep failed..");
			}
			return null;
		}

		client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params,
				timeoutInMillisecond);
		HttpConnectionParams.setSoTimeout(params, timeoutInMillisecond);

		if (retryTimes > 0) {
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
					retryTimes, true));
		}

		return client;
	}

	public HttpGet newHttpGet(String url) {
		return new HttpGet(url);
	}

	public HttpPost newHttpPost(String url) {
		return new HttpPost(url);
	}
	
	/**
	 * GZIPInputStream reads the gzip header when it is built, so a body flagged gzip that is not
	 * gzip throws IOException here.
	 */
	public static byte[] readBytes(InputStream is, boolean isGzip)
			throws IOException {
		byte[] bytes = null;
		if (isGzip) {
			bytes = readBytes(new GZIPInputStream(is));
		} else {
			bytes = readBytes(is);
		}

		return bytes;
	}

	public static byte[] readBytes(InputStream is) throws IOException {
		return IOUtil.readBytes(is);
	}

	/**
	 * Header names repeated in the response keep only their last value in the map. A
	 * Content-Length that is not a number makes parseLong throw, and that exception leaves get or
	 * post unchecked. The early return only stops the gzip scan, since it is the last step.
	 */
	void setResponseStatus(HttpResponse response, NetworkResponse nresponse) {
		Header[] responseHeaders = response.getAllHeaders();
		if (responseHeaders != null) {
			for (Header header : responseHeaders) {
				nresponse.headers.put(header.getName(), header.getValue());
			}
		}

		Header contentLength = response.getFirstHeader("Content-Length");
		if (contentLength != null && contentLength.getValue() != null
				&& contentLength.getValue().length() > 0) {
			nresponse.contentLength = Long.parseLong(contentLength.getValue());
		}

		Header[] encodings = response.getHeaders("Content-encoding");
		if (encodings != null) {
			for (Header h : encodings) {
				if ("Content-encoding".equalsIgnoreCase(h.getName())
						&& "gzip".equalsIgnoreCase(h.getValue())) {
					nresponse.isGZip = true;
					return;
				}
			}
		}
	}

	 void log(String message) {
		 Log.d(getClass().getName(), message);
		 }
	/**
	 * A null provider counts as available, so without init no request is blocked.
	 */
	boolean isNetworkAvailable() {
		return networkAvailableProvider == null
				|| networkAvailableProvider.isNetworkAvailable();
	}

}

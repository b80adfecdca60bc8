/*
 * Loads a bitmap from a URL into an ImageView with the same flow as the GIF loader. It adds a
 * forceRefresh flag and carries a session cookie across loaders. loadImage records the view and
 * URL, shows a cached bitmap unless a refresh is forced, and otherwise starts a thread that runs
 * run(). run() fetches the image with a GET that carries JSESSIONID, caches the decoded bitmap and
 * posts a message. handleMessage then sets the bitmap from the cache on the creating thread.
 */
package application.brent.com.rentbike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用于本地缓存网络图片的工具类
 * 
 */
public class ImageViewLoader implements Runnable, Handler.Callback {

	/**
	 * A URL-keyed cache that the collector may empty under memory pressure. It is synchronized
	 * because download threads write while the handler thread reads.
	 */
	private static Map<String, SoftReference<Bitmap>> mSoftRefeBmps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private Handler mHandler = new Handler(this);
	private ImageView mImageView;
	private String mImageUrl;
	/**
	 * Shared by all loaders. It is sent as the JSESSIONID cookie and replaced by the JSESSIONID value
	 * after each 200 response.
	 */
	public static String mSessionId;

	private ImageViewLoader() {
	}

	public static ImageViewLoader from() {
		return new ImageViewLoader();
	}

	/**
	 * 尝试从缓存中获取图片，并设置到ImageView控件中，如果没有缓存则开启线程从网络下载，然后缓存图片并设置到imageView中
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 * @param imageView
	 *            用于显示图片的控件
	 * @param forceRefresh
	 *            是否强制刷新(重新从网络获取)
	 */
	public void loadImage(ImageView imageView, String imageUrl,
			boolean forceRefresh) {
		mImageView = imageView;
		mImageUrl = imageUrl;

		if (!TextUtils.isEmpty(mImageUrl)) {
			// A forced refresh skips the lookup, and the new download replaces the cache entry for
			// this URL.
			if (!forceRefresh) {
				SoftReference<Bitmap> softReference = mSoftRefeBmps
						.get(mImageUrl);
				if (softReference != null) {
					Bitmap bmp = softReference.get();
					if (bmp != null) {
						mImageView.setImageBitmap(bmp);
						return;
					}
				}
			}

			new Thread(this).start();
		}
	}

	public void run() {
		try {
			HttpGet httpRequest = new HttpGet(mImageUrl);
			// Each run builds a new DefaultHttpClient whose cookie store starts empty, so the
			// session is sent as an explicit header.
			if (!TextUtils.isEmpty(mSessionId)) {
				httpRequest.setHeader("Cookie", "JSESSIONID=" + mSessionId);
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// For a non-200 status nothing is cached, no message is sent, and mSessionId is left
			// unchanged.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream stream = httpResponse.getEntity().getContent();
				if (stream != null) {
					byte[] data = IOUtil.readBytes(stream);
					// decodeByteArray returns null for bytes it cannot decode. The reference then
					// holds null and handleMessage leaves the view alone.
					mSoftRefeBmps.put(
							mImageUrl,
							new SoftReference<Bitmap>(BitmapFactory
									.decodeByteArray(data, 0, data.length)));
					Message message = mHandler.obtainMessage();
					message.sendToTarget();
				}

				// Takes the first JSESSIONID cookie the response stored in the client. If there is
				// none, the previous session id is kept.
				CookieStore cookieStore = ((DefaultHttpClient) httpClient)
						.getCookieStore();
				List<Cookie> cookies = cookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {
						mSessionId = cookies.get(i).getValue();
						break;
					}
				}
			}
		} catch (IOException e) {
			// Transport and protocol errors are only printed, and the view keeps its current
			// image.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the bitmap back from the cache rather than from the message, so the view is updated
	 * only while the soft reference still holds it.
	 */
	public boolean handleMessage(Message msg) {
		SoftReference<Bitmap> softReference = mSoftRefeBmps.get(mImageUrl);
		if (softReference != null) {
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				mImageView.setImageBitmap(bmp);
			}
		}

		return true;
	}
}

/*
 * Loads an animated GIF from a URL into a GifImageView, with a process-wide cache of soft
 * references keyed by URL. loadImage records the view and URL, shows a cached drawable if it is
 * still reachable, and otherwise starts a thread that runs run(). run() downloads the bytes,
 * caches a new GifDrawable and posts a message to the handler. handleMessage, on the thread that
 * created the loader, reads the drawable back from the cache and sets it. Each loader holds one
 * view and URL, so from() gives a fresh instance per load.
 */
package application.brent.com.rentbike.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageViewLoader implements Runnable, Handler.Callback {

	/**
	 * Soft references let the collector reclaim drawables under memory pressure, and the map is
	 * synchronized because download threads write while the handler thread reads.
	 */
	private static Map<String, SoftReference<GifDrawable>> softReferDrawables = Collections.synchronizedMap(new HashMap<String, SoftReference<GifDrawable>>());
	private Handler handler = new Handler(this);
	private GifImageView imageView;
	private String imageUrl;

	private GifImageViewLoader() {

	}

	public static GifImageViewLoader from() {
		return new GifImageViewLoader();
	}

	/**
	 * 尝试从缓存中获取图片，并设置到ImageView控件中，如果没有缓存则开启线程从网络下载，然后缓存图片并设置到imageView中
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 * @param imageView
	 *            用于显示图片的控件
	 */
	public void loadImage(GifImageView imageView, String imageUrl) {
		this.imageView = imageView;
		this.imageUrl = imageUrl;

		// For a null or empty URL nothing happens and the view keeps its current image.
		if (!TextUtils.isEmpty(this.imageUrl)) {
			SoftReference<GifDrawable> softReference = softReferDrawables
					.get(this.imageUrl);
			if (softReference != null) {
				GifDrawable drawable = softReference.get();
				if (drawable != null) {
					this.imageView.setImageDrawable(drawable);
					return;
				}
			}

			// Reached on a cache miss or when the cached drawable was already reclaimed.
			new Thread(this).start();
		}
	}

	public void run() {
		try {
			URL url = new URL(this.imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			InputStream stream = conn.getInputStream();
			if (stream != null) {
				byte[] bytes = IOUtil.readBytes(stream);
				// An empty body creates no drawable and sends no message, so the view stays
				// unchanged.
				if (bytes != null && bytes.length > 0) {
					GifDrawable drawable = new GifDrawable(bytes);
					softReferDrawables.put(this.imageUrl,
							new SoftReference<GifDrawable>(drawable));
					Message message = this.handler.obtainMessage();
					message.sendToTarget();
				}
			}
		} catch (IOException e) {
			// Connection failures, including the 10-second connect timeout, are only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Rereads the cache instead of taking the drawable from the message. If the entry was cleared
	 * meanwhile, the view is left as it was.
	 */
	public boolean handleMessage(Message msg) {
		SoftReference<GifDrawable> softReference = softReferDrawables
				.get(this.imageUrl);
		if (softReference != null) {
			GifDrawable drawable = softReference.get();
			if (drawable != null) {
				this.imageView.setImageDrawable(drawable);
			}
		}

		return true;
	}
}

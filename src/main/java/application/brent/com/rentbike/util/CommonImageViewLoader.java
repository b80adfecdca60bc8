/*
 * Loads an image from a URL into an ImageView, with one soft-reference bitmap cache keyed by URL
 * that all loaders share. loadImage sets the view at once on a cache hit. Otherwise run()
 * downloads and decodes on a new thread, stores the bitmap and sends a message, and handleMessage
 * then reads the cache and sets the view on the handler's thread. The Handler is bound to the
 * Looper of the thread that creates the loader, so from() must be called on a thread with a
 * Looper, such as the main thread.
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonImageViewLoader implements Runnable, Handler.Callback {
    
	private ImageView mImageView;

	private String mImageUrl;

	/**
	 * The collector can reclaim softly referenced bitmaps under memory pressure, so an entry
	 * counts as a hit only while its referent is non-null.
	 */
	private static Map<String, SoftReference<Bitmap>> mSoftRefeBmps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	private Handler mHandler = new Handler(this) ;
	
	private CommonImageViewLoader() {}
	
	public static CommonImageViewLoader from(){
		return new CommonImageViewLoader();
	}
	/**
	 * 填充ImageView
	 * @param imageView
	 * @param imageUrl
	 */
	public void loadImage(ImageView imageView, String imageUrl){
		// Each instance keeps a single view and URL, and handleMessage uses whatever was last set
		// here.
		this.mImageView = imageView;
		this.mImageUrl = imageUrl;
		if(TextUtils.isEmpty(this.mImageUrl)){
			return;
		}
		SoftReference<Bitmap> softRefBm = mSoftRefeBmps.get(mImageUrl);
		if (softRefBm != null) {
			Bitmap bm = softRefBm.get();
			if (bm != null) {
				this.mImageView.setImageBitmap(bm);
				return ;
			}
		}
		new Thread(this).start() ;
	}
	
	public void run() {
		try {
			HttpGet httpGet = new HttpGet(mImageUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// On a status other than 200, or an IOException, no message is sent and the view keeps
			// its current image.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				InputStream is = httpResponse.getEntity().getContent();
				if(is != null){
					byte[] bytes = IOUtil.readBytes(is) ;
					// A failed decode stores a reference to null, which later lookups treat as a
					// miss, so the next load downloads again.
					mSoftRefeBmps.put(mImageUrl, 
							new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
					Message msg = mHandler.obtainMessage() ;
					msg.sendToTarget() ;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean handleMessage(Message msg) {
		SoftReference<Bitmap> softRefBm = mSoftRefeBmps.get(mImageUrl);
		if (softRefBm != null) {
			Bitmap bm = softRefBm.get();
			if (bm != null) {
				this.mImageView.setImageBitmap(bm);
			}
		}
		return true ;
	}
	
}

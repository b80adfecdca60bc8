/*
 * Shows an ad from saved preferences, then posts two model actions and starts the version check
 * service while a 2000 ms timer runs; when it fires the dashboard opens unless this screen is
 * already closing. Action names travel as strings to SplashModel through postAsync, and the
 * outcomes are only logged.
 */
package application.brent.com.rentbike.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.util.BmpUtil;
import application.brent.com.rentbike.util.CommonImageViewLoader;

import java.io.File;

/**
 * 闪屏界面: shows the ad saved by an earlier start, registers the device, fetches the next ad and
 * starts the version check, then hands over to the dashboard.
 */
public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	/**
	 * Milliseconds the splash stays before the dashboard is opened.
	 */
	private static final long SPLASH_TIME = 2000;

	public static enum Action {
		registerDeviceToken,
		getSplashAdsInfo
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		showSplashAds();

		// Both posts need the model made in super.onCreate; each runs as its own background task.
		postAsync(Action.registerDeviceToken.name());
		postAsync(Action.getSplashAdsInfo.name());
		CheckVersionService.startService(this);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the dashboard if the user has already left the splash screen within the
				// delay.
				if (!isFinishing()) {
					DashboardActivity.execute(SplashActivity.this);
				}
			}
		}, SPLASH_TIME);
	}

	// 显示上次保存的广告图片, 点击打开广告页面
	private void showSplashAds() {
		ImageView adView = (ImageView) findViewById(R.id.splash_ad);
		SharedPreferences sp = getSharedPreferences();
		String imagePath = sp.getString(AppConst.SPLASH_IMAGE_PATH, "");
		// A saved file that still exists is preferred; otherwise the image is loaded from the
		// saved URL.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			adView.setImageBitmap(BmpUtil.getBmp(imagePath));
		} else {
			CommonImageViewLoader.from().loadImage(adView, sp.getString(AppConst.SPLASH_IMAGE_URL, ""));
		}
		final String href = sp.getString(AppConst.SPLASH_IMAGE_REDIRECT_URL, "");
		// Without a saved link the image is not clickable.
		if (!TextUtils.isEmpty(href)) {
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
				}
			});
		}
	}

	@Override
	protected BaseModel createModel() {
		return new SplashModel(this);
	}

	@Override
	protected boolean onPreExecute(String action) {
		// Both actions always run.
		return true;
	}

	@Override
	protected void onPostExecuteSuccessful(String action) {
		// Outcomes are only written to the log; the splash flow does not wait on them.
		Log.i(TAG, action + " successful.");
	}

	@Override
	protected void onPostExecuteFailed(String action) {
		Log.e(TAG, action + " failed.");
	}
}

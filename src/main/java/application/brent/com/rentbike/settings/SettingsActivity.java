/*
 * Settings screen that shows a version badge, an advertising web page and a bottom popup for
 * sharing the app through a Weixin chat, Weixin moments, Weibo or QQ. onCreate builds the views,
 * the popup and the three share SDK clients, and all of them must exist before a popup button
 * reaches onClick, which calls one share method per platform. Weibo results reach onResponse
 * through onNewIntent or a recreated activity's intent, while QQ results reach an inline listener
 * once onActivityResult forwards them to the Tencent client. The badge follows the shared
 * preference flag hasNewVersion, which is read on every resume. An icon bitmap and a copied icon
 * file are created on first use and shared by the share methods.
 */
package application.brent.com.rentbike.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import application.brent.com.rentbike.AppConst;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.secret.SecretKeyTrigger;
import application.brent.com.rentbike.secret.SecretKeyTriggerListener;
import application.brent.com.rentbike.secret.SecretKeysActivity;
import application.brent.com.rentbike.util.CommonUtil;
import application.brent.com.rentbike.util.FileHelper;
import application.brent.com.rentbike.widget.BadgeView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgentJSInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The activity is its own listener for popup dismissal, popup touches, Weibo responses, share
 * button clicks and the secret key trigger, so each callback below switches on a view id or a
 * response code.
 */
public class SettingsActivity extends BaseActivity implements OnDismissListener, OnTouchListener, IWeiboHandler.Response, OnClickListener,
		SecretKeyTriggerListener {
	private static final String TAG = "SettingsActivity";
	
	/**
	 * Badge with the text New, attached to the new-version button; it is shown or hidden through
	 * onHasNewVersion and onNoNewVersion.
	 */
	private BadgeView versionBadge;
	private SharedPreferences preferences;
	/**
	 * Container of the share buttons inside the popup; its top edge splits the buttons from the
	 * empty area that dismisses the popup in onTouch.
	 */
	private View shareAppPopHolder;
	private PopupWindow shareAppPopWindow;
	
	private Tencent tencentApi;
	private IWXAPI weixinApi;
	private IWeiboShareAPI weiboShareAPI;
	private WebView advertiseForKuaidil;  // 广告页面
	
	private String appName;
	private String shareContent;
	private Button btnShare;
	
	/**
	 * Icon decoded by getIconBmp and reused as the thumbnail for Weixin moments and the Weibo
	 * webpage card; it is recycled in onDestroy.
	 */
	private Bitmap shareIconBmp;
	/**
	 * Set when Weibo registration fails or the Weibo app is missing, so that the next shareToWeibo
	 * builds a fresh client before checking again.
	 */
	private boolean mNeedUpdateWeiboApi;
	
	/**
	 * Starts this screen from another BaseActivity without extras.
	 */
	public static void execute(BaseActivity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.bottom_bar_settings));
		
		// onResume and onBtnClick read and write the version flags through this preferences
		// object.
		preferences = RentBikeApplication.getInstance().getSharedPreferences();
		
		
		// 初始化秘钥触发器
		Vector<SecretKeyTrigger.CLICK_AREA> area = new Vector<SecretKeyTrigger.CLICK_AREA>(4);
		// Four areas are handed to the trigger in this order: middle, middle, right-middle,
		// right-middle. When the trigger reports them, onSecretKeyTriggered opens
		// SecretKeysActivity.
		area.add(SecretKeyTrigger.CLICK_AREA.MIDDLE_MIDDLE);
		area.add(SecretKeyTrigger.CLICK_AREA.MIDDLE_MIDDLE);
		area.add(SecretKeyTrigger.CLICK_AREA.RIGHT_MIDDLE);
		area.add(SecretKeyTrigger.CLICK_AREA.RIGHT_MIDDLE);
		SecretKeyTrigger trigger = new SecretKeyTrigger(area, this);
		// 绑定到标题栏上
		View titleBar = findViewById(R.id.title_bar);
		// Every touch on the title bar is passed to the trigger.
		titleBar.setOnTouchListener(trigger);
		
		// title 栏 图片显示
		Resources r = getResources();
		Drawable d = r.getDrawable(R.drawable.share);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		
		// The badge sits at the centre right of the new-version button and stays hidden until
		// onHasNewVersion shows it.
		versionBadge = new BadgeView(this,findViewById(R.id.btn_new_version));
		versionBadge.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
		versionBadge.setText("New");
		
		Drawable newVersion = r.getDrawable(R.drawable.check_new_version);
		newVersion.setBounds(0, 0, newVersion.getMinimumWidth(), newVersion.getMinimumHeight());
		Drawable productInfo = r.getDrawable(R.drawable.about);
		productInfo.setBounds(0, 0, productInfo.getMinimumWidth(), productInfo.getMinimumHeight());
		
		advertiseForKuaidil = (WebView) findViewById(R.id.advertise_for_kuaidil);
		// The web view loads the advertising page on its own while the rest of onCreate continues.
		advertiseForKuaidil.loadUrl(AppConst.URL_ADVERTISE_FOR_KUAIDIL);
		// 友盟统计接口
		new MobclickAgentJSInterface(this, advertiseForKuaidil);
		
		// 分享app的popwindow
		btnShare = (Button) findViewById(R.id.btn_share);
		// The popup has to exist before showPopupWindow can display it. Its buttons report to
		// onClick from then on.
		initPopWindow();
		
		// The app name and the share text are reused as titles and descriptions by every share
		// method.
		appName = getString(R.string.app_name);
		shareContent = getString(R.string.share_app_desc);
		
		// 注册微信
		weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		// The app is registered with the same id given to createWXAPI, and this happens before
		// either Weixin share method calls sendReq.
		weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		// 注册腾讯qq api
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		// 注册新浪weibo api
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Starts false. shareToWeibo keeps reusing this client until a failed registration or a
        // missing app flags it for rebuilding.
        mNeedUpdateWeiboApi = false;
        
        // A non-null state means the activity was recreated, so a Weibo result carried by the
        // current intent is handed to onResponse here.
        if (savedInstanceState != null) {
        	weiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only new intents carrying the Weibo SDK action are treated as share results; any
			// other new intent is ignored.
			if ("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(intent.getAction())) {
				weiboShareAPI.handleWeiboResponse(intent, this);
			}
		}
	}
	
	@Override
	public void onSecretKeyTriggered() {
		SecretKeysActivity.execute(this);
	}

	/**
	 * Inflates the share popup without a parent view and wires the four platform buttons to
	 * onClick and the root view to onTouch. The window and the button container are kept in fields
	 * for onTouch and showPopupWindow.
	 */
	private void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View root = inflater.inflate(R.layout.pop_window_share_app, null);
		shareAppPopHolder = root.findViewById(R.id.share_app_ways_container);
		
		Button btn = (Button) root.findViewById(R.id.btn_weixin_friends);
		btn.setOnClickListener(this);
		btn = (Button) root.findViewById(R.id.btn_weixin_friends_circle);
		btn.setOnClickListener(this);
		
		btn = (Button) root.findViewById(R.id.btn_sina_weibo);
		btn.setOnClickListener(this);
		btn = (Button) root.findViewById(R.id.btn_qq);
		btn.setOnClickListener(this);
		
		// The popup is full width and as tall as its content; showPopupWindow places it at the
		// bottom.
		shareAppPopWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		shareAppPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		// Focusable, so the popup receives key events such as back while it is shown.
		shareAppPopWindow.setFocusable(true);
		shareAppPopWindow.setOnDismissListener(this);
		
		// Touches on the popup's root reach onTouch, which closes the popup when they land above
		// the share buttons.
		root.findViewById(R.id.share_app_ways_root_view).setOnTouchListener(this);
	}
	
	@Override
	public void onDismiss() {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (v.getId()) {
		case R.id.share_app_ways_root_view:
			// The y position is compared with the top edge of the button container. With that edge
			// at 600, a touch at 250 counts as outside the buttons and a touch at 700 does not.
			final float y = event.getY();
			// 点击其它位置 ，pop 消失
			if (y < shareAppPopHolder.getTop()) {
				// The popup is dismissed only on release or cancel, not on press, so the whole
				// gesture ends before it closes.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					shareAppPopWindow.dismiss();
					break;
				default:
					break;
				}
				// Returning true for every event above the container, including the first press,
				// keeps the rest of the gesture coming to this listener so the release can dismiss
				// the popup.
				ret = true;
			}
			break;

		default:
			break;
		}
		// False leaves touches over the buttons, and touches on any other view, to normal
		// handling.
		return ret;
	}
	
	private void showPopupWindow() {
		// Anchored to the settings root view at the bottom centre with no offset.
		shareAppPopWindow.showAtLocation((View) findViewById(R.id.settings_root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Turns a Weibo share result into a toast. A failure adds the SDK's message to the failure
	 * text, and any code other than these three shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse response) {
		switch (response.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, R.string.share_succ, Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, getString(R.string.share_failed) + response.errMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the four popup buttons use this listener. The popup is not dismissed here, so it
		// stays open after a share starts.
		switch (v.getId()) {
		case R.id.btn_weixin_friends:
			shareWeixinFriends();
			break;
		case R.id.btn_weixin_friends_circle:
			shareWeixinFriendsCircle();
			break;
		case R.id.btn_sina_weibo:
			shareToWeibo();
			break;
		case R.id.btn_qq:
			shareToQq();
			break;
		}
	}
	
	/**
	 * Shares the homepage link to a single Weixin chat with the app name as title and the share
	 * text as description, without a thumbnail.
	 */
	private void shareWeixinFriends() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getString(R.string.app_url_homepage);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.mediaObject = webpage;
		msg.title = appName;
		msg.description = shareContent;
	
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// The current time in milliseconds serves as the transaction string that tells requests
		// apart.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		weixinApi.sendReq(req);
	}
	
	
	/**
	 * Shares the homepage to Weixin moments. The title joins the app name and the share text with
	 * a newline, and the icon is sent as thumbnail bytes.
	 */
	private void shareWeixinFriendsCircle() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getString(R.string.app_url_homepage);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.mediaObject = webpage;
		msg.title = appName + "\n" + shareContent;
		msg.description = appName;
		// Uses the cached icon, which is decoded first if it is missing or recycled.
		msg.thumbData = CommonUtil.bitmap2Bytes(getIconBmp());
	
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		weixinApi.sendReq(req);
	}
	
	/**
	 * The checks run in order and the first failure ends the attempt with its own toast:
	 * registration, installed app, environment, API support. The multi-part message is sent only
	 * when all four pass.
	 */
	private void shareToWeibo() {
		// After an earlier registration or installation failure, the client is rebuilt once, so a
		// user who installs Weibo and taps again gets a new client.
		if (mNeedUpdateWeiboApi) {
			weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mNeedUpdateWeiboApi = false;
		}
		
		if (!weiboShareAPI.registerApp()) {
			mNeedUpdateWeiboApi = true;
			Toast.makeText(this, R.string.weibo_register_failed, Toast.LENGTH_SHORT).show();
		} else if (!weiboShareAPI.isWeiboAppInstalled()) {
			mNeedUpdateWeiboApi = true;
			Toast.makeText(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
		} else if (!weiboShareAPI.checkEnvironment(true)) {
			// Environment and API-support failures leave the rebuild flag unset, so the same
			// client is reused on the next tap.
			Toast.makeText(this, R.string.weibo_environment_not_ok, Toast.LENGTH_SHORT).show();
		} else if (!weiboShareAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(this, R.string.weibo_not_supported, Toast.LENGTH_SHORT).show();
		} else {
			sendWeiboMultiMsg();
		}
	}
	
	/**
	 * Builds one Weibo message from an image, a webpage card and a text part, each carrying the
	 * app name and the share text, and hands it to the Weibo app.
	 */
	private void sendWeiboMultiMsg() {
		// 1. 初始化Image
        ImageObject imageObject = new ImageObject();
        imageObject.title = appName;
        imageObject.description = shareContent;
        // Path of the local icon file, which is copied out of the assets on first use.
        imageObject.imagePath = getLocalImagePath();
        
        // 2. 初始化Webpage
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.actionUrl = getString(R.string.app_url_homepage);
        mediaObject.defaultText = shareContent;
        // A fresh GUID gives each webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = appName;
        mediaObject.description = shareContent;
        mediaObject.setThumbImage(getIconBmp());

        // 3. 初始化 Text
        TextObject textObject = new TextObject();
        textObject.actionUrl = getString(R.string.app_url_homepage);
        textObject.text = shareContent;
        textObject.description = shareContent;
        textObject.title = appName;
        
        
        // 4. 初始化WeiboMultiMessage消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = mediaObject;
        weiboMessage.textObject = textObject;
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.multiMessage = weiboMessage;
        request.packageName = getPackageName();
        request.transaction = String.valueOf(System.currentTimeMillis());
        
        // True only means the request was handed to Weibo. The share outcome arrives later through
        // onResponse.
        if (weiboShareAPI.sendRequest(request)) { // 发送请求消息到微博，唤起微博分享界面
        	Log.i(TAG, "weibo sendRequest succ.");
        } else {
        	Toast.makeText(this, R.string.send_weibo_share_failed, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Shares to QQ with a bundle holding the title, summary, app name, local image path and
	 * homepage link. The listener turns each outcome into a toast and a log line.
	 */
	private void shareToQq() {
		Bundle params = new Bundle();
		params.putString("title", appName);
		params.putString("summary", shareContent);
		params.putString("appName", appName);
		//图片的本地路径
		params.putString("imageLocalUrl", getLocalImagePath());
		params.putString("targetUrl", getString(R.string.app_url_homepage));
		params.putInt("req_type", 1);
		// This listener is called back only after onActivityResult has passed the result to the
		// Tencent client.
		tencentApi.shareToQQ(this, params, new IUiListener() {
					@Override
					public void onError(UiError error) {
						Toast.makeText(SettingsActivity.this, getString(R.string.share_failed) + error.errorMessage, Toast.LENGTH_SHORT).show();
						Log.i(TAG, "shareToQQ onError:" + error);
					}
					@Override
					public void onComplete(Object response) {
						Toast.makeText(SettingsActivity.this, R.string.share_succ, Toast.LENGTH_SHORT).show();
						Log.i(TAG, "shareToQQ onComplete:" + response);
					}
					@Override
					public void onCancel() {
						Toast.makeText(SettingsActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
						Log.i(TAG, "shareToQQ onCancel");
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The flag is read on every resume, so the badge matches a value that changed while the
		// screen was hidden. A missing flag counts as no new version.
		if(preferences.getBoolean("hasNewVersion", false)){
			onHasNewVersion();
		} else {
			onNoNewVersion();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the cached icon if it is still live. Clearing the field makes getIconBmp decode
		// a new one if it is called later.
		if (shareIconBmp != null && !shareIconBmp.isRecycled()) {
			shareIconBmp.recycle();
		}
		shareIconBmp = null;
		super.onDestroy();
	}

	@Override
	public void onHasNewVersion() {
		// The badge change is posted to the UI thread, so callers on other threads can use this
		// callback. The null check covers calls made before onCreate creates the badge.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (versionBadge != null) {
					versionBadge.show();
				}
			}
		});
		super.onHasNewVersion();
	}

	@Override
	public void onNoNewVersion() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (versionBadge != null) {
					versionBadge.hide();
				}
			}
		});
		super.onNoNewVersion();
	}

	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_share:
			showPopupWindow();
			break;
		case R.id.btn_new_version:
			// Clears notUpdate first. If a new version is flagged, versionCheckTime is then
			// stamped with the current time; otherwise the badge is hidden and a toast says the
			// app is up to date. Each commit writes its edit at once.
			preferences.edit().putBoolean("notUpdate", false).commit();
			if(preferences.getBoolean("hasNewVersion", false)) {
				preferences.edit().putLong("versionCheckTime", System.currentTimeMillis()).commit();
			} else {
				onNoNewVersion();
				Toast.makeText(this, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_about_app:
			ProductInfoActivity.execute(this);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	@Override
	protected SettingsModel createModel() {
		// The model for this screen; its background work returns a new, empty status for every
		// action.
		return new SettingsModel(this);
	}

	@Override
	protected boolean onPreExecute(String action) {
		return true;
	}

	@Override
	protected void onPostExecuteSuccessful(String action) {
	}

	@Override
	protected void onPostExecuteFailed(String action) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result to the Tencent client so the QQ share listener in shareToQq
		// gets its callback.
		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private Bitmap getIconBmp() {
		// Decodes the thumbnail resource only when no live bitmap is cached, so repeated shares
		// reuse one bitmap until onDestroy recycles it.
		if (shareIconBmp == null || shareIconBmp.isRecycled()) {
			shareIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_thumb);
		}
		return shareIconBmp;
	}
	
	/**
	 * Returns the path of the icon file and first copies the bundled app_icon.png asset there if
	 * the file is absent. The path is returned even if the copy fails, and such a failure shows
	 * only as a printed stack trace.
	 */
	private String getLocalImagePath() {
		File file = new File(FileHelper.getIconPath());
		
		if (file == null || !file.exists()) {
			InputStream fis = null;
			OutputStream fos = null;
			// The copy runs in 4096-byte chunks. A 10,000-byte asset takes reads of 4096, 4096 and
			// 1808 bytes, then read returns -1 and the loop stops.
			byte[] buf = new byte[4096];
			int len;
			try {
				fis = this.getResources().getAssets().open("app_icon.png");
				file.createNewFile();
				fos = new FileOutputStream(file);
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failed close of the input still lets
				// the output close. A stream that never opened is still null and is skipped.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.v(TAG, "file:" + file.getPath());
		return file == null ? null : file.getPath();
	}
}

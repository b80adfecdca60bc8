/*
 * Builds file paths under the app's external cache directory, and downloads and installs a new app
 * package. Each path getter first makes sure its subfolder exists through initFolder, then appends
 * a file name, and returns null when the folder can't be prepared. downloadApk shows a progress
 * dialog and streams the package on a background thread. It then checks that the saved archive is
 * signed like the installed app and reports each outcome to a Handler, which updates the dialog,
 * shows a message or starts the installer.
 */
package application.brent.com.rentbike.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.upgrade.VersionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.Arrays;

public class FileHelper
{
	private static final String TAG = FileHelper.class.getSimpleName();
	public static final String APK_SUFFIX = ".apk";
	public static final String LOG_SUFFIX = ".log";
	public static final String IMAGE_SUFFIX = ".jpg";

	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 1000;
	public static final int MAX_IMAGE_SIZE = 400;

	public static final String HOME_FOLDER;

	public static final String APK_FOLDER;
	public static final String ORDER_FOLDER;
	public static final String LOG_FOLDER;
	public static final String TEMP_FOLDER;
	public static final String CITY_SITES_FOLDER;
	public static final String SPLASH_IMAGE = "splash_image.png";

	/**
	 * Message codes for the download handler, which only need to differ from each other.
	 */
	private static final int WHAT_DOWNLOAD_FINISHED = 10222254;
	private static final int WHAT_DOWNLOAD_FILE_ERR = 10232041;
	private static final int WHAT_DOWNLOAD_NET_ERR = 10232042;
	private static final int WHAT_DOWNLOAD_PROGRESS = 10232046;

	/**
	 * The last BaseActivity passed to downloadApk, and a later call with a plain Context leaves
	 * this earlier value in place.
	 */
	private static BaseActivity activity;



	static {
		// Class loading runs initFolder, which calls getContext(), so this class relies on
		// RentBikeApplication supplying a context by the time the class is first used.
		HOME_FOLDER = "";

		APK_FOLDER = HOME_FOLDER + "apk/";
		ORDER_FOLDER = HOME_FOLDER + "order/";
		LOG_FOLDER = HOME_FOLDER + "log/";
		TEMP_FOLDER = HOME_FOLDER + "temp/";
		CITY_SITES_FOLDER = HOME_FOLDER + "city_sites/";
		initFolder(HOME_FOLDER);
	}

	public static String getTempImagePath()
	{
		return getTempFilePath(IMAGE_SUFFIX);
	}

	public static String getAPKPath(String packageName)
	{
		String folder = initFolder(APK_FOLDER);
		if(folder != null)
			return folder + "/" + packageName + APK_SUFFIX;
		return null;
	}

	public static String getLogPath(String logName)
	{
		String folder = initFolder(LOG_FOLDER);
		// java.sql.Date prints only the year, month and day, so repeated calls on one day with the
		// same log name return the same path.
		Date now = new Date(System.currentTimeMillis());
		if(folder != null)
			return folder + "/" + logName + "_" + now.toString() + LOG_SUFFIX;
		return null;
	}

	public static String getOrderImagePath(int id)
	{
		String folder = initFolder(ORDER_FOLDER);
		StringBuilder sb = new StringBuilder();
		if(folder != null)
		{
			sb.append(folder).append("/").append(id).append(IMAGE_SUFFIX);
			return sb.toString();
		}

		return null;
	}

	public static String getIconPath()
	{
		// The file is named after the installed versionName, giving one icon file per app version,
		// and missing package info yields null.
		String folder = initFolder(TEMP_FOLDER);
		String versionName = null;
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);

			versionName = info.versionName;
			if(folder != null)
				return folder + "/" + versionName + ".png";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getTempFilePath(String suffix)
	{
		String folder = initFolder(TEMP_FOLDER);
		if(folder != null)
			return folder + "/" + System.currentTimeMillis() + suffix;
		return null;
	}

	public static String getSplashImageFilePath()
	{
		String folder = initFolder(TEMP_FOLDER);
		if(folder != null)
			return folder + "/" + SPLASH_IMAGE;
		return null;
	}

	public static String getCitySitesFilePath(String areaId)
	{
		String folder = initFolder(CITY_SITES_FOLDER);
		if(folder != null)
			return folder + "/" + areaId + ".json";
		return null;
	}

	public static void saveSites(String areaId, String body)
	{
		// A null path from getCitySitesFilePath, or any write failure, ends in the catch, which
		// only prints the error, so callers can't tell whether the save happened.
		try {  
			File file = new File(getCitySitesFilePath(areaId));  
			if(!file.exists())  
			{  
				file.createNewFile();  
			}  
			FileOutputStream fileOutputStream = new FileOutputStream(file);  
			fileOutputStream.write(body.getBytes());  
			fileOutputStream.flush();  
			fileOutputStream.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}    
	}

	public static String loadSites(String areaId)
	{
		// Returns the file's text decoded as UTF-8, or an empty string when the file is missing or
		// reading fails.
		String bodyString = "";  
		try {
			File file = new File(getCitySitesFilePath(areaId));  
			if(file.exists())  
			{  
				FileInputStream fileInputStream = new FileInputStream(file);  
				byte[] b = new byte[1024];  
				int n;  
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ( (n = fileInputStream.read(b)) != -1) {
					out.write(b, 0, n);        
				}
				bodyString = out.toString("UTF-8");
				out.close();
				fileInputStream.close();
			}


		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return bodyString; 
	}

	/**
	 * Makes sure folder is a directory. An existing directory gives true, a plain file with that
	 * name is deleted and recreated as a directory, and a missing folder is created with mkdirs.
	 */
	private static boolean initFolder(File folder)
	{
		boolean ret = true;
		if(folder == null)
			ret = false;
		else if (folder.getAbsoluteFile().exists())
		{
			if (!folder.isDirectory())
			{
				ret = folder.delete();

				if (ret)
				{
					ret = folder.mkdirs();
				}
			}
		}
		else
		{
			ret = folder.mkdirs();

			if (!ret)
			{
				// 创建失败时改为初始化上一级目录
				ret = initFolder(folder.getParentFile());
			}
		}

		return ret;
	}

	private static String initFolder(String dir)
	{
		// The subfolder is resolved against the external cache directory on every call, and its
		// path comes back without a trailing slash, which is why callers add "/" before the file
		// name.
		File folder = new File(getContext().getExternalCacheDir(), dir);
		boolean noErr = initFolder(folder);
		if (noErr)
		{
			return folder.getPath();
		}
		else
		{
			return null;
		}
	}
	
	public static void downloadApk(final Context ctx, final VersionChecker versionChecker) {
		// The dialog can't be cancelled, and its 0 to 100 range matches the percentages the
		// download thread sends.
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.new_version);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setMessage(ctx.getString(R.string.new_updating_wait));
		
		if (ctx instanceof BaseActivity) {
			activity = (BaseActivity)ctx;
		}
		
		// Created on the calling thread, so that thread needs a Looper. The download thread posts
		// here, and every dialog, toast and startActivity call runs on this thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				// Error and finish cases clear the activity's updating flag and close the dialog
				// before reacting.
				case WHAT_DOWNLOAD_NET_ERR:
					if (activity != null) {
						activity.setUpdating(false);
					}
	        		progressDialog.dismiss();
	        		Toast.makeText(ctx, R.string.network_error, Toast.LENGTH_SHORT).show();
	        		break ;
				case WHAT_DOWNLOAD_FILE_ERR:
					if (activity != null) {
						activity.setUpdating(false);
					}
					progressDialog.dismiss();
					Toast.makeText(ctx, R.string.storage_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case WHAT_DOWNLOAD_FINISHED:
					if (activity != null) {
						activity.setUpdating(false);
					}
					progressDialog.dismiss();
					Log.i(TAG, "apk path:" + Uri.parse((String)msg.obj));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + msg.obj),
							"application/vnd.android.package-archive");
					ctx.startActivity(intent);
					break;
				case WHAT_DOWNLOAD_PROGRESS:
					progressDialog.setProgress(msg.arg1);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Without mounted external storage, the dialog is never shown and only the storage-error
		// message appears.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			progressDialog.show();
			new Thread() {
				public void run() {

					// The file name joins package name and version with no separator, so package
					// a.b and version 1.2 give a.b1.2.apk in the apk folder.
					String path = FileHelper.getAPKPath(ctx.getPackageName()
							+ versionChecker.getPackageVersion());

					File file = new File(path);

					FileOutputStream fos = null;
					InputStream is = null;
					try {
						URL url = new URL(versionChecker.getPkgUrl());
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// 获得连接
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10000);// 设置超时

						// On any status other than 200 nothing is written, and the signature check
						// below still decides which message is sent.
						if (conn.getResponseCode() == 200) {
							int fileLength = conn.getContentLength();// 根据响应获取文件大小
							is = conn.getInputStream();// 获取到文件的响应流
							if(is != null)
							{
								fos = new FileOutputStream(file); // 根据文件路径，创建FileOutputStream
								final byte[] buf = new byte[1024 * 4];
								// 设置每次读4096字节
								int len = 0;
								int loadLength = 0;
								while ((len = is.read(buf)) != -1) {
									// 循环读取文件数据
									loadLength += len;
									// One progress message is sent for each chunk read, before
									// that chunk is written to the file.
									Message msg = new Message();
									msg.what = WHAT_DOWNLOAD_PROGRESS;
									// Percent done; for example, 2048 of 8192 bytes gives 25. An unknown length gives 0.
									msg.arg1 = fileLength > 0 ? (int) (loadLength * 100L / fileLength) : 0;
									handler.sendMessage(msg);

									fos.write(buf, 0, len); // 循环写入数据到文件中
								}
								fos.flush();
							}
						}
						Message msg = new Message();
						// Installation is offered only when the saved archive passes
						// isSignedLikeApp, and otherwise the file-error case runs.
						if (isSignedLikeApp(ctx, file.getAbsolutePath())) {
							msg.what = WHAT_DOWNLOAD_FINISHED;
							msg.obj = file.getAbsolutePath();
						} else {
							msg.what = WHAT_DOWNLOAD_FILE_ERR;
						}
						handler.sendMessage(msg);

					} catch (Exception e) {
						// Any exception, including a bad URL, a timeout or a write failure, is
						// reported as a network error.
						Message msg = new Message();
						msg.what = WHAT_DOWNLOAD_NET_ERR;
						handler.sendMessage(msg);
						e.printStackTrace();
					} finally {
						// Streams are closed here on every path, after the result message has
						// already been sent.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		} else {
			Toast.makeText(ctx, R.string.storage_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The application-wide context from RentBikeApplication, used for cache folders and package
	 * info.
	 */
	private static Context getContext(){
		return RentBikeApplication.getInstance().getContext();
	}

	/**
	 * Returns true only when the archive parses, names this app's own package, carries at least
	 * one signature, and has a signature array equal to the installed app's element by element, so
	 * count and order must both match.
	 */
	private static boolean isSignedLikeApp(Context ctx, String apkPath) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !ctx.getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Holds the result of an app update check, built either from a server JSON reply or from values
 * cached in SharedPreferences, and writes it back to those preferences so a later start can
 * rebuild it. The JSON keys and the preference keys differ for the same fields, for example
 * forceUpdate in JSON versus needForceUpdate when stored.
 */
package application.brent.com.rentbike.upgrade;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *     version checker for updates
 * 
 */
public class VersionChecker
{
	private boolean hasNewVersion;
	private boolean forceUpdate;
	private String updateMsg;
	private String packageVersion;
	private String packageUrl;
	
	/**
	 * Server flags count as true only when the integer equals 1, so 0, 2 or any other value reads
	 * as false.
	 */
	private static final int TRUE = 1;
	
	/**
	 * Each key is read in its own try block, so a wrongly typed value only leaves that field at
	 * its default (false or null) while the others still load.
	 */
	public VersionChecker(JSONObject checkerObj) 
	{
		try {
			if(checkerObj.has("hasNewVersion"))
			{
				hasNewVersion = (checkerObj.getInt("hasNewVersion") == TRUE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			if(checkerObj.has("forceUpdate"))
			{
				forceUpdate = (checkerObj.getInt("forceUpdate") == TRUE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		try {
			if(checkerObj.has("pkgVersion"))
			{
				packageVersion = checkerObj.getString("pkgVersion");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			if(checkerObj.has("updateMsg"))
			{
				updateMsg = checkerObj.getString("updateMsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			if(checkerObj.has("pkgUrl"))
			{
				packageUrl = checkerObj.getString("pkgUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a checker from what saveToSP stored, and absent keys give false and empty strings.
	 */
	public VersionChecker(SharedPreferences sharedPreferences)
	{
		hasNewVersion = sharedPreferences.getBoolean("hasNewVersion", false);
		forceUpdate = sharedPreferences.getBoolean("needForceUpdate", false);
		packageVersion = sharedPreferences.getString("newVersionNum", "");
		updateMsg = sharedPreferences.getString("newVersionReleaseNote", "");
		packageUrl = sharedPreferences.getString("newVersionUrl", "");
	}
	
	/**
	 * Commits all fields and clears notUpdate, and the check time is written in a second commit
	 * only when isActiveCheck is true.
	 */
	public void saveToSP(SharedPreferences sharedPreferences, boolean isActiveCheck)
	{
		sharedPreferences.edit()
		.putBoolean("hasNewVersion", hasNewVersion)
		.putBoolean("needForceUpdate", forceUpdate)
		.putString("newVersionNum", packageVersion)
		.putString("newVersionReleaseNote", updateMsg)
		.putString("newVersionUrl", packageUrl)
		.putBoolean("notUpdate", false)
		.commit();
		if( isActiveCheck )
			sharedPreferences.edit().putLong("versionCheckTime", System.currentTimeMillis()).commit();
	}
	
	public boolean hasNewVersion() {
		return hasNewVersion;
	}
	
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	
	public String getPackageVersion() {
		return packageVersion;
	}
	
	public String getUpdateMsg() {
		return updateMsg;
	}
	
	public String getPkgUrl() {
		return packageUrl;
	}
}

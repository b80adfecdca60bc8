/*
 * Tests start-up work against the stub servers: device registration and its token, the splash
 * advert, the background version check, offline handling and the log file switch. Most tests
 * launch only the splash and poll the shared preferences or the Robolectric log until background
 * threads have stored their results. Phone.setUp runs first, so the servers accept the register
 * key, offer an advert and report versions 2.0 and 1.0.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.city.CityListActivity;
import application.brent.com.rentbike.city.GetAreaListRequest;
import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.netwrok.HttpNetwork;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.settings.SettingsActivity;
import application.brent.com.rentbike.splash.SplashActivity;
import application.brent.com.rentbike.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = Phone.prefs();
    }

    /**
     * Matches the message exactly under the given tag. The failure paths are detected this way
     * because they leave no preference behind.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationStoresTheTokenThatLaterRequestsSend() {
        Phone.launchSplash();
        Phone.waitFor(() -> prefs.contains(AppConst.USER_TOKEN));
        String token = prefs.getString(AppConst.USER_TOKEN, "");
        // The stored token is 32 characters long. Later requests send it under "token", as the
        // area-list request shows.
        assertEquals(32, token.length());
        assertTrue(new GetAreaListRequest().toNameValuePairs().contains(new BasicNameValuePair("token", token)));
    }

    @Test
    public void aRefusedSecretStoresNoToken() {
        // The server now expects a different key, so registration is refused and no token is
        // stored.
        Phone.servers().setRegisterKey("ANOTHER_KEY");
        Phone.launchSplash();
        Phone.waitFor(() -> logged("SplashActivity", "registerDeviceToken failed."));
        assertFalse(prefs.contains(AppConst.USER_TOKEN));
    }

    @Test
    public void theSavedAdShowsOnTheNextLaunchAndATapOpensItsPage() {
        Phone.launchSplash();
        // The first launch only downloads and saves the advert. href appears in the preferences
        // alongside the saved image path.
        Phone.waitFor(() -> prefs.contains("href"));
        assertTrue(new File(prefs.getString("imagePath", "")).exists());

        // The second launch shows the saved image. A tap opens the advert page on the backend in a
        // browser intent.
        SplashActivity next = Phone.launchSplash();
        ImageView ad = (ImageView) next.findViewById(R.id.splash_ad);
        assertNotNull(ad.getDrawable());
        ad.performClick();
        Intent open = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Phone.servers().getBackendUrl() + "Publicity/ad.html", open.getDataString());
    }

    @Test
    public void anAdReplyWithoutImageSavesNothing() {
        // Without an advert, the reply carries no image, and the test expects none of the three
        // advert keys to be saved.
        Phone.servers().setAdvert(false);
        Phone.launchSplash();
        Phone.waitFor(() -> logged("SplashActivity", "getSplashAdsInfo failed."));
        assertFalse(prefs.contains("href"));
        assertFalse(prefs.contains("imagePath"));
        assertFalse(prefs.contains("img"));
    }

    @Test
    public void theBackgroundCheckStoresTheNewVersionAndSettingsShowsItsBadge() {
        Phone.launchSplash();
        Phone.runStartedService(CheckVersionService.class);
        // The saved reply marks 2.0 as new but not forced, because the default second version is
        // 1.0.
        Phone.waitFor(() -> prefs.getBoolean("hasNewVersion", false));
        assertEquals("2.0", prefs.getString("newVersionNum", ""));
        assertFalse(prefs.getBoolean("needForceUpdate", true));

        // A freshly built settings screen reads the stored reply and shows the badge, with no
        // launch needed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(Phone.texts(settings.findViewById(R.id.settings_root_view)).contains("New"));
    }

    @Test
    public void aForcedUpdateReplyIsStoredAsForcedAndExitOnTheSplashOpensNoDashboard() {
        Phone.servers().setVersions("2.0", "1.5");
        SplashActivity splash = Phone.launchSplash();
        Phone.runStartedService(CheckVersionService.class);
        // The wait is on versionCheckTime because the stored reply includes that key.
        Phone.waitFor(() -> prefs.contains("versionCheckTime"));
        assertTrue(prefs.getBoolean("needForceUpdate", false));

        // The forced offer appears over the splash once the reply is stored.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.exit), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling past the splash's 2 s shows that, after exit, no dashboard is ever started.
        Phone.idleFor(2000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineRequestsFailAndTheDashboardDisablesItsServerButtons() throws Exception {
        DashboardActivity dashboard = Phone.launch();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored at the end.
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the network alone changes nothing on screen. The broadcast, delivered by the
        // idle below, is what makes the dashboard disable its buttons.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.idleFor(0);
        for (int id : new int[] { R.id.refresh_data, R.id.switch_city, R.id.search_button }) {
            assertFalse(dashboard.findViewById(id).isEnabled());
        }
        try {
            // A post while offline fails with an IOException before any request is made.
            HttpNetwork.getInstance().post(AppConst.URL_GET_AREA_LIST, null);
            fail();
        } catch (IOException e) {
            assertEquals("Network connection is not available", e.getMessage());
        }
        // Opening the city list offline ends in the get_area_list_error toast.
        Robolectric.buildActivity(CityListActivity.class).setup();
        Phone.waitForToast(R.string.get_area_list_error);

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.idleFor(0);
        assertTrue(dashboard.findViewById(R.id.search_button).isEnabled());
    }

    @Test
    public void theLogSwitchSendsTheAppLogToTheLogFile() {
        prefs.edit().putBoolean(AppConst.IS_OUTPUT_LOG_FILE, true).commit();
        ((RentBikeApplication) RuntimeEnvironment.getApplication()).onCreate();
        Phone.launchSplash();
        File log = new File(FileHelper.getLogPath("RentBikeApplication"));
        Phone.waitFor(() -> read(log).contains("I/SplashModel: send registerDeviceToken request."));
    }

    /**
     * Returns an empty string while the file is missing or unreadable, so waitFor keeps polling
     * until the line appears.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            return "";
        }
    }
}

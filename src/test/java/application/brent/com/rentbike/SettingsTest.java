/*
 * Drives the settings screen, the share popup, the version offer and the secret server switch
 * against the stub servers. Most tests reach settings through a full launch to the dashboard.
 * Version tests first let CheckVersionService store the server's answer in the shared preferences,
 * which settings reads to show its "New" badge and offer dialog. Share tests register fake
 * packages so the app finds WeChat, Weibo or QQ, then read the intents it starts and feed replies
 * back. Each test begins from Phone.setUp, so the servers report versions 2.0 and 1.0 and the
 * custom server setting is saved.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.secret.SecretKeysActivity;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.settings.ProductInfoActivity;
import application.brent.com.rentbike.settings.SettingsActivity;
import application.brent.com.rentbike.upgrade.VersionChecker;
import application.brent.com.rentbike.util.FileHelper;

import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = Phone.prefs();
    }

    /**
     * Phone.next checks that the settings button started SettingsActivity, shows it, and stops the
     * dashboard behind it.
     */
    private static SettingsActivity openSettings() {
        DashboardActivity dashboard = Phone.launch();
        dashboard.findViewById(R.id.settings).performClick();
        return Phone.next(dashboard, SettingsActivity.class);
    }

    /**
     * Idling for zero time runs whatever the click posted to the main looper, such as dismissing
     * the dialog or showing the next one, before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Phone.idleFor(0);
    }

    /** Lets the background version check of the start store the server's answer. */
    private void checkVersion() {
        // The splash only starts the service, and Phone.runStartedService runs it by hand. The
        // wait is on newVersionNum because the stored reply includes that key. Leaving the splash
        // afterwards keeps it from staying in front of the settings screen that is opened next.
        Activity splash = Phone.launchSplash();
        Phone.runStartedService(CheckVersionService.class);
        Phone.waitFor(() -> prefs.contains("newVersionNum"));
        Phone.leave(splash);
    }

    /**
     * The badge is detected by its visible text "New". Phone.texts skips views that are not
     * VISIBLE, so a hidden badge counts as not shown.
     */
    private static boolean badgeShown(Activity settings) {
        return Phone.texts(settings.findViewById(R.id.settings_root_view)).contains("New");
    }

    /**
     * Registering only a package name in the shadow package manager is enough for the share code
     * to treat that app as installed.
     */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static View openSharePopup(SettingsActivity settings) {
        settings.findViewById(R.id.btn_share).performClick();
        // The popup is not part of the activity's view tree, so it is fetched as the latest
        // PopupWindow the application showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * x and y are fractions of the bar's size. For example, 0.9 on a 1000-pixel-wide bar taps at x
     * = 900. Only ACTION_DOWN is sent, so the sequence detector reacts to touch-downs.
     */
    private static void tapTitleBar(View titleBar, float x, float y) {
        long now = SystemClock.uptimeMillis();
        titleBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * titleBar.getWidth(), y * titleBar.getHeight(), 0));
    }

    @Test
    public void settingsShowsThePromoPageAndAboutShowsTheVersion() {
        SettingsActivity settings = openSettings();
        WebView promo = (WebView) settings.findViewById(R.id.advertise_for_kuaidil);
        // The promo page comes from the configured backend, so its URL is the stub server's base
        // URL followed by Publicity/setting.html.
        assertEquals(Phone.servers().getBackendUrl() + "Publicity/setting.html", shadowOf(promo).getLastLoadedUrl());

        settings.findViewById(R.id.btn_about_app).performClick();
        ProductInfoActivity about = Phone.next(settings, ProductInfoActivity.class);
        assertTrue(Phone.texts(about.getWindow().getDecorView()).containsAll(java.util.List.of(
                about.getString(R.string.product_info_title), "V 1.0", about.getString(R.string.product_info))));
        about.findViewById(R.id.btn_title_left).performClick();
        assertTrue(about.isFinishing());
        settings.findViewById(R.id.btn_title_left).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void wechatSharesGoToTheInstalledAppOnly() {
        SettingsActivity settings = openSettings();
        View popup = openSharePopup(settings);
        popup.findViewById(R.id.btn_weixin_friends).performClick();
        // Without com.tencent.mm installed, the click starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        installApp("com.tencent.mm");
        popup.findViewById(R.id.btn_weixin_friends).performClick();
        Intent chat = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.tencent.mm", chat.getPackage());
        assertEquals(settings.getString(R.string.app_name), chat.getStringExtra("title"));
        assertEquals(settings.getString(R.string.app_url_homepage), chat.getStringExtra("webpageUrl"));
        popup.findViewById(R.id.btn_weixin_friends_circle).performClick();
        Intent moments = shadowOf(settings).getNextStartedActivity();
        // A moments share puts the description under the app name, on a new line, in a single
        // title. A friends share puts only the app name there.
        assertEquals(settings.getString(R.string.app_name) + "\n" + settings.getString(R.string.share_app_desc),
                moments.getStringExtra("title"));
        assertTrue(moments.getByteArrayExtra("thumbData").length > 0);
    }

    @Test
    public void weiboSharesAndReportsTheWeiboReply() {
        SettingsActivity settings = openSettings();
        View popup = openSharePopup(settings);
        popup.findViewById(R.id.btn_sina_weibo).performClick();
        // Before the package is installed, the only feedback is the weibo_not_installed toast.
        assertEquals(settings.getString(R.string.weibo_not_installed), ShadowToast.getTextOfLatestToast());

        installApp("com.sina.weibo");
        popup.findViewById(R.id.btn_sina_weibo).performClick();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals(settings.getString(R.string.share_app_desc), sent.getStringExtra(WBConstants.EXTRA_TEXT));
        assertTrue(new File(sent.getStringExtra(WBConstants.EXTRA_IMAGE_PATH)).exists());

        // The reply is delivered as a new intent to the running settings screen, as Weibo's SDK
        // would. The error message "x" is appended to the share_failed text.
        Intent reply = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .putExtra(WBConstants.EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL).putExtra(WBConstants.EXTRA_ERR_MSG, "x");
        Phone.newIntent(settings, reply);
        assertEquals(settings.getString(R.string.share_failed) + "x", ShadowToast.getTextOfLatestToast());
        // putExtra overwrites the error code on the same intent, so the second delivery reports
        // success.
        Phone.newIntent(settings, reply.putExtra(WBConstants.EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK));
        assertEquals(settings.getString(R.string.share_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSharesAndReportsTheQqResult() {
        SettingsActivity settings = openSettings();
        View popup = openSharePopup(settings);
        popup.findViewById(R.id.btn_qq).performClick();
        // QQ's failure arrives with its own message appended to share_failed.
        assertEquals(settings.getString(R.string.share_failed) + "QQ is not installed", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mobileqq");
        popup.findViewById(R.id.btn_qq).performClick();
        // QQ is started for a result, so the cancel is fed back through receiveResult. That result
        // produces the share_cancel toast.
        Intent sent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(settings.getString(R.string.app_url_homepage), sent.getStringExtra("targetUrl"));
        shadowOf(settings).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(settings.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapAboveTheShareButtonsClosesThePopup() {
        SettingsActivity settings = openSettings();
        View root = openSharePopup(settings);
        // The looper runs first so the popup has finished showing before the touch arrives.
        Phone.idleFor(0);
        long now = SystemClock.uptimeMillis();
        // The point (10, 5) lies near the top-left of the popup's content, above the buttons. A
        // down followed by an up there must dismiss it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 5, 0));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aNewVersionIsOfferedAndItsPackageRefusedWhenNotThisApps() {
        checkVersion();
        // External storage is reported as mounted, so the download goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = openSettings();
        assertTrue(badgeShown(settings));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // The offer message opens with the version line for 2.0 taken from the stored reply.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("版本：2.0\n"));

        click(offer, AlertDialog.BUTTON_POSITIVE);
        Phone.waitForToast(R.string.storage_error);
        // The downloaded file sits at the path built from the package name followed by the
        // version, for example the package name plus "2.0". The test expects it to be non-empty
        // even though the storage_error toast was shown.
        File apk = new File(FileHelper.getAPKPath(settings.getPackageName() + "2.0"));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aFailedDownloadIsANetworkError() throws Exception {
        // The stored reply bypasses the server check. Its package URL points at port 1 on
        // localhost, and the test expects the download to end with the network_error toast.
        new VersionChecker(new JSONObject().put("hasNewVersion", 1).put("pkgVersion", "2.0")
                .put("pkgUrl", "http://localhost:1/rentbike.apk")).saveToSP(prefs, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openSettings();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitForToast(R.string.network_error);
    }

    @Test
    public void laterPutsTheOfferOffUntilTheCheckButtonAndNotDuringAnUpdate() {
        checkVersion();
        SettingsActivity settings = openSettings();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // "Later" stores NOT_UPDATE, but the badge stays, since a newer version still exists.
        click(offer, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean(AppConst.NOT_UPDATE, false));
        assertTrue(badgeShown(settings));

        // Stopping and resuming the screen must not raise the offer again. The latest dialog stays
        // the very same object.
        Phone.leave(settings);
        Phone.back(settings);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        // The check button ignores the put-off flag and shows a fresh offer.
        settings.findViewById(R.id.btn_new_version).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != offer && again.isShowing());

        // While an update is marked as running, the button shows no new dialog.
        settings.setUpdating(true);
        settings.findViewById(R.id.btn_new_version).performClick();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoNewerVersionTheCheckSaysSo() {
        // With the latest version equal to the app's own, the stored reply has no new version, so
        // no badge appears and the button only toasts.
        Phone.servers().setVersions("1.0", "1.0");
        checkVersion();
        SettingsActivity settings = openSettings();
        assertFalse(badgeShown(settings));
        settings.findViewById(R.id.btn_new_version).performClick();
        assertEquals(settings.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpdateOnAnyRequestIsOfferedAtOnceAndCannotBePutOff() {
        DashboardActivity dashboard = Phone.launch();
        // The put-off flag is set on purpose to show that a forced offer ignores it.
        prefs.edit().putBoolean(AppConst.NOT_UPDATE, true).commit();
        // The latest version stays 2.0, but the second value becomes 1.5 instead of the default
        // 1.0. As checked below, this makes any reply demand a forced update.
        Phone.servers().setVersions("2.0", "1.5");
        dashboard.findViewById(R.id.refresh_data).performClick();
        // The refresh shows a ProgressDialog, which is also an AlertDialog. The wait therefore
        // lasts until the latest dialog is something else: the offer.
        Phone.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(dashboard.getString(R.string.exit), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A forced offer has "exit" in place of "later", and choosing it finishes the dashboard.
        click(offer, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theTitleBarSequenceOpensTheServerSwitch() throws Exception {
        SettingsActivity settings = openSettings();
        View titleBar = settings.findViewById(R.id.title_bar);
        // The opening code is centre, centre, right, right on the title bar.
        float[][] sequence = { { 0.5f, 0.5f }, { 0.5f, 0.5f }, { 0.9f, 0.5f }, { 0.9f, 0.5f } };

        // A stray tap at the top-left corner between the centre and right taps breaks the code, so
        // nothing opens.
        for (float[] tap : new float[][] { { 0.5f, 0.5f }, { 0.5f, 0.5f }, { 0.1f, 0.1f }, { 0.9f, 0.5f }, { 0.9f, 0.5f } }) {
            tapTitleBar(titleBar, tap[0], tap[1]);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        for (int i = 0; i < sequence.length; i++) {
            if (i == 2) {
                // A pause of 1.1 s before the third tap also breaks the code.
                Thread.sleep(1100);
            }
            tapTitleBar(titleBar, sequence[i][0], sequence[i][1]);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The same four taps in quick succession open SecretKeysActivity, which Phone.next
        // asserts.
        for (float[] tap : sequence) {
            tapTitleBar(titleBar, tap[0], tap[1]);
        }
        Phone.next(settings, SecretKeysActivity.class);
    }

    @Test
    public void theServerSwitchSavesEachKindOfServer() {
        RentBikeApplication app = RentBikeApplication.getInstance();
        int[] buttons = { R.id.btn_dev_server, R.id.btn_production_server };
        String[] envs = { "DEV", "PRODUCTION" };
        // Each confirm finishes the screen and saves the chosen kind under SERVER_ENV. Production
        // is saved last, so the current URL ends up as the production URL.
        for (int i = 0; i < buttons.length; i++) {
            SecretKeysActivity keys = Robolectric.buildActivity(SecretKeysActivity.class).setup().get();
            keys.findViewById(buttons[i]).performClick();
            keys.findViewById(R.id.btn_confirm).performClick();
            assertTrue(keys.isFinishing());
            assertEquals(envs[i], prefs.getString(AppConst.SERVER_ENV, ""));
        }
        assertEquals(app.getProductionServerUrl(), app.getCurrentServerUrl());

        SecretKeysActivity keys = Robolectric.buildActivity(SecretKeysActivity.class).setup().get();
        EditText url = (EditText) keys.findViewById(R.id.et_server_url);
        // A blank custom URL is refused: the screen stays open and the saved environment is
        // unchanged.
        url.setText(" ");
        keys.findViewById(R.id.btn_confirm).performClick();
        assertFalse(keys.isFinishing());
        assertEquals("PRODUCTION", prefs.getString(AppConst.SERVER_ENV, ""));

        // A real custom URL plus the log toggle is accepted. It becomes the current server URL and
        // turns on log file output.
        url.setText("http://127.0.0.1:8080/api/");
        ((ToggleButton) keys.findViewById(R.id.switch_output_log)).setChecked(true);
        keys.findViewById(R.id.btn_confirm).performClick();
        assertTrue(keys.isFinishing());
        assertEquals("http://127.0.0.1:8080/api/", app.getCurrentServerUrl());
        assertTrue(app.isOutputLogfile());
    }
}

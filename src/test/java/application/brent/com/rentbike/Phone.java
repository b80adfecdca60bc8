package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import application.brent.com.rentbike.app.RentBikeApplication;
import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.splash.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rentbike.stubs.StubServers;

/**
 * Test helper: the stub servers, and the phone as a user has it (the app pointed at the servers
 * through its server setting, a location in Xi'an).
 */
public final class Phone {
    public static final double LAT = 34.2610;
    public static final double LNG = 108.9420;
    private static StubServers servers;

    public static StubServers servers() {
        if (servers == null) {
            servers = new StubServers(new File("stubs/server/data"), "YOUR_REGISTER_KEY");
            try {
                servers.start(0, 80);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return servers;
    }

    /** Saves the server as the secret server switch does, and puts the phone in Xi'an. */
    public static void setUp() {
        servers().setVersions("2.0", "1.0");
        servers().setMaintenance(false);
        servers().setRegisterKey("YOUR_REGISTER_KEY");
        servers().setAdvert(true);
        RentBikeApplication.getInstance().getSharedPreferences().edit()
                .putString(AppConst.SERVER_ENV, RentBikeApplication.ServerEnv.CUSTOMIZATION.name())
                .putString(AppConst.CUSTOMIZED_SERVER_URL, servers().getBackendUrl()).commit();
        setLocation(LAT, LNG);
    }

    public static void setLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds; background work runs on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static SharedPreferences prefs() {
        return RentBikeApplication.getInstance().getSharedPreferences();
    }

    public static void waitForToast(int stringId) {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the screen as the host does when another covers it: stopped, or destroyed when finishing. */
    public static void leave(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        controller.pause().stop();
        if (activity.isFinishing()) {
            controller.destroy();
        } else {
            controllers.put(activity, controller);
        }
    }

    /** The screen comes to the front again. */
    public static void back(Activity activity) {
        controllers.get(activity).restart().start().resume();
    }

    /** Delivers an intent to a running screen, as the host does for a singleTask activity. */
    public static void newIntent(Activity activity, Intent intent) {
        controllers.get(activity).newIntent(intent);
    }

    /** Builds and shows the activity that from started last, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = show(type, intent);
        if (controllers.containsKey(from)) {
            leave(from);
        }
        return next;
    }

    /** Runs the service the app started last, as the host would. */
    public static <T extends Service> void runStartedService(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Starts the app at its launcher activity and follows the splash to the dashboard. */
    public static SplashActivity launchSplash() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return show(SplashActivity.class, launch);
    }

    public static DashboardActivity launch() {
        SplashActivity splash = launchSplash();
        idleFor(2000);
        DashboardActivity dashboard = next(splash, DashboardActivity.class);
        waitFor(() -> markers(dashboard).size() > 0);
        return dashboard;
    }

    /** The marker views the map shows. */
    public static List<View> markers(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.mapView).findViewsWithText(found, "marker", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    /** Every text shown on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

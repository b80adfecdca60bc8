/*
 * Starts the app step by step, as a person would, and prints each screen to standard output
 * instead of asserting. The server address is typed into the secret server screen rather than
 * written to preferences by Phone.setUp. From there it goes splash, then dashboard, then the
 * version-check service, then waits for map markers, and finally taps the first marker to print
 * its info window.
 */
package application.brent.com.rentbike;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.secret.SecretKeysActivity;
import application.brent.com.rentbike.service.CheckVersionService;
import application.brent.com.rentbike.splash.SplashActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=StartApp): starts the stub servers, saves their address with the
 * app's server switch, gives the phone a location in Xi'an, launches the app and prints each
 * screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Phone.setLocation(Phone.LAT, Phone.LNG);
        SecretKeysActivity secretKeys = Robolectric.buildActivity(SecretKeysActivity.class).setup().get();
        ((EditText) secretKeys.findViewById(R.id.et_server_url)).setText(Phone.servers().getBackendUrl());
        secretKeys.findViewById(R.id.btn_confirm).performClick();
        print(secretKeys);

        SplashActivity splash = Phone.launchSplash();
        print(splash);
        Phone.idleFor(2000);
        // Phone.next also stops the splash, which by now is finishing after its 2 s.
        DashboardActivity dashboard = Phone.next(splash, DashboardActivity.class);
        Phone.runStartedService(CheckVersionService.class);
        Phone.waitFor(() -> Phone.markers(dashboard).size() > 0);
        print(dashboard);
        System.out.println("  bike site markers in view: " + Phone.markers(dashboard).size());
        Phone.markers(dashboard).get(0).performClick();
        Phone.idleFor(0);
        // The info window is found as the parent of its site_name view, so all of its texts print
        // together.
        View window = (View) dashboard.findViewById(R.id.site_name).getParent();
        System.out.println("  tapped marker, its window: " + Phone.texts(window));
    }

    private static void print(Activity activity) {
        // A finished screen is flagged, such as the splash once it hands over.
        String state = activity.isFinishing() ? " (finished)" : "";
        System.out.println("Screen: " + activity.getClass().getSimpleName() + state);
        List<String> texts = Phone.texts(activity.getWindow().getDecorView());
        System.out.println("  texts: " + texts);
    }
}

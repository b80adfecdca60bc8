/*
 * Launches the app from its launcher activity against the stub servers, with the phone placed in
 * Xi'an. It checks that the splash finishes after 2 s of main-looper time and hands over to the
 * dashboard, whose map then shows four site markers.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void launchEndsOnTheDashboardWithTheXianSitesInView() {
        SplashActivity splash = Phone.launchSplash();
        Phone.idleFor(2000);
        assertTrue(splash.isFinishing());
        DashboardActivity dashboard = Phone.next(splash, DashboardActivity.class);
        // The markers arrive from work on real threads, so the test polls the looper until at
        // least one exists before it counts them.
        Phone.waitFor(() -> Phone.markers(dashboard).size() > 0);
        // Sites 11..14 lie within the first view (zoom 17 around the user); 15 and 16 do not.
        assertEquals(4, Phone.markers(dashboard).size());
    }
}

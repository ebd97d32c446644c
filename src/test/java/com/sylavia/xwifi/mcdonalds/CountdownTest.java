/*
 * Takes the app to the traffic-flowing state with Host.joinHotspot and checks what follows. It
 * covers the connected notice sent to the local server and the countdown wheel and ongoing
 * notification ticking towards an expiry stored in preferences. It also covers the notification
 * switch in the settings menu and the page the web view loads when time runs out. Time must pass
 * on two clocks at once: real time for the app's readings, and the main looper's clock for its
 * scheduled ticks. pass moves both, one second at a time.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sylavia.xwifi.mcdonalds.core.data.XWifiState;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.util.CountdownTimer;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 10 and 11: traffic flowing, the countdown with its notification, and the time's-up request. */
@RunWith(Host.Runner.class)
public class CountdownTest {
    @ClassRule
    public static final Host.Server SERVER = new Host.Server();

    @Before
    public void numberSaved() throws Exception {
        // Before each test's app starts, posts a login for the same number that saveNumber stores,
        // through the proxy setting.
        Host.fetch(Host.PORTAL + "login", "mobile=13800138000");
        Host.saveNumber();
    }

    private static void expiryIn(long millis) {
        // The expiry is an absolute wall-clock time in milliseconds, so it is set relative to now.
        // expiryIn(9000) leaves nine seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("mcd.cfg", Context.MODE_PRIVATE)
                .edit().putLong("CFG_COUNTDOWN_TIMES", System.currentTimeMillis() + millis).commit();
    }

    private static ProgressWheel wheel(HomeActivity activity) {
        return activity.findViewById(R.id.countdown_half_hour_cricle_progress);
    }

    /** Seconds pass: the app reads the wall clock, its ticks run on the looper's clock. */
    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Sleeping moves System.currentTimeMillis; idleFor moves the looper clock that the
            // ticks are posted on.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.drain();
        }
    }

    /** The texts of the ongoing notification, as the status bar shows them. */
    private static String notificationTexts() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the app-name string id as its notification id.
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        if (n == null) {
            return null;
        }
        // The custom content view is inflated into a throwaway parent so that its TextViews can be
        // read.
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return Host.texts(view).toString();
    }

    @Test
    public void trafficFlowingShowsTheWheelAndTellsTheServer() throws Exception {
        // Counted before joining, so the check below expects exactly one more file whatever
        // earlier tests left behind.
        int notices = SERVER.server.getReceivedFolder().list().length;
        HomeActivity activity = Host.joinHotspot();

        assertEquals(XWifiState.NETWORK_TRAFFIC_FLOWING, McdApp.get().getXWifiMgr().getState());
        // No expiry is stored in this test, so the wheel shows --:-- instead of a time.
        assertEquals("--:--", wheel(activity).getText());
        assertEquals(notices + 1, SERVER.server.getReceivedFolder().list().length);
        // The newest notice file is named after the server's mCount field.
        File newest = new File(SERVER.server.getReceivedFolder(), "connected-" + Host.field(SERVER.server, "mCount") + ".txt");
        String notice = new String(Files.readAllBytes(newest.toPath()));
        assertTrue(notice, notice.contains("ssid=\"McDonald's\"") && notice.contains("bssid=00:11:22:33:44:55")
                && notice.contains("mac=02:00:00:00:00:01") && notice.contains("sstate=COMPLETED"));
        // A null latest toast means that nothing was toasted during the run.
        assertNull("the upgrade check after it is silent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wheelAndNotificationCountDownThenAFreshExpiryIsAsked() throws Exception {
        expiryIn(9 * 1000);
        HomeActivity activity = Host.joinHotspot();
        // Some real time passes while joining, so nine seconds may already show as 00:08.
        assertTrue(wheel(activity).getText(), wheel(activity).getText().matches("00:0[89]"));

        pass(7);
        // Seven more seconds: 9 − 7 leaves 2, or 1 if a second went by while joining.
        assertTrue(wheel(activity).getText(), wheel(activity).getText().matches("00:0[12]"));
        // The notification is refreshed less often than the wheel, so it may lag behind it: 2 to 4
        // seconds while the wheel shows 1 or 2.
        String texts = notificationTexts();
        // refreshed once more than 5 s have passed since the last
        assertTrue(texts, texts.matches(".*00:0[2-4].*") && texts.contains("54Mbps"));

        activity.findViewById(Host.TITLE_SETTING).performClick();
        // The notification switch is in the settings menu that the title button opens.
        activity.findViewById(Host.MENU_NOTIFICATION).performClick();
        assertNull("switched off, the notification goes", notificationTexts());

        pass(3);
        // Three more seconds reach zero.
        assertEquals("00:00", wheel(activity).getText());
        // No landing page was seen, so time's up loads the portal check URL.
        assertEquals("the time's-up page is asked", Host.PORTAL + "captivePortalCheck", shadowOf(Host.webView(activity)).getLastLoadedUrl());
        assertNull(notificationTexts());
    }

    @Test
    public void timesUpAsksTheLandingPageOnceOneWasSeen() throws Exception {
        expiryIn(4 * 1000);
        HomeActivity activity = Host.joinHotspot();
        // Fetching the landing page gives its final URL after redirects and its html, which
        // loadPage then plays in the web view.
        String[] landing = Host.fetch(Host.PORTAL + "landing.aspx", null);
        Host.loadPage(activity, landing[0], landing[1]);

        pass(5);
        // Once a landing page has been shown, time's up reloads that page instead of the portal
        // check.
        assertEquals(Host.PORTAL + "landing.aspx", shadowOf(Host.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aClosedScreenIsNoLongerRefreshed() throws Exception {
        expiryIn(9 * 1000);
        HomeActivity activity = Host.joinHotspot();
        // After the activity is destroyed, the countdown must stop touching its views.
        new Instrumentation().callActivityOnDestroy(activity);
        String shown = wheel(activity).getText();
        pass(1);
        assertEquals(shown, wheel(activity).getText());
    }

    @Test
    public void remainingTimeAndWheelDegrees() throws Exception {
        long total = 30 * 60 * 1000L;
        // Total 30 minutes. 600000 ms shows 10:00, 59999 ms drops the part second and shows 00:59,
        // a negative value shows 00:00, and a value above the total is capped at 30:00.
        assertEquals("10:00", CountdownTimer.formatRemainingTimes(total, 600000));
        assertEquals("00:59", CountdownTimer.formatRemainingTimes(total, 59999));
        assertEquals("00:00", CountdownTimer.formatRemainingTimes(total, -5000));
        assertEquals("30:00", CountdownTimer.formatRemainingTimes(total, total + 60000));

        expiryIn(15 * 60 * 1000);
        HomeActivity activity = Host.joinHotspot();
        // Fifteen of thirty minutes left fills half of the 360-degree wheel: 180, give or take
        // one.
        assertEquals(180, wheel(activity).getProgress(), 1);
        pass(1);
        // One second is 0.2 degree of the 1800-second total, so about 179.8 falls within 179 ± 1.
        assertEquals(179, wheel(activity).getProgress(), 1);
    }
}

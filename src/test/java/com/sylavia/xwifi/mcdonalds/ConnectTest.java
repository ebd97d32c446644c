/*
 * Drives the app's Wi-Fi flow under Robolectric by sending the broadcasts a device would: Wi-Fi
 * state changes, scan results and a connected network state. Each step is followed by Host.drain,
 * so the worker and main loopers finish before any check. The tests read the app's state from
 * XWifiMgr and the screen through Host.texts. They cover turning Wi-Fi on, joining the hotspot as
 * an open network, reusing a saved configuration, switching away from another network by button,
 * and the no-hotspot, Wi-Fi-off and timeout errors with retry. The last test checks the security
 * strings of ConfigurationSecurities in both directions.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;

import com.sylavia.xwifi.mcdonalds.core.ConfigurationSecurities;
import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.core.data.XWifiState;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Jobs 3, 4 and 5: joining the hotspot, another network first, and the failures with retry. */
@RunWith(Host.Runner.class)
public class ConnectTest {
    /**
     * One server serves every test of the class.
     */
    @ClassRule
    public static final Host.Server SERVER = new Host.Server();
    /**
     * The hotspot is open, with only [ESS], and its signal at -50 is stronger than the WPA2 home
     * network's -60.
     */
    private static final ScanResult HOTSPOT = Host.scanResult(Host.HOTSPOT, "00:11:22:33:44:55", "[ESS]", -50);
    private static final ScanResult OTHER = Host.scanResult("HomeNet", "66:77:88:99:aa:bb", "[WPA2-PSK-CCMP][ESS]", -60);

    @Before
    public void numberSaved() {
        // Runs before each test, because every Robolectric test starts with a new application and
        // new preferences.
        Host.saveNumber();
    }

    private static String status(Activity activity) {
        // Uses the list's toString, such as "[Scanning for the hotspot…, Retry]", so contains
        // finds a text anywhere on screen. The same string serves as the failure message.
        return Host.texts(activity.getWindow().getDecorView()).toString();
    }

    private static XWifiState state() {
        return McdApp.get().getXWifiMgr().getState();
    }

    private static void wifiState(int state) {
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Drained so that the receiver's work on both loopers is done before the caller checks the
        // state.
        Host.drain();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the timeout alarm, which must be due after the given seconds. */
    private static void timeout(int seconds) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The delay is measured from now on the elapsed-realtime clock, within one second. For
        // example, timeout(30) accepts an alarm due between 29 and 31 seconds ahead.
        assertEquals(seconds * 1000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Only the earliest alarm is fired, so the timeout being tested must be the next alarm
        // scheduled.
        alarms().fireAlarm(alarm);
        Host.drain();
    }

    @Test
    public void wifiOffIsTurnedOnThenTheHotspotIsJoined() throws Exception {
        // Wi-Fi starts disabled, so launching must switch it on. The test then sends the enabled
        // broadcast itself.
        Host.wifi().setWifiEnabled(false);
        Activity activity = Host.launch().get();
        assertTrue(Host.wifi().isWifiEnabled());

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(XWifiState.SCANING, state());
        assertTrue(status(activity), status(activity).contains("Scanning for the hotspot…"));

        // The hotspot is not first in the list, so the app has to pick it out of the results
        // rather than take the first one.
        Host.scanned(OTHER, HOTSPOT);
        assertEquals(XWifiState.CONNECTING, state());
        assertTrue(status(activity), status(activity).contains("Connecting to the hotspot…"));
        List<WifiConfiguration> networks = Host.wifi().getConfiguredNetworks();
        assertEquals(1, networks.size());
        // Configured SSIDs are stored in double quotes, as WifiConfiguration expects.
        assertEquals("\"" + Host.HOTSPOT + "\"", networks.get(0).SSID);
        assertEquals(ConfigurationSecurities.OPEN, XWifiMgr.CONFIG_SEC.getWifiConfigurationSecurity(networks.get(0)));
        // Shows that the new network was enabled as well as added.
        assertTrue(shadowOf(Host.wifi()).isNetworkEnabled(networks.get(0).networkId));

        Host.connectedBroadcast();
        assertTrue(status(activity), status(activity).contains("Connected to the hotspot"));
        // By the time the status reads connected, the app has already moved on to the web step.
        assertEquals("the portal check ran", XWifiState.WEB_INTERACTIVITY, state());
    }

    @Test
    public void knownNetworkIsPreferredOverTheOthers() throws Exception {
        // Sets up a saved WPA2 network with priority 7 and a saved open configuration for the
        // hotspot. The hotspot's configuration keeps the default priority of 0.
        WifiConfiguration other = new WifiConfiguration();
        other.SSID = "\"HomeNet\"";
        other.priority = 7;
        XWifiMgr.CONFIG_SEC.setupSecurity(other, ConfigurationSecurities.WPA2, "secret99");
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "\"" + Host.HOTSPOT + "\"";
        XWifiMgr.CONFIG_SEC.setupSecurity(known, ConfigurationSecurities.OPEN, null);
        Host.wifi().addNetwork(other);
        int knownId = Host.wifi().addNetwork(known);
        Host.launch();

        Host.scanned(HOTSPOT);
        WifiConfiguration joined = shadowOf(Host.wifi()).getWifiConfiguration(knownId);
        assertEquals(2, Host.wifi().getConfiguredNetworks().size());
        // The saved configuration is reused rather than duplicated, so there are still 2, and its
        // priority is raised above the other's 7 to 8.
        assertEquals(8, joined.priority);
        assertEquals(knownId, (int) shadowOf(Host.wifi()).getLastEnabledNetwork().first);
        // The second field is the disableOthers flag of the last enableNetwork call, which must be
        // true.
        assertTrue(shadowOf(Host.wifi()).getLastEnabledNetwork().second);
    }

    @Test
    public void hotspotFoundOnAnotherNetworkIsJoinedOnPress() throws Exception {
        // The device is already on another network at launch, so the app only offers the switch
        // instead of making it.
        Host.associate("HomeNet");
        Activity activity = Host.launch().get();
        Host.scanned(HOTSPOT, OTHER);

        // The 100% signal comes from the RSSI of -55 that Host.associate sets, and 54 Mbps from
        // its link speed.
        assertTrue(status(activity), status(activity).contains("Now on HomeNet, signal 100%, speed 54 Mbps"));
        View button = activity.findViewById(Host.TURN_TO_HOTSPOT);
        assertEquals("Start connecting", ((android.widget.TextView) button).getText().toString());
        // Nothing is configured until the user presses the button.
        assertTrue(Host.wifi().getConfiguredNetworks().isEmpty());

        button.performClick();
        Host.drain();
        assertEquals(XWifiState.CONNECTING, state());
        assertEquals(1, Host.wifi().getConfiguredNetworks().size());
        // The button leaves the screen once connecting starts.
        assertNull(activity.findViewById(Host.TURN_TO_HOTSPOT));
    }

    @Test
    public void noHotspotShowsTheNoticeAndRetryScansAgain() throws Exception {
        Activity activity = Host.launch().get();
        Host.scanned(OTHER);

        assertTrue(status(activity), status(activity).contains("No hotspot was found here. Move closer to it, then retry."));
        assertEquals(XWifiState.NONE, state());
        // The next results are set before Retry is pressed, so whatever scan the retry starts sees
        // the hotspot.
        shadowOf(Host.wifi()).setScanResults(java.util.Arrays.asList(HOTSPOT));
        activity.findViewById(Host.RETRY).performClick();
        Host.drain();
        // The retry button is gone once a new attempt is running.
        assertNull(activity.findViewById(Host.RETRY));
        assertEquals("the new scan found the hotspot", XWifiState.CONNECTING, state());
    }

    @Test
    public void wifiTurnedOffByTheUserIsAnError() throws Exception {
        Activity activity = Host.launch().get();
        // Wi-Fi is switched off after launch, with no attempt finished.
        wifiState(WifiManager.WIFI_STATE_DISABLED);

        assertTrue(status(activity), status(activity).contains("Wi-Fi was turned off"));
        assertNotNull(activity.findViewById(Host.RETRY));
    }

    @Test
    public void noConnectionWithin30sIsAnError() throws Exception {
        Activity activity = Host.launch().get();
        // The scan finds the hotspot but no connected broadcast follows, so only the 30 s timeout
        // can end the attempt.
        Host.scanned(HOTSPOT);

        timeout(30);
        assertEquals(XWifiState.CONNECT_FAILED, state());
        assertTrue(status(activity), status(activity).contains("Could not connect to the hotspot"));
        activity.findViewById(Host.RETRY).performClick();
        Host.drain();
        // The hotspot is still in the scan results, so retry goes straight back to connecting.
        assertEquals(XWifiState.CONNECTING, state());
    }

    @Test
    public void webWorkflowTimesOutAfter70sNotWithTheConnectError() throws Exception {
        Activity activity = Host.launch().get();
        Host.scanned(HOTSPOT);
        Host.connectedBroadcast();
        // Once connected, the next alarm must be the 70 s web timeout, not the 30 s connect
        // timeout.
        assertEquals(XWifiState.WEB_INTERACTIVITY, state());

        timeout(70);
        assertEquals(XWifiState.WEB_FAILED, state());
        assertTrue(status(activity), status(activity).contains("Signing in on the hotspot's page took too long"));
    }

    @Test
    public void securityOfScanResultsAndConfigurations() {
        ConfigurationSecurities sec = XWifiMgr.CONFIG_SEC;
        // Each row pairs a scan capabilities string with the security it must read as. That
        // security is then set on a new configuration and read back, so both directions agree. For
        // example, WPA with WPA2 offered as well reads as WPA2.
        String[][] cases = {
                { "[ESS]", ConfigurationSecurities.OPEN },
                { "[WEP][ESS]", ConfigurationSecurities.WEP },
                { "[WPA-PSK-TKIP][ESS]", ConfigurationSecurities.WPA },
                { "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", ConfigurationSecurities.WPA2 },
                { "[WPA2-EAP-CCMP][ESS]", ConfigurationSecurities.EAP },
        };
        for (String[] c : cases) {
            String security = sec.getScanResultSecurity(Host.scanResult("x", "b", c[0], -50));
            assertEquals(c[0], c[1], security);
            WifiConfiguration config = new WifiConfiguration();
            sec.setupSecurity(config, security, "password1");
            assertEquals(c[0], c[1], sec.getWifiConfigurationSecurity(config));
        }
        WifiConfiguration wep = new WifiConfiguration();
        sec.setupSecurity(wep, ConfigurationSecurities.WEP, "0123456789");
        // Ten hex digits, a 40-bit WEP key, are stored without quotes, unlike the WPA2 passphrase
        // below.
        assertEquals("a hex WEP key stands as it is", "0123456789", wep.wepKeys[0]);
        WifiConfiguration wpa = new WifiConfiguration();
        sec.setupSecurity(wpa, ConfigurationSecurities.WPA2, "password1");
        assertEquals("\"password1\"", wpa.preSharedKey);
        assertTrue(sec.isOpenNetwork(ConfigurationSecurities.OPEN));
        // An open network has an empty display string.
        assertEquals("", sec.getDisplaySecirityString(HOTSPOT));
    }
}

/*
 * Drives the app's hotspot sign-in end to end against the stub server in SERVER: joining, loading
 * the portal's login page into the web view, calling the jjbridge interface as the page's script
 * would, and feeding back SMS results and the final expiry. The @Before method puts the portal
 * back into its redirecting state and saves a number, so every test starts behind the portal and
 * past the number form. Host.drain is called between an action and the checks on its effect. The
 * checks read the XWifiMgr state, the window's texts, the 'mcd.cfg' preferences, the app's private
 * folders and the scripts the page received.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.core.data.XWifiState;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.service.MusicService;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.util.CaptivePortalChecker;
import com.sylavia.xwifi.mcdonalds.util.SMSHelper;
import com.sylavia.xwifi.mcdonalds.web.JavaBridge;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 6, 7, 8 and 9: the portal check, the web workflow and its script, the SMS and the script's end. */
@RunWith(Host.Runner.class)
public class PortalTest {
    /**
     * One server serves every test in the class and keeps its login state between tests, which is
     * why each test first logs out.
     */
    @ClassRule
    public static final Host.Server SERVER = new Host.Server();

    @Before
    public void loggedOutWithNumber() throws Exception {
        // A login left by an earlier test would make the portal check see open internet;
        // portalCheckOutcomes relies on a fresh redirect here.
        Host.fetch(Host.PORTAL + "logout", null);
        // Stores the number that the bridge later returns and that the number form offers again
        // after a failed SMS.
        Host.saveNumber();
    }

    /**
     * The app's own preference file, read directly to see what the code under test persisted; the
     * name has to match the app's.
     */
    private static SharedPreferences cfg() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mcd.cfg", Context.MODE_PRIVATE);
    }

    /**
     * Joins every text in the activity's view tree into one string, so a contains check sees the
     * whole screen and a failure prints it.
     */
    private static String screen(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView()).toString();
    }

    /** The web view loads the portal's login page and the page's script runs. */
    private static JavaBridge loginPage(HomeActivity activity) throws Exception {
        // Fetching the address the web view last loaded follows the portal's redirect: login[0] is
        // the final address and login[1] the body, e.g. the check address yields the login.aspx
        // page.
        String[] login = Host.fetch(shadowOf(Host.webView(activity)).getLastLoadedUrl(), null);
        Host.loadPage(activity, login[0], login[1]);
        // The bridge is read back from the interfaces the app registered on the web view, under
        // the name the page's script calls.
        return (JavaBridge) shadowOf(Host.webView(activity)).getJavascriptInterface("jjbridge");
    }

    @Test
    public void portalFoundStartsTheWebWorkflowOpenInternetFlows() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        // A redirecting portal takes the join straight to WEB_INTERACTIVITY, with the web view
        // pointed at the check address.
        assertEquals(XWifiState.WEB_INTERACTIVITY, McdApp.get().getXWifiMgr().getState());
        assertEquals(Host.PORTAL + "captivePortalCheck", shadowOf(Host.webView(activity)).getLastLoadedUrl());
        assertTrue(screen(activity), screen(activity).contains("Signing in on the hotspot's page…"));

        // The login is done on the server, not through the page; posting message 20 to the app
        // then has to bring the state to NETWORK_TRAFFIC_FLOWING.
        Host.fetch(Host.PORTAL + "login", "mobile=13800138000&name=LiWei");
        McdApp.get().sendMessage(20, null);
        Host.drain();
        assertEquals(XWifiState.NETWORK_TRAFFIC_FLOWING, McdApp.get().getXWifiMgr().getState());
        assertTrue(screen(activity), screen(activity).contains("Connected, the internet is open"));
    }

    @Test
    public void portalCheckOutcomes() throws Exception {
        Host.launch();
        // A fresh portal redirects, so the check returns true; once the server has the login it
        // answers 204 and the check returns false.
        assertTrue("a redirect is a portal", CaptivePortalChecker.checkCaptivePortal(null, null));
        Host.fetch(Host.PORTAL + "login", "mobile=13800138000");
        assertFalse("204 is open internet", CaptivePortalChecker.checkCaptivePortal(null, null));
        // Setting http.proxyPort to port 1 makes the connection fail, so the check must throw
        // XWifiException with IO_EXCEPTION instead of returning; the finally block restores the
        // old value so later tests reach the server again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            CaptivePortalChecker.checkCaptivePortal(null, 2000);
            fail();
        } catch (XWifiException e) {
            assertEquals(XWifiException.Err.IO_EXCEPTION, e.getErr());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void networkFailureOnTheCheckShowsTheError() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The same broken proxy during the join turns the check's IO failure into the "did not
        // answer" message on screen.
        System.setProperty("http.proxyPort", "1");
        try {
            HomeActivity activity = Host.joinHotspot();
            assertTrue(screen(activity), screen(activity).contains("The network did not answer"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void pagesAreRecordedAndTheScriptsCallsWork() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        JavaBridge bridge = loginPage(activity);

        // Loading the login page records it as exactly one file in the private pages folder,
        // starting with the page's address and holding its HTML.
        File[] pages = RuntimeEnvironment.getApplication().getDir("pages", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, pages.length);
        String recorded = new String(Files.readAllBytes(pages[0].toPath()));
        assertTrue(recorded, recorded.startsWith(Host.PORTAL + "login.aspx") && recorded.contains("id=\"sms\""));
        String script = new String(Files.readAllBytes(new File("stubs/server/files/auto.js").toPath()));
        // The second script handed to the page must contain the stub server's auto.js, the file
        // the app fetched at first start.
        assertTrue("the page got the script", Host.page.scripts.get(1).contains(script));

        assertEquals("13800138000", bridge.getNumber());
        String name = bridge.getName();
        // The name is two capitalised words run together, e.g. "AbcDef".
        assertTrue(name, name.matches("[A-Z][a-z]+[A-Z][a-z]+"));
        bridge.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        bridge.log("from the page");
        Host.drain();
        File log = new File(RuntimeEnvironment.getApplication().getDir("logs", Context.MODE_PRIVATE), "xwifi.log");
        // The log line is written to xwifi.log in the private logs folder; the leading space shows
        // the message follows a prefix on its line.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" from the page"));

        // This error name shows the sign-in failure text and adds the send-report button.
        bridge.onErr("NOT_MATCH_ANY_AUTO_SCRIPT", Host.PORTAL + "other.aspx");
        Host.drain();
        assertTrue(screen(activity), screen(activity).contains("Signing in on the hotspot's page failed"));
        assertNotNull("a page error can be reported", activity.findViewById(Host.SEND_REPORT));
    }

    @Test
    public void pageErrorNamesPickTheMessage() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        JavaBridge bridge = loginPage(activity);
        // HTTP_RESPONSE_CODE with a status blames the hotspot and offers no report; an empty name
        // shows the raw detail and does offer one.
        bridge.onErr("HTTP_RESPONSE_CODE", "500");
        Host.drain();
        assertTrue(screen(activity), screen(activity).contains("the hotspot may have a problem"));
        assertFalse(screen(activity).contains("Send report"));
        bridge.onErr("", "unnamed");
        Host.drain();
        assertTrue(screen(activity), screen(activity).contains("unnamed"));
        assertTrue("an unknown error can be reported", screen(activity).contains("Send report"));
    }

    @Test
    public void smsIsSentAndItsResultReachesThePage() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        // The first number becomes the destination and the last argument the text.
        loginPage(activity).sendSMS("10658000", "10658001", "WIFI");
        Host.drain();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658000", sms.getDestinationAddress());
        assertEquals("WIFI", sms.getText());
        smsResult(sms, Activity.RESULT_OK);
        // The newest script given to the page must call onMsgSent with the string "true" once the
        // sent broadcast carries RESULT_OK.
        assertTrue(Host.page.scripts.toString(), Host.page.scripts.get(Host.page.scripts.size() - 1).contains("onMsgSent(\"true\")"));
    }

    @Test
    public void failedSmsShowsTheErrorAndAsksForTheNumberNextTime() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        loginPage(activity).sendSMS("10658000", "10658001", "WIFI");
        Host.drain();
        // A no-service result makes the page get "false", sets CFG_SEND_SMS_FAIL and brings the
        // number form back.
        smsResult(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), SmsManager.RESULT_ERROR_NO_SERVICE);

        assertTrue(Host.page.scripts.get(Host.page.scripts.size() - 1).contains("onMsgSent(\"false\")"));
        assertTrue(cfg().getBoolean("CFG_SEND_SMS_FAIL", false));
        assertNotNull("the number form is back", activity.findViewById(Host.NUMBER_OK));
        // A pause and resume must not load anything new in the web view while the failure flag is
        // set.
        String loaded = shadowOf(Host.webView(activity)).getLastLoadedUrl();
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        Host.drain();
        assertEquals("no connecting before a number is sent", loaded, shadowOf(Host.webView(activity)).getLastLoadedUrl());
        // A fresh launch fills the form with the stored number rather than leaving it empty.
        Activity next = Host.launch().get();
        assertEquals("the saved number is offered", "13800138000",
                ((android.widget.EditText) next.findViewById(Host.NUMBER_FIELD)).getText().toString());
    }

    /** The radio's answer to the SMS, as the system broadcasts it. */
    private static void smsResult(ShadowSmsManager.TextSmsParams sms, int resultCode) {
        // The PendingIntent the app gave SmsManager is unwrapped to its saved Intent and sent as
        // an ordered broadcast, so the app's receiver reads this result code from getResultCode.
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        // Drained twice so that work queued while handling the broadcast also runs before the
        // caller checks.
        Host.drain();
        Host.drain();
    }

    @Test
    public void scriptDoneStoresTheExpiryPlaysTheToneAndShowsTheCountdown() throws Exception {
        // Every media source reports a 600 ms duration, so the tone ends within the one second
        // idled further on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        HomeActivity activity = Host.joinHotspot();
        Host.fetch(Host.PORTAL + "login", "mobile=13800138000");
        String[] landing = Host.fetch(Host.PORTAL + "landing.aspx", null);
        Host.loadPage(activity, landing[0], landing[1]);
        // The expiry is cut out of the landing page's span with id expire, the value the page's
        // script passes to done.
        String expiry = landing[1].replaceFirst("(?s).*<span id=\"expire\">([^<]*)</span>.*", "$1");

        ((JavaBridge) shadowOf(Host.webView(activity)).getJavascriptInterface("jjbridge")).done(expiry);
        Host.drain();
        // done stores the expiry as epoch milliseconds, parsed with XWifiMgr.sSimpleDateFormat,
        // under CFG_COUNTDOWN_TIMES.
        assertEquals(XWifiMgr.sSimpleDateFormat.parse(expiry).getTime(), cfg().getLong("CFG_COUNTDOWN_TIMES", -1));
        // The count is shown as minutes:seconds about half an hour out; 29 and 30 are both
        // accepted since time passes between the page and this check.
        assertTrue(screen(activity), screen(activity).matches(".*\\b(29|30):\\d\\d\\b.*"));

        // done starts MusicService; the service is built from that captured intent so its own
        // playback and stop can be observed.
        Intent tone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), tone.getComponent().getClassName());
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class, tone).create().startCommand(0, 1);
        assertFalse(shadowOf(music.get()).isStoppedBySelf());
        // One idle second lets the 600 ms tone finish, after which the service has to have stopped
        // itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue("played once, then stopped", shadowOf(music.get()).isStoppedBySelf());
    }

    @Test
    public void expiryIsReadInBothFormsAndBadInputIsNotStored() throws Exception {
        Host.launch();
        XWifiMgr mgr = McdApp.get().getXWifiMgr();
        // Epoch milliseconds given as digits are kept exactly.
        long in10min = System.currentTimeMillis() + 600000;
        assertEquals(in10min, mgr.setCountdownTimestamp(String.valueOf(in10min)));
        String text = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(in10min));
        // Text in dd/MM/yyyy HH:mm:ss loses the milliseconds: 1700000000123 comes back as
        // 1700000000000.
        assertEquals(in10min / 1000 * 1000, mgr.setCountdownTimestamp(text));
        // Unparseable text returns -1 and leaves the value stored by the previous call in place.
        assertEquals(-1, mgr.setCountdownTimestamp("tomorrow"));
        assertEquals(in10min / 1000 * 1000, cfg().getLong("CFG_COUNTDOWN_TIMES", -1));
        // An empty string returns 0, unlike bad text.
        assertEquals(0, mgr.setCountdownTimestamp(""));
    }

    @Test
    public void smsDestinationByOperatorOrNumberSection() {
        // Without an operator code the number's opening digits decide, with or without the +86
        // prefix: 138 and 158 get the first choice, 130 the second.
        assertEquals("cmcc", SMSHelper.getSMSDest("13800138000", null, "cmcc", "other"));
        assertEquals("cmcc", SMSHelper.getSMSDest("+8615800138000", null, "cmcc", "other"));
        assertEquals("other", SMSHelper.getSMSDest("13000138000", null, "cmcc", "other"));
        // A given operator code overrides the digits: 46002 picks the first choice even for a 130
        // number, 46001 the second even for a 138 number.
        assertEquals("cmcc", SMSHelper.getSMSDest("13000138000", "46002", "cmcc", "other"));
        assertEquals("other", SMSHelper.getSMSDest("13800138000", "46001", "cmcc", "other"));
        // A 189 number counts as mobile, a 169 one does not.
        assertTrue(SMSHelper.isMobileNumber("18912345678"));
        assertFalse(SMSHelper.isMobileNumber("16912345678"));
    }
}

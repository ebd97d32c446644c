/*
 * Shared harness for the app's Robolectric tests. It starts the local HTTP server and points the
 * JVM's http proxy properties at it, and launches the app by its launcher intent. It drives the
 * Wi-Fi device through the WifiManager shadow, sends the broadcasts the app listens for, and pumps
 * the worker and main loopers with drain after each step. A daemon PageThread answers the app's
 * javascript: URLs as a page's engine would. Runner and reset clear the app's static singletons
 * after every test, so each test's new Application builds its own.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.web.SimpleJSInterface;
import com.sylavia.xwifi.mcdonalds.widget.ExtWebView;
import com.todddavies.components.progressbar.ProgressWheel;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import standin.StandInServer;

/**
 * Plays the host's part for runs and tests: the stand-in server behind the http proxy setting, the
 * Wi-Fi device, the loopers, and the web page that Robolectric's WebView does not load.
 */
public final class Host {
    /**
     * The SSID as scans report it, without quotes.
     */
    public static final String HOTSPOT = "McDonald's";
    /**
     * Requests to this host reach the local server through the proxy properties set in
     * startServer.
     */
    public static final String PORTAL = "http://captive.example/wifimc/";
    // view ids that the app's code gives its views
    public static final int NUMBER_FIELD = 28339850;
    public static final int NUMBER_OK = 28339851;
    public static final int ERR_DESC = 28339853;
    public static final int SEND_REPORT = 28339958;
    public static final int RETRY = 28339959;
    public static final int TITLE_SETTING = 28339969;
    public static final int TURN_TO_HOTSPOT = 28339970;
    public static final int MENU_FEEDBACK = 28340909;
    public static final int MENU_HELP = 28340910;
    public static final int MENU_UPDATE = 28340911;
    public static final int MENU_NOTIFICATION = 28340912;
    public static final int MENU_PROMPT = 28340913;

    private Host() {
    }

    /** The stand-in server of a test class: up before the class's apps start, since their start fetches the page script. */
    public static class Server extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** The user has entered this number before. */
    public static void saveNumber() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mcd.cfg", Context.MODE_PRIVATE)
                .edit().putString("MOBILE_NUMBER", "13800138000").commit();
    }

    /**
     * Starts the stand-in server on a free loopback port with a copy of stubs/server/files; before
     * the app is made, since its start already fetches the page script.
     */
    public static StandInServer startServer() throws IOException {
        File folder = Files.createTempDirectory("standin").toFile();
        // The files are copied into a new temporary folder, so what the server writes during a run
        // does not land in the stubs folder.
        for (File file : new File("stubs/server/files").listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        // Port 0 asks for any free port; start returns the port actually bound, which the proxy
        // properties then use.
        StandInServer server = new StandInServer(0, folder);
        int port = server.start();
        // From here on, plain http requests made by HttpURLConnection in this JVM go to the
        // server, whatever host the URL names. That includes the app's requests and fetch's.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Opens the app as its launcher icon does: the manifest's launcher intent. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the intent, so the test follows whatever the manifest
        // names as the launcher.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // An XWifiMgr left over from an earlier test would still hold that test's WifiManager,
        // which means reset did not run.
        if (field(McdApp.get().getXWifiMgr(), "mWifiManager") != wifi()) {
            throw new AssertionError("an earlier test's XWifiMgr: run the test with Host.Runner");
        }
        // setup runs create, start, resume and the first layout; drain then lets the app's
        // start-up messages finish.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        drain();
        return controller;
    }

    /** Runs what the worker thread and the main thread have queued, until both are quiet. */
    public static void drain() {
        Looper worker = (Looper) field(McdApp.get(), "mWorkerLooper");
        // Eight rounds of idling both loopers let messages that each one posts to the other
        // settle. Work still posting after eight rounds stays queued.
        for (int i = 0; i < 8; i++) {
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Robolectric makes a new Application for each test but keeps static fields. After a test, and
     * after the app's onTerminate, the app's singletons are dropped, so that the next test's app
     * builds them on its own.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            super.afterTest(method, bootstrappedMethod);
            try {
                // reset is called through the class loader that loaded the test, because
                // Robolectric runs tests in their own loader. The statics to clear belong to that
                // loader's copy of the classes.
                bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Host.class.getName()).getMethod("reset").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void reset() throws InterruptedException {
        Looper worker = (Looper) field(McdApp.get(), "mWorkerLooper");
        // Waits up to five seconds for the worker thread to end before clearing statics it may
        // still be using.
        worker.getThread().join(5000);
        if (page != null) {
            // Interrupting ends the page thread's loop.
            page.interrupt();
            page = null;
        }
        // Each pair names a class and its static field. The field is set to null so that the next
        // test's app builds a new one.
        String[][] statics = {
                { "com.sylavia.xwifi.mcdonalds.core.XWifiMgr", "instance" },
                { "com.sylavia.xwifi.mcdonalds.util.NotificationUtils", "sInstance" },
                { "com.sylavia.xwifi.mcdonalds.util.CountdownTimer", "sInstance" },
                { "com.sylavia.xwifi.mcdonalds.util.LogFileAppender", "sInstance" },
                { "com.sylavia.xwifi.mcdonalds.util.HttpUtils", "sInstance" },
                { "com.sylavia.xwifi.mcdonalds.util.JavaScriptReader", "sInstance" },
                { "com.sylavia.xwifi.mcdonalds.widget.ExtWebView", "mUrlPrefix" },
        };
        try {
            for (String[] s : statics) {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            // This field is a boolean, so it is set to false rather than null.
            Field f = Class.forName("com.sylavia.xwifi.mcdonalds.util.SMSHelper").getDeclaredField("isRegister");
            f.setAccessible(true);
            f.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object field(Object target, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /** The device has scanned: results are there and the broadcast is sent. */
    public static void scanned(ScanResult... results) {
        // Copied into an ArrayList so the shadow holds a list of its own.
        shadowOf(wifi()).setScanResults(new ArrayList<>(Arrays.asList(results)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        drain();
    }

    /** The device is associated with a network; null for none. */
    public static WifiInfo associate(String ssid) {
        // With null, the info stays blank, which reads as not associated.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            // The same BSSID as the hotspot's scan result in joinHotspot, and the MAC and state
            // that CountdownTest expects in the connected notice.
            shadowOf(info).setBSSID("00:11:22:33:44:55");
            shadowOf(info).setMacAddress("02:00:00:00:00:01");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setRssi(-55);
            shadowOf(info).setLinkSpeed(54);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        return info;
    }

    /** From the start, with a saved number, the app joins the hotspot that a scan found. */
    public static HomeActivity joinHotspot() throws ClassNotFoundException {
        HomeActivity activity = (HomeActivity) launch().get();
        scanned(scanResult(HOTSPOT, "00:11:22:33:44:55", "[ESS]", -50));
        connectedBroadcast();
        return activity;
    }

    /** The device has joined the hotspot and says so with a network state broadcast. */
    public static void connectedBroadcast() {
        WifiInfo info = associate(HOTSPOT);
        // A connected, available Wi-Fi network info, carried in the broadcast together with the
        // WifiInfo and its BSSID.
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        intent.putExtra(WifiManager.EXTRA_BSSID, info.getBSSID());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        drain();
    }

    public static ExtWebView webView(HomeActivity activity) {
        return (ExtWebView) field(activity, "mWebView");
    }

    /** Asks a URL through the proxy setting as the web view would, following redirects: {final URL, body}. */
    public static String[] fetch(String url, String form) throws IOException {
        // Uses the same proxy properties as the app, so the request reaches the local server.
        // HttpURLConnection follows redirects by default, so getURL gives the final address.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A 204 has no body, so nothing is read and the body is "".
        String body = conn.getResponseCode() == 204 ? "" : new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { conn.getURL().toString(), body };
    }

    /** The page in the web view, whose thread answers the app's JavaScript calls. */
    public static PageThread page;

    /**
     * Plays a page in the web view: its load starts and finishes while the page's thread answers
     * the app's JavaScript calls with the page's html (for the page source it asks) or "ok".
     */
    public static void loadPage(HomeActivity activity, String url, String html) {
        ExtWebView web = webView(activity);
        // A thread is reused while the web view stays the same; a different web view gets a new
        // thread.
        if (page == null || page.mWeb != web) {
            page = new PageThread(web);
            page.start();
        }
        page.mHtml = html;
        // Counting the scripts already answered lets the wait below spot the two calls that this
        // load causes.
        int answered = page.scripts.size();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // the script is read on a thread of its own, then evaluated on the main thread
        for (int i = 0; i < 40 && page.scripts.size() < answered + 2; i++) {
            // Waits at most 40 rounds of 50 ms plus drains for two more answered scripts. If they
            // never come, the method returns anyway after a last drain.
            drain();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        drain();
    }

    /** Answers every javascript: URL that the web view is given, as the page's engine would. */
    public static final class PageThread extends Thread {
        /**
         * Matches a call such as sjsi.getScript(12) and captures 12, the key of the script.
         */
        private static final Pattern SCRIPT = Pattern.compile("sjsi\\.getScript\\((\\d+)\\)");
        private final ExtWebView mWeb;
        /**
         * Volatile, because loadPage sets it on the test thread and run reads it on this one.
         */
        volatile String mHtml;
        /**
         * A copy-on-write list, because loadPage counts it while this thread adds to it.
         */
        public final List<String> scripts = new CopyOnWriteArrayList<>();

        PageThread(ExtWebView web) {
            mWeb = web;
            setDaemon(true);
        }

        @Override
        public void run() {
            // The object the app exposes to the page under the name sjsi.
            SimpleJSInterface sjsi = (SimpleJSInterface) shadowOf(mWeb).getJavascriptInterface("sjsi");
            String last = null;
            while (!isInterrupted()) {
                String url = shadowOf(mWeb).getLastLoadedUrl();
                Matcher m = url == null ? null : SCRIPT.matcher(url);
                // The URL is compared with the last one answered, so a load that stays in place is
                // answered once.
                if (m != null && !url.equals(last) && m.find()) {
                    last = url;
                    String script = sjsi.getScript(m.group(1));
                    scripts.add(script);
                    // A script that reads innerHTML is taken as the request for the page source
                    // and gets the html. Every other script gets "ok", passed back with its key.
                    sjsi.processScriptResponse(script.contains("innerHTML") ? mHtml : "ok", m.group(1));
                }
                try {
                    // Polls every 5 ms. An interrupt during the sleep returns at once; one between
                    // sleeps ends the loop at its next check.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The texts a user sees: each shown TextView's text and the countdown wheel's. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its children too, so none of their texts count.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. Subclasses such as buttons and edit fields count too, and
        // their own children are not visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressWheel) {
            texts.add(((ProgressWheel) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so texts come out in the order of the
            // view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

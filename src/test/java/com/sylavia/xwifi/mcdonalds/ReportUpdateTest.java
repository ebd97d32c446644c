/*
 * Checks the error report upload and the update check with its download against the stub server,
 * reading what the server saved. The @Before resets Robolectric's download id counter, logs out of
 * the portal and saves a number; the @After deletes every .apk built into the server folder so one
 * test's versions do not carry into the next. apk() builds real packages with aapt so the update
 * check meets genuine version codes. The tests then drive the settings menu and send the
 * broadcasts DownloadManager would send.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.web.JavaBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Jobs 12 and 13 (its update part): the error report and the update check with its download. */
@RunWith(Host.Runner.class)
public class ReportUpdateTest {
    @ClassRule
    public static final Host.Server SERVER = new Host.Server();

    @Before
    public void numberSaved() throws Exception {
        // a device's download ids start at 1; Robolectric's at 0
        Field ids = ShadowDownloadManager.class.getDeclaredField("queueCounter");
        // queueCounter is a private static field, reached by reflection; resetting it before each
        // test keeps the first request's id at 1 however many requests earlier tests made.
        ids.setAccessible(true);
        ids.set(null, 0L);
        Host.fetch(Host.PORTAL + "logout", null);
        Host.saveNumber();
    }

    @After
    public void noApk() {
        // A newer build left by one test would otherwise be offered as an update in the next.
        for (File apk : folder().listFiles((dir, name) -> name.endsWith(".apk"))) {
            apk.delete();
        }
    }

    private static File folder() {
        // The parent of the folder the server saves uploads into; apk() writes its builds here.
        return SERVER.server.getReceivedFolder().getParentFile();
    }

    /** An .apk of this package with the given version code, as the maker's build makes it. */
    private static void apk(String name, int versionCode) throws Exception {
        // A manifest holding only the package and versionCode is enough for aapt to produce an
        // installable-looking package.
        File manifest = new File(folder(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.sylavia.xwifi.mcdonalds\" android:versionCode=\"" + versionCode + "\" />").getBytes());
        // aapt links against the framework resources at a fixed system path, so these tests need
        // aapt on the PATH and that file present.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", new File(folder(), name).getPath()).inheritIO().start();
        // A nonzero exit from aapt fails the test at once.
        assertEquals(0, aapt.waitFor());
    }

    @Test
    public void errorReportUploadsThePagesTheLogAndTheDescription() throws Exception {
        HomeActivity activity = Host.joinHotspot();
        String[] login = Host.fetch(Host.PORTAL + "captivePortalCheck", null);
        // The login page is loaded twice, the second time with "?again", so the report carries two
        // recorded pages.
        Host.loadPage(activity, login[0], login[1]);
        Host.loadPage(activity, login[0] + "?again", login[1]);
        ((JavaBridge) shadowOf(Host.webView(activity)).getJavascriptInterface("jjbridge")).onErr("NOT_MATCH_ANY_AUTO_SCRIPT", login[0]);
        Host.drain();

        ((EditText) activity.findViewById(Host.ERR_DESC)).setText("stuck on the second page");
        activity.findViewById(Host.SEND_REPORT).performClick();
        Host.drain();

        // Once sent, the button stops being clickable so the report cannot go twice.
        assertFalse("greyed out", activity.findViewById(Host.SEND_REPORT).isClickable());
        // The server's private mCount counter gives the number n that names this upload's files,
        // report-n.txt and report-n.zip.
        int n = ((java.util.concurrent.atomic.AtomicInteger) Host.field(SERVER.server, "mCount")).get();
        File fields = new File(SERVER.server.getReceivedFolder(), "report-" + n + ".txt");
        String text = new String(Files.readAllBytes(fields.toPath()));
        // The .txt holds one key=value per line: error name, typed description, the SSID with its
        // quotes and the supplicant state.
        assertTrue(text, text.contains("err=NOT_MATCH_ANY_AUTO_SCRIPT\n") && text.contains("desc=stuck on the second page\n")
                && text.contains("ssid=\"McDonald's\"\n") && text.contains("sstate=COMPLETED\n"));
        List<String> entries = new ArrayList<>();
        String pages = "";
        // Every zip entry is read into one string; the three entries are the two pages and the
        // log.
        try (ZipFile zip = new ZipFile(new File(SERVER.server.getReceivedFolder(), "report-" + n + ".zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
                pages += new String(zip.getInputStream(entry).readAllBytes());
            }
        }
        assertEquals(entries.toString(), 3, entries.size());
        // Each recorded page starts with its address on a line of its own.
        assertTrue(pages.contains(Host.PORTAL + "login.aspx\n") && pages.contains(Host.PORTAL + "login.aspx?again\n"));
        assertTrue("the log went with it", pages.contains("EVENT_EXCEPTION:NOT_MATCH_ANY_AUTO_SCRIPT"));
        // The zip built for the upload is removed from the cache folder afterwards.
        assertEquals("the zip was deleted", 0, RuntimeEnvironment.getApplication().getCacheDir().list((d, name) -> name.endsWith(".zip")).length);
    }

    /** From the start, "check for updates" in the settings menu. */
    private static Activity checkForUpdate() throws Exception {
        Activity activity = Host.launch().get();
        activity.findViewById(Host.TITLE_SETTING).performClick();
        activity.findViewById(Host.MENU_UPDATE).performClick();
        // Draining lets the check's reply arrive and its toast appear.
        Host.drain();
        return activity;
    }

    @Test
    public void updateFoundIsDownloadedThenMarkedInTheMenu() throws Exception {
        apk("xwifi-1.apk", 1);
        // With only version 1 present the app calls itself newest, so its own version code is 1
        // and only the version 2 build counts as newer.
        apk("xwifi-2.apk", 2);
        checkForUpdate();

        assertEquals("A new version was found; it is downloading", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request, with id 1 thanks to the counter reset.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(1);
        assertEquals("http://download.vendor.example/wifimc/xwifi-2.apk", shadowOf(request).getUri().toString());

        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with id 1 makes
        // the app start the installer for the package-archive type on the file saved as
        // xwifi_mcdonalds.apk.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        Host.drain();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("xwifi_mcdonalds.apk"));

        // A later launch still shows "New version downloaded" in the settings menu, so the
        // finished download is remembered across activities.
        Activity next = Host.launch().get();
        next.findViewById(Host.TITLE_SETTING).performClick();
        assertTrue(Host.texts(next.getWindow().getDecorView()).contains("New version downloaded"));
    }

    @Test
    public void sameVersionIsNotDownloaded() throws Exception {
        apk("xwifi-1.apk", 1);
        Activity activity = checkForUpdate();

        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertFalse(Host.texts(activity.getWindow().getDecorView()).contains("New version downloaded"));
    }

    @Test
    public void versionRule() throws Exception {
        Host.launch();
        XWifiMgr mgr = McdApp.get().getXWifiMgr();
        // A reply whose VC is above the app's version and that has a DOWN_URL returns a positive
        // value; an equal VC, a VC that is not a number, text that is not JSON and null each
        // return -1.
        assertTrue(mgr.parserAndStartLoad("{\"VC\":\"2\",\"DOWN_URL\":\"http://download.vendor.example/wifimc/a.apk\"}") > 0);
        assertEquals(-1, mgr.parserAndStartLoad("{\"VC\":\"1\",\"DOWN_URL\":\"http://download.vendor.example/wifimc/a.apk\"}"));
        assertEquals(-1, mgr.parserAndStartLoad("{\"VC\":\"new\"}"));
        assertEquals(-1, mgr.parserAndStartLoad("not json"));
        assertEquals(-1, mgr.parserAndStartLoad(null));
    }
}

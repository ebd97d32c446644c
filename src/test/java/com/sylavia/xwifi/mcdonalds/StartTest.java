/*
 * Covers first launch, the number form, the settings menu, the back key and the crash handler,
 * each from a fresh launch through Host. Checks read the 'mcd.cfg' preferences and the activity's
 * private SlidingMenu to see what a tap or back press changed, and compare the first-start
 * download with the stub server's auto.js. Tests that need the app past the number form call
 * Host.saveNumber before launching.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.slidingmenu.lib.SlidingMenu;
import com.sylavia.xwifi.mcdonalds.core.data.XWifiState;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.ui.WebActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 1, 2, 13 (without the update check), 14 and 15. */
@RunWith(Host.Runner.class)
public class StartTest {
    @ClassRule
    public static final Host.Server SERVER = new Host.Server();

    private static SharedPreferences cfg() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mcd.cfg", Context.MODE_PRIVATE);
    }

    private static SlidingMenu menu(Activity activity) {
        // The menu is read from the activity's private field, as no accessor is used.
        return (SlidingMenu) Host.field(activity, "mSlidingMenuContainer");
    }

    @Test
    public void firstStartFetchesTheScriptAndAsksForTheNumber() throws Exception {
        Activity activity = Host.launch().get();

        assertTrue(activity instanceof HomeActivity);
        // At first start the server's auto.js is copied byte for byte into the app's files folder.
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "auto.js");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/auto.js").toPath())),
                new String(Files.readAllBytes(script.toPath())));
        assertEquals(XWifiState.NONE, McdApp.get().getXWifiMgr().getState());

        List<String> texts = Host.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Enter this phone's mobile number"));
        // With no number saved the settings button is hidden, toggling the right menu does nothing
        // and no dialog is shown.
        assertEquals(View.GONE, activity.findViewById(Host.TITLE_SETTING).getVisibility());
        menu(activity).toggleRightMenu();
        assertFalse("the menu stays locked", menu(activity).isRightMenuOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void validNumberIsSavedUnlocksSettingsAndStartsConnecting() throws Exception {
        Activity activity = Host.launch().get();
        ((EditText) activity.findViewById(Host.NUMBER_FIELD)).setText("13800138000");
        activity.findViewById(Host.NUMBER_OK).performClick();
        Host.drain();

        // A valid number is stored under MOBILE_NUMBER, reveals the settings button, goes into the
        // header value and starts a scan.
        assertEquals("13800138000", cfg().getString("MOBILE_NUMBER", null));
        assertEquals(View.VISIBLE, activity.findViewById(Host.TITLE_SETTING).getVisibility());
        assertTrue(McdApp.get().getHeadValue().contains("13800138000"));
        assertEquals("connecting started a scan", XWifiState.SCANING, McdApp.get().getXWifiMgr().getState());
        activity.findViewById(Host.TITLE_SETTING).performClick();
        assertTrue(menu(activity).isRightMenuOpen());
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("13800138000"));
    }

    @Test
    public void emptyOrWrongNumberIsRefused() throws Exception {
        Activity activity = Host.launch().get();
        // Refused inputs: empty, a number whose second digit is 2, and one of only ten digits; the
        // toast is reset each round so each input is checked on its own toast.
        for (String number : new String[] { "", "12800138000", "1380013800" }) {
            ((EditText) activity.findViewById(Host.NUMBER_FIELD)).setText(number);
            activity.findViewById(Host.NUMBER_OK).performClick();
            assertEquals("Please enter a correct mobile number", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertFalse(cfg().contains("MOBILE_NUMBER"));
        assertEquals(View.GONE, activity.findViewById(Host.TITLE_SETTING).getVisibility());
    }

    @Test
    public void settingsMenuSwitchesPersistAndPagesOpen() throws Exception {
        Host.saveNumber();
        Activity activity = Host.launch().get();
        activity.findViewById(Host.TITLE_SETTING).performClick();
        assertTrue(menu(activity).isRightMenuOpen());

        // Each tap toggles its switch and stores it: one tap gives false, a second tap gives true
        // again.
        activity.findViewById(Host.MENU_NOTIFICATION).performClick();
        activity.findViewById(Host.MENU_PROMPT).performClick();
        assertFalse(cfg().getBoolean("CONFIG_OPEN_NOTIFICATION", true));
        assertFalse(cfg().getBoolean("CONFIG_OPEN_PROMPT_TONE", true));
        activity.findViewById(Host.MENU_NOTIFICATION).performClick();
        assertTrue(cfg().getBoolean("CONFIG_OPEN_NOTIFICATION", false));

        activity.findViewById(Host.MENU_FEEDBACK).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback opens WebActivity with a url extra ending in HEAD= followed by the header
        // value.
        assertEquals("http://apps.vendor.example/gofeedback?HEAD=" + McdApp.get().getHeadValue(), feedback.getStringExtra("url"));
        activity.findViewById(Host.MENU_HELP).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help intent is run through a real WebActivity to see that the web view in its first
        // content child's private mWeb loads the help page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        View layout = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://download.vendor.example/wifimc/help.html", shadowOf((WebView) Host.field(layout, "mWeb")).getLastLoadedUrl());
    }

    @Test
    public void backClosesTheMenuThenAsksThenExits() throws Exception {
        Host.saveNumber();
        Activity activity = Host.launch().get();
        // With a number saved, launching shows a dialog in connecting mode.
        assertNotNull("the start dialog shows in connecting mode", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        activity.findViewById(Host.TITLE_SETTING).performClick();
        // Back first closes an open menu without a toast, then warns with a toast, and only the
        // third back finishes the activity.
        activity.onBackPressed();
        assertFalse(menu(activity).isRightMenuOpen());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // The default handler is replaced before the app launches, so the app's handler, installed
        // later, has this one to hand the crash on to after logging it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        Host.launch();

        // A named thread makes the logged line checkable as EVENT_CRASH:name|exception.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crashing");
        crashing.start();
        crashing.join();

        assertSame(IllegalStateException.class, handedOn[0].getClass());
        File log = new File(RuntimeEnvironment.getApplication().getDir("logs", Context.MODE_PRIVATE), "xwifi.log");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("EVENT_CRASH:crashing|java.lang.IllegalStateException: boom"));
    }
}

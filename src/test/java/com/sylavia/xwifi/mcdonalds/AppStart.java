/*
 * Launches the app once under Robolectric with the local server running. It prints every visible
 * text of the first activity, and of the latest alert dialog if one was shown. Then it draws the
 * decor view into a bitmap and saves it as a PNG under target. It asserts nothing; its output is
 * meant for a person to read and look at.
 */
package com.sylavia.xwifi.mcdonalds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the stand-in server runs behind the http proxy setting, the launcher
 * intent opens the app, and what the screen shows is printed and drawn to target/start.png.
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @ClassRule
    public static final Host.Server SERVER = new Host.Server();

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : Host.texts(decor)) {
            System.out.println("  " + text);
        }
        // Null when nothing during the start showed a dialog.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("  dialog: " + Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        }

        // The NATIVE graphics mode set on the class makes draw produce real pixels. The decor's
        // size comes from the layout pass that setup ran in Host.launch.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}

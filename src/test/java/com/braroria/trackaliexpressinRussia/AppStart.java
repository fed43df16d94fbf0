/*
 * Drives the app through a script read from the app.do system property, using Host to start
 * activities and to send input. After each step it writes a PNG of the screen on top and prints
 * the screen's visible texts. The server from DealsServer runs for the whole script and is stopped
 * in the finally block, so it stops even when a step throws something other than an
 * AssertionError.
 */
package com.braroria.trackaliexpressinRussia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import example.apps.DealsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: runs it in Robolectric from the manifest's launcher, with the deals server's
 * stand-in, then does the actions of the property app.do, separated by ';':
 * tap TEXT, tap TEXT@ROW, type HINT=TEXT, menu TITLE (or Up), link URL (followed in the page shown), back.
 * Each screen it shows is drawn to target/screens and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Shared by every call to show and raised before use, so the first image is numbered 01.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // Sends Android Log output to stdout, so the app's log lines appear among the printed
        // screen texts.
        ShadowLog.stream = System.out;
        HttpsServer deals = DealsServer.start(Paths.get("stubs/deals.tsv"));
        try {
            Host host = new Host().open();
            show(host, "start");
            // The launcher is drawn first, and then the activity it starts. Two images are taken
            // before any scripted action.
            host.handOver();
            show(host, "hand-over");
            // With no property set, the default "" gives one empty action: words[0] is "", so no
            // branch matches and it is skipped. The split drops trailing empty strings, so "back;"
            // is a single action.
            for (String action : System.getProperty("app.do", "").split(";")) {
                // Once the last activity has finished (for example after back on the main screen),
                // further Host calls would have no activity to act on, so the script stops.
                if (host.top() == null) {
                    break;
                }
                action = action.trim();
                // The limit of 2 keeps spaces in the argument: "tap Phone cases" gives ["tap",
                // "Phone cases"]. Any action other than back that has no argument throws
                // ArrayIndexOutOfBoundsException, which is not caught.
                String[] words = action.split(" ", 2);
                try {
                    if (words[0].equals("tap") && words[1].contains("@")) {
                        // "tap Delete@LP00123" taps Delete inside the row showing LP00123. Any
                        // text after a second '@' is dropped.
                        host.tap(words[1].split("@")[0], words[1].split("@")[1]);
                    } else if (words[0].equals("tap")) {
                        host.tap(words[1]);
                    } else if (words[0].equals("type")) {
                        // The hint is cut at the first '=' and the text keeps the rest: "type
                        // Tracking number=A=B" types "A=B".
                        host.type(words[1].split("=")[0], words[1].split("=", 2)[1]);
                    } else if (words[0].equals("menu")) {
                        host.menu(words[1]);
                    } else if (words[0].equals("link")) {
                        host.link(words[1]);
                    } else if (words[0].equals("back")) {
                        host.back();
                    } else {
                        // An unknown action takes no image and prints nothing.
                        continue;
                    }
                } catch (AssertionError e) {
                    // Host reports a missing view or menu item as an AssertionError. It is
                    // printed, and the screen is still drawn and the script goes on.
                    System.out.println("== " + action + ": " + e.getMessage());
                }
                show(host, action);
            }
        } finally {
            deals.stop(0);
        }
    }

    private void show(Host host, String action) throws Exception {
        if (host.top() == null) {
            System.out.println("== " + action + ": the app has closed");
            return;
        }
        // For example, the third image taken while MainActivity is on top becomes
        // 03-MainActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, host.top().getLocalClassName()));
        file.getParentFile().mkdirs();
        View screen = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = host.dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the activity. A 480-pixel screen with a 400-pixel dialog
            // shifts the drawing by 40 pixels.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        // host.window() is the dialog's window when one shows, so only the dialog's texts are
        // printed although the image shows both.
        collect(host.window(), texts);
        for (android.content.Intent intent : host.sentOut) {
            System.out.println("== handed to the system: " + intent + " " + intent.getExtras());
        }
        // Intents are printed once, at the first screen after they were sent, and then cleared.
        host.sentOut.clear();
        System.out.println("== " + action + ": " + host.top().getLocalClassName() + " \"" + host.top().getTitle()
                + "\" " + texts + "\n   drawn to " + file);
    }

    /**
     * Walks the tree depth-first. It skips a view that is not VISIBLE together with all its
     * children, and skips empty texts. Buttons are TextViews, so their labels appear too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("[").append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

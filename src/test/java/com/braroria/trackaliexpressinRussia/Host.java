/*
 * Runs the app's activities on its own back stack of ActivityControllers and copies what the
 * system does. start pauses and stops the activity on top, then pushes a new one. settle loops
 * over background tasks, main-looper frames, WebView page events, newly started activities and
 * finishing ones until a full pass finds nothing to do. Every action except type ends in settle,
 * so calls can be chained and assertions see a quiet app. top() becomes null once the last
 * activity has finished.
 */
package com.braroria.trackaliexpressinRussia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app in Robolectric as Android would: starts the manifest's launcher, starts each activity
 * that an activity starts, hands a finished activity's result back to the one that asked for it,
 * and runs the app's background tasks. Taps, typing and menu choices go through the views as a
 * person's would.
 */
public class Host {

    /**
     * The top activity is at the head, because push and peek both work on the head.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds the request code each activity was started with. The launcher gets -1, and a negative
     * code means no result is delivered.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Holds the last URL-and-back-count key seen for each WebView. settle uses it to tell a new
     * page from one it has already reported.
     */
    private final Map<WebView, String> pages = new HashMap<>();
    /**
     * AsyncTasks queue here and run only when runAll is called, from settle or directly by a test.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /** Intents that no activity of the app handles, handed on to the system. */
    final List<Intent> sentOut = new ArrayList<>();

    /** A new host is a new process: the app's static state starts over. */
    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // These static fields outlive activities, so each Host resets them and starts from the
        // same values. Saved items are not cleared: SavedItemsTest finds an item again after a new
        // Host launches.
        AppState.actionsSinceAd = 0;
        AppState.pendingAction = 0;
        AppState.selectedIndex = -1;
        AppState.dealTitles.clear();
        AppState.dealLinks.clear();
        AppState.loaded = false;
    }

    /** Starts the manifest's launcher activity. */
    public Host open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Request code -1, so when the launcher finishes no result is delivered.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return this;
    }

    /** Starts the launcher and lets it hand over. */
    public Host launch() throws Exception {
        return open().handOver();
    }

    /** Waits up to five seconds for the top activity to start another, then settles. */
    public Host handOver() throws Exception {
        // Waits up to 50 rounds of 100 ms, which is five seconds. It only peeks, so the started
        // intent stays recorded for settle to launch. If nothing starts, it settles anyway and the
        // launcher stays on top.
        for (int i = 0; i < 50 && shadowOf(top()).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return settle();
    }

    /** The activity on top, or null once the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs background tasks, the main thread and started or finished activities until all is done. */
    public Host settle() throws Exception {
        // Starts true so at least one pass runs. The loop ends when a pass does nothing or the app
        // has closed.
        boolean busy = true;
        while (busy && !stack.isEmpty()) {
            busy = background.runAll() > 0;
            // Each pass advances the main looper's clock by one second, in 20 frames of 50 ms.
            for (int frame = 0; frame < 20 && !stack.isEmpty(); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View screen = window();
                if (screen.getWidth() > 0) {
                    // a display draws each frame, and drawing moves animations such as the drawer's on
                    screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            if (stack.isEmpty()) {
                break;
            }
            // Tasks queued by the main thread during the frames keep the loop going.
            busy |= background.hasQueuedTasks();
            WebView web = (WebView) search(top().getWindow().getDecorView(), "WebView");
            if (web != null && web.getUrl() != null) {
                // the WebView's engine: a new page goes into the history, then it starts and finishes
                int goBacks = shadowOf(web).getGoBackInvocations();
                // The key joins the URL with the count of goBack calls. A forward link turns "root
                // 0" into "item 0". A back step turns "item 0" into "root 1".
                String page = web.getUrl() + " " + goBacks;
                String before = pages.put(web, page);
                if (!page.equals(before)) {
                    // Only forward moves are pushed into the history: the first page, or a change
                    // with the same back count. A back step has already moved within the history
                    // and must not push again.
                    if (before == null || before.endsWith(" " + goBacks)) {
                        shadowOf(web).pushEntryToHistory(web.getUrl());
                    }
                    // The shadow WebView does not run the client's callbacks, so started and
                    // finished are called here, once per new key.
                    shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
                    shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
                    busy = true;
                }
            }
            // get, unlike peek, removes the recorded intent, so each started activity is handled
            // once.
            IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                busy = true;
                // An intent without a component, such as the share chooser, has no app activity to
                // build, so it is recorded for the caller.
                if (next.intent.getComponent() == null) {
                    sentOut.add(next.intent);
                } else {
                    start(next.intent, next.requestCode);
                }
            }
            // Iterates over a copy, because finish removes entries from the stack.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    busy = true;
                    finish(controller);
                }
            }
        }
        return this;
    }

    /**
     * The new activity runs create, start and resume only after the old top is stopped. This
     * follows the order in which the system stops the old screen before the new one is shown.
     */
    private void start(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        // Needs an explicit component. settle only passes intents that have one, and the launch
        // intent names the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        requestCodes.put(controller.get(), requestCode);
        stack.push(controller);
    }

    /**
     * An activity finishing below the top was already stopped when the next one started, so it is
     * only destroyed. When the top finishes, the one below restarts, gets the result and resumes,
     * in that order, because onActivityResult must come before onResume.
     */
    private void finish(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        boolean wasTop = activity == top();
        stack.remove(controller);
        if (wasTop) {
            // the activities under the top one were stopped when the next one started
            controller.pause().stop();
        }
        controller.destroy();
        if (wasTop && !stack.isEmpty()) {
            stack.peek().restart();
            int requestCode = requestCodes.remove(activity);
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            stack.peek().resume();
        }
    }

    /** Taps the view that shows text (as its text, description or class name), then settles. */
    public Host tap(String text) throws Exception {
        return tap(text, null);
    }

    /** Taps the middle of the view that shows text within the list row that shows row, then settles. */
    public Host tap(String text, String row) throws Exception {
        // With a row given, the row's text is found first, the search climbs to the list row that
        // holds it, and text is then searched only inside that row.
        View root = window();
        View view = find(row == null ? root : rowOf(find(root, row)), text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // Aims at the view's centre: a 40×20 view at (100, 200) is tapped at (120, 210).
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a tap, not a long press. They go to the
        // window's root, so normal hit-testing picks the view.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Follows a link in the page shown, as the page's WebView hands it to its client. */
    public Host link(String url) throws Exception {
        WebView web = (WebView) find(window(), "WebView");
        // The client's return value is ignored. The page only changes if the client loads the URL,
        // and settle then reports it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return settle();
    }

    /** Types text into the field whose hint is hint. */
    public Host type(String hint, String text) {
        ((EditText) find(window(), hint)).setText(text);
        return this;
    }

    /** Chooses the options menu item with this title, or Up (the action bar's home button). */
    public Host menu(String title) throws Exception {
        if (title.equals("Up")) {
            // Up is the home item, which goes to onOptionsItemSelected, not through the Toolbar's
            // menu.
            shadowOf(top()).clickMenuItem(android.R.id.home);
            return settle();
        }
        // Needs a Toolbar in the window. The first visible item whose title matches is performed.
        Menu menu = ((Toolbar) find(window(), "Toolbar")).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return settle();
            }
        }
        // Throws AssertionError, as find does, so AppStart's script reports both kinds of failure
        // the same way.
        throw new AssertionError("no menu item " + title + " on " + top().getLocalClassName());
    }

    /** Presses and releases the back key, on the dialog on top if one shows. */
    public Host back() throws Exception {
        // A Dialog is also a Window.Callback, so the back key reaches whichever window is on top.
        Window.Callback target = dialog() != null ? dialog() : top();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The dialog on top of the screen, or null. */
    public Dialog dialog() {
        // Only the most recent dialog is checked. Once it is dismissed this gives null, even if an
        // older dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window a person sees on top: a showing dialog's, else the top activity's. */
    public View window() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
    }

    /** Whether the screen on top shows text (as a view's text, description or class name). */
    public boolean shows(String text) {
        return search(window(), text) != null;
    }

    private View find(View root, String text) {
        View view = search(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " on " + top().getLocalClassName());
        }
        return view;
    }

    /**
     * Depth-first, returning the first match. A view matches by content description, class simple
     * name, text or hint. String.valueOf turns a missing description or hint into "null".
     */
    private static View search(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))
                || text.equals(view.getClass().getSimpleName())
                || view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                        || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that holds view, or null. */
    private static View rowOf(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                return child;
            }
            child = (View) parent;
        }
        return null;
    }
}

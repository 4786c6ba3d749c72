package com.brarevan.bettertermpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for the tests and the start example: runs TermService for the
 * activities that bind it, starts activities, and waits for the shell's output.
 */
public class Host {
    public static final String SHELL = "/bin/sh -";
    public ServiceController<TermService> service;

    public Host() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(TermService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TermService.class),
                service.get().onBind(null));
        // TermSettings keeps fullscreen in a static that outlives a test: each starts without it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shell", SHELL)
                .putBoolean("fullscreen", false).commit();
    }

    /**
     * Destroys the service as Android would once the activities are gone: every session ends.
     */
    public void stop() {
        service.destroy();
    }

    public static ActivityController<BetterTermEmulator> terminal(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(),
                BetterTermEmulator.class);
        ActivityController<BetterTermEmulator> c = Robolectric.buildActivity(BetterTermEmulator.class, intent).setup();
        idle();
        return c;
    }

    /**
     * The intent of the activity that the app asked for last, or null; taken off the queue.
     */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts, as Android would, the activity that the app asked for last; a BetterTermEmulator
     * already running gets the intent as a new intent (its launch mode is singleTask).
     */
    public static ActivityController<? extends Activity> follow() {
        idle();
        Intent intent = started();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the next alarm go off.
     */
    public static void fireAlarm() throws PendingIntent.CanceledException {
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static EmulatorView view(Activity activity) {
        return (EmulatorView) ((TermViewFlipper) activity.findViewById(R.id.view_flipper)).getCurrentView();
    }

    public static String text(Activity activity) {
        return view(activity).getTranscriptText();
    }

    /**
     * Waits until the terminal's text holds the string; fails with the text where it doesn't.
     */
    public static void assertShows(Activity activity, String s) {
        if (!waitFor(() -> text(activity).contains(s))) {
            throw new AssertionError("no '" + s + "' in:\n" + text(activity));
        }
    }

    /**
     * Types the line on the soft keyboard, then Enter.
     */
    public static void type(EmulatorView view, String line) {
        view.onCreateInputConnection(new EditorInfo()).commitText(line, 1);
        key(view, KeyEvent.KEYCODE_ENTER);
    }

    public static void key(EmulatorView view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}

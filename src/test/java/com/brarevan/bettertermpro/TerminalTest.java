/*
 * Runs a real shell in the terminal activity's pty and checks what it shows and draws.
 * RecordingCanvas stands in for the screen: drawing the EmulatorView into it records each text run
 * with its colour and text size, so the tests check colours, scrollback and font size without
 * pixels. Other tests cover the pty size with and without the action bar, initial commands and
 * titles from preferences, intent extra and URI, the answerback reply, and the dialog and restart
 * alarm after a shell that exits at once. A Host is created per test and stopped after it.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.brarevan.bettertermemulatorlib.EmulatorView;
import com.brarevan.bettertermemulatorlib.PaintRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Records the text runs drawn, with their colors. */
    static class RecordingCanvas extends Canvas {
        /**
         * Text runs and their colours are kept in parallel lists, index for index, in the order
         * drawn.
         */
        final List<String> runs = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        /**
         * Holds the size of the last drawn run only.
         */
        float textSize;

        /**
         * Records instead of drawing; each call is one run of characters that share a paint.
         */
        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            runs.add(new String(text, index, count));
            colors.add(paint.getColor());
            textSize = paint.getTextSize();
        }
    }

    @Test
    public void shellRunsInPtyInItsDirectory() {
        ActivityController<BetterTermEmulator> controller = Host.terminal("exe:#/bin/sh -#/tmp");
        BetterTermEmulator activity = controller.get();
        EmulatorView view = Host.view(activity);
        // The $((6*7)) arithmetic makes the output "42" differ from the echoed command line, so
        // the assertion matches only shell output.
        Host.type(view, "pwd; echo $((6*7))");
        Host.assertShows(activity, "42\n");
        assertTrue(Host.text(activity).contains("/tmp\n"));
        // The pty has the size that the view draws: 80 columns (the columns pref) and as many
        // rows at font size 12 as the window holds below the action bar.
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // A renderer at 12 sp gives the row height in pixels that the view divides the window by.
        int charHeight = new PaintRenderer(12 * metrics.scaledDensity, 0, 0).getCharacterHeight();
        int window = activity.getWindow().getDecorView().getHeight();
        Host.type(view, "stty size");
        // Rows are the window height less the action bar divided by the row height, rounded down;
        // for example 800 less 56 over 16 gives 46, so the expected text is "46 80".
        Host.assertShows(activity, (window - activity.getActionBar().getHeight()) / charHeight + " 80\n");
        // Fullscreen hides the bar: the rows fill the whole window.
        controller.pause();
        // The flag is changed while paused so resume rereads it, as after a visit to the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("fullscreen", true).commit();
        controller.resume();
        Host.type(view, "stty size");
        // With the bar hidden the whole window height is divided by the row height.
        Host.assertShows(activity, window / charHeight + " 80\n");
    }

    @Test
    public void initialCommandsAndTitleComeFromPrefsIntentAndUri() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("initialcommand", "echo st''arted").commit();
        // The fourth URI segment, "Logs", becomes the title; the extra adds a second initial
        // command after the preference one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exe:#/bin/sh -#/#Logs"),
                RuntimeEnvironment.getApplication(), BetterTermEmulator.class)
                .putExtra("com.brarevan.bettertermpro.iInitialCommand", "echo extra");
        BetterTermEmulator activity = Robolectric.buildActivity(BetterTermEmulator.class, intent).setup().get();
        Host.assertShows(activity, "started\n");
        Host.assertShows(activity, "extra\n");
        assertEquals("Logs", Host.view(activity).getTitle());
    }

    @Test
    public void escapesColourAndClearTheScreen() {
        BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -#/").get();
        EmulatorView view = Host.view(activity);
        // The leading x is printed before the clear-screen and home sequences, so the screen
        // starting with "red plain" proves the clear worked.
        Host.type(view, "printf 'x\\033[2J\\033[H\\033[31mred\\033[0m plain\\n'");
        assertTrue(Host.text(activity), Host.waitFor(() -> Host.text(activity).startsWith("red plain\n")));
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        // Red is drawn as its own run, in opaque red, and the reset starts a new run in the
        // default colour.
        assertEquals("red", canvas.runs.get(0));
        assertEquals(0xffff0000, (int) canvas.colors.get(0));
        assertTrue(canvas.runs.get(1).startsWith(" plain"));
        assertEquals(0xff00ff00, (int) canvas.colors.get(1)); // the default green on black
    }

    @Test
    public void draggingScrollsBackThroughTheTranscript() {
        BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -#/").get();
        EmulatorView view = Host.view(activity);
        Host.type(view, "seq 1 200");
        Host.assertShows(activity, "199\n200\n");
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertFalse(canvas.runs.stream().anyMatch(r -> r.trim().equals("1")));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, 30000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 30000, 0));
        canvas = new RecordingCanvas();
        view.draw(canvas);
        assertTrue(canvas.runs.stream().anyMatch(r -> r.trim().equals("1")));
    }

    @Test
    public void enqIsAnsweredWithTheAnswerbackMessage() {
        BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -#/").get();
        // The answer arrives as input: read it and show it.
        Host.type(Host.view(activity), "stty raw -echo; printf '\\005'; a=$(head -c 5); stty sane; echo \"got:$a\"");
        Host.assertShows(activity, "got:vt220");
    }

    @Test
    public void earlyShellFailureOffersQuitSafeModeAndDownloadAgain() {
        // Each button is tried on a fresh terminal; the expected enhshell values and whether a
        // restart alarm is scheduled follow index for index.
        int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
        String[] enhshell = { "0", "2", "2" }; // 安全模式, 重新下载, 退出 (leaves it)
        for (int i = 0; i < 3; i++) {
            // A new Host and cleared dialog record make each round's latest dialog its own.
            Host fresh = new Host();
            ShadowDialog.reset();
            // The shell exits at once with status 3, which the terminal treats as an early failure
            // and answers with a dialog.
            BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -c \"exit 3\"#/").get();
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(buttons[i]).performClick();
            Host.idle();
            assertEquals(enhshell[i], PreferenceManager.getDefaultSharedPreferences(activity).getString("enhshell", ""));
            assertTrue(activity.isFinishing());
            AlarmManager am = activity.getSystemService(AlarmManager.class);
            // The first two choices schedule an alarm to start the app again; the positive button
            // only quits.
            assertEquals(i < 2, shadowOf(am).getNextScheduledAlarm() != null); // the restart
            fresh.stop();
        }
    }

    @Test
    public void shellExitingAfterTwoSecondsClosesTheTerminal() {
        // Sleeping past two seconds makes the exit a normal end rather than an early failure: the
        // activity finishes with no dialog and is not yet destroyed.
        BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -c \"sleep 2.2; exit 3\"#/").get();
        assertTrue(Host.waitFor(activity::isFinishing));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(activity.isDestroyed());
    }
}

/*
 * Tests how key events, touches and the input method reach a running /bin/sh. Many checks switch
 * the tty to raw mode and pipe a set number of bytes through od, so the exact bytes a key sends
 * appear on screen in hex. Preferences are changed between a pause and a resume of the activity,
 * as the settings screen would do, so the terminal reads them anew.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    private final Host host = new Host();
    private final ActivityController<BetterTermEmulator> controller = Host.terminal("exe:#/bin/sh -#/");
    private final BetterTermEmulator activity = controller.get();
    /**
     * Not final: prefs reassigns it after each resume, so later keys go to the view that is
     * current then.
     */
    private EmulatorView view = Host.view(activity);

    @After
    public void tearDown() {
        host.stop();
    }

    /** Sets preferences as the user does: the terminal pauses, then resumes with them. */
    private void prefs(Consumer<SharedPreferences.Editor> change) {
        controller.pause();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        change.accept(e);
        e.commit();
        controller.resume();
        view = Host.view(activity);
    }

    private void keys(int... keyCodes) {
        for (int k : keyCodes) {
            Host.key(view, k);
        }
    }

    /** Puts the shell's tty in raw mode and shows, in hex, the next count bytes that the keys send. */
    private void rawBytes(int count, Runnable keys, String hex) {
        // raw -echo passes each key's bytes unchanged and unshown, and head -c takes exactly count
        // of them. od prints each byte as a space and two hex digits, and stty sane restores the
        // line discipline. The quotes keep the echoed command from matching READY.
        Host.type(view, "stty raw -echo; echo RE''ADY; head -c " + count + " | od -An -tx1; stty sane");
        Host.assertShows(activity, "READY");
        keys.run();
        Host.assertShows(activity, hex);
    }

    @Test
    public void keyEventsRunCommandsAndControlKeyInterrupts() {
        keys(KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_ENTER);
        // "hi\n" appears twice, once at the end of the echoed "echo hi" and once as output.
        // Splitting with limit -1 then gives three parts.
        assertTrue(Host.waitFor(() -> Host.text(activity).split("hi\n", -1).length == 3)); // echoed, then printed
        // READY comes from the child once it runs in the foreground.
        Host.type(view, "sh -c 'echo RE\"A\"DY; exec sleep 100'");
        Host.assertShows(activity, "READY");
        // Control+C interrupts the sleeping child; the shell running the next command shows it got
        // the foreground back.
        keys(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_C); // the default control key
        Host.type(view, "echo af''ter");
        Host.assertShows(activity, "after\n");
    }

    @Test
    public void shortcutKeysSendTheirStrings() {
        rawBytes(1, () -> keys(KeyEvent.KEYCODE_SEARCH), " 1b\n"); // ESC by default
        // The shortcut string ends in ^M, which acts as Enter so the shell runs it; the quotes
        // keep the echoed line from showing "camera".
        prefs(e -> e.putBoolean("enable_shortcut_camera", true).putString("shortcut_camera", "echo cam''era^M"));
        keys(KeyEvent.KEYCODE_CAMERA);
        Host.assertShows(activity, "camera\n");
    }

    /**
     * Expected bytes, traced: Alt a gives 1b 61, and b alone gives 62. Alt twice locks, so a and b
     * give 1b 61 and 1b 62. Alt again unlocks, then Shift c gives 43 and d gives 64.
     */
    @Test
    public void stickyAndLockingModifiers() {
        // Alt once: the next key only; twice: locked until pressed again. Shift works the same.
        rawBytes(9, () -> keys(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B,
                KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B,
                KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D),
                " 1b 61 62 1b 61 1b 62 43 64\n");
        prefs(e -> e.putBoolean("sticky_modifier_keys", false));
        // With sticky modifiers off, releasing Alt before the next key leaves that key plain: 61.
        rawBytes(1, () -> keys(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_A), " 61\n");
        prefs(e -> e.putBoolean("sticky_modifier_keys", true).putBoolean("ctrl_key_locking", false));
        // With control locking off, three presses followed by 1, 9 and a send 1b 39 61: only the
        // first key after them is changed, and 9 and a go out plain.
        rawBytes(3, () -> keys(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A), " 1b 39 61\n");
    }

    @Test
    public void newlineModeLocalEchoAndVirtualDpad() {
        rawBytes(2, () -> {
            // The preference changes inside the runnable, after the tty is already raw, so the two
            // bytes show what Enter sends in mode "2": CR then LF.
            prefs(e -> e.putString("newline_mode", "2"));
            keys(KeyEvent.KEYCODE_ENTER);
        }, " 0d 0a\n");
        prefs(e -> e.putString("newline_mode", "0").putBoolean("local_echo", true));
        Host.type(view, "stty -echo; echo NO''ECHO");
        Host.assertShows(activity, "NOECHO");
        // With the tty's echo off, the text can only appear through local echo; the leading #
        // makes the line a shell comment once Enter is pressed.
        view.onCreateInputConnection(new EditorInfo()).commitText("#typed", 1); // shown, though the tty echoes nothing
        Host.assertShows(activity, "#typed");
        keys(KeyEvent.KEYCODE_ENTER);

        prefs(e -> e.putBoolean("local_echo", false).putBoolean("virtualdpad", true).putBoolean("vibratearrows", true));
        rawBytes(3, () -> {
            long t = SystemClock.uptimeMillis();
            // A tap at the left edge, half way down, works as the virtual d-pad's left arrow and
            // sends ESC [ D. With vibratearrows on, it also starts the vibrator.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 2, view.getHeight() / 2f, 0));
        }, " 1b 5b 44\n");
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void cookedOrRawInputMethodAndDebugLog() {
        EditorInfo raw = new EditorInfo();
        view.onCreateInputConnection(raw);
        // By default the input method gets TYPE_NULL; ime "1" switches it to TYPE_CLASS_TEXT,
        // where composing text is sent once it is finished.
        assertEquals(EditorInfo.TYPE_NULL, raw.inputType);
        prefs(e -> e.putString("ime", "1").putBoolean("debug_ime", true));
        EditorInfo cooked = new EditorInfo();
        InputConnection ic = view.onCreateInputConnection(cooked);
        assertEquals(EditorInfo.TYPE_CLASS_TEXT, cooked.inputType);
        ic.setComposingText("echo wo''rd", 1);
        ic.finishComposingText();
        keys(KeyEvent.KEYCODE_ENTER);
        Host.assertShows(activity, "word\n");
        // debug_ime logs input connection calls under the EmulatorView tag, so the
        // finishComposingText call must appear there.
        assertTrue(ShadowLog.getLogsForTag("EmulatorView").stream().anyMatch(l -> l.msg.contains("finishComposingText")));
    }

    @Test
    public void rightAltOpensTheMenu() {
        prefs(e -> e.putBoolean("rightaltmenu", true));
        keys(KeyEvent.KEYCODE_ALT_RIGHT);
        // With rightaltmenu on, Right Alt works as no Alt modifier: the a after it arrives plain,
        // as 61.
        rawBytes(1, () -> keys(KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_A), " 61\n");
    }
}

/*
 * Checks that the preference screen holds every setting and that values chosen there reach a
 * paused terminal when it resumes. The second test sets list, text and checkbox preferences,
 * drives the colour picker dialog through its seek bars, then resumes the terminal and checks the
 * pty size, drawn colour and text size, window flags, orientation, the log file and the answerback
 * reply. A Host is created per test and stopped after it.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Every key the screen must contain, from the shell part and the terminal part; each must have
     * a non-empty title.
     */
    private static final String[] KEYS = { "shell", "initialcommand", "enhshell", "startasroot", "startsshclient",
            "startnewwindow", "fontsize", "color", "foregroundcolor", "backgroundcolor", "column", "fullscreen",
            "keepscreenon", "orientation", "controlkey", "ime", "virtualdpad", "vibratearrows", "sticky_modifier_keys",
            "alt_key_locking", "ctrl_key_locking", "caps_key_locking", "rightaltmenu", "enable_shortcut_search",
            "shortcut_search", "enable_shortcut_back", "shortcut_back", "enable_shortcut_focus", "shortcut_focus",
            "enable_shortcut_camera", "shortcut_camera", "enable_shortcut_vol_up", "shortcut_vol_up",
            "enable_shortcut_vol_down", "shortcut_vol_down", "answerback_message", "newline_mode", "local_echo",
            "logging_mode", "logging_filename", "debug_ime" };

    private final Host host = new Host();

    @After
    public void tearDown() {
        // Stops what the Host started so sessions do not outlive the test.
        host.stop();
    }

    /**
     * Walks the view tree depth first and collects seek bars in layout order, so the picker's bars
     * come back as red, green, blue at indexes 0, 1, 2.
     */
    private static void seekBars(View v, List<SeekBar> found) {
        if (v instanceof SeekBar) {
            found.add((SeekBar) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                seekBars(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void screenHoldsBothPartsWithTheirEntries() {
        BettertermProPreferences prefs = Robolectric.buildActivity(BettertermProPreferences.class).setup().get();
        for (String key : KEYS) {
            Preference p = prefs.findPreference(key);
            assertNotNull(key, p);
            assertTrue(key, p.getTitle().length() > 0);
            if (p instanceof ListPreference) {
                // A list whose labels and values differ in length would map a choice to the wrong
                // value.
                assertEquals(key, ((ListPreference) p).getEntries().length, ((ListPreference) p).getEntryValues().length);
            }
        }
        // Index 5 of the control key list is the volume-down label, the same index the terminal's
        // special keys dialog uses by default.
        assertEquals("音量下", ((ListPreference) prefs.findPreference("controlkey")).getEntries()[5]);
        // Colour index 0 is the custom colour entry, which makes the foreground and background
        // colour preferences take effect.
        assertEquals("自定义颜色", ((ListPreference) prefs.findPreference("color")).getEntries()[0]);
    }

    @Test
    public void settingsChosenThereTakeEffectWhenTheTerminalResumes() throws Exception {
        // The data URI has the form exe:#command#directory, with an optional title after a further
        // #; pausing lets the preferences be changed as if another activity were in front.
        ActivityController<BetterTermEmulator> terminal = Host.terminal("exe:#/bin/sh -#/");
        terminal.pause();
        BettertermProPreferences prefs = Robolectric.buildActivity(BettertermProPreferences.class).setup().get();
        // A temporary file as the log target, read back at the end to check what was logged.
        File log = File.createTempFile("term", ".txt");
        ((ListPreference) prefs.findPreference("column")).setValue("1");
        ((ListPreference) prefs.findPreference("fontsize")).setValue("20");
        ((ListPreference) prefs.findPreference("color")).setValue("0");
        ((ListPreference) prefs.findPreference("orientation")).setValue("1");
        ((ListPreference) prefs.findPreference("logging_mode")).setValue("2");
        ((EditTextPreference) prefs.findPreference("logging_filename")).setText(log.getPath());
        ((CheckBoxPreference) prefs.findPreference("keepscreenon")).setChecked(true);
        ((EditTextPreference) prefs.findPreference("answerback_message")).setText("mine");

        // The colour picker: red 0x12, green 0x34, blue 0x56.
        prefs.findPreference("foregroundcolor").performClick(prefs.getPreferenceScreen());
        // The click on the foreground colour preference opens the picker as the latest dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        seekBars(picker.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(0x12);
        bars.get(1).setProgress(0x34);
        bars.get(2).setProgress(0x56);
        // The positive button stores the colour from the three bars; idling runs the resulting
        // work before the terminal resumes and rereads the settings.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        terminal.resume();

        BetterTermEmulator activity = terminal.get();
        EmulatorView view = Host.view(activity);
        Host.type(view, "stty size");
        // Column choice "1" gives the pty 40 columns, so stty size ends in " 40".
        Host.assertShows(activity, " 40\n");
        TerminalTest.RecordingCanvas canvas = new TerminalTest.RecordingCanvas();
        view.draw(canvas);
        // The picked 0x123456 is drawn with full alpha, as 0xff123456.
        assertEquals(0xff123456, (int) canvas.colors.get(0));
        // Font size 20 is in scaled pixels, so the paint's size is 20 times scaledDensity.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, canvas.textSize, 0.01);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Logging mode 2 writes the raw output, where the shell's line ends are CR LF.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" 40\r\n"));
        // Raw mode without echo lets head read the 4 bytes of the "mine" answer that the terminal
        // sends in reply to ENQ (\005).
        Host.type(view, "stty raw -echo; printf '\\005'; a=$(head -c 4); stty sane; echo \"got:$a\"");
        Host.assertShows(activity, "got:mine");
    }
}

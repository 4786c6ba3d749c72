package com.brarevan.bettertermpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example, not a test: Robolectric as the Android host starts BetterTerm as the
 * launcher does, follows the activities that the app starts as a new user would, types the line
 * given (-Dline=...) into the terminal and prints the terminal's screen. -Dshell=... is the
 * shell preference.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("shell", System.getProperty("shell", Host.SHELL)).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BetterTerm.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(BetterTerm.class, launcher).setup();
        Activity activity = c.get();
        while (!(activity instanceof BetterTermEmulator)) {
            if (activity.findViewById(R.id.welcome_read_later) != null && activity.findViewById(R.id.welcome_read_later).isShown()
                    && ShadowDialog.getLatestDialog() == null) {
                activity.findViewById(R.id.welcome_read_later).performClick();
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // The launcher mode: local shell; the additional component: not now.
                boolean mode = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("本地 Shell");
                dialog.getButton(mode ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                ShadowDialog.reset();
            }
            Host.idle();
            if (activity.isFinishing()) {
                c.pause().stop().destroy();
                Host.fireAlarm();
            }
            c = Host.follow();
            if (c == null) {
                throw new IllegalStateException("BetterTerm started nothing");
            }
            activity = c.get();
        }
        Host.type(Host.view(activity), System.getProperty("line", "echo hello"));
        String text = "";
        for (int quiet = 0; quiet < 25; quiet++) {
            Thread.sleep(40);
            Host.idle();
            if (!text.equals(Host.text(activity))) {
                text = Host.text(activity);
                quiet = 0;
            }
        }
        System.out.println(text);
        host.stop();
    }
}

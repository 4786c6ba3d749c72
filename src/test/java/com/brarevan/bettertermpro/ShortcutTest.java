/*
 * Tests the shortcut form, the SSH/telnet/local launcher and the route from their intents into the
 * terminal. The shortcut form returns an intent whose exe: data URI carries command, directory and
 * optional label; the tests check the result extras, that the package manager resolves that intent
 * to BetterTermEmulator, and that the terminal runs the command in that directory under that
 * title. The client form finishes and starts the terminal with a command line built from its
 * fields.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shortcutRunsItsCommandInItsDirectoryUnderItsLabel() {
        TermShortcut form = Robolectric.buildActivity(TermShortcut.class).setup().get();
        ((EditText) form.findViewById(R.id.cmdlineargs)).setText("/bin/sh -");
        // The default working directory box starts checked; one click clears it so the typed
        // directory is used.
        form.findViewById(R.id.DefaultWorkingDir).performClick(); // unchecked: a directory of one's own
        ((EditText) form.findViewById(R.id.workingdir)).setText("/tmp");
        ((EditText) form.findViewById(R.id.ShortcutName)).setText("Tmp");
        form.findViewById(R.id.CreateShortcut).performClick();
        // Creating the shortcut sets RESULT_OK with the name, icon resource and launch intent as
        // extras.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("Tmp", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("com.brarevan.bettertermpro:drawable/bettertermpro",
                ((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);

        // The launcher starts the shortcut's intent, which the manifest routes to the terminal.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Command, directory and label are joined with # after the exe: scheme.
        assertEquals("exe:#/bin/sh -#/tmp#Tmp", shortcut.getDataString());
        assertEquals(BetterTermEmulator.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shortcut, 0).activityInfo.name);
        // The terminal is built from a copy of the shortcut intent with its class set, the way the
        // launcher would start it.
        Activity terminal = Robolectric.buildActivity(BetterTermEmulator.class,
                new Intent(shortcut).setClass(RuntimeEnvironment.getApplication(), BetterTermEmulator.class)).setup().get();
        // The label segment of the URI becomes the window title.
        assertEquals("Tmp", Host.view(terminal).getTitle());
        Host.type(Host.view(terminal), "pwd");
        Host.assertShows(terminal, "/tmp\n");
    }

    @Test
    public void shortcutWithoutLabelIsNamedBtepAndCancelReturnsNothing() {
        TermShortcut form = Robolectric.buildActivity(TermShortcut.class).setup().get();
        ((EditText) form.findViewById(R.id.cmdlineargs)).setText("top");
        form.findViewById(R.id.CreateShortcut).performClick();
        Intent result = shadowOf(form).getResultIntent();
        // With no label typed, the name is "BTEP", and the URI has no title segment; with the
        // default directory kept, the app's home directory is used.
        assertEquals("BTEP", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("exe:#top#/data/data/com.brarevan.bettertermpro/home/",
                ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());

        TermShortcut cancelled = Robolectric.buildActivity(TermShortcut.class).setup().get();
        // Cancel returns RESULT_CANCELED with no intent and finishes the form.
        cancelled.findViewById(R.id.Cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void shortcutMenuHelpAndExit() {
        TermShortcut form = Robolectric.buildActivity(TermShortcut.class).setup().get();
        shadowOf(form).clickMenuItem(R.id.scmenu_help);
        // The help item shows a dialog whose message starts with the version line.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("版本: 4.00 Pro\n"));
        // Exit behaves as Cancel: RESULT_CANCELED and the form finishes.
        shadowOf(form).clickMenuItem(R.id.scmenu_exit);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void sshClientOpensTheTerminalOnTheClientsCommandLine() {
        SshClient gui = Robolectric.buildActivity(SshClient.class).setup().get();
        ((EditText) gui.findViewById(R.id.sshhost)).setText("localhost");
        ((EditText) gui.findViewById(R.id.sshport)).setText("1");
        ((EditText) gui.findViewById(R.id.sshusername)).setText("me");
        ((EditText) gui.findViewById(R.id.SshIdentity)).setText("/nonexistent/id");
        // The form finishes after starting the terminal, which Host.follow then takes up.
        gui.findViewById(R.id.StartSshSession).performClick();
        assertTrue(gui.isFinishing());
        Activity terminal = Host.follow().get();
        // Port, identity and user@host are put into an ssh command line; the directory is "/".
        assertEquals("exe:#ssh -p 1 -i /nonexistent/id me@localhost#/", terminal.getIntent().getDataString());
        // Nothing listens on port 1 of localhost, so ssh itself reports the refused connection,
        // which shows the command really ran in the terminal.
        Host.assertShows(terminal, "Connection refused");

        SshClient telnet = Robolectric.buildActivity(SshClient.class).setup().get();
        ((RadioGroup) telnet.findViewById(R.id.Protocol)).check(R.id.ProtocolTelnet);
        ((EditText) telnet.findViewById(R.id.sshhost)).setText("example.org");
        telnet.findViewById(R.id.StartSshSession).performClick();
        // Telnet with only a host gives a bare telnet command line.
        assertEquals("exe:#telnet example.org#/", Host.started().getDataString());

        SshClient local = Robolectric.buildActivity(SshClient.class).setup().get();
        ((RadioGroup) local.findViewById(R.id.Protocol)).check(R.id.ProtocolLocal);
        local.findViewById(R.id.StartSshSession).performClick();
        // The local choice runs the plain shell.
        assertEquals("exe:#" + Host.SHELL + "#/", Host.started().getDataString());
    }
}

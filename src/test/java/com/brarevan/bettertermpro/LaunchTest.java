/*
 * Tests what the launcher activity decides at start, driven by preferences. This covers the
 * welcome screen and launcher-mode choice on first start, which activity later starts open, and
 * the fallback when root is asked for without su. It also covers the enhanced-shell prompt and a
 * shell download and install served by a local HTTP server. Each test sets preferences, launches
 * with a MAIN/LAUNCHER intent, and reads the intents the app asked for through Host.started.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.brarevan.htclib.Exec;
import com.google.android.downloader.DownloaderActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The folder the installed shell starts in; the test checks its permissions and that pwd
     * reports it.
     */
    private static final String HOME = "/data/data/com.brarevan.bettertermpro/home";
    private final Host host = new Host();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        host.stop();
    }

    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BetterTerm.class);
        Activity activity = Robolectric.buildActivity(BetterTerm.class, launcher).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Marks version "40" as already installed, as the returning-user tests need, and sets the
     * launch count the start logic branches on.
     */
    private void returning(String launchCount) {
        prefs.edit().putString("installedversion", "40").putString("launchcount", launchCount).commit();
    }

    private static void click(int button) {
        // Idling after the click lets the button's handler and anything it posts run before the
        // test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void firstStartShowsWelcomeThenLauncherModeAndRestarts() throws Exception {
        String[] modes = { "本地 Shell", "启动 GUI" };
        for (int i = 0; i < 2; i++) {
            // Clearing the preferences makes each of the two passes a first start; pass 0 clicks
            // the positive button, pass 1 the negative one.
            prefs.edit().clear().commit();
            Activity first = launch();
            WebView web = first.findViewById(R.id.welcome_web);
            assertEquals("file:///android_asset/welcome.html", shadowOf(web).getLastLoadedUrl());
            first.findViewById(R.id.welcome_read_later).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(modes[0], dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            click(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            // The default is the opposite of the expected value, so each check passes only if the
            // choice wrote the key: false after positive, true after negative.
            assertEquals(i == 1, prefs.getBoolean("startsshclient", !(i == 1)));
            assertEquals(i == 1, prefs.getBoolean("startnewwindow", !(i == 1)));
            assertTrue(first.isFinishing());
            // The welcome activity finishes after the choice; the restart comes from the alarm it
            // scheduled, which starts BetterTerm again.
            Host.fireAlarm();
            assertEquals(BetterTerm.class.getName(), Host.started().getComponent().getClassName());
        }
    }

    @Test
    public void returningStartOpensTheShellAndRootFallsBackWithoutSu() {
        returning("5");
        launch();
        Intent shell = Host.started();
        assertEquals(BetterTermEmulator.class.getName(), shell.getComponent().getClassName());
        // The uri has the form exe:#command#directory: here the shell Host set in the preferences,
        // started in /.
        assertEquals("exe:#/bin/sh -#/", shell.getDataString());

        prefs.edit().putBoolean("startasroot", true).commit();
        launch();
        // The test environment has no su, so the start shows this toast, clears startasroot and
        // opens the normal shell.
        assertEquals("找不到 su，无法以 root 身份启动，将以普通用户身份启动。", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("startasroot", true));
        assertEquals("exe:#/bin/sh -#/", Host.started().getDataString());
    }

    @Test
    public void guiModeOpensTheConnectionGuiAtStartAndForNewWindows() {
        returning("5");
        prefs.edit().putBoolean("startsshclient", true).putBoolean("startnewwindow", true).commit();
        launch();
        assertEquals(SshClient.class.getName(), Host.started().getComponent().getClassName());
        Activity terminal = Host.terminal("exe:#/bin/sh -#/").get();
        // With startnewwindow set, the terminal's new-window item also asks for the connection GUI
        // rather than another shell.
        shadowOf(terminal).clickMenuItem(R.id.menu_new_window);
        assertEquals(SshClient.class.getName(), Host.started().getComponent().getClassName());
    }

    @Test
    public void launchCountOneOnlineAsksToEnableTheEnhancedShell() {
        returning("1");
        launch();
        click(DialogInterface.BUTTON_NEGATIVE); // 以后再说
        assertEquals("exe:#/bin/sh -#/", Host.started().getDataString());
        launch();
        click(DialogInterface.BUTTON_POSITIVE); // 启用
        assertEquals("1", prefs.getString("enhshell", ""));
        // Enabling stores enhshell "1", and at that point no activity has been asked for yet.
        assertEquals(null, Host.started());
    }

    /**
     * A small shell package: a busybox.exe script, an install.sh that makes symlinks, and an empty
     * .profile under home.
     */
    private static byte[] shellZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = { { "bin/busybox.exe", "#!/bin/sh\n" },
                { "bin/install.sh", "ln -sf /bin/sh sh && ln -sf /bin/bash bash\n" }, { "home/.profile", "" } };
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes(StandardCharsets.UTF_8));
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void enhancedShellIsDownloadedInstalledAndStarted() throws Exception {
        byte[] zip = shellZip();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in /config40 get a one-line config naming the zip, and any other path
            // gets the zip itself. Port 0 lets the system choose a free port.
            boolean config = exchange.getRequestURI().getPath().endsWith("/config40");
            byte[] body = config ? "bettertermpro.zip\n".getBytes(StandardCharsets.UTF_8) : zip;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(DownloaderActivity.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        // Clearing the data folder first forces the download; the finally block clears it again so
        // later tests start without the files.
        DownloaderActivity.deleteData("/data/data/com.brarevan.bettertermpro");
        try {
            returning("5");
            // Start as root without su: the install thread's start falls back to the user.
            prefs.edit().putString("enhshell", "2").putBoolean("startasroot", true).commit();
            launch();
            Intent[] shell = new Intent[1];
            // The one-slot array lets the lambda store the intent. waitFor polls because the
            // install runs on another thread.
            assertTrue(Host.waitFor(() -> (shell[0] = Host.started()) != null));
            assertEquals("找不到 su，无法以 root 身份启动，将以普通用户身份启动。", ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.getBoolean("startasroot", true));
            // The shell runs as a login shell (-l) that reads commands from standard input (-s),
            // with HOME as an argument and as its starting directory.
            assertEquals("exe:#" + BetterTerm.DEFAULT_ASH_SHELL + " -l -s " + HOME + "#" + HOME, shell[0].getDataString());
            for (String path : new String[] { BetterTerm.BUSYBOX_BIN_PATH, BetterTerm.BUSYBOX_BIN_PATH + "busybox.exe", HOME }) {
                // The install must leave the bin folder, busybox.exe and the home folder at mode
                // 755.
                assertEquals(path, "rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(path))));
            }
            Activity terminal = Robolectric.buildActivity(BetterTermEmulator.class, shell[0]).setup().get();
            Host.type(Host.view(terminal), "pwd");
            Host.assertShows(terminal, HOME + "\n");

            server.stop(0);
            // With the server stopped, this start can only succeed from the files already
            // installed, and it yields the same shell intent.
            launch(); // the files are there: the shell starts at once
            assertEquals(shell[0].getDataString(), Host.started().getDataString());
        } finally {
            server.stop(0);
            System.clearProperty(DownloaderActivity.SERVER_PROPERTY);
            // Exec.chdir changes the working directory of the whole test process; this puts it
            // back at user.dir before the data folder is deleted.
            Exec.chdir(System.getProperty("user.dir"));
            DownloaderActivity.deleteData("/data/data/com.brarevan.bettertermpro");
        }
    }
}

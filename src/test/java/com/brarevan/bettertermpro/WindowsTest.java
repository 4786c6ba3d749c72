/*
 * Tests the terminal's multiple windows: each window is an EmulatorView in the TermViewFlipper
 * with its own shell session. Every test starts from one window titled "one", and newWindow adds
 * more through onNewIntent. The tests cover the new and close window menu items, the WindowList
 * activity and the result it returns, flinging between windows, sessions surviving activity
 * recreation, and the option menu's dialogs, email and preferences intents. Several changes are
 * applied only when the terminal is paused and resumed, so the tests drive that cycle explicitly.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    private final Host host = new Host();
    /**
     * Each test instance starts its own terminal with one shell window titled "one".
     */
    private final ActivityController<BetterTermEmulator> controller = Host.terminal("exe:#/bin/sh -#/#one");
    private final BetterTermEmulator activity = controller.get();
    /**
     * The flipper holds one EmulatorView per window; its child count is the window count.
     */
    private final TermViewFlipper flipper = activity.findViewById(R.id.view_flipper);

    @After
    public void tearDown() {
        host.stop();
    }

    private void newWindow(String title) {
        // An exe: URI sent to the running activity adds a window with that title instead of
        // starting a new activity; idling lets it be added before the test continues.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("exe:#/bin/sh -#/#" + title)));
        Host.idle();
    }

    @Test
    public void newAndCloseWindowEachWithItsOwnShell() {
        EmulatorView first = Host.view(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_new_window);
        assertEquals(2, flipper.getChildCount());
        // The current view is now the new window.
        EmulatorView second = Host.view(activity);
        assertNotSame(first, second);
        Host.type(second, "echo sec''ond");
        Host.assertShows(activity, "second\n");
        Host.type(first, "echo fir''st");
        assertTrue(Host.waitFor(() -> first.getTranscriptText().contains("first\n")));
        // Output typed into one window never reaches the other, since each has its own shell.
        assertFalse(second.getTranscriptText().contains("first"));

        shadowOf(activity).clickMenuItem(R.id.menu_close_window);
        assertEquals(1, flipper.getChildCount());
        // Closing the current window shows the remaining one; closing the last window finishes the
        // activity.
        assertSame(first, Host.view(activity));
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_close_window);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowListPicksOpensAndClosesWindows() {
        newWindow("two");
        shadowOf(activity).clickMenuItem(R.id.menu_window_list);
        // The menu starts the list for a result; the same request is fed back through
        // receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<WindowList> list = Robolectric.buildActivity(WindowList.class, request).setup();
        Host.idle();
        ListView lv = list.get().getListView();
        // Two windows give three rows: row 0 is the new window entry, rows 1 and 2 are the windows
        // in order.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("one", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.window_list_label)).getText());
        assertEquals("two", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.window_list_label)).getText());

        // Picking the first window shows it.
        lv.performItemClick(null, 1, 1);
        // Picking a window returns RESULT_OK with its choice; the terminal switches only when it
        // resumes.
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        controller.pause().resume();
        assertEquals(0, flipper.getDisplayedChild());

        // New window there adds one.
        lv.performItemClick(null, 0, 0);
        // Row 0 returns a request for a new window, giving three.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        assertEquals(3, flipper.getChildCount());

        // Its close button ends that session; the terminal drops the window when it resumes.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.window_list_close).performClick();
        // The close button ends the session without removing its row.
        assertEquals(3, lv.getAdapter().getCount());
        // On resume the terminal drops windows whose session has ended, leaving "one" first.
        controller.pause().resume();
        assertEquals(2, flipper.getChildCount());
        assertEquals("one", ((EmulatorView) flipper.getChildAt(0)).getTitle());
    }

    @Test
    public void flingFlipsBetweenWindows() {
        newWindow("two");
        // The newest window is shown.
        assertEquals(1, flipper.getDisplayedChild());
        long t = SystemClock.uptimeMillis();
        EmulatorView view = Host.view(activity);
        // A quick leftward swipe of 210 pixels in 30 ms counts as a fling and shows the previous
        // window.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 100, 0));
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void sessionsSurviveTheActivityBeingRecreated() {
        Host.type(Host.view(activity), "echo kept''");
        Host.assertShows(activity, "kept\n");
        newWindow("two");
        // Recreating the activity must keep the shell sessions, which live outside it, along with
        // their transcript.
        Activity recreated = controller.recreate().get();
        Host.idle();
        // Android would have destroyed a stopped service, and its sessions with it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        TermViewFlipper views = recreated.findViewById(R.id.view_flipper);
        assertEquals(2, views.getChildCount());
        assertTrue(((EmulatorView) views.getChildAt(0)).getTranscriptText().contains("kept\n"));
    }

    @Test
    public void optionsMenuHelpEmailSpecialAndShortcutKeys() {
        shadowOf(activity).clickMenuItem(R.id.menu_special_keys);
        // The title names the control key from the preference: the default volume-down key, then
        // the search key after the index is set to 6.
        assertEquals("按音量下和按键", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        controller.pause(); // the user opens the preferences
        // Set while paused, so resume rereads the control key choice.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("controlkey", "6").commit();
        controller.resume();
        shadowOf(activity).clickMenuItem(R.id.menu_special_keys);
        AlertDialog keys = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("按搜索和按键", shadowOf(keys).getTitle());
        // The message lists key combinations for the chosen control key, such as control plus 9
        // for Tab.
        assertTrue(shadowOf(keys).getMessage().toString().contains("搜索 + 9 ==> Tab (CTRL-I)"));

        shadowOf(activity).clickMenuItem(R.id.menu_shortcut_keys);
        String shortcuts = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The shortcut list shows the search key's mapped sequence and marks the camera key as not
        // enabled.
        assertTrue(shortcuts, shortcuts.contains("搜索键: '^['\n"));
        assertTrue(shortcuts, shortcuts.contains("拍照键：未启用。\n"));

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertEquals("超级终端专业版 v4.00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Host.type(Host.view(activity), "echo mai''l");
        Host.assertShows(activity, "mail\n");
        // Clearing the dialog record lets the next started intent be the mail one.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_send_email);
        Intent mail = Host.started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("超级终端专业版会话记录", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is the transcript, so the earlier output appears in it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("mail\n"));

        shadowOf(activity).clickMenuItem(R.id.menu_preferences);
        // The preferences item starts BettertermProPreferences.
        assertEquals(BettertermProPreferences.class.getName(),
                Host.started().getComponent().getClassName());
    }
}

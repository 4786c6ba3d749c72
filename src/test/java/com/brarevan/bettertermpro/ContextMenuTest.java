/*
 * Tests the terminal's context menu under Robolectric against a running /bin/sh session. Each test
 * builds the menu as a long press would, finds an item by its title and selects it. It then checks
 * the effect on the shell, the clipboard, text-to-speech or the soft keyboard. The Host field
 * serves TermService to the activity, and stopping it in tearDown ends every session.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.brarevan.bettertermemulatorlib.EmulatorView;
import com.brarevan.bettertermemulatorlib.PaintRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    private final Host host = new Host();
    /**
     * Field initializers run in order, so Host is built and has bound TermService before this
     * activity starts and binds it.
     */
    private final BetterTermEmulator activity = Host.terminal("exe:#/bin/sh -#/").get();
    private final EmulatorView view = Host.view(activity);
    private final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

    @After
    public void tearDown() {
        host.stop();
    }

    /** The context menu as a long press opens it, and the item with that title. */
    private MenuItem item(String title) {
        // The menu is rebuilt on every call, so an item's enabled state follows the clipboard at
        // that moment, which the paste checks rely on.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, view, null);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no " + title);
    }

    private void select(String title) {
        // The item must be reported as handled; idling the main looper then lets dialogs open and
        // posted work run before the test looks.
        assertTrue(activity.onContextItemSelected(item(title)));
        Host.idle();
    }

    @Test
    public void pickedSpecialCharacterReachesTheShell() {
        // No Enter is sent here, so the picked character lands on the same command line, right
        // after "echo x".
        view.onCreateInputConnection(new EditorInfo()).commitText("echo x", 1);
        select("特殊字符");
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.characterPicker);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals("√")) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        assertFalse(picker.isShowing());
        Host.idle();
        // The empty quotes vanish in the shell, so the output reads "x√y" while the echoed command
        // line reads "x√''y"; only the output can match.
        Host.type(view, "''y");
        Host.assertShows(activity, "x√y\n");
    }

    @Test
    public void copyAllPasteAndSelectedText() {
        assertFalse(item("粘贴").isEnabled());
        // The clipboard ends in a newline, so pasting runs the printf: it clears the screen, homes
        // the cursor and prints "hello", then "hello world".
        clipboard.setText("printf '\\033[2J\\033[Hhello\\nhello world\\n'\n");
        assertTrue(item("粘贴").isEnabled());
        select("粘贴");
        assertTrue(Host.waitFor(() -> Host.text(activity).startsWith("hello\nhello world\n")));

        select("全部复制");
        assertEquals(Host.text(activity).trim(), clipboard.getText().toString());

        // Drag over "world" on the second row, which is drawn below the action bar.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        PaintRenderer renderer = new PaintRenderer(12 * metrics.scaledDensity, 0, 0);
        float w = renderer.getCharacterWidth();
        // In "hello world" the letters of "world" sit in columns 6 to 10, so x values 6.5w to
        // 10.5w are cell centres. y is half a row into the second text row, below the action bar.
        float y = activity.getActionBar().getHeight() + 1.5f * renderer.getCharacterHeight();
        select("选择文本");
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 6.5f * w, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 8.5f * w, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 10.5f * w, y, 0));
        assertEquals("world", clipboard.getText().toString());
    }

    @Test
    public void textToSpeechSpeaksNewLinesUntilTurnedOff() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(item("启用文字转语音") != null);
        select("启用文字转语音");
        assertTrue(view.isTtsEnabled());
        Host.type(view, "echo spo''ken");
        // The spoken entry is "spoken", the command's output, because the typed line still holds
        // the quotes.
        assertTrue(Host.waitFor(() -> tts.getSpokenTextList().contains("spoken")));
        select("停用文字转语音");
        // The count taken after turning speech off must stay the same once "again" has appeared on
        // screen.
        int spoken = tts.getSpokenTextList().size();
        Host.type(view, "echo aga''in");
        Host.assertShows(activity, "again\n");
        assertEquals(spoken, tts.getSpokenTextList().size());
    }

    @Test
    public void keyboardInputMethodAndMenu() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        select("打开软键盘");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // For these two items the test only checks that the selection is handled.
        select("输入方式");
        select("菜单");
    }
}

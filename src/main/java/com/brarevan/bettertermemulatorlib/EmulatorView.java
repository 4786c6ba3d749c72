/*
 * Renders a TermSession's screen rows into an Android view and turns hardware keys, soft keyboard
 * input, touches and gestures into text written to the session. updatePrefs stores the settings
 * and builds the PaintRenderer, whose cell size updateSize uses to work out columns and rows and
 * pass them to the session. The key handlers defer to the base View until settings exist. Keys
 * pass through three ModifierKey objects and controlChar before reaching send, which writes to the
 * session and, with local echo, also feeds the same text as UTF-8 to the emulator. mTopRow, a
 * negative offset into scrollback, is shared by drawing, scrolling and touch selection.
 */
package com.brarevan.bettertermemulatorlib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import com.brarevan.BetterTermEmulator.R;
import com.brarevan.bettertermemulatorlib.model.UpdateCallback;
import com.brarevan.bettertermemulatorlib.session.TermSession;
import com.brarevan.bettertermemulatorlib.util.TermSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Shows a TermSession's screen and sends the user's keys to its shell.
 */
public class EmulatorView extends View implements GestureDetector.OnGestureListener {
    private static final String LOG_TAG = "EmulatorView";
    /**
     * Choices shown by showCharacterPicker's dialog; the same array is passed for both of the
     * dialog's array arguments.
     */
    private static final String[] SPECIAL_CHARACTERS = { "|", "~", "`", "^", "{", "}", "[", "]",
            "<", ">", "\\", "$", "#", "&", "*", "_", "%", "@", "±", "×", "÷", "√", "°", "€", "£",
            "¥", "§", "©", "µ", "→" };
    /**
     * Indexed by the newline mode pref in onKeyDown, so that pref must lie in 0 to 3; Enter sends
     * the chosen line ending.
     */
    private static final String[] NEWLINES = { "\r", "\n", "\r\n", "\n\r" };

    /**
     * Used to hide the soft keyboard in onPause and to force it up in raiseKeyboard.
     */
    public InputMethodManager ime;

    private final TermSession mTermSession;
    private final TerminalEmulator mEmulator;
    private final TranscriptScreen mTranscriptScreen;
    private final GestureDetector mGestureDetector;
    /**
     * Null until updatePrefs runs; until then the key handlers fall back to the base View and the
     * IME gets raw mode.
     */
    private TermSettings mSettings;
    /**
     * Rebuilt on each updatePrefs; while it is null, drawing and sizing do nothing.
     */
    private PaintRenderer mTextRenderer;
    /**
     * mDensity turns the action bar's dp height into pixels, and mScaledDensity turns the font
     * size pref into pixels.
     */
    private float mDensity;
    private float mScaledDensity;
    private int mActionBarHeight;
    /**
     * Grid size last sent to the session by updateSize; onDraw paints exactly mRows rows.
     */
    private int mColumns;
    private int mRows;
    /**
     * Row index of the top visible line: 0 shows the live screen, and negative values reach back
     * into the transcript, down to minus its active row count.
     */
    private int mTopRow;
    /**
     * Scroll distance in pixels that does not yet make a whole row, carried between onScroll calls
     * so that slow drags still add up.
     */
    private float mScrollRemainder;
    private String mTitle = "";
    private ViewFlipper mViewFlipper;
    private TextToSpeech mTts;
    /**
     * Output not yet ended by a newline, held until the line is complete and can be spoken.
     */
    private final StringBuilder mTtsLine = new StringBuilder();

    /**
     * Selection mode flag, plus the drag's anchor (1) and current point (2) in cells; the rows
     * include mTopRow, so they are negative in scrollback, and all four are -1 when unset.
     */
    private boolean mIsSelectingText;
    private int mSelX1;
    private int mSelY1;
    private int mSelX2;
    private int mSelY2;

    private final ModifierKey mCtrl = new ModifierKey();
    private final ModifierKey mAlt = new ModifierKey();
    private final ModifierKey mCaps = new ModifierKey();
    /**
     * Text the IME is composing but has not committed; it reaches the shell only on commitText or
     * finishComposingText.
     */
    private String mComposing = "";

    /**
     * Each update takes the emulator's new text for speech, then schedules a redraw.
     */
    private final UpdateCallback mUpdateNotify = new UpdateCallback() {
        public void onUpdate() {
            speakNewLines();
            invalidate();
        }
    };

    /**
     * A modifier that, with sticky keys, applies to the next key after one press and locks
     * after a second (where locking is on) until pressed again; else it applies while held.
     */
    private static class ModifierKey {
        private int mState; // 0 off, 1 the next key, 2 locked
        private boolean mHeld;

        /**
         * With locking on, presses step the state 0, 1, 2, 0; with locking off they step 0, 1, 0.
         * Without sticky, only mHeld changes, so the key applies only while held.
         */
        void press(boolean sticky, boolean locking) {
            mHeld = true;
            if (sticky) {
                mState = mState == 0 ? 1 : (mState == 1 && locking ? 2 : 0);
            }
        }

        void release() {
            mHeld = false;
        }

        boolean isActive() {
            return mHeld || mState != 0;
        }

        /**
         * Called after every character sent; it clears the one-shot state but leaves a lock (2) in
         * place.
         */
        void keyUsed() {
            if (mState == 1) {
                mState = 0;
            }
        }
    }

    /**
     * The emulator and transcript are fetched from the session once here, so the view stays bound
     * to that session's objects. updatePrefs must still run before anything is drawn or sized.
     */
    public EmulatorView(Context context, TermSession session, DisplayMetrics metrics) {
        super(context);
        mTermSession = session;
        mEmulator = session.getEmulator();
        mTranscriptScreen = session.getTranscriptScreen();
        mGestureDetector = new GestureDetector(context, this);
        ime = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setDensity(metrics);
        setId(R.id.emulatorView);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public TermSession getTermSession() {
        return mTermSession;
    }

    public UpdateCallback getUpdateCallback() {
        return mUpdateNotify;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A fling left or right shows the flipper's next or previous view.
     */
    public void setViewFlipperCallback(ViewFlipper viewFlipper) {
        mViewFlipper = viewFlipper;
    }

    public void setDensity(DisplayMetrics metrics) {
        mDensity = metrics.density;
        mScaledDensity = metrics.scaledDensity;
    }

    /**
     * The height in dp of the action bar that lies over the view's top; the rows start below it.
     */
    public void setActionBarHeight(int height) {
        mActionBarHeight = height;
        // The usable height changes, so the grid is refitted.
        updateSize(false);
        invalidate();
    }

    private int barPixels() {
        // Example: 56 dp at density 2.0 gives 112 pixels, truncated to an int.
        return (int) (mActionBarHeight * mDensity);
    }

    public void updatePrefs(TermSettings settings) {
        mSettings = settings;
        // The font size pref is scaled to pixels, so the cell size follows the user's text scale.
        mTextRenderer = new PaintRenderer(settings.getFontSize() * mScaledDensity,
                settings.getForegroundColor(), settings.getBackgroundColor());
        mEmulator.setAnswerback(settings.getAnswerbackMessage());
        File log = new File(settings.getLoggingFilename());
        // A relative log file name is resolved against external storage.
        if (!log.isAbsolute()) {
            log = new File(Environment.getExternalStorageDirectory(), settings.getLoggingFilename());
        }
        mTermSession.setLogging(settings.getLoggingMode(), log);
        // Forced, so the session is told the grid even when the new font leaves the counts
        // unchanged.
        updateSize(true);
        invalidate();
    }

    /**
     * Fits the emulator and the pty to the view, the columns pref capping the width.
     */
    public void updateSize(boolean force) {
        int width = getWidth();
        int height = getHeight() - barPixels();
        // Before layout, or before updatePrefs has built a renderer, there is nothing to fit.
        if (width <= 0 || height <= 0 || mTextRenderer == null) {
            return;
        }
        // Example: a width of 1080 px with 21.6 px cells gives 50 columns, and a max columns pref
        // of 40 lowers that to 40. Each count is at least 1, so the session never gets a zero
        // size.
        int columns = Math.max(1, (int) (width / mTextRenderer.getCharacterWidth()));
        if (mSettings.getMaxColumns() > 0) {
            columns = Math.min(columns, mSettings.getMaxColumns());
        }
        int rows = Math.max(1, height / mTextRenderer.getCharacterHeight());
        // Only a change, or force, resets scrollback to the live screen and tells the session, so
        // a layout pass that keeps the grid does not resize the pty.
        if (force || columns != mColumns || rows != mRows) {
            mColumns = columns;
            mRows = rows;
            mTopRow = 0;
            mTermSession.updateSize(columns, rows, width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateSize(false);
    }

    /**
     * Public, so that the activity can hand its configuration changes on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onResume() {
        updateSize(false);
        requestFocus();
        invalidate();
    }

    public void onPause() {
        // Hides the soft keyboard so that it does not stay up over another screen.
        ime.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public String getTranscriptText() {
        return mTranscriptScreen.getTranscriptText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until updatePrefs has built a renderer.
        if (mTextRenderer == null) {
            return;
        }
        canvas.drawColor(mTextRenderer.getBackgroundColor());
        // Shifts every row below the action bar; the background fill above also covers the bar's
        // area.
        canvas.translate(0, barPixels());
        // The transcript may have shrunk since the user scrolled, so the offset is clamped again
        // before use.
        mTopRow = Math.max(mTopRow, -mTranscriptScreen.getActiveTranscriptRows());
        int charHeight = mTextRenderer.getCharacterHeight();
        int top = Math.min(mSelY1, mSelY2);
        int bottom = Math.max(mSelY1, mSelY2);
        boolean forward = selectionForward();
        for (int i = 0; i < mRows; i++) {
            int row = mTopRow + i;
            // The cursor column is given only on the cursor's row while the cursor is shown; -1
            // means no cursor on this row.
            int cx = row == mEmulator.getCursorRow() && mEmulator.getShowCursor() ? mEmulator.getCursorCol() : -1;
            // -1 to -2 is an empty range, so rows outside the selection get no highlight.
            int selX1 = -1;
            int selX2 = -2;
            if (mIsSelectingText && row >= top && row <= bottom) {
                // The first selected row starts at the earlier point's column, the last ends at
                // the later point's column, and rows between span the full width. Example: a drag
                // from (5,2) back to (3,1) is not forward, so row 1 starts at column 3 and row 2
                // ends at column 5.
                selX1 = row == top ? (forward ? mSelX1 : mSelX2) : 0;
                selX2 = row == bottom ? (forward ? mSelX2 : mSelX1) : mColumns - 1;
            }
            // Row i is drawn with its bottom at (i + 1) character heights.
            mTranscriptScreen.drawText(row, canvas, 0, (i + 1) * charHeight, mTextRenderer, cx, selX1, selX2);
        }
    }

    /**
     * Whether the drag's start comes before its end in reading order.
     */
    private boolean selectionForward() {
        return mSelY1 < mSelY2 || (mSelY1 == mSelY2 && mSelX1 <= mSelX2);
    }

    /**
     * All text for the shell goes through here. With local echo, the same text is also fed as
     * UTF-8 to the emulator, as if the shell had printed it.
     */
    private void send(String text) {
        mTermSession.write(text);
        if (mSettings != null && mSettings.getLocalEcho()) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            mEmulator.append(bytes, 0, bytes.length);
            invalidate();
        }
    }

    /**
     * The character that the control key makes of c, as the Special keys dialog lists them.
     */
    static int controlChar(int c) {
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 1;
        }
        if (c >= '@' && c <= '_') {
            return c - '@';
        }
        switch (c) {
        case ' ':
            return 0;
        case '1':
            return 27;
        case '2':
            return 28;
        case '3':
            return 29;
        case '4':
            return 30;
        case '5':
            return 31;
        case '6':
            return '|';
        case '9':
            return 9;
        default:
            return c;
        }
    }

    /**
     * A shortcut string with ^X standing for control character X.
     */
    static String translateShortcut(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '^' && i + 1 < s.length()) {
                sb.append((char) controlChar(s.charAt(++i)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Control is applied before Alt, so Ctrl+Alt+c sends ESC and then character 3. Afterwards
     * every one-shot modifier is cleared, including Caps, which onKeyDown reads.
     */
    private void sendChar(int c) {
        if (mCtrl.isActive()) {
            c = controlChar(c);
        }
        String s = new String(Character.toChars(c));
        send(mAlt.isActive() ? "\033" + s : s);
        mCtrl.keyUsed();
        mAlt.keyUsed();
        mCaps.keyUsed();
    }

    /**
     * One-shot modifiers apply only to the first character, because sendChar clears them after it.
     */
    private void sendText(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            sendChar(text.charAt(i));
        }
    }

    /**
     * Returns the configured string for the matching hardware key if its shortcut is enabled, else
     * null; mSettings must be set, which both key handlers check first.
     */
    private String shortcutFor(int keyCode) {
        TermSettings s = mSettings;
        if (keyCode == KeyEvent.KEYCODE_SEARCH && s.getSearchKeyShortcutEnabled()) {
            return s.getSearchKeyShortcutString();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && s.getBackKeyShortcutEnabled()) {
            return s.getBackKeyShortcutString();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS && s.getFocusKeyShortcutEnabled()) {
            return s.getFocusKeyShortcutString();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA && s.getCameraKeyShortcutEnabled()) {
            return s.getCameraKeyShortcutString();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && s.getVolUpKeyShortcutEnabled()) {
            return s.getVolUpKeyShortcutString();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && s.getVolDownKeyShortcutEnabled()) {
            return s.getVolDownKeyShortcutString();
        }
        return null;
    }

    /**
     * The control key pref adds one key code besides the two hardware Ctrl keys.
     */
    private boolean isControlKey(int keyCode) {
        return keyCode == mSettings.getControlKeyCode() || keyCode == KeyEvent.KEYCODE_CTRL_LEFT
                || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT;
    }

    private static boolean isAltKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT;
    }

    /**
     * Both Shift keys and Caps Lock drive the single caps modifier.
     */
    private static boolean isCapsKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_CAPS_LOCK;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSettings == null) {
            return super.onKeyDown(keyCode, event);
        }
        boolean sticky = mSettings.getStickyModifierKeys();
        if (isControlKey(keyCode)) {
            // Auto-repeat of a held modifier is ignored, so holding the key does not cycle its
            // sticky states.
            if (event.getRepeatCount() == 0) {
                mCtrl.press(sticky, mSettings.getCtrlKeyLocking());
            }
            return true;
        }
        // With this pref, Right Alt opens the options menu instead of acting as Alt; the context
        // must be an Activity for the cast.
        if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT && mSettings.getRightAltAsMenu()) {
            ((Activity) getContext()).openOptionsMenu();
            return true;
        }
        // A configured shortcut replaces the key's usual action, such as Back, and onKeyUp
        // consumes the matching release.
        String shortcut = shortcutFor(keyCode);
        if (shortcut != null) {
            send(translateShortcut(shortcut));
            return true;
        }
        if (isAltKey(keyCode) || isCapsKey(keyCode)) {
            if (event.getRepeatCount() == 0) {
                (isAltKey(keyCode) ? mAlt : mCaps).press(sticky,
                        isAltKey(keyCode) ? mSettings.getAltKeyLocking() : mSettings.getCapsKeyLocking());
            }
            return true;
        }
        // Keys with fixed sequences: DEL sends byte 0x7f, and the arrows send ANSI cursor
        // sequences.
        String sequence = null;
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
            sequence = NEWLINES[mSettings.getNewlineMode()];
            break;
        case KeyEvent.KEYCODE_DEL:
            sequence = "\177";
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            sequence = "\033[A";
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            sequence = "\033[B";
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            sequence = "\033[C";
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            sequence = "\033[D";
            break;
        default:
            break;
        }
        if (sequence != null) {
            send(sequence);
            return true;
        }
        // Caps adds the shift meta state, so the key map yields the shifted character; a result of
        // 0 means the key has no character and goes to the base View.
        int c = event.getUnicodeChar(event.getMetaState() | (mCaps.isActive() ? KeyEvent.META_SHIFT_ON : 0));
        if (c == 0) {
            return super.onKeyDown(keyCode, event);
        }
        sendChar(c);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mSettings == null) {
            return super.onKeyUp(keyCode, event);
        }
        if (isControlKey(keyCode)) {
            // Releasing clears only the held flag; a sticky state set by press stays.
            mCtrl.release();
            return true;
        }
        if (isAltKey(keyCode) || isCapsKey(keyCode)) {
            (isAltKey(keyCode) ? mAlt : mCaps).release();
            return true;
        }
        if (shortcutFor(keyCode) != null) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Lets the soft keyboard attach to this view.
        return true;
    }

    private void logIme(String call) {
        // IME calls are logged only when the debug IME pref is on.
        if (mSettings != null && mSettings.getDebugIme()) {
            Log.w(LOG_TAG, "InputConnection." + call);
        }
    }

    /**
     * Cooked (word at a time, composing) or raw (key at a time) input, as the ime pref says.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        boolean cooked = mSettings != null && mSettings.useCookedIME();
        // TYPE_NULL asks the IME for plain key events, while TYPE_CLASS_TEXT allows composition
        // and prediction.
        outAttrs.inputType = cooked ? EditorInfo.TYPE_CLASS_TEXT : EditorInfo.TYPE_NULL;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                logIme("commitText(" + text + ", " + newCursorPosition + ")");
                // Committed text replaces any composing text, which is dropped rather than sent.
                mComposing = "";
                sendText(text);
                return true;
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                logIme("setComposingText(" + text + ", " + newCursorPosition + ")");
                // Each update replaces the last one, and nothing reaches the shell yet.
                mComposing = text.toString();
                return true;
            }

            @Override
            public boolean finishComposingText() {
                logIme("finishComposingText()");
                String text = mComposing;
                mComposing = "";
                sendText(text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                logIme("deleteSurroundingText(" + beforeLength + ", " + afterLength + ")");
                // Each character deleted before the cursor becomes one DEL byte.
                for (int i = 0; i < beforeLength; i++) {
                    send("\177");
                }
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                logIme("sendKeyEvent(" + event + ")");
                // Routes the IME's key events through normal view dispatch, so they reach
                // onKeyDown and onKeyUp with the modifiers applied.
                dispatchKeyEvent(event);
                return true;
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside selection mode, touches feed the gesture detector, which calls the listener
        // methods below.
        if (!mIsSelectingText) {
            return mGestureDetector.onTouchEvent(ev);
        }
        // Touch points are clamped into the visible grid, and the row is offset by mTopRow, so a
        // selection made while scrolled back addresses transcript rows.
        int col = Math.max(0, Math.min(mColumns - 1, (int) (ev.getX() / mTextRenderer.getCharacterWidth())));
        int row = Math.max(0, Math.min(mRows - 1, (int) ((ev.getY() - barPixels()) / mTextRenderer.getCharacterHeight()))) + mTopRow;
        // ACTION_DOWN sets the anchor; every event, the down included, moves the end point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mSelX1 = col;
            mSelY1 = row;
        }
        mSelX2 = col;
        mSelY2 = row;
        // On lift, the selection is read in reading order and copied to the clipboard, and the
        // mode is turned off.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            String text = selectionForward() ? mTranscriptScreen.getSelectedText(mSelX1, mSelY1, mSelX2, mSelY2)
                    : mTranscriptScreen.getSelectedText(mSelX2, mSelY2, mSelX1, mSelY1);
            clipboard().setText(text);
            toggleSelectingText();
        }
        invalidate();
        return true;
    }

    /**
     * This result is what onTouchEvent returns for ACTION_DOWN, so true keeps the view receiving
     * the gesture's later events.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * With the virtual D-pad, a tap near an edge sends that arrow key.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        if (mSettings == null || !mSettings.getVirtualDPad()) {
            return true;
        }
        // The tap position is taken as fractions of the width and of the height below the bar.
        // Left and right fifths are checked first, so a tap at x 0.1, y 0.1 sends left rather than
        // up, and a tap in the middle sends nothing.
        float x = e.getX() / getWidth();
        float y = (e.getY() - barPixels()) / (getHeight() - barPixels());
        String arrow = x < 0.2f ? "\033[D" : x > 0.8f ? "\033[C" : y < 0.2f ? "\033[A" : y > 0.8f ? "\033[B" : null;
        if (arrow != null) {
            send(arrow);
            if (mSettings.getVibrateArrows()) {
                ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
            }
        }
        return true;
    }

    /**
     * Dragging scrolls back through the transcript.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mTextRenderer == null) {
            return true;
        }
        int charHeight = mTextRenderer.getCharacterHeight();
        // Example: with 30 px rows, drags of 20 px and 20 px add to 40, giving one row and a
        // remainder of 10. Dragging the finger up gives a positive distance and moves toward the
        // live screen, and mTopRow stays between minus the active transcript rows and 0.
        mScrollRemainder += distanceY;
        int rows = (int) (mScrollRemainder / charHeight);
        mScrollRemainder -= rows * charHeight;
        mTopRow = Math.min(0, Math.max(-mTranscriptScreen.getActiveTranscriptRows(), mTopRow + rows));
        invalidate();
        return true;
    }

    public void onLongPress(MotionEvent e) {
        // Hands the long press on to the view's long click handling.
        performLongClick();
    }

    /**
     * A sideways fling shows the next window (to the left) or the previous one (to the right).
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only mostly horizontal flings switch windows; mostly vertical ones do nothing.
        if (mViewFlipper != null && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                mViewFlipper.showNext();
            } else {
                mViewFlipper.showPrevious();
            }
        }
        return true;
    }

    private ClipboardManager clipboard() {
        // This is the text ClipboardManager, whose setText and getText carry plain text.
        return (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void showCharacterPicker(View view, Editable content, char jiCharacter, boolean insert, int count) {
        // A null content gets a fresh buffer. The selection goes to the end so that picks append,
        // and on dismiss everything picked is sent in one piece and then cleared.
        final Editable text = content != null ? content : new SpannableStringBuilder();
        Selection.setSelection(text, text.length());
        MyCharacterPickerDialog dialog = new MyCharacterPickerDialog(getContext(), view, text,
                SPECIAL_CHARACTERS, SPECIAL_CHARACTERS, insert);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (text.length() > 0) {
                    send(text.toString());
                    text.clear();
                }
            }
        });
        dialog.show();
    }

    /**
     * While on, a touch drag selects a region, whose text goes to the clipboard.
     */
    public void toggleSelectingText() {
        mIsSelectingText = !mIsSelectingText;
        // The points are reset both on entering and on leaving the mode.
        mSelX1 = mSelY1 = mSelX2 = mSelY2 = -1;
        invalidate();
    }

    public void doCopyAll() {
        // Copies the whole transcript, with leading and trailing whitespace trimmed.
        clipboard().setText(getTranscriptText().trim());
    }

    public void doPaste() {
        // Pasted text is written in one piece, without the modifier handling that typed characters
        // get.
        CharSequence text = clipboard().getText();
        if (text != null) {
            send(text.toString());
        }
    }

    public void raiseKeyboard() {
        // Focus comes first, since the soft keyboard attaches to the focused view.
        requestFocus();
        ime.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Each new line of output is spoken while a TextToSpeech is set; null turns that off.
     */
    public void setTts(TextToSpeech tts) {
        mTts = tts;
        // Drops any partial line and discards the text printed so far, so speech starts with
        // output that comes after this call.
        mTtsLine.setLength(0);
        mEmulator.takeNewText();
    }

    public boolean isTtsEnabled() {
        return mTts != null;
    }

    private void speakNewLines() {
        // New text is taken on every update even with speech off, so it never builds up in the
        // emulator. Complete lines are spoken in order, trimmed, and blank lines are skipped; the
        // tail after the last newline waits in mTtsLine. Example: "ab\ncd" speaks "ab" and keeps
        // "cd".
        String text = mEmulator.takeNewText();
        if (mTts == null) {
            return;
        }
        mTtsLine.append(text);
        int end;
        while ((end = mTtsLine.indexOf("\n")) >= 0) {
            String line = mTtsLine.substring(0, end).trim();
            mTtsLine.delete(0, end + 1);
            if (line.length() > 0) {
                mTts.speak(line, TextToSpeech.QUEUE_ADD, null, null);
            }
        }
    }
}

/*
 * Decodes a shell's output bytes into cells on a TranscriptScreen, keeping the cursor, scroll
 * margins, colours and the parser state between calls, so input may be split anywhere, even inside
 * a sequence or a UTF-8 character. append feeds each byte to process, which handles control bytes
 * first and otherwise routes by state to the escape, CSI or UTF-8 paths. Printable characters
 * reach emit, which writes a cell and advances the cursor with deferred wrapping. Printed
 * characters and line feeds are also collected for takeNewText, and replies such as the answerback
 * and device attributes are written back through the session.
 */
package com.brarevan.bettertermemulatorlib;

import android.util.Log;

import com.brarevan.bettertermemulatorlib.session.TermSession;

/**
 * Interprets a shell's output as a VT100 would and draws it on a TranscriptScreen. Replies
 * (answerback, device attributes) go back to the session. Sequences it doesn't know are dropped.
 */
public class TerminalEmulator {
    private static final String LOG_TAG = "TerminalEmulator";
    /**
     * Palette indices; emit adds 8 for bold, which PaintRenderer reads as fake bold.
     */
    private static final int DEFAULT_FORE = 7;
    private static final int DEFAULT_BACK = 0;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_ESC = 1;
    /**
     * After ESC followed by (, ) or #, the one byte that follows is dropped.
     */
    private static final int STATE_ESC_SKIP = 2;
    private static final int STATE_CSI = 3;

    private final TermSession mSession;
    private final TranscriptScreen mScreen;
    private int mColumns;
    private int mRows;
    private int mCursorRow;
    private int mCursorCol;
    /**
     * Scroll region given as its first row and one past its last row; it covers the whole screen
     * until CSI r sets it.
     */
    private int mTopMargin;
    private int mBottomMargin;
    /**
     * Set after printing in the last column; the next printed character wraps first, so a CR LF
     * right after a full-width line does not leave a blank line.
     */
    private boolean mAboutToAutoWrap;
    private boolean mAutoWrap = true;
    private boolean mShowCursor = true;

    private int mFore = DEFAULT_FORE;
    private int mBack = DEFAULT_BACK;
    private boolean mBold;
    private boolean mInverse;
    private int mSavedRow;
    private int mSavedCol;
    private int mSavedFore = DEFAULT_FORE;
    private int mSavedBack = DEFAULT_BACK;
    private boolean mSavedBold;
    private boolean mSavedInverse;

    private int mState = STATE_NORMAL;
    /**
     * Up to 16 CSI parameters; -1 marks one not given, so that arg applies its default.
     */
    private final int[] mArgs = new int[16];
    private int mArgIndex;
    private boolean mPrivateMode;

    /**
     * The UTF-8 code point being built and the number of continuation bytes still expected.
     */
    private int mUtf8Code;
    private int mUtf8Needed;

    private String mAnswerback = "";
    private final StringBuilder mNewText = new StringBuilder();

    public TerminalEmulator(TermSession session, TranscriptScreen screen, int columns, int rows) {
        mSession = session;
        mScreen = screen;
        mColumns = columns;
        mRows = rows;
        mBottomMargin = rows;
    }

    public void setAnswerback(String answerback) {
        mAnswerback = answerback;
    }

    public int getCursorRow() {
        return mCursorRow;
    }

    public int getCursorCol() {
        return mCursorCol;
    }

    public boolean getShowCursor() {
        return mShowCursor;
    }

    /**
     * The text printed since the last call, lines ending with '\n'.
     */
    public String takeNewText() {
        String s = mNewText.toString();
        mNewText.setLength(0);
        return s;
    }

    /**
     * Resizes the screen; where rows are lost, the rows above the cursor go to the transcript
     * first so that the cursor row stays.
     */
    public void updateSize(int columns, int rows) {
        if (columns == mColumns && rows == mRows) {
            return;
        }
        // Example: with the cursor on row 30 and the screen shrinking to 24 rows, the screen
        // scrolls up 7 rows, leaving the cursor on row 23.
        int shift = Math.max(0, mCursorRow + 1 - rows);
        if (shift > 0) {
            mScreen.scroll(0, mRows, shift, DEFAULT_FORE);
            mCursorRow -= shift;
        }
        mScreen.resize(mColumns, mRows, columns, rows);
        mColumns = columns;
        mRows = rows;
        // Margins reset to the full new screen, and the column is clamped so the cursor stays
        // inside.
        mTopMargin = 0;
        mBottomMargin = rows;
        mCursorCol = Math.min(mCursorCol, columns - 1);
        mAboutToAutoWrap = false;
    }

    public void append(byte[] buffer, int base, int length) {
        for (int i = base; i < base + length; i++) {
            // & 0xff turns Java's signed bytes into 0 to 255.
            process(buffer[i] & 0xff);
        }
    }

    private void process(int b) {
        // Control bytes act in every state, so one can arrive in the middle of an escape sequence
        // without ending it; only CAN, SUB and ESC change the state.
        if (b < 0x20 || b == 0x7f) {
            processControl(b);
            return;
        }
        switch (mState) {
        case STATE_ESC:
            doEscape(b);
            break;
        case STATE_ESC_SKIP:
            mState = STATE_NORMAL;
            break;
        case STATE_CSI:
            doCsi(b);
            break;
        default:
            decodeUtf8(b);
            break;
        }
    }

    private void processControl(int b) {
        switch (b) {
        case 0x05: // ENQ
            mSession.write(mAnswerback);
            break;
        case 0x07: // BEL
            break;
        case 0x08: // BS
            mCursorCol = Math.max(0, mCursorCol - 1);
            mAboutToAutoWrap = false;
            break;
        case 0x09: // HT
            // Moves to the next multiple of 8, stopping at the last column: column 13 goes to 16.
            mCursorCol = Math.min(mColumns - 1, (mCursorCol / 8 + 1) * 8);
            break;
        case 0x0a: // LF, VT, FF
        case 0x0b:
        case 0x0c:
            // LF, VT and FF all count as a new line for takeNewText.
            mNewText.append('\n');
            index();
            break;
        case 0x0d: // CR
            mCursorCol = 0;
            mAboutToAutoWrap = false;
            break;
        case 0x18: // CAN, SUB
        case 0x1a:
            mState = STATE_NORMAL;
            break;
        case 0x1b: // ESC
            mState = STATE_ESC;
            break;
        default:
            break;
        }
    }

    private void decodeUtf8(int b) {
        // A continuation byte adds 6 more bits. Example: 0xC3 0xA9 gives 3 << 6 | 0x29 = 0xE9.
        if (mUtf8Needed > 0 && (b & 0xc0) == 0x80) {
            mUtf8Code = (mUtf8Code << 6) | (b & 0x3f);
            if (--mUtf8Needed == 0) {
                emit(mUtf8Code);
            }
            return;
        }
        // Any other byte cancels an unfinished sequence; a byte that is neither ASCII nor a lead
        // byte, such as a stray continuation byte, prints nothing.
        mUtf8Needed = 0;
        if (b < 0x80) {
            emit(b);
        } else if ((b & 0xe0) == 0xc0) {
            mUtf8Code = b & 0x1f;
            mUtf8Needed = 1;
        } else if ((b & 0xf0) == 0xe0) {
            mUtf8Code = b & 0x0f;
            mUtf8Needed = 2;
        } else if ((b & 0xf8) == 0xf0) {
            mUtf8Code = b & 0x07;
            mUtf8Needed = 3;
        }
    }

    private void emit(int codePoint) {
        // Code points above 0xFFFF do not fit one cell's char and are shown as '?'.
        char c = codePoint > 0xffff ? '?' : (char) codePoint;
        // Performs the deferred wrap: marks the row as wrapped, then moves to column 0 of the next
        // line, scrolling if needed, before writing.
        if (mAboutToAutoWrap) {
            mScreen.setLineWrap(mCursorRow);
            mCursorCol = 0;
            index();
        }
        int fore = mFore | (mBold ? 8 : 0);
        int back = mBack;
        // Inverse swaps the two colours but keeps bold on the foreground.
        if (mInverse) {
            fore = mBack | (mBold ? 8 : 0);
            back = mFore;
        }
        mScreen.set(mCursorCol, mCursorRow, c, fore, back);
        mNewText.append(c);
        // Writing in the last column sets the pending wrap when autowrap is on and leaves the
        // cursor there; with autowrap off, later characters overwrite that column.
        mAboutToAutoWrap = mAutoWrap && mCursorCol == mColumns - 1;
        mCursorCol = Math.min(mCursorCol + 1, mColumns - 1);
    }

    /**
     * Moves down a line, scrolling the region when the cursor is on the region's bottom row;
     * elsewhere the cursor moves down until the screen's last row, where it stays without
     * scrolling.
     */
    private void index() {
        mAboutToAutoWrap = false;
        if (mCursorRow == mBottomMargin - 1) {
            mScreen.scroll(mTopMargin, mBottomMargin, 1, DEFAULT_FORE);
        } else if (mCursorRow < mRows - 1) {
            mCursorRow++;
        }
    }

    /**
     * The upward mirror of index: on the region's top row the region scrolls down one line.
     */
    private void reverseIndex() {
        mAboutToAutoWrap = false;
        if (mCursorRow == mTopMargin) {
            mScreen.scroll(mTopMargin, mBottomMargin, -1, DEFAULT_FORE);
        } else if (mCursorRow > 0) {
            mCursorRow--;
        }
    }

    private void doEscape(int b) {
        // Most escapes are a single byte, so the state returns to normal unless a case below sets
        // another.
        mState = STATE_NORMAL;
        switch (b) {
        case '[':
            mState = STATE_CSI;
            mArgIndex = 0;
            mArgs[0] = -1;
            mPrivateMode = false;
            break;
        case '7':
            mSavedRow = mCursorRow;
            mSavedCol = mCursorCol;
            mSavedFore = mFore;
            mSavedBack = mBack;
            mSavedBold = mBold;
            mSavedInverse = mInverse;
            break;
        case '8':
            mCursorRow = mSavedRow;
            mCursorCol = mSavedCol;
            mFore = mSavedFore;
            mBack = mSavedBack;
            mBold = mSavedBold;
            mInverse = mSavedInverse;
            mAboutToAutoWrap = false;
            break;
        case 'D':
            index();
            break;
        case 'E':
            mCursorCol = 0;
            index();
            break;
        case 'M':
            reverseIndex();
            break;
        case '(':
        case ')':
        case '#':
            mState = STATE_ESC_SKIP;
            break;
        default:
            if (TermDebug.LOG_EMU) {
                Log.i(LOG_TAG, "unknown escape " + (char) b);
            }
            break;
        }
    }

    /**
     * A parameter past the last one given, or one left empty, yields the default: in ESC [ ; 5 H,
     * arg(0, 1) is 1 and arg(1, 1) is 5.
     */
    private int arg(int i, int defaultValue) {
        int v = i <= mArgIndex ? mArgs[i] : -1;
        return v < 0 ? defaultValue : v;
    }

    private void doCsi(int b) {
        if (b >= '0' && b <= '9') {
            int v = mArgs[mArgIndex];
            // Digits build the current parameter in base 10, starting from 0 when it was absent.
            mArgs[mArgIndex] = (v < 0 ? 0 : v) * 10 + (b - '0');
            return;
        }
        if (b == ';') {
            // Once 16 parameters are in use, further ';' bytes are ignored, so later digits join
            // the last parameter.
            if (mArgIndex < mArgs.length - 1) {
                mArgs[++mArgIndex] = -1;
            }
            return;
        }
        if (b == '?') {
            mPrivateMode = true;
            return;
        }
        // Other bytes below 0x40 are intermediates; they are ignored while the sequence goes on.
        if (b < 0x40) {
            return; // intermediate bytes
        }
        // A final byte ends the sequence; n is the first parameter, with 0 or absent read as 1.
        mState = STATE_NORMAL;
        mAboutToAutoWrap = false;
        int n = Math.max(1, arg(0, 1));
        switch (b) {
        case 'A':
            mCursorRow = Math.max(0, mCursorRow - n);
            break;
        case 'B':
            mCursorRow = Math.min(mRows - 1, mCursorRow + n);
            break;
        case 'C':
            mCursorCol = Math.min(mColumns - 1, mCursorCol + n);
            break;
        case 'D':
            mCursorCol = Math.max(0, mCursorCol - n);
            break;
        case 'H':
        case 'f':
            // Parameters are 1-based and clamped onto the screen, so ESC [ 99 ; 99 H on a 24 by 80
            // screen goes to row 23, column 79.
            mCursorRow = clamp(arg(0, 1) - 1, mRows);
            mCursorCol = clamp(arg(1, 1) - 1, mColumns);
            break;
        case 'G':
            mCursorCol = clamp(n - 1, mColumns);
            break;
        case 'd':
            mCursorRow = clamp(n - 1, mRows);
            break;
        case 'J':
            eraseInDisplay(arg(0, 0));
            break;
        case 'K':
            eraseInLine(arg(0, 0));
            break;
        case 'L':
        case 'M':
            // Insert and delete line work only inside the scroll region, from the cursor row to
            // the region's bottom. Example: bottom margin 24, cursor row 20 and n 2 give moved 2,
            // so L copies rows 20 and 21 down to 22 and 23, then blanks 20 and 21.
            if (mCursorRow >= mTopMargin && mCursorRow < mBottomMargin) {
                n = Math.min(n, mBottomMargin - mCursorRow);
                int moved = mBottomMargin - mCursorRow - n;
                if (b == 'L') {
                    mScreen.blockCopy(0, mCursorRow, mColumns, moved, 0, mCursorRow + n);
                    blank(0, mCursorRow, mColumns, n);
                } else {
                    mScreen.blockCopy(0, mCursorRow + n, mColumns, moved, 0, mCursorRow);
                    blank(0, mBottomMargin - n, mColumns, n);
                }
            }
            break;
        case '@':
        case 'P':
            // Insert and delete character shift the rest of the cursor's row, with n capped at
            // what remains of it.
            n = Math.min(n, mColumns - mCursorCol);
            if (b == '@') {
                mScreen.blockCopy(mCursorCol, mCursorRow, mColumns - mCursorCol - n, 1, mCursorCol + n, mCursorRow);
                blank(mCursorCol, mCursorRow, n, 1);
            } else {
                mScreen.blockCopy(mCursorCol + n, mCursorRow, mColumns - mCursorCol - n, 1, mCursorCol, mCursorRow);
                blank(mColumns - n, mCursorRow, n, 1);
            }
            break;
        case 'r': {
            int top = clamp(arg(0, 1) - 1, mRows);
            // The parameters are 1-based top and bottom rows; since mBottomMargin is one past the
            // last row, the 1-based bottom is stored as is. A region under two rows is ignored,
            // and a valid one homes the cursor.
            int bottom = Math.min(mRows, arg(1, mRows));
            if (bottom - top >= 2) {
                mTopMargin = top;
                mBottomMargin = bottom;
                mCursorRow = 0;
                mCursorCol = 0;
            }
            break;
        }
        case 'm':
            // Each parameter is applied in order; with none given, arg yields 0, which resets the
            // attributes.
            for (int i = 0; i <= mArgIndex; i++) {
                selectGraphicRendition(arg(i, 0));
            }
            break;
        case 'h':
        case 'l':
            // Only private modes 7 (autowrap) and 25 (cursor shown) are handled.
            if (mPrivateMode) {
                for (int i = 0; i <= mArgIndex; i++) {
                    if (arg(i, 0) == 7) {
                        mAutoWrap = b == 'h';
                    } else if (arg(i, 0) == 25) {
                        mShowCursor = b == 'h';
                    }
                }
            }
            break;
        case 'c':
            // Primary device attributes: the reply is the one a VT100 with advanced video gives.
            if (!mPrivateMode && arg(0, 0) == 0) {
                mSession.write("\033[?1;2c");
            }
            break;
        default:
            if (TermDebug.LOG_EMU) {
                Log.i(LOG_TAG, "unknown CSI " + (char) b);
            }
            break;
        }
    }

    /**
     * Limits v to the range 0 through limit - 1.
     */
    private static int clamp(int v, int limit) {
        return Math.max(0, Math.min(v, limit - 1));
    }

    /**
     * Fills with spaces in the current colours, skipping empty areas, so callers may pass zero or
     * negative sizes.
     */
    private void blank(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            mScreen.blockSet(x, y, w, h, ' ', mFore, mBack);
        }
    }

    /**
     * Mode 0 clears from the cursor to the end, 1 from the start through the cursor, and 2
     * everything; other modes do nothing.
     */
    private void eraseInDisplay(int mode) {
        if (mode == 0) {
            blank(mCursorCol, mCursorRow, mColumns - mCursorCol, 1);
            blank(0, mCursorRow + 1, mColumns, mRows - mCursorRow - 1);
        } else if (mode == 1) {
            blank(0, 0, mColumns, mCursorRow);
            blank(0, mCursorRow, mCursorCol + 1, 1);
        } else if (mode == 2) {
            blank(0, 0, mColumns, mRows);
        }
    }

    private void eraseInLine(int mode) {
        if (mode == 0) {
            blank(mCursorCol, mCursorRow, mColumns - mCursorCol, 1);
        } else if (mode == 1) {
            blank(0, mCursorRow, mCursorCol + 1, 1);
        } else if (mode == 2) {
            blank(0, mCursorRow, mColumns, 1);
        }
    }

    /**
     * Bold and inverse are cleared only by code 0; codes not listed, such as 38 or 90 to 97, are
     * ignored.
     */
    private void selectGraphicRendition(int code) {
        if (code == 0) {
            mFore = DEFAULT_FORE;
            mBack = DEFAULT_BACK;
            mBold = false;
            mInverse = false;
        } else if (code == 1) {
            mBold = true;
        } else if (code == 7) {
            mInverse = true;
        } else if (code >= 30 && code <= 37) {
            mFore = code - 30;
        } else if (code == 39) {
            mFore = DEFAULT_FORE;
        } else if (code >= 40 && code <= 47) {
            mBack = code - 40;
        } else if (code == 49) {
            mBack = DEFAULT_BACK;
        }
    }
}

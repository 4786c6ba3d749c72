package com.brarevan.bettertermemulatorlib;

import android.graphics.Canvas;

import com.brarevan.bettertermemulatorlib.model.Screen;
import com.brarevan.bettertermemulatorlib.model.TextRenderer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The screen's rows, below the lines that scrolled off the top (the transcript). Rows count
 * from 0 at the top of the screen; transcript lines have negative rows, -1 being the newest.
 * Colors are palette indexes, the foreground's bit 3 meaning bold.
 */
public class TranscriptScreen implements Screen {
    private static final int TRANSCRIPT_ROWS = 2000;

    private static class Line {
        char[] text;
        int[] color;
        boolean wrapped;

        Line(int columns, int fore, int back) {
            text = new char[columns];
            color = new int[columns];
            Arrays.fill(text, ' ');
            Arrays.fill(color, (fore << 8) | back);
        }
    }

    private final ArrayList<Line> mLines = new ArrayList<Line>();
    private int mColumns;
    private int mRows;

    public TranscriptScreen(int columns, int rows, int fore, int back) {
        mColumns = columns;
        mRows = rows;
        for (int i = 0; i < rows; i++) {
            mLines.add(new Line(columns, fore, back));
        }
    }

    public int getActiveTranscriptRows() {
        return mLines.size() - mRows;
    }

    private Line line(int row) {
        return mLines.get(mLines.size() - mRows + row);
    }

    public void set(int column, int row, byte b, int foreColor, int backColor) {
        set(column, row, (char) (b & 0xff), foreColor, backColor);
    }

    public void set(int column, int row, char c, int foreColor, int backColor) {
        Line l = line(row);
        l.text[column] = c;
        l.color[column] = (foreColor << 8) | backColor;
    }

    public void blockSet(int sx, int sy, int w, int h, int val, int foreColor, int backColor) {
        for (int y = sy; y < sy + h; y++) {
            Line l = line(y);
            Arrays.fill(l.text, sx, sx + w, (char) val);
            Arrays.fill(l.color, sx, sx + w, (foreColor << 8) | backColor);
            if (sx + w == mColumns) {
                l.wrapped = false;
            }
        }
    }

    public void blockCopy(int sx, int sy, int w, int h, int dx, int dy) {
        char[][] text = new char[h][];
        int[][] color = new int[h][];
        for (int i = 0; i < h; i++) {
            text[i] = Arrays.copyOfRange(line(sy + i).text, sx, sx + w);
            color[i] = Arrays.copyOfRange(line(sy + i).color, sx, sx + w);
        }
        for (int i = 0; i < h; i++) {
            System.arraycopy(text[i], 0, line(dy + i).text, dx, w);
            System.arraycopy(color[i], 0, line(dy + i).color, dx, w);
        }
    }

    /**
     * Rows are added or dropped at the bottom; each row keeps its text up to the new width.
     */
    public void resize(int oldColumns, int oldRows, int newColumns, int newRows) {
        for (Line l : mLines) {
            int old = l.text.length;
            l.text = Arrays.copyOf(l.text, newColumns);
            l.color = Arrays.copyOf(l.color, newColumns);
            if (newColumns > old) {
                Arrays.fill(l.text, old, newColumns, ' ');
                Arrays.fill(l.color, old, newColumns, old > 0 ? l.color[old - 1] : 7 << 8);
            }
        }
        for (int i = oldRows; i > newRows; i--) {
            mLines.remove(mLines.size() - 1);
        }
        for (int i = oldRows; i < newRows; i++) {
            mLines.add(new Line(newColumns, 7, 0));
        }
        mColumns = newColumns;
        mRows = newRows;
    }

    /**
     * Moves the rows from topMargin up to (not including) bottomMargin up by shift rows, or down
     * where shift is negative, and blanks the rows left behind. Rows leaving the top of the
     * whole screen go to the transcript.
     */
    public void scroll(int topMargin, int bottomMargin, int shift, int foreColor) {
        int base = mLines.size() - mRows;
        for (int i = 0; i < shift; i++) {
            if (topMargin == 0 && bottomMargin == mRows) {
                mLines.add(base + bottomMargin, new Line(mColumns, foreColor, 0));
                base++;
                if (base > TRANSCRIPT_ROWS) {
                    mLines.remove(0);
                    base--;
                }
            } else {
                mLines.remove(base + topMargin);
                mLines.add(base + bottomMargin - 1, new Line(mColumns, foreColor, 0));
            }
        }
        for (int i = 0; i > shift; i--) {
            mLines.remove(base + bottomMargin - 1);
            mLines.add(base + topMargin, new Line(mColumns, foreColor, 0));
        }
    }

    /**
     * Marks the row as continued on the next one.
     */
    public void setLineWrap(int row) {
        line(row).wrapped = true;
    }

    /**
     * The text from (x1, y1) to (x2, y2) inclusive, in reading order; rows may be transcript
     * rows. Trailing blanks are dropped and rows end with a newline unless they wrap.
     */
    public String getSelectedText(int x1, int y1, int x2, int y2) {
        StringBuilder sb = new StringBuilder();
        y1 = Math.max(y1, -getActiveTranscriptRows());
        y2 = Math.min(y2, mRows - 1);
        for (int y = y1; y <= y2; y++) {
            Line l = line(y);
            int start = y == y1 ? Math.max(0, x1) : 0;
            int end = y == y2 ? Math.min(x2 + 1, l.text.length) : l.text.length;
            int last = end;
            if (!(l.wrapped && y < y2 && end == l.text.length)) {
                while (last > start && l.text[last - 1] == ' ') {
                    last--;
                }
            }
            if (start < last) {
                sb.append(l.text, start, last - start);
            }
            if (y < y2 && !l.wrapped) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    public String getTranscriptText() {
        return getSelectedText(0, -getActiveTranscriptRows(), mColumns - 1, mRows - 1);
    }

    /**
     * Draws one row in runs of one color, the cells from selX1 to selX2 selected, the cursor
     * at column cx (-1 for none).
     */
    public void drawText(int row, Canvas canvas, float x, float y, TextRenderer renderer, int cx,
            int selX1, int selX2) {
        Line l = line(row);
        int start = 0;
        for (int i = 1; i <= mColumns; i++) {
            boolean selected = start >= selX1 && start <= selX2;
            if (i < mColumns && l.color[i] == l.color[start] && (i >= selX1 && i <= selX2) == selected
                    && i != cx && start != cx) {
                continue;
            }
            int color = l.color[start];
            renderer.drawTextRun(canvas, x, y, start, l.text, start, i - start, selected,
                    color >> 8, color & 0xff, cx == start ? 0 : -1);
            start = i;
        }
    }
}

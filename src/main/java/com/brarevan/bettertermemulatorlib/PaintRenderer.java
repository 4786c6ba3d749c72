package com.brarevan.bettertermemulatorlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws text runs in a monospace font, in the palette of BaseTextRenderer.
 */
public class PaintRenderer extends BaseTextRenderer {
    private final Paint mTextPaint = new Paint();
    private final Paint mBackgroundPaint = new Paint();
    private final float mCharWidth;
    private final int mCharHeight;
    private final int mCharDescent;

    /**
     * @param textSize text size in pixels
     */
    public PaintRenderer(float textSize, int forePaintColor, int backPaintColor) {
        super(forePaintColor, backPaintColor);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        mCharWidth = Math.max(1f, mTextPaint.measureText("X"));
        Paint.FontMetricsInt metrics = mTextPaint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        mCharHeight = Math.max(height, (int) Math.ceil(textSize));
        mCharDescent = metrics.descent;
    }

    public int getBackgroundColor() {
        return mBackPaint[0];
    }

    /**
     * x and y are the left and the bottom of the row; the run starts lineOffset cells in.
     * With selection set the colors swap; cursor is the cursor's index in the run, or -1.
     */
    public void drawTextRun(Canvas canvas, float x, float y, int lineOffset, char[] text, int index,
            int count, boolean selection, int foreColor, int backColor, int cursor) {
        int fore = mForePaint[foreColor & 7];
        int back = mBackPaint[backColor & 7];
        if (selection) {
            int t = fore;
            fore = back;
            back = t;
        }
        float left = x + lineOffset * mCharWidth;
        mBackgroundPaint.setColor(back);
        canvas.drawRect(left, y - mCharHeight, left + count * mCharWidth, y, mBackgroundPaint);
        if (cursor >= 0) {
            mBackgroundPaint.setColor(mCursorPaint);
            float cx = left + cursor * mCharWidth;
            canvas.drawRect(cx, y - mCharHeight, cx + mCharWidth, y, mBackgroundPaint);
        }
        mTextPaint.setColor(fore);
        mTextPaint.setFakeBoldText((foreColor & 8) != 0);
        canvas.drawText(text, index, count, left, y - mCharDescent, mTextPaint);
    }

    public float getCharacterWidth() {
        return mCharWidth;
    }

    public int getCharacterHeight() {
        return mCharHeight;
    }
}

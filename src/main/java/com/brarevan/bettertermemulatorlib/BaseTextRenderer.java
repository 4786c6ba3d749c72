package com.brarevan.bettertermemulatorlib;

import com.brarevan.bettertermemulatorlib.model.TextRenderer;

abstract class BaseTextRenderer implements TextRenderer {
    /**
     * Our color scheme is hardcoded.
     */
    protected int[] mForePaint = {
        0xff000000, // black
        0xffff0000, // red
        0xff00ff00, // green
        0xffffff00, // yellow
        0xff0000ff, // blue
        0xffff00ff, // magenta
        0xff00ffff, // cyan
        0xffffffff, // white
    };
    protected int[] mBackPaint = {
        0xff000000, // black
        0xffcc0000, // red
        0xff00cc00, // green
        0xffcccc00, // yellow
        0xff0000cc, // blue
        0xffff00cc, // magenta
        0xff00cccc, // cyan
        0xffffffff, // white
    };
    protected static final int mCursorPaint = 0xff808080;
    
    public BaseTextRenderer(int forePaintColor,int backPaintColor) {
    	// Index 7 is the default foreground (white) and index 0 the default background (black).
    	// The arrays are instance fields, so each renderer's palette changes independently.
    	mForePaint[7]=forePaintColor;
    	mBackPaint[0]=backPaintColor;
    }
}

package com.brarevan.bettertermemulatorlib.model;

import android.graphics.Canvas;

/**
 * This interface provides necessary text rendering methods.  Classes
 * implementing TextRenderer can be used to render lines of text onto
 * a Canvas.
 */
public interface TextRenderer {	
	/**
	 * This draws count characters of text starting at index, using one foreground and one
	 * background color for the whole run.
	 */
	void drawTextRun(Canvas canvas, float x, float y, 
            int lineOffset, char[] text, int index, int count,
            boolean selectionStart,
            int foreColor, int backColor,int cursor);
	
	float getCharacterWidth();
	int getCharacterHeight();
}

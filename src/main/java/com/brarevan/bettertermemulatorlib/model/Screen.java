/*
 * Declares a grid of byte cells, each with a fore and back color, with single-cell and block
 * writes, block copies, resizing, scrolling between margins, line wrap and text extraction.
 */
package com.brarevan.bettertermemulatorlib.model;

public interface Screen {
	public void set(int column, int row, byte b, int foreColor,int backColor);
	public void blockSet(int sx, int sy, int w, int h, int val,int foreColor,int backColor);
	public void blockCopy(int sx, int sy, int w, int h, int dx, int dy);

	public void resize(int oldColumns, int oldRows,int newColumns,int newRows);
	public void scroll(int topMargin,int bottomMargin,int shift,int foreColor);
	public void setLineWrap(int w);
	public String getSelectedText(int x1, int y1, int x2, int y2);
	public String getTranscriptText();
}

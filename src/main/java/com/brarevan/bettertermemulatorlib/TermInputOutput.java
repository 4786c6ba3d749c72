package com.brarevan.bettertermemulatorlib;

import java.io.FileDescriptor;

/**
 * Defines a set of methods to perform i/o with a term-like program.
 * 
 * <p>
 * The actual implementation is hidden from the EmulatorView.
 * 
 */
public interface TermInputOutput {
	public void write(byte[] data);
	
	public void write(byte data);
	
	public void flush();

	/**
	 * Rows and columns give the size in character cells. The text width and height are passed for
	 * the same descriptor.
	 */
	void setPtyWindowSize(FileDescriptor mTermFd , int mRows, int mColumns, int text_width,
			int text_height);
}

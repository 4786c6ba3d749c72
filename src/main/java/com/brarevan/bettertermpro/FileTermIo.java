/*
 * Adapts a file descriptor to TermInputOutput: writes and flushes go through a FileOutputStream
 * opened on it. The no-argument constructor leaves the stream null, so init must run before any
 * write. IO errors are printed and not rethrown.
 */
package com.brarevan.bettertermpro;

import com.brarevan.bettertermemulatorlib.TermInputOutput;
import com.brarevan.htclib.Exec;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

class FileTermIo 
implements TermInputOutput
{
	private static final String LOG_TAG = "FileTermIo";

	private FileDescriptor mTermFd;
	private FileOutputStream mTermOut;
	
	public FileTermIo() {}

	public FileTermIo(FileDescriptor termFd) {
		super();
		init(termFd);
	}

	public void init(FileDescriptor termFd) {
		mTermFd = termFd;
		mTermOut = new FileOutputStream(mTermFd);
	}
	
    public void write(byte b) {
		try {
			mTermOut.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void write(byte[] data) {
		try {
			mTermOut.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void flush() {
		try {
			mTermOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * The descriptor to resize is passed in by the caller, not taken from mTermFd.
	 */
	public void setPtyWindowSize(FileDescriptor ttyFd, int row, int col, int xpixel, int ypixel)
	{
		Exec.setPtyWindowSize(ttyFd, row, col, xpixel, ypixel);
	}
}

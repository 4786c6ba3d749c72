package com.brarevan.htclib;

import java.io.FileDescriptor;

/**
 * Native process helpers: a command in a new pty, and the file and process calls around it.
 * The C part is src/main/c/exec.c, built into libhtclib.
 */
public class Exec
{
	static
	{
		System.loadLibrary("htclib");
	}

	/**
	 * Starts cmd with args (args[0] included) in a new session whose controlling terminal is a
	 * new pty, in the directory cwd, with envVars ("NAME=value") added to the environment.
	 * @param processId processId[0] receives the pid
	 * @return the master side of the pty
	 */
	public static native FileDescriptor createSubprocess(String cmd, String[] args, String[] envVars,
			String cwd, int[] processId);

	/**
	 * Sets the window size of the pty behind fd.
	 */
	public static native void setPtyWindowSize(FileDescriptor fd, int row, int col, int xpixel, int ypixel);

	/**
	 * Waits for the process to end.
	 * @return its exit code, or 128 + the signal that ended it
	 */
	public static native int waitFor(int processId);

	/**
	 * Sends SIGHUP to the process group of processId.
	 */
	public static native void hangupProcessGroup(int processId);

	/**
	 * @return 0 on success, -1 on failure
	 */
	public static native int chmod(String path, int mode);

	/**
	 * Changes the working directory of this process.
	 * @return 0 on success, -1 on failure
	 */
	public static native int chdir(String path);
}

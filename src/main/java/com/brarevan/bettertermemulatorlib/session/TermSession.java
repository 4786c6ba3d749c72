package com.brarevan.bettertermemulatorlib.session;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brarevan.bettertermemulatorlib.TermInputOutput;
import com.brarevan.bettertermemulatorlib.TerminalEmulator;
import com.brarevan.bettertermemulatorlib.TranscriptScreen;
import com.brarevan.bettertermemulatorlib.model.UpdateCallback;
import com.brarevan.bettertermpro.BetterTerm;
import com.brarevan.htclib.Exec;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A shell in a pty and the terminal emulator that shows its output. The command comes from
 * an "exe:#command line#directory[#title]" URI, else from the shell preference. Output is read
 * on its own thread and handed to the emulator on the main thread.
 */
public class TermSession {
    public static final String LOG_TAG = "TermSession";
    private static final String DEFAULT_TITLE = "终端";
    private static final int DEFAULT_COLUMNS = 80;
    private static final int DEFAULT_ROWS = 24;
    private static final int NEW_OUTPUT = 1;
    private static final int PROCESS_EXITED = 2;

    /**
     * Told on the main thread when the session's process exits by itself.
     */
    public interface FinishCallback {
        void onSessionFinish(int exitCode);
    }

    private final TermInputOutput mTermIo;
    private FileDescriptor mTermFd;
    private FileOutputStream mTermOut;
    private FileInputStream mTermIn;
    private int mProcId;
    private String mTitle = DEFAULT_TITLE;
    private UpdateCallback mUpdateCallback;
    private FinishCallback mFinishCallback;
    private boolean mFinished;
    private FileOutputStream mLog;
    private String mLogKey = "";

    private final TranscriptScreen mScreen;
    private final TerminalEmulator mEmulator;
    private Thread mReaderThread;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NEW_OUTPUT) {
                byte[] data = (byte[]) msg.obj;
                mEmulator.append(data, 0, data.length);
                writeLog(data);
                if (mUpdateCallback != null) {
                    mUpdateCallback.onUpdate();
                }
            } else if (msg.what == PROCESS_EXITED && !mFinished && mFinishCallback != null) {
                mFinishCallback.onSessionFinish(msg.arg1);
            }
        }
    };

    /**
     * @param shell          the shell preference, run when there is no exe: URI
     * @param enhShellId     0 = the shell preference, 1 = bash, 2 = ash
     * @param updateCallback told of new output; may be null and set later
     * @param uri            exe:#command line#directory[#title], or null
     * @param initialCommand typed into the shell once it runs, or null
     * @param termIo         resizes the session's pty
     */
    public TermSession(String shell, int enhShellId, UpdateCallback updateCallback, Uri uri,
            String initialCommand, TermInputOutput termIo) {
        mTermIo = termIo;
        mUpdateCallback = updateCallback;
        mScreen = new TranscriptScreen(DEFAULT_COLUMNS, DEFAULT_ROWS, 7, 0);
        mEmulator = new TerminalEmulator(this, mScreen, DEFAULT_COLUMNS, DEFAULT_ROWS);

        String commandLine;
        String directory = "/";
        if (uri != null && uri.toString().startsWith("exe:#")) {
            String[] fields = uri.toString().substring(5).split("#", -1);
            commandLine = fields[0];
            if (fields.length > 1 && fields[1].length() > 0) {
                directory = fields[1];
            }
            if (fields.length > 2 && fields[2].length() > 0) {
                mTitle = fields[2];
            }
        } else if (enhShellId == 1) {
            commandLine = BetterTerm.DEFAULT_BASH_SHELL;
            directory = BetterTerm.BUSYBOX_HOME_PATH;
        } else if (enhShellId == 2) {
            commandLine = BetterTerm.DEFAULT_ASH_SHELL + " -l -s " + BetterTerm.BUSYBOX_HOME_PATH;
            directory = BetterTerm.BUSYBOX_HOME_PATH;
        } else {
            commandLine = shell == null || shell.length() == 0 ? BetterTerm.DEFAULT_SHELL : shell;
        }
        start(parseCommandLine(commandLine), directory);
        if (initialCommand != null && initialCommand.length() > 0) {
            write(initialCommand + '\r');
        }
    }

    /**
     * Splits on spaces; a double-quoted part stays whole, without its quotes.
     */
    static String[] parseCommandLine(String commandLine) {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder arg = null;
        boolean quoted = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (arg == null) {
                    arg = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (arg != null) {
                    args.add(arg.toString());
                    arg = null;
                }
            } else {
                if (arg == null) {
                    arg = new StringBuilder();
                }
                arg.append(c);
            }
        }
        if (arg != null) {
            args.add(arg.toString());
        }
        return args.toArray(new String[0]);
    }

    private void start(String[] args, String directory) {
        int[] pid = new int[1];
        mTermFd = Exec.createSubprocess(args[0], args, new String[] { "TERM=vt100" }, directory, pid);
        mProcId = pid[0];
        mTermOut = new FileOutputStream(mTermFd);
        mTermIn = new FileInputStream(mTermFd);
        Log.i(LOG_TAG, "started " + Arrays.toString(args) + " in " + directory + ", pid " + mProcId);

        mReaderThread = new Thread("TermSession output") {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = mTermIn.read(buffer)) > 0) {
                        mHandler.obtainMessage(NEW_OUTPUT, Arrays.copyOf(buffer, n)).sendToTarget();
                    }
                } catch (IOException e) {
                    // the pty closes when the process is gone
                }
            }
        };
        mReaderThread.start();
        new Thread("TermSession exit") {
            @Override
            public void run() {
                int exitCode = Exec.waitFor(mProcId);
                try {
                    mReaderThread.join(1000);
                } catch (InterruptedException e) {
                    // deliver the exit anyway
                }
                mHandler.obtainMessage(PROCESS_EXITED, exitCode, 0).sendToTarget();
            }
        }.start();
    }

    public String getTitle() {
        return mTitle;
    }

    public TerminalEmulator getEmulator() {
        return mEmulator;
    }

    public TranscriptScreen getTranscriptScreen() {
        return mScreen;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        mUpdateCallback = updateCallback;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        mFinishCallback = finishCallback;
    }

    /**
     * Types the data into the shell.
     */
    public void write(byte[] data, int offset, int count) {
        try {
            mTermOut.write(data, offset, count);
        } catch (IOException e) {
            Log.e(LOG_TAG, "write failed: " + e);
        }
    }

    public void write(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
    }

    /**
     * Sizes the emulator and the pty.
     */
    public void updateSize(int columns, int rows, int width, int height) {
        mEmulator.updateSize(columns, rows);
        mTermIo.setPtyWindowSize(mTermFd, rows, columns, width, height);
    }

    /**
     * Logs the output to file: mode 0 off, 1 appending to it, 2 writing it anew for this session.
     */
    public void setLogging(int mode, File file) {
        String key = mode + ":" + file;
        if (key.equals(mLogKey)) {
            return;
        }
        mLogKey = key;
        closeLog();
        if (mode > 0) {
            try {
                mLog = new FileOutputStream(file, mode == 1);
            } catch (IOException e) {
                Log.e(LOG_TAG, "cannot log to " + file + ": " + e);
            }
        }
    }

    private void writeLog(byte[] data) {
        if (mLog != null) {
            try {
                mLog.write(data);
                mLog.flush();
            } catch (IOException e) {
                Log.e(LOG_TAG, "log write failed: " + e);
            }
        }
    }

    private void closeLog() {
        if (mLog != null) {
            try {
                mLog.close();
            } catch (IOException e) {
                // nothing more to write
            }
            mLog = null;
        }
    }

    /**
     * Hangs up the process group and closes the pty.
     */
    public void finish() {
        mFinished = true;
        Exec.hangupProcessGroup(mProcId);
        closeLog();
        try {
            mTermIn.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

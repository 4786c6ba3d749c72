/*
 * Holds the terminal launch settings read from SharedPreferences: shell, initial command, enhshell
 * id, start-as-root flag and new-window flag. readPrefs loads each value and updatePrefs writes
 * them all back and commits. Both methods keep the given SharedPreferences in mPrefs only for the
 * length of the call and clear it afterwards, so the private read helpers work only while
 * readPrefs runs.
 */
package com.brarevan.bettertermpro;

import android.app.Activity;
import android.content.SharedPreferences;

public class BetterTermSettings 
{
	public static final String LOG_TAG = "BetterTermSettings";
	
	private static final String SHELL_KEY = "shell";
	private static final String INITIALCOMMAND_KEY = "initialcommand";
	public static final String ENH_SHELL_KEY = "enhshell";
	public static final String START_AS_ROOT_KEY = "startasroot";
	
	private String mShell;
	private String mInitialCommand;
	private int mEnhShellId = 0;
	private boolean mStartAsRoot = false;

	private SharedPreferences mPrefs;

	public BetterTermSettings(Activity context, SharedPreferences prefs)
	{
		readPrefs(prefs);
	}
	
	public static final String START_NEW_WINDOW_SSH_CLIENT_GUI_KEY = "startnewwindow";
	
	private boolean mStartNewWindowSshClientGui = false;

	public void readPrefs(SharedPreferences prefs)
	{
	    final int SHELLID_MAX = 2;
	    
		// The read helpers below use mPrefs, so it must be set before they run.
		mPrefs = prefs;

		// Each current field value is the default, so a missing key leaves the earlier value in
		// place.
		mShell = readStringPref(SHELL_KEY, mShell);
		mInitialCommand = readStringPref(INITIALCOMMAND_KEY, mInitialCommand);
		
		// The result is clamped to 0 through SHELLID_MAX: a stored "5" gives 2, "-1" gives 0, and
		// a non-numeric string keeps the current id.
		mEnhShellId = readIntPref(ENH_SHELL_KEY, mEnhShellId, SHELLID_MAX);
		
		mStartAsRoot = readBoolPref(START_AS_ROOT_KEY, mStartAsRoot);
		mStartNewWindowSshClientGui = readBoolPref(START_NEW_WINDOW_SSH_CLIENT_GUI_KEY, mStartNewWindowSshClientGui);
		
		// Clearing the field means the helpers cannot be used outside a readPrefs call.
		mPrefs = null;
	}

	private int readIntPref(String key, int defaultValue, int maxValue) {
		int val;
		try {
			// The id is stored as a string, which matches how updatePrefs writes it. A missing key
			// turns the default into a string and parses it back.
			val = Integer.parseInt(mPrefs.getString(key,	Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			val = defaultValue; 
		}
		return Math.max(0, Math.min(val, maxValue));
	}
	
	private String readStringPref(String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}

	private boolean readBoolPref(String key, boolean defaultValue) {
		boolean val;
		try {
			val = mPrefs.getBoolean(key, defaultValue);
		} catch (NumberFormatException e) {
			val = defaultValue; 
		}
		return val;
	}
	
	public String getShell() {
		return mShell;
	}
	
	public String getInitialCommand() {
		return mInitialCommand;
	}
	
	public int getEnhShellId() {
		return mEnhShellId;
	}
	
	public void updatePrefs(SharedPreferences prefs) {
		mPrefs = prefs;
		SharedPreferences.Editor e = mPrefs.edit();
		e.putString(SHELL_KEY, mShell);
		e.putString(INITIALCOMMAND_KEY, mInitialCommand);
				
		// It is written as a string so that readIntPref can parse it when the settings are read
		// back.
		e.putString(ENH_SHELL_KEY, Integer.toString(mEnhShellId));
		e.putBoolean(START_AS_ROOT_KEY, mStartAsRoot);
		e.putBoolean(START_NEW_WINDOW_SSH_CLIENT_GUI_KEY, mStartNewWindowSshClientGui);

		// commit writes synchronously, and its success result is ignored.
		e.commit();
		mPrefs = null;
	}
	
	public boolean getStartAsRoot() {
		return mStartAsRoot;
	}
	public boolean getStartSshClientForNewWindow() {
        return mStartNewWindowSshClientGui;
    }

}

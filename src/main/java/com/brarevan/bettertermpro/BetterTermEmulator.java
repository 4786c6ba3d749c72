/*
 * Runs terminal sessions in one activity, one EmulatorView per session, held in a TermViewFlipper.
 * onCreate starts and binds TermService. When the binding arrives, populateViewFlipper takes the
 * service's session list, adds a session if the list is empty, and adds a view for each session in
 * list order. From then on, position i in mTermSessions must match child i of the flipper, because
 * closing and looking up windows index both by the displayed child. Preferences are re-read on
 * every resume and pushed to all views and window flags by updatePrefs. Each session's finish
 * callback goes to HandleProcessExit, which either finishes the activity or offers shell recovery.
 */
package com.brarevan.bettertermpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.downloader.DownloaderActivity;
import com.brarevan.bettertermemulatorlib.EmulatorView;
import com.brarevan.bettertermemulatorlib.session.TermSession;
import com.brarevan.bettertermemulatorlib.util.TermSettings;
import com.brarevan.htclib.ActionBarCompat;
import com.brarevan.htclib.DeviceInfomation;
import com.brarevan.htclib.Exec;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A terminal emulator activity.
 */

public class BetterTermEmulator extends Activity implements TextToSpeech.OnInitListener {

	public static final String LOG_TAG = "BetterTermEmulator";
	public static final boolean DEBUG = false;
	public static final boolean LOG_UI = false;

	/**
	 * Request code used when choosing a window from the window list
	 */
	public static final int REQUEST_CHOOSE_WINDOW = 1;

	/**
	 * Kept as a field so that the same intent is used for startService, bindService and the later
	 * stopService in onDestroy.
	 */
	private Intent TSIntent;

	/**
	 * Set in onServiceConnected and cleared on disconnect and in onDestroy; populateViewFlipper
	 * does nothing while this is null.
	 */
	private TermService mTermService; // pointer to TermService


	private SharedPreferences mPrefs;

	/**
	 * False during the first updatePrefs call in onCreate, so the fullscreen flag is applied to
	 * the window directly; on later calls a fullscreen change only shows a toast.
	 */
	private boolean mAlreadyStarted = false;

	private TermSettings mSettings;

	private String mShell;
	private BetterTermSettings mBTEPSettings;

	/**
	 * When nonzero, onDestroy hangs up this process group and resets the field to zero.
	 */
	private int mProcId = 0;

	private FileDescriptor mTermFd;

	/**
	 * Every createTermSession call overwrites this, so HandleProcessExit measures run time from
	 * the most recent session creation.
	 */
	private long mStartTime;
	private int mLaunchCount;
	private int mInstalledVersion;
	private static final String NoticeString = "";
	/**
	 * A single FileTermIo instance is passed to every session created by this activity.
	 */
	private FileTermIo mTermIo;

	private TermViewFlipper mViewFlipper;
	/**
	 * Refers to the list returned by the service; entry i belongs to flipper child i, which
	 * doCloseWindow and getCurrentTermSession rely on.
	 */
	private ArrayList<TermSession> mTermSessions;

	private static final int SELECT_TEXT_ID = 1;
	private static final int ID_SHOW_KBD = 0;
	private static final int ID_TTS = 2;
	private static final int ID_MENU_BUTTON = 3;
	/**
	 * Given to each view while the action bar is shown; views get 0 in fullscreen mode.
	 */
	private static final int ACTION_BAR_HEIGHT = 56;
	/**
	 * onActivityResult reads this extra: 0 or more selects that window, -1 asks for a new window,
	 * and a missing extra defaults to -2, which does nothing.
	 */
	public static final String EXTRA_WINDOW_ID = "com.brarevan.bettertermpro.window_id";

	/**
	 * The android ids below share one switch in onContextItemSelected with the small constants 0
	 * to 3 above, so all the ids must differ.
	 */
	private static final int VIEW_FLIPPER = R.id.view_flipper;
	private static final int ID_PICKER_DIALOG_INPUT = android.R.id.content;
	private static final int ID_COPY_ALL = android.R.id.copy;
	private static final int ID_PASTE = android.R.id.paste;
	private static final int ID_SWITCH_INPUT_METHOD = android.R.id.switchInputMethod;

	private static final String DEFAULT_SHELL = "/system/bin/sh -";
	/**
	 * Indexed by mControlKeyId in doDocumentKeys; with nine entries, the settings id must be in
	 * 0..8 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] CONTROL_KEY_NAME = {
		  "轨迹球",
		  "@",
		  "左 Alt",
		  "右 Alt",
		  "音量上",
		  "音量下",
		  "搜索",
		  "拍照",
		  "无"
		};

	/**
	 * Comes from the launching intent or from onNewIntent; each new TermSession takes the value
	 * current when it is created.
	 */
	protected Uri requested_uri;

	/**
	 * Refreshed from settings on every updatePrefs call.
	 */
	private int mControlKeyId = 0;

	/**
	 * Becomes true only when ActionBarCompat.checkAvailable returns without throwing.
	 */
	private boolean mActionBarAvailable = false;
	int mSDKVersion = 0;

	/* BEGIN TTS */
	private TextToSpeech mTts;

	/**
	 * Called back by the engine created at the end of onCreate. Failures are only logged, and mTts
	 * is still handed to views that enable speech.
	 */
	public void onInit(int status) {
		// Set preferred language to US english.
		// Note that a language may not be available, and the result will indicate this.
		if (status == TextToSpeech.SUCCESS) {
			// setLanguage returns a status code rather than throwing, so the two failure codes are
			// checked here.
			int result = mTts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				Log.e(LOG_TAG, "Language is not available.");
			}
		} else {
			// Initialization failed.
			Log.e(LOG_TAG, "Could not initialize TextToSpeech.");
		}
	}
	/* END TTS */

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, including returns from other activities.
		DeviceInfomation.getWifiInfo();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		/* BEGIN TTS */
		mTts = null;
		/* END TTS */
		setResult(RESULT_OK);
		
		mShell = DEFAULT_SHELL;
		mContext = this;
			
		// Build.VERSION.SDK is a string and must be parsed. requestWindowFeature must run before
		// setContentView, which is why the title bar is removed here on SDK levels below 11.
		mSDKVersion = Integer.parseInt(Build.VERSION.SDK);
		if ( mSDKVersion < 11 )
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both settings objects read from the same default preferences.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSettings = new TermSettings(this, mPrefs);
		mBTEPSettings = new BetterTermSettings(this, mPrefs);
		
		// Starting the service before binding keeps it running after the binding ends, so sessions
		// outlive this activity until stopService in onDestroy.
		TSIntent = new Intent(this, TermService.class);
	    startService(TSIntent);
		// With BIND_AUTO_CREATE, sessions only appear once onServiceConnected calls
		// populateViewFlipper.
		if (!bindService(TSIntent, mTSConnection, BIND_AUTO_CREATE))
			Log.w(LOG_TAG, "bind to service failed!");


		// The flipper must exist before the binding callback adds views to it; that callback comes
		// on the main thread after onCreate returns.
		setContentView(R.layout.term_activity);
		mViewFlipper = (TermViewFlipper) findViewById(VIEW_FLIPPER);
		Log.i(LOG_TAG, "Device Info: " + DeviceInfomation.getDeviceInfo());
		Log.i(LOG_TAG, "os.arch="+System.getProperty("os.arch"));

		requested_uri = getIntent().getData();
		try {
			// Any Throwable from the check leaves mActionBarAvailable false.
			ActionBarCompat.checkAvailable(this);
			mActionBarAvailable = true;
		} catch (Throwable t) {
		}
		// finish() does not return early, so the rest of onCreate still runs after the toast.
		if (requested_uri == null) {
			Context context = getApplicationContext();
			CharSequence text = "Requested URI is NULL, can not start Terminal.";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			finish();
		}
		
		Log.i(LOG_TAG, "Thank you for purchasing "+getString(R.string.app_name)+".");
		
		// Created before any session, because createTermSession passes it to every TermSession.
		mTermIo = new FileTermIo();
		
		// Runs while mAlreadyStarted is still false, so a fullscreen setting is applied to the
		// window here. The flipper has no children yet, so the per-view loop does nothing.
		updatePrefs();
		mAlreadyStarted = true;
		
		// The activity is its own OnInitListener, so onInit receives the engine's status.
		mTts = new TextToSpeech(this, this);
		
	}
	
	/**
	 * Rebuilds the flipper from the service's sessions. Only the binding callback calls it, and it
	 * adds one view per session in list order so that the indexes line up.
	 */
	private void populateViewFlipper() {
		if (mTermService != null) {
			mTermSessions = mTermService.getSessions();
			
			// Makes sure there is at least one session; the new session goes into the list held by
			// the service.
			if (mTermSessions.size() == 0) {
				mTermSessions.add(createTermSession());
			}
			
			for (TermSession session : mTermSessions) {
				EmulatorView view = createEmulatorView(session);
				view.setTitle(session.getTitle());
				view.setViewFlipperCallback(mViewFlipper);
				mViewFlipper.addView(view);
			}
			
			// A second pass applies current settings, density and action bar height to the views
			// just added.
			updatePrefs();
		}
	}

	@Override
	public void onDestroy() {
		// A nonzero process group id is hung up before teardown.
		if ( mProcId != 0 )
		{
			Log.e(LOG_TAG, "onDestroy: killing process group " + Integer.toString(mProcId));
			Exec.hangupProcessGroup(mProcId);
			mProcId = 0;
		}
		super.onDestroy();
		/* BEGIN TTS */
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		/* END TTS */
		mViewFlipper.removeAllViews();
		// mTSConnection is set to null afterwards, so a repeated onDestroy skips unbindService.
		if ( mTSConnection != null )
			unbindService(mTSConnection);
		// The service is stopped only when the activity is really finishing; for other destroys
		// the started service keeps running.
		if (isFinishing())
			stopService(TSIntent);
		mTermService = null;
		mTSConnection = null;
	}

	/**
	 * Runs for every session's exit through the finish callback. A run longer than 2000 ms counts
	 * as a normal exit. Example: code 1 after 500 ms shows the recovery dialog; code 1 after 3000
	 * ms becomes -1 and just finishes.
	 */
	public void HandleProcessExit(int resultCode)
	{
		long runTime = System.currentTimeMillis() - mStartTime;
		Log.e(LOG_TAG, "HandleProcessExit(): Executed for " + runTime + ", resultCode=" + resultCode);
		if ( runTime > 2000)
			// A process that ran for more than two seconds is treated
			// as a normal exit.
			resultCode = -1;
		if ( resultCode != -1 )
		{
			Log.e(LOG_TAG, "Subprocess exited with error code " + resultCode);
			// Safe mode resets the shell preferences to the default shell, enhanced shell "0" and
			// no root start. commit() writes them synchronously before the restart, so the
			// relaunched activity reads the new values.
			DialogInterface.OnClickListener safeButtonListener =
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.w(LOG_TAG, "Reverting to Android shell");
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString(BetterTerm.SHELLINSTALLED_KEY, "0");
						editor.putString(BetterTerm.ENH_SHELL_KEY, Integer.toString(0));
						editor.putString(BetterTerm.SHELL_KEY, DEFAULT_SHELL);
						editor.putBoolean(BetterTerm.START_AS_ROOT_KEY, false);
						editor.commit();
						RestartApp();					
						finish();
						
					}
					
				};

			// Same reset as safe mode, but it first deletes the data under BetterTerm.DATA_PATH
			// and stores "2" for the enhanced shell key.
			DialogInterface.OnClickListener downloadButtonListener =
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.e(LOG_TAG, "Deleting data");
						DownloaderActivity.deleteData(BetterTerm.DATA_PATH);
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString(BetterTerm.SHELLINSTALLED_KEY, "0");
						editor.putString(BetterTerm.ENH_SHELL_KEY, Integer.toString(2));
						editor.putString(BetterTerm.SHELL_KEY, DEFAULT_SHELL);
						editor.putBoolean(BetterTerm.START_AS_ROOT_KEY, false);
						editor.commit();
						
						RestartApp();					
						finish();
						
					}
					
				};

			DialogInterface.OnClickListener quitButtonListener =
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					
				};
			(new AlertDialog.Builder(this))
				.setTitle("Shell 无法启动")
				.setMessage("您要退出，进入安全模式，还是尝试重新下载 Shell？\n")
				.setPositiveButton("退出", quitButtonListener)
				.setNeutralButton("安全模式", safeButtonListener)
				.setNegativeButton("重新下载", downloadButtonListener)
				.show();
		}
		else
			finish();
	}

	/**
	 * Schedules BetterTerm's launcher entry to start again by alarm, then finishes this activity
	 * so the relaunch begins fresh.
	 */
	public void RestartApp()
	{
		Log.e(LOG_TAG, "RestartApp - in one second.");
		
		Intent notifyIntent = new Intent(this, BetterTerm.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        		| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notifyIntent.setAction("android.intent.action.MAIN");
		notifyIntent.addCategory("android.intent.category.LAUNCHER");
		// With request code 0 and no flags, a later call that builds an equal intent gets the same
		// PendingIntent.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        
        // The alarm time is the current time plus one second; RTC_WAKEUP fires even if the device
        // is asleep.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

	  calendar.add(Calendar.SECOND, 1);

	  AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
	  am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), appIntent);

	  finish();
	}

	/**
	 * Delivered when the activity is already running. A MAIN launch, such as a tap on the launcher
	 * icon, or a relaunch from recent tasks only resumes. Any other action opens a new window with
	 * the intent's data URI.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		String action = intent.getAction();
		int flags = intent.getFlags();
		
		Log.e(LOG_TAG, "onNewEvent(): intent = " + intent.toString() + "; action='" + action + "'; flags=" + flags);
		
		if (!Intent.ACTION_MAIN.equals(action)
				&& (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & flags) == 0) {
			Log.e(LOG_TAG, "onNewEvent(): Creating new window.");
			// This replaces requested_uri, so later windows also use the new URI.
			requested_uri = intent.getData();
			doCreateNewWindow();
		} else {
			Log.e(LOG_TAG, "onNewEvent(): Resuming current session.");
		}
	}

	/**
	 * Drops views whose session is no longer in the service's list. This only runs when there are
	 * more views than sessions.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		if (mTermSessions != null && mTermSessions.size() < mViewFlipper.getChildCount()) {
			for (int i = 0; i < mViewFlipper.getChildCount(); ++i) {
				EmulatorView v = (EmulatorView) mViewFlipper.getChildAt(i);
				if (!mTermSessions.contains(v.getTermSession())) {
					v.onPause();
					mViewFlipper.removeView(v);
					// removeView shifts later children down by one, so the index steps back to
					// look at the child that moved into this slot.
					--i;
				}
			}
		}
		
		// Preferences are re-read because the preferences screen may have changed them while this
		// activity was paused.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSettings.readPrefs(mPrefs);
		mBTEPSettings.readPrefs(mPrefs);
		updatePrefs();

	    // Set by onActivityResult after a pick from the window list, used once here, then reset to
	    // -1 so later resumes keep the current view.
	    if (onResumeSelectWindow >= 0) {
	      mViewFlipper.setDisplayedChild(onResumeSelectWindow);
	      onResumeSelectWindow = -1;
	    }  else {
	      mViewFlipper.resumeCurrentView();
	    }
	}

	@Override
	public synchronized void onPause() {
		// Writes the emulator settings back to preferences before the current view is paused.
		mSettings.updatePrefs(mPrefs);
		mBTEPSettings.readPrefs(mPrefs);
		super.onPause();
      	mViewFlipper.pauseCurrentView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the displayed view is resized here.
		EmulatorView v = (EmulatorView) mViewFlipper.getCurrentView();
		if (v != null) {
			v.updateSize(true);
			v.onConfigurationChanged(newConfig);
		}
	}

	
	/**
	 * Looks up the view by its resource id and opens its registered context menu.
	 */
	public void TermContextMenu()
	{
		openContextMenu(findViewById(R.id.emulatorView));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The help and email items return true at once. Every other path, handled or not, ends with
	 * the result of super.onOptionsItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		int id = item.getItemId();
		if ( id == R.id.menu_preferences )
		{
			doPreferences();
		} else if ( id == R.id.menu_new_window )
		{
			// With this setting on, a new window launches SshClient instead. Its request code 0
			// falls into the default case of onActivityResult.
			if ( mBTEPSettings.getStartSshClientForNewWindow() )
			{
				startActivityForResult(new Intent(this, SshClient.class), 0);
			}
			else
			{
				doCreateNewWindow();
			}
		} else if ( id == R.id.menu_close_window )
		{
			doCloseWindow();
		} else if ( id == R.id.menu_window_list )
		{
			startActivityForResult(new Intent(this, WindowList.class), REQUEST_CHOOSE_WINDOW);
		}
		else if ( id == R.id.menu_help )
		{
			doAbout(this);
			return handled;
		} else if ( id == R.id.menu_send_email )
		{
			// The transcript is trimmed before it is handed to the mail intent.
			doEmailTranscript(this, getCurrentEmulatorView().getTranscriptText().trim());
			return handled;
		} else if ( id == R.id.menu_special_keys )
		{
			doDocumentKeys();
		} else if ( id == R.id.menu_shortcut_keys )
		{
			doDocumentShortcuts();
		}
		handled = super.onOptionsItemSelected(item);
		
		return handled;
	}

	/**
	 * Returns early before the service has connected, because mTermSessions is still null then.
	 * The session is added to the list and its view goes last in the flipper, which keeps the
	 * indexes aligned before the new view is shown.
	 */
	private void doCreateNewWindow()
	{
		if (mTermSessions == null) {
			Log.w(LOG_TAG, "Couldn't create new window because mTermSessions == null");
			return;
		}
		
		TermSession session = createTermSession();
		
		mTermSessions.add(session);
		
		EmulatorView view = createEmulatorView(session);
		
		// Same action bar handling as updatePrefs, applied only to this view.
		if ( mActionBarAvailable )
		{
			if (mSettings.getFullscreenMode()) {
				ActionBarCompat.hide();
				view.setActionBarHeight(0);
			} else {
				ActionBarCompat.show();
				view.setActionBarHeight(ACTION_BAR_HEIGHT);
			}
		}
		
		view.updatePrefs(mSettings);
		 
		view.setTitle(session.getTitle());

		view.setViewFlipperCallback(mViewFlipper);

		mViewFlipper.addView(view);
		mViewFlipper.setDisplayedChild(mViewFlipper.getChildCount()-1);
	}

	/**
	 * Removes the list entry at the displayed index, which relies on list and flipper order
	 * matching. The view is paused before the session is finished and the view is removed. When no
	 * session is left the activity finishes; otherwise the next window is shown.
	 */
	private void doCloseWindow()
	{
		if (mTermSessions == null)
			return;

		EmulatorView view = getCurrentEmulatorView();
		if (view == null)
			return;

		TermSession session = mTermSessions.remove(mViewFlipper.getDisplayedChild());
		view.onPause();
		session.finish();
		mViewFlipper.removeView(view);

		if (mTermSessions.size() == 0) {
			finish();
		} else {
			mViewFlipper.showNext();
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CHOOSE_WINDOW:
			if (resultCode == RESULT_OK && data != null) {
				// -2 is the default when the extra is missing; it matches neither branch, so
				// nothing happens.
				int target = data.getIntExtra(EXTRA_WINDOW_ID, -2);

				if (target >= 0) {
				// Skip updating the view, resume will do that.
				  onResumeSelectWindow = target;
				} else if ( target == -1 ) // New Window
				{
					if ( mBTEPSettings.getStartSshClientForNewWindow() )
					{
						startActivityForResult(new Intent(this, SshClient.class), 0);
					}
					else
					{
						doCreateNewWindow();
					}
				}
			} else {
				// Close the activity if user closed all sessions
				if (mTermSessions.size() == 0) {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The speech item's label follows the current view's speech state. Paste is disabled when the
	 * clipboard holds no text.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.edit_text);
		menu.add(0, ID_PICKER_DIALOG_INPUT, 0, "特殊字符");
		menu.add(0, SELECT_TEXT_ID, 0, "选择文本");
		menu.add(0, ID_COPY_ALL, 0, "全部复制");
		menu.add(0, ID_PASTE, 0, "粘贴");
		menu.add(0, ID_SHOW_KBD, 0, "打开软键盘");
		menu.add(0, ID_SWITCH_INPUT_METHOD, 0, "输入方式");
		if ( !getCurrentEmulatorView().isTtsEnabled() )
			menu.add(0, ID_TTS, 0, "启用文字转语音");
		else
			menu.add(0, ID_TTS, 0, "停用文字转语音");
		
		if (!canPaste())
			menu.findItem(ID_PASTE).setEnabled(false);

		menu.add(0, ID_MENU_BUTTON, 0, "菜单");
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
        case ID_SHOW_KBD:
        	getCurrentEmulatorView().raiseKeyboard();
        	break;
        case SELECT_TEXT_ID:
        	getCurrentEmulatorView().toggleSelectingText();
            break;
        case ID_PICKER_DIALOG_INPUT:
        	getCurrentEmulatorView().showCharacterPicker(getCurrentEmulatorView(), null, (char) 0xef01, true, 1);
            break;
        case ID_COPY_ALL:
        	getCurrentEmulatorView().doCopyAll();
            break;
        case ID_PASTE:
        	getCurrentEmulatorView().doPaste();
            break;
        case ID_SWITCH_INPUT_METHOD:
            getCurrentEmulatorView().ime.showInputMethodPicker();
            break;
        // Turning speech off stops any speech in progress before the view drops the engine.
        // Turning it on hands over the single mTts that all views share.
        case ID_TTS:
        	if ( getCurrentEmulatorView().isTtsEnabled() )
        	{
        		mTts.stop();
            	getCurrentEmulatorView().setTts(null);
        	}
        	else
        	{
            	getCurrentEmulatorView().setTts(mTts);
        	}
        	break;
        case ID_MENU_BUTTON:
        	openOptionsMenu();
        	break;
        default:
        	handled = super.onContextItemSelected(item);
            break;
        }
		return handled;
	}

	private boolean canPaste()
	{
		// Uses the text ClipboardManager from android.text, which only reports whether the
		// clipboard has text.
		ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		return clip.hasText();
	}

	/**
	 * Set to this in onCreate.
	 */
	public Context mContext;
	
	private void doPreferences() {
		startActivity(new Intent(this, BettertermProPreferences.class));
	}

	/**
	 * ACTION_SENDTO with a bare "mailto:" leaves the recipient empty for the user to fill in. If
	 * no app handles it, a dialog is shown instead.
	 */
	private void doEmailTranscript(final Context context, final String sTranscript)
	{
		final String sMailUri = "mailto:";
		try
		{
			Intent intent = new Intent(
					Intent.ACTION_SENDTO,
					Uri.parse(sMailUri));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "会话记录");
			intent.putExtra(Intent.EXTRA_TEXT, sTranscript);
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			new AlertDialog.Builder(context)
				.setTitle(getString(R.string.app_name))
				.setMessage("无法打开电子邮件客户端。")
				.show();
		}
	}

	/**
	 * Builds one line per shortcut. Example: ("搜索键", true, "ls") gives "搜索键: 'ls'" plus a newline;
	 * when disabled the key string is ignored.
	 */
	private String printEnabledStatus(String shortcut, boolean isEnabled, String keyString)
	{
		return isEnabled ? shortcut + ": '" + keyString + "'\n" : shortcut + "：未启用。\n";
	}

	/**
	 * Uses the control key id from the last updatePrefs call to name the key in each mapping line.
	 */
	private void doDocumentKeys()
	{
		String controlKey = CONTROL_KEY_NAME[mControlKeyId];

		(new AlertDialog.Builder(this))
		.setTitle("按"+controlKey+"和按键")
		.setMessage(
				controlKey + " + 空格 ==> NUL (CTRL-@)\n" +
				controlKey + " + A..Z ==> CTRL-A..Z\n" +
				controlKey + " + 1 ==> ESC (CTRL-[)\n" +
				controlKey + " + 2 ==> FS (CTRL-\\, CTRL-?)\n" +
				controlKey + " + 3 ==> GS (CTRL-])\n" +
				controlKey + " + 4 ==> RS (CTRL-^, CTRL-`, CTRL-~)\n" +
				controlKey + " + 5 ==> US (CTRL-_)\n" +
				controlKey + " + 6 ==> Pipe (|)\n" +
				controlKey + " + 9 ==> Tab (CTRL-I)\n"
				)
				.show();
	}


	/**
	 * Joins six printEnabledStatus lines, one per hardware key shortcut, into one message.
	 */
	private void doDocumentShortcuts()
	{
		(new AlertDialog.Builder(this))
		.setTitle("快捷方式")
		.setMessage(
				printEnabledStatus("搜索键", mSettings.getSearchKeyShortcutEnabled(),
						mSettings.getSearchKeyShortcutString()) +
				printEnabledStatus("返回键", mSettings.getBackKeyShortcutEnabled(),
						mSettings.getBackKeyShortcutString()) +
				printEnabledStatus("对焦键", mSettings.getFocusKeyShortcutEnabled(),
						mSettings.getFocusKeyShortcutString()) +
				printEnabledStatus("拍照键", mSettings.getCameraKeyShortcutEnabled(),
						mSettings.getCameraKeyShortcutString()) +
				printEnabledStatus("音量 + 键", mSettings.getVolUpKeyShortcutEnabled(),
						mSettings.getVolUpKeyShortcutString()) +
				printEnabledStatus("音量 - 键", mSettings.getVolDownKeyShortcutEnabled(),
						mSettings.getVolDownKeyShortcutString())
				)
				.show();
	}

	/**
	 * The title shows versionName up to its first space, while the message shows the full
	 * versionName. If the package lookup fails, both stay empty.
	 */
	private void doAbout(final Context context)
	{
		PackageManager pm = context.getPackageManager();
		String versionStr = "";
		String versionNum = "";
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionStr = pi.versionName;
			versionNum = versionStr.split(" ",2)[0];
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		// Opens the help page in a browser, or shows a dialog if no app can handle the view
		// intent.
		DialogInterface.OnClickListener helpButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.termapp.example/wiki/"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					new AlertDialog.Builder(context)
							.setTitle(getString(R.string.app_name))
							.setMessage("无法打开网页浏览器。")
							.show();
				}
			}
		};

		(new AlertDialog.Builder(this)).setTitle(
				getString(R.string.app_name) + " v" + versionNum)
				.setPositiveButton("确定", okButtonListener)
				.setNegativeButton("帮助", helpButtonListener)
				.setMessage("设备: " + DeviceInfomation.getDeviceModel()+"\n" + DeviceInfomation.getDeviceInfo() + "\n" + versionStr).show();
	}

	/**
	 * Each way out of this dialog finishes the activity; the positive button first opens a store
	 * search.
	 */
	private void AskForUpgradeExpire()
	{
		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/search?q=pub:publisher.example")));
				finish();
			}
		};

		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};

		(new AlertDialog.Builder(this)).setTitle(getString(R.string.app_name) + " (beta)")
				.setMessage(
						"This beta version of " + getString(R.string.app_name) + " has expired.  Please upgrade in the Android Market. Do you want to upgrade now?")
				.setPositiveButton("Buy Pro", okButtonListener)
				.setNegativeButton("Not Now", cancelButtonListener)
				.setOnCancelListener(cancelListener)
				.show();
	}

	/**
	 * The cast to TSBinder assumes the service runs in this process. The first connection fills
	 * the flipper. A disconnect only clears the reference and leaves existing views in place.
	 */
	private ServiceConnection mTSConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(LOG_TAG, "Bound to TermService");
			TermService.TSBinder binder = (TermService.TSBinder) service;
			mTermService = binder.getService();
			populateViewFlipper();
		}

		public void onServiceDisconnected(ComponentName className) {
			mTermService = null;
		}
	};

	/**
	 * -1 means no window is waiting to be selected on resume.
	 */
	private int onResumeSelectWindow = -1;

	/**
	 * Joins the settings command and the intent's extra with a carriage return. Example: "cd
	 * /sdcard" and "ls" give "cd /sdcard\rls"; with no settings command the extra is used alone.
	 * getIntent() still returns the launching intent, because onNewIntent does not call setIntent.
	 */
	private TermSession createTermSession() {
		String initialCommand = mBTEPSettings.getInitialCommand();
		String iInitialCommand = getIntent().getStringExtra("com.brarevan.bettertermpro.iInitialCommand");
		if ( iInitialCommand != null )
		{
			if ( initialCommand != null )
				initialCommand += '\r' + iInitialCommand;
			else
				initialCommand = iInitialCommand;
		}
		// The shell, enhanced shell id, current requested_uri and the shared mTermIo are fixed for
		// the session when it is created.
		TermSession session = new TermSession(mBTEPSettings.getShell(), mBTEPSettings.getEnhShellId(), null, requested_uri, initialCommand, mTermIo);
		mStartTime = System.currentTimeMillis();

		return session;
	}

	/**
	 * Connects a session to a new view. The update callback lets session output redraw the view,
	 * the finish callback sends the exit code to HandleProcessExit, and registering the view gives
	 * it the context menu on long press.
	 */
	private EmulatorView createEmulatorView(TermSession session) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		EmulatorView emulatorView = new EmulatorView(this, session, metrics);
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, 3);
		emulatorView.setLayoutParams(layout);
		emulatorView.setTitle(session.getTitle());
		emulatorView.setViewFlipperCallback(mViewFlipper);
		session.setUpdateCallback(emulatorView.getUpdateCallback());
		session.setFinishCallback(new TermSession.FinishCallback() {
			public void onSessionFinish(int exitCode) {
				HandleProcessExit(exitCode);
			}
		});
		registerForContextMenu(emulatorView);
		return emulatorView;
	}


	/**
	 * Assumes list position matches the displayed child index.
	 */
	private TermSession getCurrentTermSession() {
		return mTermSessions.get(mViewFlipper.getDisplayedChild());
	}

	/**
	 * Returns null when the flipper has no children; doCloseWindow checks for this.
	 */
	private EmulatorView getCurrentEmulatorView() {
		return (EmulatorView) mViewFlipper.getCurrentView();
	}

	/**
	 * Pushes display density, settings and action bar height to every view, then applies window
	 * flags and orientation.
	 */
	private void updatePrefs() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mControlKeyId = mSettings.getControlKeyId();

		for (View v : mViewFlipper) {
			((EmulatorView) v).setDensity(metrics);
			((EmulatorView) v).updatePrefs(mSettings);

			if ( mActionBarAvailable )
			{
				if (mSettings.getFullscreenMode())
				{
					ActionBarCompat.hide();
					((EmulatorView) v).setActionBarHeight(0);
				} else {
					ActionBarCompat.show();
					((EmulatorView) v).setActionBarHeight(ACTION_BAR_HEIGHT);
				}
			}
		}

		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		final int desiredFlag = mSettings.getFullscreenMode() ? FULLSCREEN : 0;
		// The window is changed only when the wanted fullscreen bit differs from the current one.
		// After startup the change takes effect only on restart, so the user gets a toast instead.
		if (desiredFlag != (params.flags & FULLSCREEN)) {
			if (mAlreadyStarted) {
				// Can't switch to/from fullscreen after
				// starting the activity.
				Context context = getApplicationContext();
				CharSequence text = "您必须重启 BTEP 才能使此次更改生效。";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			} else {
				win.setFlags(desiredFlag, FULLSCREEN);
			}
		}
		// Unlike fullscreen, keep-screen-on can be set or cleared at any time.
		if (mSettings.getKeepScreenOn()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
								 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Applies the orientation from settings on every call.
		setRequestedOrientation(mSettings.getOrientation());
	}
}

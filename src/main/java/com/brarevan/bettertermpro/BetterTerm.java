package com.brarevan.bettertermpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.downloader.DownloaderActivity;
import com.brarevan.htclib.AndroidMarket;
import com.brarevan.htclib.DeviceInfomation;
import com.brarevan.htclib.Exec;
import com.brarevan.htclib.UnZip;
import com.brarevan.htclib.Upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class BetterTerm extends Activity
{
	private static String mAbi = "";
	public static String mDeviceName = "Unknown";
	public static String mDeviceHardware = "Unknown";
	private static String mDataHomePath;
	private static String mDataExtractPath;
	private static String mDataBinPath;
	private static String mDataPath;
	public static final String CONFIG_VERSION = "4.00";

	// Our preference file keys
	public static final String SHELLINSTALLED_KEY = "shellinstalled";
	public static final String LAUNCHCOUNT_KEY = "launchcount";
	public static final String INSTALLED_VERSION_KEY = "installedversion";
	public static final String ENH_SHELL_KEY = "enhshell";
	public static final String ASH_SHELL_KEY = "busybox";
	public static final String START_SSH_CLIENT_KEY = "startsshclient";
	public static final String START_AS_ROOT_KEY = "startasroot";
	public static final String SHELL_KEY = "shell";
	public static final String SHELL_MD5SUM_KEY = "shellmd5sum";

	public static final String DATA_PATH = "/data/data/com.brarevan.bettertermpro/downloader/";
	
	private String mDefaultBashShell;
	private String mDefaultAshShell;
	public static final String DEFAULT_ASH_SHELL	=	"/data/data/com.brarevan.bettertermpro/bin/sh";
	public static final String DEFAULT_SHELL		=	"/system/bin/sh -";
	public static final String DEFAULT_BASH_SHELL	= 	"/data/data/com.brarevan.bettertermpro/bin/bash --rcfile /data/data/com.brarevan.bettertermpro/home/.profile";

	// Build flags
	public static final boolean AMAZON_VERSION = false;
	public static final boolean BETA_VERSION = false;		
	public static final boolean PRO_VERSION = true;
	
	public static final boolean DEBUG = false;
	
	public static final String BUSYBOX_BIN_PATH = "/data/data/com.brarevan.bettertermpro/bin/";
	public static final String BUSYBOX_HOME_PATH = "/data/data/com.brarevan.bettertermpro/home";
	public static final String BUSYBOX_EXTRACT_PATH = "/data/data/com.brarevan.bettertermpro/";	

	public static final boolean ENH_SHELL_INCLUDED_IN_APK = false;
	
	public static final String USER_AGENT = "BetterTerm Downloader";

	public static final String LOG_TAG	= "BetterTerm";
	public static final boolean LOG_INSTALL = false;

	private int mEnhShellId = 0; // 0=Android(default), 1=Bash, 2=Ash(busybox)
	private int mLaunchCount;
	private int mInstalledVersion;
	private int mShellInstalled;
	protected Uri requested_uri;

	private long mStartTime;
	private String mShellMD5Sum;

	private SharedPreferences mPrefs;
	private boolean mStartSshClient = false;
	private String mShell = DEFAULT_SHELL;
	private boolean mStartAsRoot = false;
	
	static int mOrientation;
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Method invoked when app has exited
	 */
	@Override
	public void onDestroy() 
	{
		// Update the preferences file
		mLaunchCount++;

		SharedPreferences.Editor e = mPrefs.edit();
		e.putString(LAUNCHCOUNT_KEY, Integer.toString(mLaunchCount));
		e.putString(INSTALLED_VERSION_KEY, Integer.toString(Upgrade.GetVersion(this)));
		e.putString(SHELL_MD5SUM_KEY, mShellMD5Sum);
		e.commit();

		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Method invoked when app has started
	 */
	@Override
	public void onStart() 
	{
		PackageManager pm = getPackageManager();
		super.onStart();

		try
		{
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			mDataExtractPath = pi.applicationInfo.dataDir + "/";
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			mDataExtractPath = BUSYBOX_EXTRACT_PATH;
			e1.printStackTrace();
		}		

		mDataBinPath = mDataExtractPath  + "bin/";
		mDataHomePath = mDataExtractPath  + "home/";

		mDefaultAshShell = mDataBinPath + "sh";
		mDefaultBashShell = mDataBinPath + "bash --rcfile " + mDataHomePath + "/.profile";
		mDataPath = mDataExtractPath + "downloader/";
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Method invoked when app has stopped
	 */
	@Override
	public void onStop() 
	{

		super.onStop();
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to get int pref from the Preferences file
	 * @param key 			Identifies the pref name
	 * @param defaultValue 	Value to return if no pref exists
	 * @param maxValue 		Upper limit of the returned value
	 * @return int			value preference (if exists) otherwise default
	 */
	private int readIntPref(String key, int defaultValue, int maxValue)
	{
		int val = defaultValue;
		String value;

		try
		{
			value = mPrefs.getString(key, Integer.toString(defaultValue));
			val =  Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
		}

		// Limit the max value
		val = Math.max(0, Math.min(val, maxValue));

		return val;
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to get boolean pref from the Preferences file
	 * @param key 			Identifies the pref name
	 * @param defaultValue 	Value to return if no pref exists
	 * @return boolean		value preference (if exists) otherwise default
	 */
	private boolean readBoolPref(String key, boolean defaultValue)
	{
		boolean val = defaultValue;

		try
		{
			val = mPrefs.getBoolean(key, defaultValue);
		}
		catch (NumberFormatException e)
		{
		}

		return val;
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method to get string pref from the Preferences file
	 * @param key 			Identifies the pref name
	 * @param defaultValue 	Value to return if no pref exists
	 * @return String		value preference (if exists) otherwise default
	 */
	private String readStringPref(String key, String defaultValue)
	{
		return mPrefs.getString(key, defaultValue);
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Method invoked when app was created
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setResult(RESULT_OK);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Read settings from preferences file
		mEnhShellId = readIntPref(ENH_SHELL_KEY, mEnhShellId, 2);
		mInstalledVersion = readIntPref(INSTALLED_VERSION_KEY, mInstalledVersion, 10000000);
		mLaunchCount = readIntPref(LAUNCHCOUNT_KEY, mLaunchCount, 1000000);
		mShell = readStringPref(SHELL_KEY, mShell);
		mStartAsRoot = readBoolPref(START_AS_ROOT_KEY, mStartAsRoot);
		mStartSshClient = readBoolPref(START_SSH_CLIENT_KEY, mStartSshClient);
		
		// Check for old preferences data and update if necessary
		final boolean ash = readBoolPref(ASH_SHELL_KEY, false);
		if (ash == true)
		{
			mEnhShellId = 2;
			SharedPreferences.Editor e = mPrefs.edit();
			e.putString(ENH_SHELL_KEY, Integer.toString(mEnhShellId));
			e.putBoolean(ASH_SHELL_KEY, false);
			e.commit();
		}
		
		mAbi = DeviceInfomation.getDeviceAbi();
		
		Log.i(LOG_TAG, "App launched " + Integer.toString(mLaunchCount) + " times, Installed version is: " + mInstalledVersion);
		Log.i(LOG_TAG, "Device Info: "+DeviceInfomation.getDeviceInfo());
		Log.i(LOG_TAG, "os.arch=" + System.getProperty("os.arch"));
		Log.i(LOG_TAG, "ABI=" + mAbi);
		
		mDeviceName = DeviceInfomation.getDeviceModel();
		mDeviceHardware = DeviceInfomation.getDeviceHardware();
		
		if (mAbi.compareTo("armeabi") == 0)
		{
			mAbi = "arm";
		}
		else if (mAbi.compareTo("armeabi-v7a") == 0)
		{
			mAbi = "arm";
		}
		else if (mAbi.compareTo("i386") == 0)
		{
			mAbi = "x86";
		}
		else if (mAbi.compareTo("x86") == 0)
		{
			// do nothing
		}
		else if (mAbi.compareTo("mips") == 0)
		{
			// do nothing
		}
		else if (mAbi.compareTo("Unknown") == 0)
		{
			Log.e(LOG_TAG, "Error: ABI is unknown, defaulting to 'armeabi'");
			mAbi = "arm";
		}
		else if (mAbi.compareTo("none") == 0)
		{
			// Some x86 phones report "none" instead of "x86", so check os.arch=i686 manually.
			if (System.getProperty("os.arch").compareTo("i686") == 0)
			{
				mAbi = "x86";
			}
		}
		else
		{
			Log.e(LOG_TAG, "Error: ABI '" + mAbi + "' is not supported, defaulting to 'armeabi'");
			mAbi = "arm";
		}
		
		// Get the URI we were called with
		requested_uri = this.getIntent().getData();

		PackageInfo pi = null;
		PackageManager pm = getPackageManager();
		try
		{
			pi = pm.getPackageInfo(getPackageName(), 0);

			// If the stored version is not the same as the installed version, this is an
			// upgrade and we should tell the user
			if (mInstalledVersion != pi.versionCode)
			{
				mInstalledVersion = pi.versionCode;

				// Show the upgrade message:
				this.setContentView(R.layout.betterterm);

				WebView version_web = (WebView) findViewById(R.id.welcome_web);
				version_web.loadUrl("file:///android_asset/welcome.html");

				// Set the click listener for when the user presses "OK"
				View read_later_btn = findViewById(R.id.welcome_read_later);
				read_later_btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Launcher(true);
					}
				});
			}
			else
			{
				Launcher(false);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * BTEP launcher activity - delegates activity to the appropriate routine and
	 * may notify the user of upgrades
	 * @param upgrade true if the user has just upgraded, false otherwise
	 */
	private void Launcher(boolean upgrade)
	{
		Log.e(LOG_TAG, "BTEP Launcher Activity.");
		Log.i(LOG_TAG,"感谢您购买超级终端专业版。");

		if (upgrade)
		{
			AskEnableGui(this);
		}
		else // Normal launch sequence
		{
			if (mEnhShellId > 0)
			{
				DownloadEnhancedShell(this);
			}
			else
			{
				if (mLaunchCount == 1)
				{
					mShellInstalled = 0;
					
					if (DeviceInfomation.isOnline(this))
					{
						if (mStartSshClient == false)
						{
							AskEnablePro(this);
						}
						else
						{
							StartShell(this);
						}
					}
					else
					{
						StartShell(this);
					}
				}
				else
				{
					StartShell(this);
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the enhanced shell state in the Preferences file. Other BTE add on applications
	 * should update the preferences file to indicate to BTE which shell to use. 
	 * @param context		Context
	 * @param shellId   	0=Android(default), 1=Bash, 2=Ash(busybox)
	 */
	public static void setEnhancedShellState(Context context, int shellId)
	{
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor e = sPrefs.edit();
		e.putString(ENH_SHELL_KEY, Integer.toString(shellId));
		e.commit();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Check if the enhanced shell needs downloading. If it does download it,
	 * extract the archive and start the shell.
	 * @param c Context (must be an Activity)
	 */
	public void DownloadEnhancedShell(Context c)
	{
		boolean ret = false;
		String FILE_CONFIG_URL = "https://apps-vendor.example/bettertermpro/"+mAbi+"/config" + Integer.toString(Upgrade.GetVersion(c));

		ret = DownloaderActivity.ensureDownloaded((Activity) c,
				c.getString(R.string.app_name),
				FILE_CONFIG_URL,
				CONFIG_VERSION,
				DATA_PATH,
				USER_AGENT);

		if (ret)
		{   
			File f = new File(BUSYBOX_BIN_PATH + "busybox.exe");
			if (f.exists() == false)
			{
				// Install latest binaries
				final String DEST_FILENAME = DATA_PATH + "/bettertermpro.zip";
				File f_zip = new File(DEST_FILENAME);
				if (f_zip.exists() == false)
				{
					DownloaderActivity.deleteData(DATA_PATH);
					ret = DownloaderActivity.ensureDownloaded((Activity) c,
							c.getString(R.string.app_name),
							FILE_CONFIG_URL,
							CONFIG_VERSION,
							DATA_PATH,
							USER_AGENT);
				}

				if (ret)
				{
					CharSequence text = c.getString(R.string.installing_shell);
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(c, text, duration);
					toast.show();

					final Context context = c;
					Thread t = new Thread()
					{
						@Override
						public void run()
						{
							InstallBins(context);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									StartShell(context);
								}
							});
						}
					};

					t.start();
				}
			}
			else
			{
				StartShell(c);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Start the appropriate shell daemon
	 */
	public void StartShell(Context context)
	{
		String exe = "exe:#";

		if (mStartAsRoot)
		{
			// Test for su
			File f = new File ("/system/xbin/su");
			if (f.exists())
			{
				exe += "/system/xbin/su -c \"";
			}
			else
			{
				f = new File ("/system/bin/su");
				if (f.exists())
				{
					exe += "/system/bin/su -c \"";
				}
				else
				{
					CharSequence text = context.getString(R.string.cannot_start_as_root_toast);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					
					// Default back to started as user
					Log.e(LOG_TAG, "cannot find 'su,' disabling 'Start as root'");
					mStartAsRoot = false;
					SharedPreferences.Editor e = mPrefs.edit();
		    		e.putBoolean(START_AS_ROOT_KEY, mStartAsRoot);
		    		e.commit();
				}
			}
		}

		switch(mEnhShellId)
		{
			case 1:
				exe += DEFAULT_BASH_SHELL + (mStartAsRoot ? "\"" : "") + "#" + BUSYBOX_HOME_PATH;
				break;
				
			case 2:
				exe += DEFAULT_ASH_SHELL + " -l -s " + BUSYBOX_HOME_PATH + (mStartAsRoot ? "\"" : "") + "#" + BUSYBOX_HOME_PATH;
				break;
				
			default:
				if (mShell.compareTo("") == 0)
				{
					exe += DEFAULT_SHELL + (mStartAsRoot ? "\"" : "") + "#/";
				}
				else
				{
					exe += mShell + (mStartAsRoot ? "\"" : "") + "#/";
				}
				break;
		}

		mStartTime = System.currentTimeMillis();

		if (mStartSshClient)
		{
			startActivityForResult(new Intent(this, SshClient.class), 0);
		}
		else
		{
			Intent myIntent = new Intent(this, BetterTermEmulator.class);
			myIntent.setData(Uri.parse(exe));
			myIntent.setAction(getIntent().getAction());
			try
			{
				startActivity(myIntent);
			}
			catch(ActivityNotFoundException e)
			{
				new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(R.string.could_not_open_terminal_emulator).show();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Logs the request code of a finished sub-activity.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data)
	{
		Log.e(LOG_TAG, "onActivityResult: request=" + request);
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Install assets
	 */
	public static boolean InstallBins(Context context)
	{
		try
		{
			File outFile = new File(BUSYBOX_EXTRACT_PATH);
			final String DEST_FILENAME = DATA_PATH + "/bettertermpro.zip";
			File in_f = new File(DEST_FILENAME);
			
			InputStream in = new FileInputStream(in_f);
			
			try
			{
				UnZip.UnZipFile(in, outFile);
			}
			finally
			{
				in.close();
			}
			
			// Do the chmod of the bin directory
			int result = 1;
			try
			{
				result = Exec.chmod(BUSYBOX_BIN_PATH, 0755);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, e.toString());
			}

			// Do the chmod of the home directory			
			try
			{
				result = Exec.chmod(BUSYBOX_HOME_PATH + "/", 0755);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, e.toString());
			}

			// Do the chmod of the busybox
			try
			{
				result = Exec.chmod(BUSYBOX_BIN_PATH + "busybox.exe", 0755);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, e.toString());
			}
			
			if (result == 0)
			{
				try
				{
					Exec.chdir(BUSYBOX_BIN_PATH);
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					Log.e(LOG_TAG,"Could not chdir() to " + BUSYBOX_BIN_PATH + "\n");
				}

				// Attempt to execute the "install.sh" script, and halt installation if it fails
				try
				{
					result = exec("sh ./install.sh");
				}
				catch(Exception e)
				{
					Log.e(LOG_TAG, e.toString());
				}
				
				// Verify that the shell was installed
				if (result == 0)
				{
					File fsh = new File(BUSYBOX_BIN_PATH + "sh");			  
					if (fsh.exists() == false)
					{
						Log.e(LOG_TAG,"Shell install failed.");
					}
				}
				else
				{
					Log.e(LOG_TAG,"Shell install failed.");
					File fx = new File(BUSYBOX_BIN_PATH + "busybox.exe");
					fx.delete();
				}
			}
			else
			{
				Log.e(LOG_TAG,"Shell install failed.");
				
				File fx = new File(BUSYBOX_BIN_PATH + "busybox.exe");
				fx.delete();
				
				Upgrade.updatePrefs(context, false, "");
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Download failed: " + e.toString());
			Upgrade.updatePrefs(context, false, "");
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Execute a command
	 * @param command Command to execute
	 * @return exit code of the process
	 */
	private static int exec(String command)
	{
		int exit = 0;
		Runtime runtime = Runtime.getRuntime();
		Process proc;
		try
		{
			proc = runtime.exec(command);
			// Read the output first, so that a full pipe can't block the script
			getContent(proc.getInputStream());
			exit = proc.waitFor();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return exit;
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Read the whole stream into a string
	 * @param input stream to read
	 * @return the stream contents, or null if input is null
	 * @throws IOException
	 */
	public static String getContent(InputStream input) throws IOException
	{
		if (input != null)
		{
			int readBytes; //number of bytes read
			byte[] b = new byte[1024]; //reading 1024 bytes in buffer
			String result = "";

			while ((readBytes = input.read(b)) >= 0)
			{
				result += new String(b, 0, readBytes);
			}

			return result;
		}

		return null;
	}

	/////////////////////////////////////////////////////////////////////////////////
	private void AskEnablePro(Context context)
	{
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		SharedPreferences.Editor e = mPrefs.edit();
        		
        		mEnhShellId = 1;
        		e.putString(ENH_SHELL_KEY, Integer.toString(mEnhShellId));
        		e.commit();
        		RestartApp();
        	}
        };
        
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		StartShell(context);
        	}
        };
        
        new AlertDialog.Builder(this)
        .setTitle(context.getString(R.string.app_name))
        .setMessage(context.getString(R.string.app_name) + " " + context.getString(R.string.additional_component_message))
        .setPositiveButton(R.string.enable_additional_functionality, okButtonListener)
        .setNegativeButton(R.string.not_now, cancelButtonListener)
        .show();		
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	private void AskForUpgrade(Context context)
	{
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		if (AndroidMarket.hasMarketInstalled(getApplicationContext()))
        		{
        			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:apps-vendor.example"));
        			startActivity(i);
        		}
        		else
        		{
        			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apps-vendor.example/wiki//index.php?title=Purchase_BTEP"));
        			startActivity(i);
        		}
        	}
        };
        
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		return;
        	}
        };
        
        new AlertDialog.Builder(this)
        .setTitle(context.getString(R.string.app_name))
        .setMessage("超级终端包括了增强型 Linux Shell 和扩展实用程序。如果您无法访问 Google Play 商店，可以访问 www.apps-vendor.example 获得更多选项。是否立即升级？")
        .setPositiveButton(R.string.buy_pro, okButtonListener)
        .setNegativeButton(R.string.not_now, cancelButtonListener)
        .setCancelable(false)
        .show();		
	}

	/////////////////////////////////////////////////////////////////////////////////
	private void AskEnableGui(Context context)
	{
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		mStartSshClient = false;
        		SharedPreferences.Editor e = mPrefs.edit();
        		e.putBoolean(START_SSH_CLIENT_KEY, mStartSshClient);
        		e.putBoolean(BetterTermSettings.START_NEW_WINDOW_SSH_CLIENT_GUI_KEY, false); 
        		e.commit();

        		RestartApp();
        	}
        };
        
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		mStartSshClient = true;
        		SharedPreferences.Editor e = mPrefs.edit();
        		e.putBoolean(START_SSH_CLIENT_KEY, mStartSshClient);
        		e.putBoolean(BetterTermSettings.START_NEW_WINDOW_SSH_CLIENT_GUI_KEY, true); 
        		e.commit();

        		RestartApp();
        	}
        };
        
        new AlertDialog.Builder(this)
        .setTitle(context.getString(R.string.app_name))
        .setMessage(context.getString(R.string.app_name) + " " + context.getString(R.string.choose_launcher_mode))
        .setPositiveButton("本地 Shell", okButtonListener)
        .setNegativeButton("启动 GUI", cancelButtonListener)
        .show();		
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	/**
	 * Restart the app
	 */
	public void RestartApp()
	{
		Intent intent = new Intent(this, OneShotAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		// We want the alarm to go off 1 second from now
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);

		// Schedule the alarm
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		
		this.finish();		
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Save settings when the activity moves to the background
	 */
	
	@Override
	public void onPause()
	{
		SharedPreferences.Editor e = mPrefs.edit();
		e.putString(SHELLINSTALLED_KEY, Integer.toString(mShellInstalled));
		e.putString(LAUNCHCOUNT_KEY, Integer.toString(mLaunchCount));
		e.putString(INSTALLED_VERSION_KEY, Integer.toString(mInstalledVersion));
		e.commit();

		Log.e(LOG_TAG, "onPause()");
		super.onPause();
	}

	//////////////////////////////////////////////////////////////////////////////
	 @Override
	 public void onResume() { super.onResume(); }

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Log unknown orientations
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_PORTRAIT:
			case Configuration.ORIENTATION_SQUARE:
				break;
			default:
				Log.e(LOG_TAG, "Unknown Orientation");
				break;
		}

		super.onConfigurationChanged( newConfig );
	}
}

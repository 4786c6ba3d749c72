/*
 * Lets the user build a home-screen shortcut that launches a command in the terminal, and returns
 * it to the caller as an activity result. onCreate fills the form with default paths under
 * /data/data/<package>/, and the checkbox switches the working-directory field between that
 * default and a blank field for typing. Create joins the command, directory and optional name into
 * an "exe:" URI, wraps it in a VIEW intent, and adds a name and icon before returning RESULT_OK
 * and finishing. Cancel and the Exit menu item return RESULT_CANCELED, and the Help menu item
 * opens an about dialog.
 */
package com.brarevan.bettertermpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brarevan.htclib.DeviceInfomation;

public class TermShortcut extends Activity {
	private EditText cmdlineargs;
	private EditText workingdir;
	private EditText scname;
	private CheckBox defaultworkingdir;
	private Button createButton;
	private Button cancelButton;
	public static final String LOG_TAG = "TermShortcut";
	/**
	 * Set from getPackageName() in onCreate before any default path is built, because the defaults
	 * and the checkbox listener both read it.
	 */
	private String mPackageName = null;
	public static final boolean DEBUG = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termshortcut);
		mPackageName = getPackageName();
		
		// Get pointers to all the controls 
		cmdlineargs = (EditText) findViewById(R.id.cmdlineargs);
		workingdir = (EditText) findViewById(R.id.workingdir);
		scname = (EditText) findViewById(R.id.ShortcutName);
		defaultworkingdir = (CheckBox) findViewById(R.id.DefaultWorkingDir);
		
		createButton = (Button) findViewById(R.id.CreateShortcut);
		cancelButton = (Button) findViewById(R.id.Cancel);
		
		// Set up some default values
		defaultworkingdir.setChecked(true);
		cmdlineargs.setText("/data/data/" + mPackageName + "/bin/");
		workingdir.setText("/data/data/" + mPackageName + "/home/");
		scname.setText("");
		
		// Checked restores the default home path and makes the field unfocusable, while unchecked
		// clears it and lets the user type a directory.
		defaultworkingdir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (defaultworkingdir.isChecked()) {
					workingdir.setText("/data/data/" + mPackageName + "/home/");
					workingdir.setFocusable(false);
				} else {
					workingdir.setText("");
					workingdir.setFocusable(true);
				}
			}
		});
		
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Grab the values the user entered
				String ienteredcmdlineargs = cmdlineargs.getText().toString();
				String ienteredworkingdir = workingdir.getText().toString();
				String ienteredscname = scname.getText().toString();
				
				// Here come the data to pass back to the caller
				Intent data = new Intent();
			    Intent.ShortcutIconResource iconmb =
			        Intent.ShortcutIconResource.fromContext(
			                getApplicationContext(), 
			                                        R.drawable.bettertermpro
			            );            

			    // Fields are joined with '#', so command "/data/data/p/bin/ls" and directory
			    // "/data/data/p/home/" give "exe:#/data/data/p/bin/ls#/data/data/p/home/".
			    String shortcutUri = "exe:#"+ienteredcmdlineargs+"#"+ienteredworkingdir;
			    // An empty name gives the label "BTEP" and leaves the URI at two fields, while a
			    // name such as "Ls" becomes the label and is appended as a third field, "...#Ls".
			    if (ienteredscname.compareTo("")== 0) {
			    	ienteredscname = "BTEP";
			    	
			    } else {
			    	shortcutUri += "#"+ienteredscname;
			    }  
			    data.putExtra(Intent.EXTRA_SHORTCUT_NAME,ienteredscname);
			    data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconmb);
				Intent scintent= new Intent(Intent.ACTION_VIEW, Uri.parse(shortcutUri));
				data.putExtra(Intent.EXTRA_SHORTCUT_INTENT,scintent );
				
				// The caller reads the shortcut intent, name and icon extras from this result, and
				// finish() hands it back.
				setResult(RESULT_OK, data);
				finish();

			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling sends no data intent, so the caller gets RESULT_CANCELED and no
				// shortcut.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	/** Called when the activity is finally finished. */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.shortcutmenu, menu);
	        return true;
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        // Neither branch consumes the event, and both fall through so the superclass's return
	        // value is what is returned.
	        if (id == R.id.scmenu_help) {
	        	doAbout(this);
	        }
	        else if (id == R.id.scmenu_exit) {
	        	setResult(RESULT_CANCELED);
				finish();
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    /**
	     * If the package lookup fails, versionStr stays empty and the dialog still shows with a
	     * blank version.
	     */
	    private void doAbout(final Context context) {
	    	
	    	PackageManager pm = context.getPackageManager();
	    	String versionStr = "";
	    	try {
	    		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	    		versionStr = pi.versionName;
	    	} catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
	    	}
	    	// Listeners
	    	DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			// Do nothing.
	    		}
	    	};   
	    	// Opens the shortcuts help page in a browser, and if no activity can handle the VIEW
	    	// intent, shows a small message dialog instead of crashing.
	    	DialogInterface.OnClickListener helpButtonListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			
	    			try {
	    				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example/wiki//index.php?title=Shortcuts")));
	    			}
	    			catch (ActivityNotFoundException e) {
	    				// sorry - no browsing capability		
	    				AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    				builder.setTitle(getString(R.string.app_name)).setMessage("无法打开网页浏览器。").show();	
	    			}
	    		}
	    	};  
	    	// Dialog
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    	builder.setTitle(getString(R.string.app_name))
	    	.setPositiveButton("确定", okButtonListener)
	    	.setNegativeButton("帮助", helpButtonListener)
	    	.setMessage("版本: " +versionStr+"\n" +
	    		"设备: " +   DeviceInfomation.getDeviceModel()+"\n" +
	    		     DeviceInfomation.getDeviceInfo()+"\n"
	    	).show();
	  }
}

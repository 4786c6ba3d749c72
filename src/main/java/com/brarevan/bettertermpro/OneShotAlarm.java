/*
 * On each broadcast it receives, starts the BetterTerm activity. The new-task flag is needed
 * because a receiver context is not an activity.
 */
package com.brarevan.bettertermpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneShotAlarm extends BroadcastReceiver {

	public static final String LOG_TAG = "OneShotAlarm";

	public OneShotAlarm() 
	{
	}
	
	public void onReceive(Context context, Intent intent) {
        final Intent myIntent = new Intent(context, BetterTerm.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
	}
}

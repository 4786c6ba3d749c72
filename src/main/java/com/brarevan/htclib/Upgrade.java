package com.brarevan.htclib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.brarevan.bettertermpro.BetterTerm;

/**
 * The installed version, and the shell install state kept in the preferences.
 */
public class Upgrade {
    /**
     * @return the package's versionCode, or 0 where it can't be read
     */
    public static int GetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Stores whether the shell is installed ("1" or "0") and its md5 sum, under BetterTerm's keys.
     */
    public static void updatePrefs(Context context, boolean shellInstalled, String md5sum) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(BetterTerm.SHELLINSTALLED_KEY, shellInstalled ? "1" : "0");
        e.putString(BetterTerm.SHELL_MD5SUM_KEY, md5sum);
        e.commit();
    }
}

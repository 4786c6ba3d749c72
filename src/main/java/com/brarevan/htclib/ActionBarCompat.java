package com.brarevan.htclib;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The action bar of the activity last checked, hidden and shown through static calls.
 */
public class ActionBarCompat {
    private static ActionBar sActionBar;

    /**
     * @throws IllegalStateException where the activity has no action bar
     */
    public static void checkAvailable(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar == null) {
            throw new IllegalStateException("no action bar");
        }
        sActionBar = bar;
    }

    public static void hide() {
        sActionBar.hide();
    }

    public static void show() {
        sActionBar.show();
    }
}

package com.brarevan.bettertermemulatorlib.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.brarevan.htclib.DeviceInfomation;

/**
 * Holds the terminal's settings. The constructor picks defaults from the navigation hardware and
 * the device identity, then stored preferences replace them. The id fields are indexes into the
 * scheme arrays below, which readPrefs keeps in range.
 */
public class TermSettings {
    // Sync these with the "entries" and "entryValues" attributes in res/xml/preferences.xml
    private final static int[][] COLOR_SCHEMES = { { 0xFF00FF00, 0xFF000000 },
            { 0xFFFFFFFF, 0xFF000000 }, { 0xFF00FF00, 0xFF000000 },
            { 0xFFFFB651, 0xFF000000 }, { 0xFFFF0113, 0xFF000000 },
            { 0xFFFFFFFF, 0xFF344EBD } };

    public final static String LOG_TAG = "TermSettings";

    /**
     * Indexed by mColumnId, clamped to 0..3. The default id 2 gives 80 columns.
     */
    private final static int[] COLUMN_SCHEMES = { 0, 40, 80, 132 };

    /**
     * Indexed by mOrientationId, clamped to 0..2. The default id 0 gives
     * SCREEN_ORIENTATION_SENSOR.
     */
    private final static int[] ORIENTATION_SCHEMES = { ActivityInfo.SCREEN_ORIENTATION_SENSOR,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT };

    private final static String DEFAULT_LOGGING_FILENAME = "term.txt";

    /**
     * Equals the last index of CONTROL_KEY_SCHEMES, the KEYCODE_NONE entry. Keep it in step if
     * that array changes length.
     */
    public static final int CONTROL_KEY_ID_NONE = 8;
    /**
     * Equals the last index of FN_KEY_SCHEMES, the KEYCODE_NONE entry.
     */
    public static final int FN_KEY_ID_NONE = 8;
    /**
     * Not a real key code. getControlKeyCode and getFnKeyCode return it when id 8 is selected.
     */
    public static final int KEYCODE_NONE = -1;

    // Key codes, indexed by the control key id and the fn key id.
    public final static int[] CONTROL_KEY_SCHEMES = { android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_AT, android.view.KeyEvent.KEYCODE_ALT_LEFT,
            android.view.KeyEvent.KEYCODE_ALT_RIGHT, android.view.KeyEvent.KEYCODE_VOLUME_UP,
            android.view.KeyEvent.KEYCODE_VOLUME_DOWN, android.view.KeyEvent.KEYCODE_SEARCH,
            android.view.KeyEvent.KEYCODE_CAMERA, KEYCODE_NONE };

    /**
     * Same order as CONTROL_KEY_SCHEMES, so one id means the same key in both. The fn default 4 is
     * VOLUME_UP, the control default 5 is VOLUME_DOWN, and the device overrides 6 and 2 are SEARCH
     * and ALT_LEFT.
     */
    public final static int[] FN_KEY_SCHEMES = { android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_AT, android.view.KeyEvent.KEYCODE_ALT_LEFT,
            android.view.KeyEvent.KEYCODE_ALT_RIGHT, android.view.KeyEvent.KEYCODE_VOLUME_UP,
            android.view.KeyEvent.KEYCODE_VOLUME_DOWN, android.view.KeyEvent.KEYCODE_SEARCH,
            android.view.KeyEvent.KEYCODE_CAMERA, KEYCODE_NONE };

    /**
     * Same ARGB values as the COLOR_SCHEMES entries. GREEN and BLACK serve as the stored
     * custom-color defaults.
     */
    public final static int WHITE = 0xffffffff;

    public final static int BLACK = 0xff000000;

    public final static int BLUE = 0xff344ebd;

    public final static int GREEN = 0xff00ff00;

    public final static int AMBER = 0xffffb651;

    public final static int RED = 0xffff0113;

    private static final String WIFI_LOCK_KEY = "wifilock";

    private static final String WAKE_LOCK_KEY = "wakelock";

    private static final String NEWLINE_MODE_KEY = "newline_mode";

    private static final String LOCAL_ECHO_KEY = "local_echo";

    private static final String ANSWERBACK_MESSAGE_KEY = "answerback_message";

    private static final String DEFAULT_ANSWERBACK_MESSAGE = "vt220";

    private static final String CURSORSTYLE_KEY = "cursorstyle";

    private static final String CURSORBLINK_KEY = "cursorblink";

    private static final String FONTSIZE_KEY = "fontsize";

    private static final String COLOR_KEY = "color";

    private static final String FOREGROUND_COLOR_KEY = "foregroundcolor";

    private static final String BACKGROUND_COLOR_KEY = "backgroundcolor";

    private static final String COLUMN_KEY = "column";

    private static final String FULLSCREEN_MODE_KEY = "fullscreen";

    private static final String KEEP_SCREEN_ON_KEY = "keepscreenon";

    private static final String ORIENTATION_KEY = "orientation";

    private static final String CONTROLKEY_KEY = "controlkey";

    private static final String FNKEY_KEY = "fnkey";

    private static final String IME_KEY = "ime";

    private static final String VIRTUAL_DPAD_KEY = "virtualdpad";

    private static final String VIBRATE_ARROWS_KEY = "vibratearrows";

    private static final String STICKY_MODIFIER_KEYS_KEY = "sticky_modifier_keys";

    private static final String ALT_KEY_LOCKING_KEY = "alt_key_locking";

    private static final String CTRL_KEY_LOCKING_KEY = "ctrl_key_locking";

    private static final String CAPS_KEY_LOCKING_KEY = "caps_key_locking";

    private static final String SHORTCUT_STRING_SEARCH_KEY = "shortcut_search";

    private static final String SHORTCUT_ENABLE_SEARCH_KEY = "enable_shortcut_search";

    private static final String SHORTCUT_STRING_BACK_KEY = "shortcut_back";

    private static final String SHORTCUT_ENABLE_BACK_KEY = "enable_shortcut_back";

    private static final String SHORTCUT_STRING_FOCUS_KEY = "shortcut_focus";

    private static final String SHORTCUT_ENABLE_FOCUS_KEY = "enable_shortcut_focus";

    private static final String SHORTCUT_STRING_CAMERA_KEY = "shortcut_camera";

    private static final String SHORTCUT_ENABLE_CAMERA_KEY = "enable_shortcut_camera";

    private static final String SHORTCUT_STRING_VOL_UP_KEY = "shortcut_vol_up";

    private static final String SHORTCUT_ENABLE_VOL_UP_KEY = "enable_shortcut_vol_up";

    private static final String SHORTCUT_STRING_VOL_DOWN_KEY = "shortcut_vol_down";

    private static final String SHORTCUT_ENABLE_VOL_DOWN_KEY = "enable_shortcut_vol_down";

    private static final String LOGGING_MODE_KEY = "logging_mode";

    private static final String LOGGING_FILENAME_KEY = "logging_filename";

    private static final String DEBUG_IME_KEY = "debug_ime";

    private static final String RIGHT_ALT_MENU_KEY = "rightaltmenu";

    private static final String STATUSBAR_KEY = "statusbar";

    private int mCursorStyle = 0;

    private int mCursorBlink = 0;

    private int mFontSize = 9;

    /**
     * Index into COLOR_SCHEMES, where 0 selects the custom colors instead.
     */
    private int mColorId = 2;

    private int mCustomForegroundColor = GREEN;

    private int mCustomBackgroundColor = BLACK;

    private int mColumnId = 2;

    /**
     * Static, so every instance shares one value. readPrefs on any instance changes what all the
     * others report, and it uses the current shared value as its default.
     */
    static boolean mFullscreenMode = false;

    private boolean mKeepScreenOn = false;

    private int mOrientationId = 0;

    private int mControlKeyId = 5;

    private int mFnKeyId = 4;

    private int mUseCookedIME = 0;

    private boolean mVirtualDPad = false;

    private boolean mVibrateArrows = true;

    private boolean mStickyModifierKeys = true;

    private boolean mAltKeyLocking = true;

    private boolean mCtrlKeyLocking = true;

    private boolean mCapsKeyLocking = true;

    private boolean mSearchKeyShortcutEnabled = true;

    private String mSearchKeyShortcutString = "^[";

    private boolean mBackKeyShortcutEnabled = true;

    private String mBackKeyShortcutString = "^[";

    private boolean mFocusKeyShortcutEnabled = true;

    private String mFocusKeyShortcutString = "^I";

    private boolean mCameraKeyShortcutEnabled = false;

    private String mCameraKeyShortcutString = "^D";

    private boolean mVolUpKeyShortcutEnabled = true;

    private String mVolUpKeyShortcutString = "^[";

    private boolean mVolDownKeyShortcutEnabled = true;

    private String mVolDownKeyShortcutString = "^I";

    private String mAnswerbackMessage = DEFAULT_ANSWERBACK_MESSAGE;

    private int mNewlineMode = 0;

    private boolean mLocalEcho = false;

    private boolean mWakeLockState = false;

    private boolean mWifiLockState = false;

    private String mLoggingFilename = DEFAULT_LOGGING_FILENAME;

    private int mLoggingMode = 0;

    private boolean mDebugIme = false;

    private boolean mRightAltAsMenu = false;

    private SharedPreferences mPrefs;

    /**
     * Defaults are fixed first and readPrefs runs last, so anything stored always wins.
     */
    public TermSettings(Activity activity, SharedPreferences prefs) {
        String mDeviceName = DeviceInfomation.getDeviceModel();

        String mDeviceHardware = DeviceInfomation.getDeviceHardware();

        // Devices with no hardware navigation get the on-screen dpad by default.
        int navigation = activity.getResources().getConfiguration().navigation;

        switch (navigation) {
            case Configuration.NAVIGATION_UNDEFINED:
            case Configuration.NAVIGATION_NONAV:
                mVirtualDPad = true;
                break;

            case Configuration.NAVIGATION_DPAD:
            case Configuration.NAVIGATION_TRACKBALL:
            case Configuration.NAVIGATION_WHEEL:
                mVirtualDPad = false;
                break;
            // Any navigation value not listed above is treated like no navigation, so the virtual
            // dpad is enabled.
            default:
                Log.e(LOG_TAG, "Navigation: unknown");
                mVirtualDPad = true;
                break;
        }

        // The font default, which the per-device sizes below replace
        mFontSize = 12;

        // Per-device defaults, picked by hardware or model name
        if (mDeviceHardware.compareTo("herring") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
            mControlKeyId = 6;
        }
        else if (mDeviceHardware.compareTo("sholes") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
        }

        else if (mDeviceHardware.compareTo("droid2") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
        }

        else if (mDeviceHardware.compareTo("droid2we") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
        }

        else if (mDeviceHardware.compareTo("solana") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
        }

        else if (mDeviceName.compareTo("MB200") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mVirtualDPad = true;
        }

        else if (mDeviceHardware.compareTo("shadow") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName + ", hardware: " + mDeviceHardware);
            mControlKeyId = 6;
        }

        else if (mDeviceName.compareTo("Xoom") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName + ", hardware: " + mDeviceHardware);
            mControlKeyId = 6;
        }

        else if (mDeviceName.compareTo("GT-P7510") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName + ", hardware: " + mDeviceHardware);
            mControlKeyId = 6;
        } else if (mDeviceHardware.compareTo("glacier") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
        } else if (mDeviceHardware.compareTo("supersonic") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
        } else if (mDeviceHardware.compareTo("mecha") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
            // Explicitly false, overriding whatever the navigation switch chose.
            mVirtualDPad = false;
        } else if (mDeviceHardware.compareTo("speedy") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
        }

        else if (mDeviceHardware.compareTo("GT-I9000") == 0 ||

        mDeviceHardware.compareTo("SHW-M110S") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
        }

        else if ((mDeviceName.compareTo("SCH-I800") == 0) ||

        (mDeviceName.compareTo("SPH-P100") == 0) ||

        (mDeviceName.compareTo("SGH-I987") == 0) ||

        (mDeviceName.compareTo("SC-01C") == 0) ||

        (mDeviceName.compareToIgnoreCase("SGH-t849") == 0) ||

        (mDeviceName.compareTo("GT-P1000") == 0) ||

        (mDeviceName.compareTo("SHW-M180S") == 0)) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
            mVirtualDPad = true;
        }

        else if (mDeviceHardware.compareTo("GT-I9100") == 0 ||

        mDeviceHardware.compareTo("GT-I9103") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mControlKeyId = 6;
        }

        else if (mDeviceHardware.compareTo("harmony") == 0) {
            // Viewsonic gTablet
            Log.i(LOG_TAG, "Setting defaults for Viewsonic gTablet");
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
        }

        // Asus EEEPC
        else if (mDeviceName.compareTo("eeepc") == 0) {
            Log.i(LOG_TAG, "Setting defaults for Asus EEEPC (Android-x86)");
            mFontSize = 12;
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
        }

        // Logitech Revue
        else if (mDeviceName.compareTo("Revue") == 0) {
            Log.i(LOG_TAG, "Setting defaults for Logitech Revue");
            mFontSize = 24;
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
            mControlKeyId = 2;
        } else if (mDeviceName.compareTo("fishtank_appdev") == 0) {
            mFontSize = 16;
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
            mControlKeyId = 6;
            mStickyModifierKeys = false;
        } else if ((mDeviceName.compareTo("dellmini") == 0) || // Dell Mini (Android-x86)
                (mDeviceName.compareTo("Dell Mini") == 0)) { // Dell Mini
            // (Android)
            Log.i(LOG_TAG, "Setting defaults for Dell Mini (Android-x86)");
            mFontSize = 12;
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
        }

        else if (mDeviceHardware.compareTo("zoom2") == 0) {
            // Nook Color
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName + " (Nook Color)");
            mFontSize = 12;
        } else if (mDeviceName.compareTo("X500") == 0) {
            Log.i(LOG_TAG, "Setting defaults for " + mDeviceName);
            mFontSize = 16;
            mControlKeyId = 6;
            mVirtualDPad = false;
        } else if (mDeviceName.compareTo("zt180") == 0) {
            // ZT-180 Tablet
            Log.i(LOG_TAG, "Setting defaults for ZT-180 Tablet");
            mFontSize = 12;
            mBackKeyShortcutEnabled = true;
            mBackKeyShortcutString = "^[";
            mControlKeyId = 2;
        }

        else {
            // No device match: the navigation-based dpad choice and the field defaults stay.
            Log.e(LOG_TAG,
                    "Using standard defaults for device '" + mDeviceName + "' (" + mDeviceHardware
                            + ")");
        }

        // Must stay last, so stored preferences override every default set above.
        readPrefs(prefs);

    }

    /**
     * Each value falls back to its current field value, so keys missing from prefs keep whatever
     * an earlier call or the constructor set. Newline mode, local echo, wake lock, wifi lock,
     * logging mode and debug IME instead fall back to fixed values on every call.
     */
    public void readPrefs(SharedPreferences prefs) {
        mPrefs = prefs;
        // Font size is clamped to 0..36.
        mFontSize = readIntPref(FONTSIZE_KEY, mFontSize, 36);

        mColorId = readIntPref(COLOR_KEY, mColorId, COLOR_SCHEMES.length - 1);
        // Custom colors are stored as the decimal string of a signed ARGB int. GREEN (0xFF00FF00)
        // is "-16711936" and BLACK (0xFF000000) is "-16777216". No exception is caught here, so a
        // stored value that does not parse as an int makes readPrefs throw.
        mCustomForegroundColor = Integer.parseInt(mPrefs.getString(FOREGROUND_COLOR_KEY,
                Integer.toString(GREEN)));
        mCustomBackgroundColor = Integer.parseInt(mPrefs.getString(BACKGROUND_COLOR_KEY,
                Integer.toString(BLACK)));
        // Color id 0 means custom colors. Any other id replaces the custom pair with that row of
        // COLOR_SCHEMES, e.g. id 2 gives green on black.
        if (mColorId > 0) {
            mCustomForegroundColor = COLOR_SCHEMES[mColorId][0];
            mCustomBackgroundColor = COLOR_SCHEMES[mColorId][1];
        }

        // Each id is clamped to its array's last index so the getters never index out of bounds.
        mColumnId = readIntPref(COLUMN_KEY, mColumnId, COLUMN_SCHEMES.length - 1);

        mFullscreenMode = readBoolPref(FULLSCREEN_MODE_KEY, mFullscreenMode);
        mKeepScreenOn = readBoolPref(KEEP_SCREEN_ON_KEY, mKeepScreenOn);
        mOrientationId = readIntPref(ORIENTATION_KEY, mOrientationId, ORIENTATION_SCHEMES.length - 1);
        mControlKeyId = readIntPref(CONTROLKEY_KEY, mControlKeyId, CONTROL_KEY_SCHEMES.length - 1);
        mFnKeyId = readIntPref(FNKEY_KEY, mFnKeyId, FN_KEY_SCHEMES.length - 1);
        // Only 0 or 1 survive the clamp.
        mUseCookedIME = readIntPref(IME_KEY, mUseCookedIME, 1);

        mVirtualDPad = readBoolPref(VIRTUAL_DPAD_KEY, mVirtualDPad);
        mVibrateArrows = readBoolPref(VIBRATE_ARROWS_KEY, mVibrateArrows);
        mStickyModifierKeys = readBoolPref(STICKY_MODIFIER_KEYS_KEY, mStickyModifierKeys);
        mAltKeyLocking = readBoolPref(ALT_KEY_LOCKING_KEY, mAltKeyLocking);
        mCtrlKeyLocking = readBoolPref(CTRL_KEY_LOCKING_KEY, mCtrlKeyLocking);
        mCapsKeyLocking = readBoolPref(CAPS_KEY_LOCKING_KEY, mCapsKeyLocking);
        mRightAltAsMenu = readBoolPref(RIGHT_ALT_MENU_KEY, mRightAltAsMenu);

        mSearchKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_SEARCH_KEY,
                mSearchKeyShortcutEnabled);

        mSearchKeyShortcutString = readStringPref(SHORTCUT_STRING_SEARCH_KEY,
                mSearchKeyShortcutString);

        mBackKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_BACK_KEY, mBackKeyShortcutEnabled);
        mBackKeyShortcutString = readStringPref(SHORTCUT_STRING_BACK_KEY, mBackKeyShortcutString);

        mFocusKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_FOCUS_KEY,
                mFocusKeyShortcutEnabled);

        mFocusKeyShortcutString = readStringPref(SHORTCUT_STRING_FOCUS_KEY,
                mFocusKeyShortcutString);

        mCameraKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_CAMERA_KEY,
                mCameraKeyShortcutEnabled);

        mCameraKeyShortcutString = readStringPref(SHORTCUT_STRING_CAMERA_KEY,
                mCameraKeyShortcutString);

        mVolUpKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_VOL_UP_KEY,
                mVolUpKeyShortcutEnabled);

        mVolUpKeyShortcutString = readStringPref(SHORTCUT_STRING_VOL_UP_KEY,
                mVolUpKeyShortcutString);

        mVolDownKeyShortcutEnabled = readBoolPref(SHORTCUT_ENABLE_VOL_DOWN_KEY,
                mVolDownKeyShortcutEnabled);

        mVolDownKeyShortcutString = readStringPref(SHORTCUT_STRING_VOL_DOWN_KEY,
                mVolDownKeyShortcutString);

        mAnswerbackMessage = mPrefs.getString(ANSWERBACK_MESSAGE_KEY, mAnswerbackMessage);
        // Clamped to 0..3, defaulting to 0 rather than the current value.
        mNewlineMode = readIntPref(NEWLINE_MODE_KEY, 0, 3);
        mLocalEcho = readBoolPref(LOCAL_ECHO_KEY, false);

        mWakeLockState = readBoolPref(WAKE_LOCK_KEY, false);
        mWifiLockState = readBoolPref(WIFI_LOCK_KEY, false);

        mLoggingFilename = mPrefs.getString(LOGGING_FILENAME_KEY, mLoggingFilename);
        // Clamped to 0..2, defaulting to 0 rather than the current value.
        mLoggingMode = readIntPref(LOGGING_MODE_KEY, 0, 2);
        mDebugIme = readBoolPref(DEBUG_IME_KEY, false);

        // The helper readers use mPrefs, so they are only valid between the assignment at the top
        // of this method and here. The reference is kept only for the duration of a call.
        mPrefs = null;
    }

    /**
     * Stores preferences to sharedprefs
     * 
     * @param prefs - preferences object to store here
     */
    public void updatePrefs(SharedPreferences prefs) {
        // Writes every setting. Int settings go out as strings so readIntPref's getString can read
        // them back, since getString on a value stored with putInt throws ClassCastException.
        mPrefs = prefs;

        SharedPreferences.Editor out = mPrefs.edit();

        out.putString(FONTSIZE_KEY, Integer.toString(mFontSize));
        out.putString(COLOR_KEY, Integer.toString(mColorId));
        // Written even when a color scheme is selected, so after saving, the custom keys hold the
        // scheme's colors.
        out.putString(FOREGROUND_COLOR_KEY, Integer.toString(mCustomForegroundColor));
        out.putString(BACKGROUND_COLOR_KEY, Integer.toString(mCustomBackgroundColor));
        out.putString(COLUMN_KEY, Integer.toString(mColumnId));
        out.putBoolean(FULLSCREEN_MODE_KEY, mFullscreenMode);
        out.putBoolean(KEEP_SCREEN_ON_KEY, mKeepScreenOn);
        out.putString(ORIENTATION_KEY, Integer.toString(mOrientationId));
        out.putString(CONTROLKEY_KEY, Integer.toString(mControlKeyId));
        out.putString(FNKEY_KEY, Integer.toString(mFnKeyId));
        out.putString(IME_KEY, Integer.toString(mUseCookedIME));
        out.putBoolean(VIRTUAL_DPAD_KEY, mVirtualDPad);
        out.putBoolean(VIBRATE_ARROWS_KEY, mVibrateArrows);
        out.putBoolean(STICKY_MODIFIER_KEYS_KEY, mStickyModifierKeys);
        out.putBoolean(ALT_KEY_LOCKING_KEY, mAltKeyLocking);
        out.putBoolean(CAPS_KEY_LOCKING_KEY, mCapsKeyLocking);
        out.putBoolean(CTRL_KEY_LOCKING_KEY, mCtrlKeyLocking);
        out.putBoolean(RIGHT_ALT_MENU_KEY, mRightAltAsMenu);
        out.putBoolean(SHORTCUT_ENABLE_SEARCH_KEY, mSearchKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_SEARCH_KEY, mSearchKeyShortcutString);
        out.putBoolean(SHORTCUT_ENABLE_BACK_KEY, mBackKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_BACK_KEY, mBackKeyShortcutString);
        out.putBoolean(SHORTCUT_ENABLE_FOCUS_KEY, mFocusKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_FOCUS_KEY, mFocusKeyShortcutString);
        out.putBoolean(SHORTCUT_ENABLE_CAMERA_KEY, mCameraKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_CAMERA_KEY, mCameraKeyShortcutString);
        out.putBoolean(SHORTCUT_ENABLE_VOL_UP_KEY, mVolUpKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_VOL_UP_KEY, mVolUpKeyShortcutString);
        out.putBoolean(SHORTCUT_ENABLE_VOL_DOWN_KEY, mVolDownKeyShortcutEnabled);
        out.putString(SHORTCUT_STRING_VOL_DOWN_KEY, mVolDownKeyShortcutString);
        out.putString(ANSWERBACK_MESSAGE_KEY, mAnswerbackMessage);
        out.putString(NEWLINE_MODE_KEY, Integer.toString(mNewlineMode));
        out.putBoolean(LOCAL_ECHO_KEY, mLocalEcho);
        out.putBoolean(WAKE_LOCK_KEY, mWakeLockState);
        out.putBoolean(WIFI_LOCK_KEY, mWifiLockState);
        out.putString(LOGGING_FILENAME_KEY, mLoggingFilename);
        out.putString(LOGGING_MODE_KEY, Integer.toString(mLoggingMode));
        out.putBoolean(DEBUG_IME_KEY, mDebugIme);

        // commit writes synchronously and returns before mPrefs is cleared.
        out.commit();
        mPrefs = null;
    }

    /**
     * Int settings are stored as strings, so they are read with getString and parsed. An
     * unparseable value falls back to the default. The result, default included, is clamped to [0,
     * maxValue]: "-3" gives 0, and "50" with a max of 36 gives 36. This clamping is what keeps
     * every id field a valid array index.
     */
    private int readIntPref(String key, int defaultValue, int maxValue) {
        int val;
        try {
            String valString = mPrefs.getString(key, Integer.toString(defaultValue));
            val = Integer.parseInt(valString);
        } catch (NumberFormatException e) {
            val = defaultValue;
        }
        val = Math.max(0, val);
        val = Math.min(val, maxValue);
        return val;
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

    /**
     * Returns the same shared static flag as getFullscreenMode.
     */
    public boolean mFullScreenMode() {
        return mFullscreenMode;
    }

    public int getCursorStyle() {
        return mCursorStyle;
    }

    public int getCursorBlink() {
        return mCursorBlink;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getForegroundColor() {
        return mCustomForegroundColor;
    }

    public int getBackgroundColor() {
        return mCustomBackgroundColor;
    }

    public int getControlKeyId() {
        return mControlKeyId;
    }

    public int getFnKeyId() {
        return mFnKeyId;
    }

    /**
     * With id 8 this is KEYCODE_NONE, -1.
     */
    public int getControlKeyCode() {
        return CONTROL_KEY_SCHEMES[mControlKeyId];
    }

    public int getFnKeyCode() {
        return FN_KEY_SCHEMES[mFnKeyId];
    }

    /**
     * Any nonzero value counts, though readPrefs only ever leaves 0 or 1.
     */
    public boolean useCookedIME() {
        return mUseCookedIME != 0;
    }

    /**
     * Returns the user's requested answerback string. This is what will be sent
     * to the terminal program when it requests an answer
     */
    public String getAnswerbackMessage() {
        return mAnswerbackMessage;
    }

    /**
     * Returns the newline mode selected by the user.
     */
    public int getNewlineMode() {
        return mNewlineMode;
    }

    /**
     * Tells if we should locally echo characters
     * 
     * @return - current setting for local echo
     */
    public boolean getLocalEcho() {
        return mLocalEcho;
    }

    /**
     * Tells if we should debug the IME
     * 
     * @return - current setting for IME debugging
     */
    public boolean getDebugIme() {
        return mDebugIme;
    }

    /**
     * Tells if we should have sticky (toggle-able) modifier keys (alt, ctrl,
     * alt-gr)
     * 
     * @return - current setting for sticky keys
     */
    public boolean getStickyModifierKeys() {
        return mStickyModifierKeys;
    }

    /**
     * Tells if we should lock down the alt key
     * 
     * @return - current setting for alt key locking
     */
    public boolean getAltKeyLocking() {
        return mAltKeyLocking;
    }

    /**
     * Tells if we should lock down the ctrl key
     * 
     * @return - current setting for ctrl key locking
     */
    public boolean getCtrlKeyLocking() {
        return mCtrlKeyLocking;
    }

    /**
     * Tells if we should lock down the caps key
     * 
     * @return - current setting for caps key locking
     */
    public boolean getCapsKeyLocking() {
        return mCapsKeyLocking;
    }

    /**
     * Tells if we should wake lock
     * 
     * @return - current setting for wake lock
     */
    public boolean getWakeLockState() {
        return mWakeLockState;
    }

    /**
     * Tells if we should wifi lock
     * 
     * @return - current setting for wifi lock
     */
    public boolean getWifiLockState() {
        return mWifiLockState;
    }

    /**
     * Tells if we should treat right alt as the menu key
     * 
     * @return - current setting for right-alt as menu key
     */
    public boolean getRightAltAsMenu() {
        return mRightAltAsMenu;
    }

    /**
     * Tells what logging mode to use
     * 
     * @return - mode to use for logging
     */
    public int getLoggingMode() {
        return mLoggingMode;
    }

    /**
     * Tells what filename to use for logging.
     * 
     * @return - the filename to use when logging
     */
    public String getLoggingFilename() {
        return mLoggingFilename;
    }

    /**
     * Tells if the volume up key shortcut is enabled
     * 
     * @return - current setting of volume up shortcut
     */
    public boolean getVolUpKeyShortcutEnabled() {
        return mVolUpKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the volume up shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on volume up keypress
     */
    public String getVolUpKeyShortcutString() {
        return mVolUpKeyShortcutString;
    }

    /**
     * Tells if the volume down key shortcut is enabled
     * 
     * @return - current setting of volume down shortcut
     */
    public boolean getVolDownKeyShortcutEnabled() {
        return mVolDownKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the volume down shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on volume down keypress
     */
    public String getVolDownKeyShortcutString() {
        return mVolDownKeyShortcutString;
    }

    /**
     * Tells if the back key shortcut is enabled
     * 
     * @return - current setting of back key shortcut
     */
    public boolean getBackKeyShortcutEnabled() {
        return mBackKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the back key shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on back key keypress
     */
    public String getBackKeyShortcutString() {
        return mBackKeyShortcutString;
    }

    /**
     * Tells if the search key shortcut is enabled
     * 
     * @return - current setting of search key shortcut
     */
    public boolean getSearchKeyShortcutEnabled() {
        return mSearchKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the search key shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on search key keypress
     */
    public String getSearchKeyShortcutString() {
        return mSearchKeyShortcutString;
    }

    /**
     * Tells if the camera key shortcut is enabled
     * 
     * @return - current setting of camera key shortcut
     */
    public boolean getCameraKeyShortcutEnabled() {
        return mCameraKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the camera key shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on camera key keypress
     */
    public String getCameraKeyShortcutString() {
        return mCameraKeyShortcutString;
    }

    /**
     * Tells if the focus key shortcut is enabled
     * 
     * @return - current setting of focus key shortcut
     */
    public boolean getFocusKeyShortcutEnabled() {
        return mFocusKeyShortcutEnabled;
    }

    /**
     * Tells the string to send to the terminal when the focus key shortcut is
     * pressed
     * 
     * @return - the string to send to the terminal on focus key keypress
     */
    public String getFocusKeyShortcutString() {
        return mFocusKeyShortcutString;
    }

    /**
     * Tells if we should go full-screen
     * 
     * @return - current setting for full screen
     */
    public boolean getFullscreenMode() {
        return mFullscreenMode;
    }

    /**
     * Tells if we should send vibrate on arrows
     * 
     * @return - current setting for send vibrate on arrows
     */
    public boolean getVibrateArrows() {
        return mVibrateArrows;
    }

    /**
     * Tells us if we need a virtual dpad
     * 
     * @return - current setting for virtual dpad
     */
    public boolean getVirtualDPad() {
        return mVirtualDPad;
    }

    /**
     * With the default id 2 this returns 80. Id 0 returns 0.
     */
    public int getMaxColumns() {
        return COLUMN_SCHEMES[mColumnId];
    }

    public boolean getKeepScreenOn() {
        return mKeepScreenOn;
    }

    /**
     * Returns the screen orientation for the selected orientation setting.
     */
    public int getOrientation() {
        return ORIENTATION_SCHEMES[mOrientationId];
    }
}

/*
 * Robolectric tests for helper code outside the terminal screen: the store check and purchase
 * prompt, the enhanced-shell preference and stream reader, and how TermSettings reads, limits and
 * writes back preferences. All tests share one activity built per test instance and its default
 * SharedPreferences, so values written through prefs are the ones the code under test reads.
 */
package com.brarevan.bettertermpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarevan.bettertermemulatorlib.util.TermSettings;
import com.brarevan.htclib.AndroidMarket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void storeIsAbsentSoThePurchasePromptOpensTheWebPage() {
        // With no store installed in the Robolectric host, both checks are false, so confirming
        // the prompt falls back to starting a web page intent and finishing the activity.
        assertFalse(AndroidMarket.hasMarketInstalled(activity));
        assertFalse(AndroidMarket.HasShop4AppsPaidApps(activity));
        AndroidMarket.AskPurchaseFromMarket(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is inspected.
        Host.idle();
        assertEquals("http://www.vendor.example/wiki//index.php?title=Purchase_BTEP",
                Host.started().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enhancedShellStateAndStreamContent() throws Exception {
        // The state is kept as a string preference, so the int 2 reads back as "2".
        BetterTerm.setEnhancedShellState(activity, 2);
        assertEquals("2", prefs.getString(BetterTerm.ENH_SHELL_KEY, ""));
        // The é round-trips only if the bytes are decoded as UTF-8; a null stream gives null
        // rather than an exception.
        assertEquals("héllo", BetterTerm.getContent(new ByteArrayInputStream("héllo".getBytes(StandardCharsets.UTF_8))));
        assertNull(BetterTerm.getContent(null));
    }

    @Test
    public void termSettingsReadClampAndStore() {
        // Every stored value is out of range or unreadable: size 50 comes back as 36, colour index
        // 3 maps to AMBER, control key index 8 to KEYCODE_NONE, and the non-numeric column count
        // falls back to 80.
        prefs.edit().putString("fontsize", "50").putString("color", "3").putString("controlkey", "8")
                .putString("column", "x").putBoolean("fullscreen", true).commit();
        TermSettings settings = new TermSettings(activity, prefs);
        assertEquals(36, settings.getFontSize());
        assertEquals(TermSettings.AMBER, settings.getForegroundColor());
        assertEquals(TermSettings.KEYCODE_NONE, settings.getControlKeyCode());
        assertEquals(80, settings.getMaxColumns());
        assertTrue(settings.getFullscreenMode());

        // After clearing, only the colour keys exist; colour index 0 makes the stored foreground
        // value, -1, the one used.
        prefs.edit().clear().putString("color", "0").putString("foregroundcolor", "-1").commit();
        settings.readPrefs(prefs);
        assertEquals(-1, settings.getForegroundColor());
        // Keys absent at the last read keep their earlier values, so writing back restores
        // fontsize 36 and the raw control key index 8; -16777216 is 0xFF000000, opaque black.
        settings.updatePrefs(prefs);
        assertEquals("36", prefs.getString("fontsize", ""));
        assertEquals("8", prefs.getString("controlkey", ""));
        assertEquals("-16777216", prefs.getString("backgroundcolor", ""));
        prefs.edit().putBoolean("fullscreen", false).commit();
        // Reading false back leaves the shared flag off for the tests that follow.
        settings.readPrefs(prefs); // the fullscreen flag is shared by every TermSettings
    }
}

package com.brarevan.bettertermpro;

import static org.junit.Assert.assertTrue;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shellRunsInPtyInItsDirectory() {
        ActivityController<BetterTermEmulator> c = Host.terminal("exe:#/bin/sh -#/tmp");
        BetterTermEmulator activity = c.get();
        EmulatorView view = Host.view(activity);
        Host.type(view, "pwd; echo $((6*7))");
        assertTrue(Host.text(activity), Host.shows(activity, "\n42"));
        assertTrue(Host.text(activity).contains("/tmp\n"));
    }
}

package com.brarevan.bettertermemulatorlib;

public class TermDebug
{
    // Set to false for release builds
    public static final boolean DEBUG = false;

    /**
     * Each flag is ANDed with DEBUG, so none can be true unless DEBUG is.
     */
    public static final boolean LOG_UI = false && DEBUG;
	public static final boolean LOG_EMU = false && DEBUG;
	public static final boolean LOG_TTS = false && DEBUG;
}

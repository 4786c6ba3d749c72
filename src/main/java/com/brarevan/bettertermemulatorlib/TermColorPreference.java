/*
 * Stores one terminal color as a persisted preference: opening it shows a TermColorPicker seeded
 * with the stored value, and the picker hands the chosen color back through colorChanged, which
 * saves it.
 */
package com.brarevan.bettertermemulatorlib;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class TermColorPreference extends DialogPreference implements TermColorPicker.OnColorChangedListener {
	public TermColorPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		setupLayout(context, attrs);
	}

	public TermColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		setupLayout(context, attrs);
	}

	private void setupLayout(Context context, AttributeSet attrs) {
		setPersistent(true);
	}

	@Override
	protected void showDialog(Bundle state) {
		// The color is kept as a decimal string and parsed back here; if nothing is stored yet,
		// the default "65535" yields 65535.
		TermColorPicker tcp = new TermColorPicker(getContext(), this, Integer.
				parseInt(getPersistedString("65535")), "取色器");
		tcp.show();
	}

	public void colorChanged(int color) {
		// Saved as decimal text to match the parse in showDialog, so 0xff000000 is stored as
		// "-16777216".
		persistString(Integer.toString(color));
	}
}

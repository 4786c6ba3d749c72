/*
 * Builds an AlertDialog with a colour preview strip above three sliders, one per channel, each
 * ranging from 0 to 255 and set from the starting colour. Every slider move rebuilds the colour
 * and repaints the preview. The listener receives the colour only when the positive button is
 * pressed, and the negative button closes the dialog without a call.
 */
package com.brarevan.bettertermemulatorlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog that sets a colour with red, green and blue sliders and hands it on, as ARGB,
 * when confirmed.
 */
public class TermColorPicker extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Labels in channel order; index 0 sits above the slider that holds bits 16 to 23 of the
     * colour.
     */
    private static final String[] CHANNELS = { "红", "绿", "蓝" };
    private final SeekBar[] mChannels = new SeekBar[3];
    private final View mPreview;

    public TermColorPicker(Context context, final OnColorChangedListener listener, int color, String title) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new View(context);
        layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density));
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            layout.addView(label);
            mChannels[i] = new SeekBar(context);
            mChannels[i].setMax(255);
            // Slider i takes byte 2 - i of the colour; for example, 0x336699 gives 51, 102 and
            // 153. Alpha is not read.
            mChannels[i].setProgress((color >> (16 - 8 * i)) & 0xff);
            mChannels[i].setOnSeekBarChangeListener(this);
            layout.addView(mChannels[i]);
        }
        mPreview.setBackgroundColor(getColor());
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.colorChanged(getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public int getColor() {
        // Alpha is forced to 0xff, so the result is opaque whatever alpha the starting colour had.
        return 0xff000000 | (mChannels[0].getProgress() << 16) | (mChannels[1].getProgress() << 8)
                | mChannels[2].getProgress();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for both user and programmatic changes, so the preview always matches the
        // sliders.
        mPreview.setBackgroundColor(getColor());
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

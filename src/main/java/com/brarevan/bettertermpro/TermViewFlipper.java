/*
 * Flips between terminal windows, each child an EmulatorView. Switching through setDisplayedChild
 * pauses the outgoing view, switches, then resumes the incoming one, and when there is more than
 * one window it shows the new one's title in a short toast.
 */
package com.brarevan.bettertermpro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brarevan.bettertermemulatorlib.EmulatorView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The terminal windows, one EmulatorView each, one shown at a time. The window that comes
 * up is resumed and its title shown briefly.
 */
public class TermViewFlipper extends ViewFlipper implements Iterable<View> {
    public TermViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Iterates over a copy of the children taken now, so children added or removed during the loop
     * do not affect it.
     */
    public Iterator<View> iterator() {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        return views.iterator();
    }

    public void pauseCurrentView() {
        // Every child must be an EmulatorView for this cast; with no children there is no current
        // view and nothing is paused.
        EmulatorView view = (EmulatorView) getCurrentView();
        if (view != null) {
            view.onPause();
        }
    }

    public void resumeCurrentView() {
        EmulatorView view = (EmulatorView) getCurrentView();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        pauseCurrentView();
        super.setDisplayedChild(whichChild);
        resumeCurrentView();
        EmulatorView view = (EmulatorView) getCurrentView();
        if (view != null && getChildCount() > 1) {
            Toast.makeText(getContext(), view.getTitle(), Toast.LENGTH_SHORT).show();
        }
    }
}

package com.brarevan.bettertermemulatorlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.brarevan.BetterTermEmulator.R;

/**
 * This class implements a dialog to choose special characters.
 */
public class MyCharacterPickerDialog extends Dialog 
implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String LOG_TAG = "MyCharacterPickerDialog";
	
    private View mView;
    private Editable mText;
    private boolean mInsert;
    private Button mCancelButton;
    
    private String[] mNames;
    private String[] mSequences;
    private LayoutInflater mInflater; 
    
    public MyCharacterPickerDialog(Context context, View view,
            Editable text, String[] names, String[] sequences,
            boolean insert) {
        super(context, 0);
        mView = view;
        mText = text;
        mNames = names;
        mSequences = sequences;
        mInsert = insert;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Bind the dialog to the host view's application window token so it attaches to the window
        // showing the terminal.
        params.token = mView.getApplicationWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        
        setContentView(R.layout.lib_character_picker);
        GridView grid = (GridView) findViewById(R.id.characterPicker);
        grid.setAdapter(new OptionsAdapter(getContext()));
        grid.setOnItemClickListener(this);
        
        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);
    }
    
    /**
     * The position indexes mSequences, while the grid size comes from mNames. Both arrays must be
     * at least as long as mNames.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) 
    {
        // Pull the replace string from the array rather than the view.
        CharSequence replace = String.valueOf(mSequences[position]);
        replaceCharacterAndClose(replace);
    }
    
    /**
     * The user clicked the item for which we're replacing.  Update the
     * string being edited & close the dialog.
     */
    private void replaceCharacterAndClose(CharSequence replace) {
        int sel_end = Selection.getSelectionEnd(mText);
        // In insert mode, or with the cursor at the start, the text goes in at the cursor.
        // Otherwise the one character before the cursor is replaced. Example: with "abc" and the
        // cursor at 3, "c" is replaced.
        if (mInsert || (sel_end == 0)) {
            mText.insert(sel_end, replace);
        } else {
            mText.replace(sel_end-1, sel_end, replace);
        }
        dismiss();
    }
    
    /**
     * This is called when one of the Buttons is clicked.  This includes
     * both our character choices as well as the cancel button.
     */
    public void onClick(View v) {
        // Grid buttons also use this listener; a tap on one inserts the entry of mSequences that
        // the button holds in its tag, not its visible label (its name).
        if (v == mCancelButton) {
            dismiss();
        } else if (v instanceof Button) {
            CharSequence replace = (CharSequence) v.getTag();
            replaceCharacterAndClose(replace);
        }
    }

    
    private class OptionsAdapter extends BaseAdapter {
        public OptionsAdapter(Context context) {
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // This doesn't do any reusing of views.
            Button b = (Button) mInflater.inflate(R.layout.character_picker_button, null);
            b.setText(String.valueOf(mNames[position]));
            b.setTag(String.valueOf(mSequences[position]));
            b.setOnClickListener(MyCharacterPickerDialog.this);
            return b;
        }

        /**
         * The count comes from mNames alone, so a shorter mSequences array fails on the later
         * positions.
         */
        public final int getCount() {
            return mNames.length;
        }

        public final Object getItem(int position) {
            return String.valueOf(mNames[position]);
        }

        public final long getItemId(int position) {
            return position;
        }
    }
}

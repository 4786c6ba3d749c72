/*
 * Lets the user pick or close a terminal window held by TermService. Binding to the service gives
 * the service's own session list, after which the adapter is attached and rows are drawn from it;
 * the list's header row stands for a new window. A picked row is returned to the caller as an
 * index into the session list, and closing a row removes and finishes that session directly in the
 * service's list.
 */
package com.brarevan.bettertermpro;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevan.bettertermemulatorlib.session.TermSession;

import java.util.ArrayList;

/**
 * Lists the terminal windows by title, after a New window entry. Picking one returns its index
 * as EXTRA_WINDOW_ID (-1 for a new window); a window's close button ends that session.
 */
public class WindowList extends ListActivity {
    private ArrayList<TermSession> mSessions;

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mSessions = ((TermService.TSBinder) service).getService().getSessions();
            // The adapter is attached only here, so no row is drawn before the service connects.
            setListAdapter(mAdapter);
        }

        public void onServiceDisconnected(ComponentName className) {
            mSessions = null;
        }
    };

    private final BaseAdapter mAdapter = new BaseAdapter() {
        public int getCount() {
            return mSessions == null ? 0 : mSessions.size();
        }

        public Object getItem(int position) {
            return mSessions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = getLayoutInflater().inflate(R.layout.window_list_item, parent, false);
            ((TextView) item.findViewById(R.id.window_list_label)).setText(mSessions.get(position).getTitle());
            item.findViewById(R.id.window_list_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removing from the shared list also drops the session from TermService, so
                    // the service's onDestroy does not finish it a second time.
                    mSessions.remove(position).finish();
                    notifyDataSetChanged();
                }
            });
            return item;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().addHeaderView(getLayoutInflater().inflate(R.layout.window_list_new_window, getListView(), false));
        // Set first so that leaving without a pick, e.g. by back, reports a cancel.
        setResult(RESULT_CANCELED);
        bindService(new Intent(this, TermService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // The header takes list position 0, so position 1 is session 0 and the header gives -1.
        data.putExtra(BetterTermEmulator.EXTRA_WINDOW_ID, position - 1);
        setResult(RESULT_OK, data);
        finish();
    }
}

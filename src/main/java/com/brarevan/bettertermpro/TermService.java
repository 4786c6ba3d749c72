package com.brarevan.bettertermpro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brarevan.bettertermemulatorlib.session.TermSession;

import java.util.ArrayList;

/**
 * Holds the terminal sessions, so that they outlive the activity that shows them.
 */
public class TermService extends Service {
    private final ArrayList<TermSession> mTermSessions = new ArrayList<TermSession>();
    private final IBinder mTSBinder = new TSBinder();

    public class TSBinder extends Binder {
        public TermService getService() {
            return TermService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mTSBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * The service's own list: what callers add or remove stays.
     */
    public ArrayList<TermSession> getSessions() {
        return mTermSessions;
    }

    @Override
    public void onDestroy() {
        for (TermSession session : mTermSessions) {
            session.finish();
        }
        mTermSessions.clear();
        super.onDestroy();
    }
}

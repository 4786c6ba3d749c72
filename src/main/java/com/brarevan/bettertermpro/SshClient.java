/*
 * Builds a remote-session command line from the form and opens a terminal window that runs it. On
 * the start button, getCommandLine reads the checked protocol and the trimmed fields, the result
 * is wrapped in an exe: URI with "/" as the directory, and that URI starts BetterTermEmulator
 * before this screen closes. When no protocol button matches, the local shell preference is run
 * instead.
 */
package com.brarevan.bettertermpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The GUI for remote sessions: protocol, host, port, user name and identity make the command
 * line that a terminal window runs.
 */
public class SshClient extends Activity {
    private RadioGroup mProtocol;
    private EditText mHost;
    private EditText mPort;
    private EditText mUserName;
    private EditText mIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sshclient);
        mProtocol = (RadioGroup) findViewById(R.id.Protocol);
        mHost = (EditText) findViewById(R.id.sshhost);
        mPort = (EditText) findViewById(R.id.sshport);
        mUserName = (EditText) findViewById(R.id.sshusername);
        mIdentity = (EditText) findViewById(R.id.SshIdentity);
        findViewById(R.id.StartSshSession).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The URI puts the command line and "/" between '#' marks, the form TermSession
                // splits into a command line and a directory.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exe:#" + getCommandLine() + "#/"),
                        SshClient.this, BetterTermEmulator.class);
                startActivity(intent);
                // Closing here means going back from the terminal does not return to this form.
                finish();
            }
        });
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * e.g. "ssh -p 2222 -i /sdcard/id_rsa user@host", "telnet host 23", "ftp host", or the shell
     * preference for local.
     */
    String getCommandLine() {
        String host = text(mHost);
        String port = text(mPort);
        int protocol = mProtocol.getCheckedRadioButtonId();
        if (protocol == R.id.ProtocolSsh) {
            String user = text(mUserName);
            String identity = text(mIdentity);
            // Each option is added only when its field is non-empty; e.g. port "2222", no
            // identity, user "me" and host "h" give "ssh -p 2222 me@h".
            return "ssh" + (port.length() > 0 ? " -p " + port : "")
                    + (identity.length() > 0 ? " -i " + identity : "")
                    + " " + (user.length() > 0 ? user + "@" : "") + host;
        } else if (protocol == R.id.ProtocolTelnet || protocol == R.id.ProtocolFtp) {
            return (protocol == R.id.ProtocolTelnet ? "telnet " : "ftp ") + host
                    + (port.length() > 0 ? " " + port : "");
        }
        // An empty preference falls back to DEFAULT_SHELL, as TermSession does for an empty shell.
        String shell = PreferenceManager.getDefaultSharedPreferences(this).getString(BetterTerm.SHELL_KEY, "");
        return shell.length() > 0 ? shell : BetterTerm.DEFAULT_SHELL;
    }
}

/*
 * Collects the ration card number whose applications are to be tracked, checks it like the other
 * card-number entry screens, saves it under "RCnumber" and opens StatusSelection. Back always
 * leads to Dashboard.
 */
package nic.ap.epds.trackstatus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

/**
 * Fields are set in onCreate and shared with the submit listener.
 */
public class StatusEntry extends AppCompatActivity {
    AndroidUtil util;
    AlertDialog.Builder builder;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Deepam entry layout is reused, so the rcnumber and submit views come from it.
        setContentView(R.layout.activity_deepam_entry);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is kept for the submit listener, which stages the number and applies it.
        editor = preferences.edit();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }
        // setStatusBarColor needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        builder = new AlertDialog.Builder(StatusEntry.this);
        builder.setCancelable(false);
        util = new AndroidUtil(this);
        // Checked once at creation; the dialog is not cancelable, and its OK finishes this screen.
        if (!util.isOnline()) {
            builder.setMessage("NO INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            StatusEntry.this.finish();
                        }
                    }).create().show();
        }

        final EditText RCnumber = (EditText) findViewById(R.id.rcnumber);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, so an empty field gets the "valid" message rather than the
                // length one.
                if (RCnumber.getText().toString().isEmpty()) {
                    builder.setMessage("Please enter valid RC number")
                            .setCancelable(true).create().show();
                } else if (RCnumber.getText().toString().trim().length() != 15) {
                    // Length counts characters after trimming: fifteen letters or digits with
                    // surrounding spaces pass, and fourteen do not.
                    builder.setMessage("RC number should have 15 numbers")
                            .setCancelable(true).create().show();
                } else {
                    // Overwrites any RCnumber saved earlier, for example by Dashboard; "
                    // ap0123456789012 " is saved as AP0123456789012.
                    editor.putString("RCnumber", RCnumber.getText().toString().toUpperCase().trim());
                    Intent selection = new Intent(getBaseContext(), StatusSelection.class);
                    // setFlags replaces flags rather than adding them; CLEAR_TOP drops any screens
                    // above an existing StatusSelection in the task.
                    selection.addCategory(Intent.CATEGORY_HOME);
                    selection.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // apply comes before startActivity and updates the in-memory preferences at
                    // once, so StatusSelection reads the new number.
                    editor.apply();
                    startActivity(selection);
                    // Finishing here means this entry screen is not left under StatusSelection.
                    StatusEntry.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same action-bar menu as the other screens.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back goes to Dashboard whatever screen opened this one, using the same flags as the
        // forward path.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }
}

/*
 * Collects a ration card number, checks it, and passes it to the status screen through default
 * shared preferences under the key "RCnumber". onCreate styles the bars, warns when offline and
 * wires the submit button. A valid entry is saved with apply() before DeepamStatus starts and this
 * activity finishes. One AlertDialog.Builder is kept in a field and reused for every message, so
 * settings applied to it carry into later dialogs. Back always leads to Dashboard, not to the
 * previous screen.
 */
package nic.ap.epds.deepam;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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

import java.io.Serializable;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

@SuppressWarnings("deprecation")
public class StatusCheck extends AppCompatActivity implements Serializable {
    AndroidUtil util;
    AlertDialog.Builder builder;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ActionBar actionBar;


    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        // permitAll switches off every thread-policy check, so StrictMode does not report disk or
        // network work on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepam_entry);
        // The editor is created once here and reused by the submit handler; nothing is written
        // until apply() runs.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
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


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

// let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(Color.parseColor("#0099CC"));

        }

        // Non-cancelable by default, so the offline dialog can only be left through OK, which
        // closes the activity.
        builder = new AlertDialog.Builder(StatusCheck.this);
        builder.setCancelable(false);
        util = new AndroidUtil(this);

        // The dialog does not stop onCreate; the form below is still set up behind it.
        if (!util.isOnline()) {
            builder.setMessage("NO INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            StatusCheck.this.finish();
                        }
                    }).create().show();
        }

        final EditText RCnumber = (EditText) findViewById(R.id.rcnumber);
        Button submit = (Button) findViewById(R.id.submit);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected first, so the length check below only sees non-empty
                // text.
                if (RCnumber.getText().toString().isEmpty() || RCnumber.getText().toString() == null) {
                    builder.setMessage("Please enter valid RC number")
                            .setCancelable(true).create().show();

                } else {
                    // The length counts the trimmed characters, the value stored below. For example,
                    // 15 letters and digits pass, while 14 characters bring up this message.
                    if (RCnumber.getText().toString().trim().length() != 15){
                        builder.setMessage("RC number should have 15 numbers")
                                .setCancelable(true).create().show();
                    } else {
                        System.out.println("RCnumber==" + RCnumber.getText().toString().toUpperCase().trim());
                        // Stored uppercased and trimmed; RCDetails reads a value under this same
                        // key.
                        editor.putString("RCnumber", RCnumber.getText().toString().toUpperCase().trim());
                        Intent deepamStatus = new Intent(getBaseContext(), DeepamStatus.class);
                        deepamStatus.addCategory(Intent.CATEGORY_HOME);
                        deepamStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the activity started next already sees the new value.
                        editor.apply();
                        startActivity(deepamStatus);
                        StatusCheck.this.finish();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back clears the task, opens Dashboard and finishes this screen, instead of returning to
     * whatever launched it.
     */
    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }


    public void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Collects a card number, checks it, saves it and opens the status screen. onCreate relaxes the
 * thread policy, styles the bar, warns when offline and wires up the submit button. The click
 * handler accepts only a non-empty entry whose trimmed length is 15. It stores the entry
 * upper-cased under "RCnumber" in default shared preferences and starts GrievanceStatusActivity,
 * which reads that key.
 */
package nic.ap.epds.grievance;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class GrievanceStatusCheck extends AppCompatActivity implements Serializable {

    AlertDialog.Builder builder;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ActionBar actionBar;
    AndroidUtil util;

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        // permitAll turns off StrictMode's checks for the calling thread, such as disk or network
        // use; since this is the main thread, the relaxed policy also holds for code that runs on
        // it later.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        // The layout must provide rcnumber and submit; both are looked up without null checks.
        setContentView(R.layout.activity_deepam_entry);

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

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        // The offline warning and the validation messages share this builder. setMessage and
        // setCancelable replace earlier values, but an OK button set by the offline warning stays
        // and closes the screen when pressed.
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        util = new AndroidUtil(this);

        if (!util.isOnline()) {
            builder.setMessage("NO INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }

        final EditText RCnumber = (EditText) findViewById(R.id.rcnumber);

        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RCnumber.getText().toString().isEmpty() || RCnumber.getText().toString() == null) {
                    builder.setMessage("Please enter valid RC number")
                            .setCancelable(true).create().show();
                } else if (RCnumber.getText().toString().trim().length() != 15) {
                    builder.setMessage("RC number should have 15 numbers")
                            .setCancelable(true).create().show();
                } else {
                    System.out.println("RCnumber==" + RCnumber.getText().toString().toUpperCase().trim());
                    editor.putString("RCnumber", RCnumber.getText().toString().toUpperCase().trim());
                    Intent status = new Intent(getBaseContext(), GrievanceStatusActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes the status screen the root of a new
                    // task, and finish below also removes this screen.
                    status.addCategory(Intent.CATEGORY_HOME);
                    status.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // apply updates the in-memory preferences at once, so the status screen's
                    // getString sees the number even if the disk write has not finished.
                    editor.apply();
                    startActivity(status);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TASK takes effect only together with NEW_TASK, which is not set here, so Dashboard
        // opens in the current task, where CLEAR_TOP removes anything above an existing instance.
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

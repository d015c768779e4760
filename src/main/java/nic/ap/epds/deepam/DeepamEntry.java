/*
 * Screen where the user enters an RC number. After an emptiness check and a 15-character check,
 * the number is trimmed, upper-cased and saved in the default shared preferences under "RCnumber",
 * the key DeepamStatus reads. FemaleScreen is then started in place of this activity, and Back
 * leads to Dashboard.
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

public class DeepamEntry extends AppCompatActivity implements Serializable {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    AndroidUtil util;
    ActionBar actionBar;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme);
        // permitAll lifts StrictMode's checks for this thread, so disk or network work on the main
        // thread is not flagged; setting it before super.onCreate covers the activity's own setup.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deepam_entry);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = preferences.edit();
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
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        // One builder serves every dialog on this screen. The validation messages switch it to
        // cancelable, and that setting stays on the builder.
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        util = new AndroidUtil(this);
        // The online case needs no action; when offline, OK on the dialog finishes the activity.
        if (util.isOnline()) {


        } else {
            builder.setMessage("Please check your INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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
                    builder.setMessage("Please enter valid RC number").setCancelable(true).create().show();
                } else if (RCnumber.getText().toString().trim().length() != 15) {
                    builder.setMessage("RC number should have 15 numbers").setCancelable(true).create().show();
                } else {
                    System.out.println("RCnumber==" + RCnumber.getText().toString().toUpperCase().trim());
                    editor.putString("RCnumber", RCnumber.getText().toString().toUpperCase().trim());

                    Intent femaleScreen = new Intent(getBaseContext(), FemaleScreen.class);
                    femaleScreen.addCategory(Intent.CATEGORY_HOME);
                    femaleScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next screen can read the number as soon as it starts.
                    editor.apply();
                    startActivity(femaleScreen);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Instead of returning to the previous activity, Back starts Dashboard with clearing flags and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
    }
}

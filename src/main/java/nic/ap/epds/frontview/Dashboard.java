/*
 * The launcher screen. It takes the ration card number and the card holder's UID, checks them the
 * way the other entry screens check theirs, saves them to default shared preferences under
 * "RCnumber" (upper-cased and trimmed) and "UID", and opens the card services menu. Its other
 * buttons open the entry screens of the services that need only a card number: the Deepam
 * application and status, grievance entry and status, and application tracking.
 */
package nic.ap.epds.frontview;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import nic.ap.epds.R;
import nic.ap.epds.deepam.DeepamEntry;
import nic.ap.epds.deepam.StatusCheck;
import nic.ap.epds.grievance.GrievanceEntry;
import nic.ap.epds.grievance.GrievanceStatusCheck;
import nic.ap.epds.trackstatus.StatusEntry;
import nic.ap.epds.util.AndroidUtil;

/**
 * Every field is set once in onCreate and then shared by the click listeners below, which run
 * later on the main thread.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * One builder serves both the offline dialog and all the input messages; each setMessage
     * replaces the text before a new dialog is created from it.
     */
    AlertDialog.Builder builder;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ActionBar actionBar;
    AndroidUtil util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The editor is taken once and reused: submit stages both values on it and writes them
        // with a single apply.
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
        // setStatusBarColor exists only from Lollipop (API 21), so older devices skip the
        // status-bar colouring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        builder = new AlertDialog.Builder(Dashboard.this);
        builder.setCancelable(false);
        util = new AndroidUtil(this);
        // The check runs once, at creation, and the screen still builds behind the dialog; the
        // builder is not cancelable here, so the only way to close the dialog is OK, which
        // finishes Dashboard.
        if (!util.isOnline()) {
            builder.setMessage("NO INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Dashboard.this.finish();
                        }
                    }).create().show();
        }

        final EditText rcnumber = (EditText) findViewById(R.id.rcnumber);
        final EditText uid = (EditText) findViewById(R.id.uid);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rc = rcnumber.getText().toString();
                String aadhaar = uid.getText().toString();
                // The first failing check wins; each message can be dismissed.
                if (rc.isEmpty()) {
                    builder.setMessage("Please enter valid RC number").setCancelable(true).create().show();
                } else if (rc.trim().length() != 15) {
                    // The length is taken after trimming and counts characters, not digits: "
                    // AP0123456789012 " has 15 characters once trimmed and passes, while a
                    // 14-character entry gets this message.
                    builder.setMessage("RC number should have 15 numbers").setCancelable(true).create().show();
                } else if (aadhaar.isEmpty()) {
                    builder.setMessage("Please enter valid UID").setCancelable(true).create().show();
                } else if (aadhaar.length() != 12) {
                    // Unlike the card number, the UID is not trimmed, so twelve digits followed by
                    // a space count as 13 and fail here.
                    builder.setMessage("UID should have 12 numbers").setCancelable(true).create().show();
                } else {
                    // The saved card number is upper-cased and trimmed, so it holds exactly the 15
                    // characters checked above; the UID is saved as typed.
                    editor.putString("RCnumber", rc.toUpperCase().trim());
                    editor.putString("UID", aadhaar);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // CardListView already sees both values when it starts.
                    editor.apply();
                    // Dashboard is not finished, so it stays under the services menu in the task.
                    startActivity(new Intent(getBaseContext(), CardListView.class));
                }
            }
        });

        // These buttons only open their screens; nothing typed in the fields above is saved or
        // passed to them.
        open(R.id.deepam, DeepamEntry.class);
        open(R.id.deepamstatus, StatusCheck.class);
        open(R.id.grievance, GrievanceEntry.class);
        open(R.id.grievancestatus, GrievanceStatusCheck.class);
        open(R.id.trackstatus, StatusEntry.class);
    }

    /**
     * Makes the button with the given id open the given screen.
     */
    private void open(int buttonId, final Class<?> screen) {
        // Each call sets one listener on one button, and the intent it starts carries no extras.
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), screen));
            }
        });
    }
}

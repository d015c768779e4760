/*
 * Collects the 12-character UID of a new member, rejects it if it is empty, the wrong length or
 * equal to the UID already saved for the card, and otherwise saves it and opens UIDScreen. The
 * accepted UID is stored uppercased and trimmed under the lowercase key "uid", which
 * CheckMigration later reads and sends to the web service. Validation messages reuse one dialog
 * builder. Back returns to CardListView.
 */
package nic.ap.epds.addition;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;

public class UIDEntry extends AppCompatActivity implements Serializable {

    SharedPreferences.Editor editor;
    /**
     * Read from the uppercase key "UID", which is a different key from the lowercase "uid" this
     * screen writes; it is the card's existing UID and is used only to reject duplicates.
     */
    String UID;
    SharedPreferences prefs;
    ActionBar actionBar;
    AlertDialog.Builder builder;

    AndroidUtil util;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(R.style.AppTheme);
        // permitAll lifts every StrictMode check for this thread, so disk or network calls made on
        // the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uid_entry);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        editor = prefs.edit();
        UID = prefs.getString("UID", null);

        builder = new AlertDialog.Builder(UIDEntry.this);
        builder.setCancelable(false);

        util = new AndroidUtil(UIDEntry.this);
        Toast.makeText(UIDEntry.this, "Enter aadhaar number of new member", Toast.LENGTH_LONG).show();

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }
        // Change Status bar color using Window Manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }
        // Tapping OK closes the screen, but the submit button is still wired up below, so the form
        // stays usable until the user taps OK.
        if (util.isOnline() == false) {
            builder.setMessage("NO INTERNET CONNECTION").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            UIDEntry.this.finish();
                        }
                    }).create().show();
        }

        final EditText uid = (EditText) findViewById(R.id.uid);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and the first failure wins. For example, "" fails the
                // empty check, "12345" fails the length check, and a 12-character entry equal to
                // the saved UID is reported as a duplicate.
                if (uid.getText().toString().isEmpty() || uid.getText().toString() == null) {
                    // setCancelable(true) changes the shared builder, so every dialog built from
                    // it afterwards can be dismissed, unlike the offline dialog built earlier.
                    builder.setMessage("Please enter valid UID").setCancelable(true).create().show();
                } else if (uid.getText().toString().length() != 12) {
                    builder.setMessage("UID should have 12 numbers").setCancelable(true).create().show();
                } else if (uid.getText().toString().equals(UID)) {

                    builder.setMessage("UID already exists in this card").setCancelable(true).create().show();
                } else {

                    // Uppercasing and trimming happen only on the stored copy; the length and
                    // duplicate checks above compare the raw text.
                    editor.putString("uid", uid.getText().toString().toUpperCase().trim());

                    Intent setIntent = new Intent(getBaseContext(), UIDScreen.class);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    // setFlags replaces every flag already on the intent rather than adding to
                    // them, so only these three flags are set.
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // apply is called before startActivity so that the next screen sees the new
                    // "uid" when it reads preferences.
                    editor.apply();
                    startActivity(setIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back goes to CardListView with the same flags used on submit and does not save anything
     * typed into the field.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(getBaseContext(), CardListView.class);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(setIntent);
        UIDEntry.this.finish();
    }

}

/*
 * Asks the user to confirm moving a member whose UID the migration check found on another card;
 * the layout is shared with CheckMigration and the header is changed to "Member Migration". The
 * saved values "RCnumber", "newrc" and "uid" are read from default preferences, but here they are
 * only logged. The Next button sends the user to UploadPhoto when Yes is checked and to
 * CardListView otherwise, and finishes with result 1 either way. Back goes to Dashboard.
 */
package nic.ap.epds.addition;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

public class ConfirmMigration extends AppCompatActivity {
    ActionBar actionBar;

    private RadioGroup radioGroup;
    private RadioButton radioButtony;
    private RadioButton radioButtonn;
    private Button btnDisplay;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Loaded from preferences in onCreate; dist_code and migratingdistcode are never assigned in
     * this class.
     */
    String RCnumber, dist_code, migratingdistcode, newrc, uid;
    TextView rctv;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_check);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        AndroidUtil util = new AndroidUtil(ConfirmMigration.this);

        builder = new AlertDialog.Builder(ConfirmMigration.this);
        builder.setCancelable(false);

        // The offline dialog only ends the screen when OK is tapped; the rest of onCreate,
        // including the button wiring, still runs.
        if (util.isOnline() == false) {
            builder.setMessage("no Internet Connection").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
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

        RCnumber = prefs.getString("RCnumber", null);
        // The card number stored by CheckMigration when the service reply was anything other than
        // "100"; it is null if that branch never ran.
        newrc = prefs.getString("newrc", null);
        System.out.println("already exists in -->>" + newrc);
        uid = prefs.getString("uid", null);
        // The shared layout's rcnumber view is used as a bold heading, replacing whatever the
        // layout gives it.
        rctv = (TextView) findViewById(R.id.rcnumber);
        rctv.setTypeface(null, Typeface.BOLD);
        rctv.setText("Member Migration");

        addListenerOnButton();

    }

    /**
     * Must run after setContentView, because the button and radio views are found by id in the
     * current layout.
     */
    public void addListenerOnButton() {


        btnDisplay = (Button) findViewById(R.id.next);

        btnDisplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get selected radio button from radioGroup
                radioGroup = (RadioGroup) findViewById(R.id.yesorno);

                radioButtony = (RadioButton) findViewById(R.id.yes);
                radioButtonn = (RadioButton) findViewById(R.id.no);

                // Only a checked Yes continues the migration; a checked No and no selection at all
                // both take the else branch back to the card list.
                if (radioButtony.isChecked()) {
                    Intent setIntent = new Intent(getBaseContext(), UploadPhoto.class);

                    System.out.println("confirm migration dist--->" + dist_code);

                    editor.apply();
                    setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(setIntent);
                    // Result 1 is the value that CheckMigration's onActivityResult treats as the
                    // signal to close itself when the request code is 1.
                    setResult(1);
                    finish();
                } else {
                    Intent setIntent = new Intent(getBaseContext(), CardListView.class);

                    setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(setIntent);
                    setResult(1);
                    finish();
                }

            }

        });
    }

    /**
     * Back always goes to Dashboard, clearing the activities above it, instead of returning to the
     * migration check.
     */
    @Override
    public void onBackPressed() {

        Intent setIntent = new Intent(ConfirmMigration.this, Dashboard.class);
        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(setIntent);

        finish();

    }

}

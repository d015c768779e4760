/*
 * Lets the user pick, by radio button, which kind of head-of-family change to make, then opens the
 * screen that handles it. onCreate styles the bars and reads the card number stored under
 * "RCnumber" in the default shared preferences. It derives a district code from that number and
 * only then wires the Next button. The code is kept in a field and is saved to preferences under
 * "dist_code" only on the death path, just before ModifyHOF starts; the other path goes back to
 * CardListView. Back always leads to Dashboard.
 */
package nic.ap.epds.modification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

public class HOFModType extends AppCompatActivity {
    private Button btnDisplay;
    private RadioGroup radioGroup;
    private RadioButton radioButtony, radioButtonn;
    AlertDialog.Builder builder;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String newrc;
    String rcdistcode;
    /**
     * Set in onCreate before the button is wired, so the click handler always finds a value, one
     * of the codes 542 to 554.
     */
    String dist_code;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hofmod_type);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        AndroidUtil util = new AndroidUtil(this);
        builder = new AlertDialog.Builder(this);

        // The dialog does not stop onCreate: setup carries on, and the screen closes only when OK
        // is pressed.
        if (!util.isOnline()) {
            builder.setMessage("no Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        // Null when no card number was saved; the empty fallback below then matches no case and
        // ends at the default code.
        newrc = prefs.getString("RCnumber", null);
        System.out.println("rc===" + newrc);
        // substring(3, 5) takes the two characters at indexes 3 and 4. It throws if a stored number
        // is shorter than five characters.
        if (newrc != null) {
            rcdistcode = newrc.substring(3, 5);
        } else {
            rcdistcode = "";
        }
        // Map the district part of the ration card number to the district code
        if (rcdistcode.equalsIgnoreCase("01")) {
            dist_code = "542";
        } else if (rcdistcode.equalsIgnoreCase("02")) {
            dist_code = "543";
        } else if (rcdistcode.equalsIgnoreCase("03")) {
            dist_code = "544";
        } else if (rcdistcode.equalsIgnoreCase("04")) {
            dist_code = "545";
        } else if (rcdistcode.equalsIgnoreCase("05")) {
            dist_code = "546";
        } else if (rcdistcode.equalsIgnoreCase("06")) {
            dist_code = "547";
        } else if (rcdistcode.equalsIgnoreCase("07")) {
            dist_code = "548";
        } else if (rcdistcode.equalsIgnoreCase("08")) {
            dist_code = "549";
        } else if (rcdistcode.equalsIgnoreCase("09")) {
            dist_code = "550";
        } else if (rcdistcode.equalsIgnoreCase("10")) {
            // The codes stop following the pair order after "09": "10" gives 554, "11" gives 551,
            // "12" gives 553 and "13" gives 552.
            dist_code = "554";
        } else if (rcdistcode.equalsIgnoreCase("11")) {
            dist_code = "551";
        } else if (rcdistcode.equalsIgnoreCase("12")) {
            dist_code = "553";
        } else if (rcdistcode.equalsIgnoreCase("13")) {
            dist_code = "552";
        } else {
            // Any other pair, including the empty string left by a missing card number, falls back
            // to the same code as "01".
            dist_code = "542";
        }
        addListenerOnButton();
    }

    public void addListenerOnButton() {

        // Button
        btnDisplay = (Button) findViewById(R.id.next);


        btnDisplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                radioGroup = (RadioGroup) findViewById(R.id.yesorno);
                radioButtony = (RadioButton) findViewById(R.id.death);
                radioButtonn = (RadioButton) findViewById(R.id.others);

                // Only the death choice leads to ModifyHOF; "others", or no choice at all, takes
                // the else branch and returns to the card list.
                if (radioButtony.isChecked()) {
                    Intent mainActivity = new Intent(getBaseContext(), ModifyHOF.class);
                    editor.putString("dist_code", dist_code);
                    // apply() updates the in-memory preferences at once, so a screen started next
                    // reads the new dist_code even though the disk write finishes later.
                    editor.apply();
                    // With CLEAR_TOP and SINGLE_TOP, an existing ModifyHOF in the back stack is
                    // reused and the activities above it are dropped, instead of a second copy
                    // being stacked.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainActivity);
                    // Result code 1 reaches a caller only when this screen was started for a
                    // result.
                    setResult(1);
                    finish();
                } else {
                    Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainActivity);
                    setResult(1);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it goes to Dashboard and clears whatever
        // sits above an existing Dashboard instance.
        Intent mainActivity = new Intent(this, Dashboard.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivity);
        finish();
    }
}

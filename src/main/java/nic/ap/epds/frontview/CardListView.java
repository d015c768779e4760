/*
 * Shows the main menu of card services after checking the ration card number and UID that earlier
 * screens stored in default shared preferences. onCreate builds the menu and starts ValidateCard.
 * That task sends the pair to WebService.checkCardandUID and reads the district code from the
 * reply into distcode. Each member-service item writes distcode back to preferences under
 * "distcode" before it starts its screen. Most screens start with request code 1, so a child that
 * returns result 1 also closes this activity, and failure dialogs here set result 1 for this
 * activity's own caller.
 */
package nic.ap.epds.frontview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import nic.ap.epds.R;
import nic.ap.epds.addition.UIDEntry;
import nic.ap.epds.address.AddressChange;
import nic.ap.epds.fps.RCDetails;
import nic.ap.epds.modification.HOFModType;
import nic.ap.epds.modification.ModifyMember;
import nic.ap.epds.removal.RemoveMember;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.CustomList;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class CardListView extends AppCompatActivity {
    private String RCnumber, UID;
    /**
     * Written by the background thread in doInBackground, and only a local copy of it is passed on
     * to onPostExecute.
     */
    SoapObject response = null;
    /**
     * Stays null until ValidateCard parses a reply other than "101". An item tapped before then
     * stores null under "distcode".
     */
    String distcode = null;
    SharedPreferences prefs;
    AndroidUtil util;
    ProgressDialog progressDialog;

    AlertDialog.Builder builder;
    SharedPreferences.Editor editor;
    ActionBar actionBar;

    /**
     * The click listener dispatches on these exact labels, so renaming one here without changing
     * the matching case string leaves that item doing nothing.
     */
    String[] screens = {"Know your Entitlement", "Ration Card Search",
            "Member Addition", "Member Modification",
            "Member Removal", "Address Change"
    };
    /**
     * Paired with screens by index, so both arrays must keep the same order and length.
     */
    Integer[] imageId = {
            R.mipmap.allot, R.mipmap.card_search, R.mipmap.icon_add,
            R.mipmap.icon_modify, R.mipmap.icon_remove, R.mipmap.icon_address,
    };
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        // RCnumber and UID are read from this store, not from the launching Intent.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            //set background color of action bar
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }

        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        util = new AndroidUtil(this);

        RCnumber = prefs.getString("RCnumber", null);
        RCnumber = util.filterBad(RCnumber);

        // The dialog only queues a return to the Dashboard. onCreate still runs on, so the list is
        // built and ValidateCard starts behind the dialog.
        if (RCnumber.equals("")) {
            builder.setMessage("Invalid input details")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            CardListView.this.startActivity(mainActivity);
                            CardListView.this.setResult(1);
                            finish();
                        }
                    }).create().show();
        }
        // A single editor is kept for the life of the activity and reused by every click case.
        editor = prefs.edit();

        // Like the empty-input check, this does not return early. The list and the validation task
        // are still set up while the dialog is showing.
        if (!util.isOnline()) {
            builder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CardListView.this.finish();
                        }
                    }).create().show();
        }
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        try {
            CustomList adapter = new CustomList(CardListView.this, screens, imageId);
            list = (ListView) findViewById(R.id.rclist);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {


                    // The case is chosen from the row's displayed text rather than its position.
                    // For example, tapping the third row matches "Member Addition" through its
                    // TextView.
                    TextView v = (TextView) view.findViewById(R.id.txt);

                    switch (v.getText().toString()) {

                        case "Know your Entitlement":
                            Intent KT = new Intent(getBaseContext(),
                                    RCDetails.class);
                            // Request code 1 routes this child's result to onActivityResult, where
                            // result 1 closes this screen too.
                            startActivityForResult(KT, 1);
                            break;
                        case "Ration Card Search":
                            Intent search = new Intent(getBaseContext(),
                                    CardSearch.class);
                            // Plain startActivity, so nothing CardSearch returns reaches
                            // onActivityResult.
                            startActivity(search);
                            break;
                        case "Member Addition":
                            // apply() writes asynchronously, but the in-memory preferences already
                            // hold the value when the child reads it with getString.
                            editor.putString("distcode", distcode);
                            editor.apply();
                            Intent AD = new Intent(getBaseContext(),
                                    UIDEntry.class);
                            startActivityForResult(AD, 1);
                            break;
                        case "Member Modification":
                            editor.putString("distcode", distcode);
                            editor.apply();
                            Intent MOD = new Intent(getBaseContext(),
                                    ModifyMember.class);
                            startActivityForResult(MOD, 1);
                            break;
                        case "Member Removal":
                            editor.putString("distcode", distcode);
                            editor.apply();
                            Intent REM = new Intent(getBaseContext(),
                                    RemoveMember.class);
                            startActivityForResult(REM, 1);
                            break;
                        case "Address Change":
                            editor.putString("distcode", distcode);
                            editor.apply();
                            Intent AC = new Intent(getBaseContext(),
                                    AddressChange.class);
                            startActivityForResult(AC, 1);
                            break;
                        case "Modify Family Head":
                            editor.putString("distcode", distcode);
                            editor.apply();
                            Intent MF = new Intent(getBaseContext(),
                                    HOFModType.class);
                            startActivityForResult(MF, 1);
                            break;
                        case "Surrender of Card":
                            Toast.makeText(getApplicationContext(), "Feature Under Development", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
            // Runs last, after the adapter and listener are attached. Any exception thrown up to
            // and including this call falls to the catch below.
            new ValidateCard().execute();
        } catch (Exception er) {
            er.printStackTrace();

            builder.setMessage("Network error.Try again")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(),
                                    Dashboard.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            CardListView.this.startActivity(mainActivity);
                            CardListView.this.setResult(1);
                            finish();

                        }
                    }).create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Set on both paths: true for the help item, or whatever the superclass returns for any
        // other item.
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent help = new Intent(getBaseContext(), HelpActivity.class);
                startActivity(help);
                flag = true;
                break;
            default: // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the Dashboard instead of the previous screen. CLEAR_TOP with
        // SINGLE_TOP reuses an existing Dashboard and drops activities above it.
        Intent mainActivity = new Intent(CardListView.this,
                Dashboard.class);
//return to the existing dashboard, clearing activities above it
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 1 that finishes with result 1 causes this menu to
        // close as well, so the stack unwinds to what lies beneath it.
        if ((requestCode == 1) && (resultCode == 1)) {
            finish();
        }
    }


    /**
     * Shows a blocking progress dialog, validates the card and UID off the UI thread, then decides
     * on the UI thread whether the user may stay on the menu.
     */
    public class ValidateCard extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // UID is read on the UI thread before doInBackground, which then uses the outer fields
            // directly.
            UID = prefs.getString("UID", null);
            System.out.println(UID + "/----rcno-----" + RCnumber);
            progressDialog = new ProgressDialog(CardListView.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {

            // Stays null when the inputs fail the format check. onPostExecute shows the same
            // network-error dialog for that as for a failed call.
            SoapObject responseCard = null;
            String pattern = "^[a-zA-Z0-9]*$";
            // The pattern's * would accept an empty string, so the length checks do the real
            // gating. A 15-character letters-and-digits RC with a 12-character UID passes, while a
            // 14-character RC or an 11-character UID skips the web call. UID's characters are
            // never checked, only its length.
            if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern) && UID != null && UID.length() == 12) {

                try {
                    response = WebService
                            .checkCardandUID(RCnumber, UID);
                } catch (Exception e) {
                    response = null;
                }
                responseCard = response;
            }
            return responseCard;
        }


        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            String cardResponse = "";
            // A new builder replaces the one from onCreate, so a message and button set there
            // cannot carry over into these dialogs.
            builder = new AlertDialog.Builder(CardListView.this);
            builder.setCancelable(false);
            try {
                if (soapObject != null) {
                    System.out.println("--  soapObject first-----" + soapObject.toString());
                    // Each pass overwrites cardResponse, so only the last property is kept. With
                    // no properties it stays "", which then fails the "100" check below.
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        cardResponse = soapObject.getProperty(i).toString();

                        System.out.println("soap*******--" + cardResponse);
                    }

                    // The exact value "101" skips parsing. Any other value must contain "_":
                    // "100_12" gives msg "100" and distcode "12". A value with no underscore makes
                    // splitstr[1] throw, and the catch shows "Network Error.Try Again".
                    if (!cardResponse.equals("101")) {
                        // response has the form "<message>_<district code>"
                        String[] splitstr = cardResponse.split("_");
                        String msg = splitstr[0];
                        distcode = splitstr[1];

                        System.out.println(distcode + "--   messageResponse-----" + msg);
                    }
                    // A substring test, not equality. "100_12" passes and keeps the user on the
                    // menu, while "101" or "200_12" shows the mismatch dialog.
                    if (!cardResponse.contains("100")) {

                        builder.setMessage("Incorrect RC number & UID combination")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                        // setFlags replaces any flags already set and leaves out
                                        // SINGLE_TOP, unlike the other dialogs. This path also
                                        // sets no result before finishing.
                                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        CardListView.this.startActivity(mainActivity);
                                        CardListView.this.finish();

                                    }
                                }).create().show();

                    }

                    // Dismissed on every non-null reply that parses, whether or not the mismatch
                    // dialog was shown.
                    progressDialog.dismiss();

                } else {
                    // Reached when doInBackground returned null, either because the format check
                    // failed or because the service call threw.
                    builder.setMessage("Network error.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    CardListView.this.startActivity(mainActivity);
                                    CardListView.this.setResult(1);
                                    finish();
                                }
                            }).create().show();
                }


            } catch (Exception er) {
                // Also catches the index error from a reply that has no underscore. The user then
                // gets the same return-to-Dashboard path as a network failure.
                er.printStackTrace();

                builder.setMessage("Network Error.Try Again")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                CardListView.this.startActivity(mainActivity);
                                CardListView.this.setResult(1);
                                finish();
                            }
                        }).create().show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a progress dialog still showing when the activity ends, for example after
        // finish() from a dialog button, so it is not left attached to a destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}

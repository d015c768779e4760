/*
 * Lists the members of one ration card, other than the head, so the user can choose one to remove.
 * onCreate wires the Next button and starts RemovalTask. The task reads the card number and
 * district code from default shared preferences and checks that the card number is 15 letters or
 * digits. It fetches the card through WebService.getMembersforRemoval, and in onPostExecute adds
 * one radio button per non-"self" member. Each button's id equals its row's index in memberrows.
 * The click handler relies on that to save the chosen row with the card and district to
 * preferences before opening ConfirmRemoval. Every failure ends in a dialog that returns to
 * CardListView.
 */
package nic.ap.epds.removal;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class RemoveMember extends AppCompatActivity {
    WebService service;
    SoapObject response = null;
    Button btn;
    AndroidUtil util;
    int arraycount = 0;
    RadioGroup rg;
    RadioButton radioButton;
    ActionBar actionBar;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * rctv shows the card number once members are listed.
     */
    TextView rctv, label;
    /**
     * Loaded in RemovalTask.onPreExecute and written back to preferences when a member is chosen.
     */
    private String RCnumber = "";
    ProgressDialog progressDialog;
    AlertDialog.Builder builder;
    String distcode = null;
    /**
     * Full rows with the unmasked uid, in the same order as the radio buttons; the index of a row
     * is the id of its button.
     */
    List<String> memberrows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_member);
        rctv = (TextView) findViewById(R.id.card);
        label = (TextView) findViewById(R.id.label);
        btn = (Button) findViewById(R.id.next);
        rg = (RadioGroup) findViewById(R.id.myRadioGroup);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        util = new AndroidUtil(this);
        // The dialog does not end onCreate: the listener is still attached and RemovalTask still
        // starts, and pressing OK finishes the activity.
        if (!util.isOnline()) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
        // Attached before any members exist; memberrows stays empty until RemovalTask fills it.
        addListenerOnButton();

        // ******************Start of actionbar properties****************************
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
            window.setStatusBarColor(Color.parseColor("#0099CC"));

        }
        // ************************End of actionbar properties*****************************************//*

        new RemovalTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Registers the Next handler that turns the checked button into preference entries and moves
     * on to ConfirmRemoval.
     */
    public void addListenerOnButton() {

        // each button listener
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get selected radiobutton

                // find the radiobutton by returned id
                int selectedId = rg.getCheckedRadioButtonId();

                // The checked id is the row number given in onPostExecute, so it also serves as
                // the index into memberrows below; a button must be checked for the lookup to
                // succeed.
                radioButton = (RadioButton) findViewById(selectedId);
                Intent confirm = new Intent(RemoveMember.this, ConfirmRemoval.class);
                confirm.addCategory(Intent.CATEGORY_HOME);
                confirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                System.out.println(distcode + "(((((uid)))))))" + radioButton.getText().toString());
                // "uid" receives the whole unmasked row, not only the uid, so ConfirmRemoval reads
                // name, uid, relation and serial number together.
                editor.putString("uid", memberrows.get(selectedId));
                editor.putString("RCnumber", RCnumber);
                // The text before the first "|" is the member name: a row "A  |  B  |  C  |  D"
                // stores "A".
                editor.putString("member", memberrows.get(selectedId).split("\\|")[0].trim());
                editor.putString("distcode", distcode);
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the values when ConfirmRemoval starts.
                editor.apply();
                startActivity(confirm);

                // Finished so back from ConfirmRemoval does not return to this list.
                finish();
            }

        });

    }


    /**
     * Fetches the card's member list and builds the radio list, or shows one of the error dialogs.
     */
    public class RemovalTask extends AsyncTask<String, SoapObject, SoapObject> {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before doInBackground, so the background check and the later
            // click handler see the same values.
            RCnumber = prefs.getString("RCnumber", null);
            distcode = prefs.getString("distcode", null);
            progressDialog = new ProgressDialog(RemoveMember.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject response;
            String pattern = "^[a-zA-Z0-9]*$";
            // The card number must be exactly 15 letters or digits; null, "ABC123" or a
            // 15-character value with a space return null without any network call, and
            // onPostExecute shows the network error dialog.
            if (RCnumber == null || RCnumber.length() != 15 || !RCnumber.matches(pattern)) {
                return null;
            } else {
                service = new WebService();
                // Stored both locally and in the activity field; the task result is what
                // onPostExecute uses.
                response = RemoveMember.this.response = service.getMembersforRemoval(RCnumber);
                return response;

            }
        }

        @Override
        protected void onPostExecute(SoapObject s) {
            super.onPostExecute(s);
            SoapObject soapObj = null, details = null;
            String app_status = "";
            // radio button ids are indexes into memberrows
            int row = 0;
            builder = new AlertDialog.Builder(RemoveMember.this);
            builder.setCancelable(false);
            try {
                // Covers both a failed number check and an empty reply.
                if (s == null) {
                    builder.setMessage("Network error.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    setResult(1);
                                    finish();
                                }
                            })
                            .create()
                            .show();
                } else {

                    // Each pass overwrites soapObj, so the last property of the reply is the one
                    // parsed; if the reply has no properties soapObj stays null and the next call
                    // throws into the catch.
                    for (int i = 0; i < s.getPropertyCount(); i++) {

                        soapObj = (SoapObject) s.getProperty(i);
                        System.out.println("--  soapObject-----" + s.toString());

                    }

                    System.out.println("soapObj--" + soapObj.getPropertyCount());

                    // details is the same "rationCardDetails" child on every pass, while
                    // app_status ends as the text of soapObj's last property, so the status must
                    // come last.
                    for (int i = 0; i < soapObj.getPropertyCount(); i++) {

                        details = (SoapObject) soapObj.getProperty("rationCardDetails");
                        System.out.println("--  rationCardDetails-----" + soapObj.getProperty(i).toString());
                        app_status = soapObj.getProperty(i).toString();
                    }

                    // Only a status of "Valid", in any letter case, with a details block present
                    // leads to the member list.
                    if (app_status.equalsIgnoreCase("Valid") && details != null) {
                        // Property 0 of details holds card-level data and the rest are members, so
                        // two or fewer properties mean at most one member and nothing removable.
                        if (details.getPropertyCount() <= 2) {
                            builder.setMessage("Cannot remove family head.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(mainActivity);
                                            setResult(1);
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {

                            System.out.println("details-getPropertyCount-" + details.getPropertyCount());
                            arraycount = details.getPropertyCount();
                            // The card entry at index 0 carries "rcstatus"; only an "Active" card,
                            // in any letter case, lists members.
                            SoapObject carddetails = (SoapObject) details.getProperty(0);
                            if (carddetails.getProperty("rcstatus").toString().equalsIgnoreCase("Active")) {

                                // Starts at 1 to skip the card entry; with 4 properties, entries 1
                                // to 3 are members.
                                for (int j = 1; j < details.getPropertyCount(); j++) {
                                    carddetails = (SoapObject) details.getProperty(j);
                                    String membername = "NA";
                                    String uid = "NA", maskeduid = "NA", relation = "NA", slno = "NA";
                                    // Each field is read in its own try so a property lookup that
                                    // throws sets just that field to "NA" and the row is still
                                    // shown.
                                    try {
                                        membername = carddetails.getProperty("memberName").toString();
                                    } catch (Exception e) {
                                        membername = "NA";
                                    }
                                    try {
                                        uid = carddetails.getProperty("uid").toString();
                                        maskeduid = uid;

                                        // Only 12-character values are masked: "123456789012"
                                        // shows as "XXXXXXXX9012", and since the 8-character
                                        // prefix is found first at position 0 and cannot fit again
                                        // in the 4 remaining characters, exactly that prefix is
                                        // replaced; other lengths show unmasked.
                                        if (maskeduid.length() == 12) {
                                            String first = maskeduid.substring(0, 8);
                                            maskeduid = maskeduid.replace(first, "XXXXXXXX");
                                        }
                                    } catch (Exception e) {
                                        uid = "NA";
                                        maskeduid = "NA";
                                    }
                                    try {
                                        relation = carddetails.getProperty("relation").toString();
                                    } catch (Exception e) {
                                        relation = "NA";
                                    }
                                    try {
                                        slno = carddetails.getProperty("slNo").toString();
                                    } catch (Exception e) {
                                        slno = "NA";
                                    }

                                    // The head (relation "self") is never offered for removal. row
                                    // counts only the added rows, which keeps each id equal to the
                                    // matching index in memberrows.
                                    if (!relation.equalsIgnoreCase("self")) {
                                        memberrows.add(membername + "  |  " + uid + "  |  " + relation + "  |  " + slno);

                                        // The label shows the masked uid while memberrows keeps
                                        // the full one at the same index.
                                        radioButton = new RadioButton(RemoveMember.this);
                                        radioButton.setId(row);
                                        // Each new button is checked as it is added, so the group
                                        // ends with the last member checked by default.
                                        radioButton.setChecked(true);
                                        radioButton.setText(membername + "  |  " + maskeduid + "  |  " + relation + "  |  " + slno);
                                        radioButton.setTextColor(Color.parseColor("#0D4F8B"));
                                        radioButton.setLeft(10);
                                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                                        rg.addView(radioButton);
                                        row++;
                                    }
                                }
                            } else {
                                builder.setMessage("Inactive Card.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(mainActivity);
                                                setResult(1);
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                            // The header is set only on this branch, after an Active or Inactive
                            // card with members has been read.
                            rctv.setTypeface(null, Typeface.BOLD);
                            rctv.setText("Details of : " + RCnumber);
                            // Only this branch closes the progress dialog here; the other dialogs
                            // show over it until their OK finishes the activity and onDestroy
                            // dismisses it.
                            progressDialog.dismiss();
                        }
                    } else {
                        builder.setMessage("Invalid Ration Card")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(mainActivity);
                                        setResult(1);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            } catch (Exception e) {
                // Reached when the reply's shape differs from what is expected, such as a property
                // that is not a SoapObject or a missing "rcstatus".
                e.printStackTrace();
                builder.setMessage("Network error.Try again")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainActivity);
                                setResult(1);
                                finish();
                            }
                        })
                        .create()
                        .show();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the card list and drops this screen.
        Intent cardList = new Intent(getBaseContext(), CardListView.class);
        cardList.addCategory(Intent.CATEGORY_HOME);
        cardList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(cardList);
        finish();

    }
}

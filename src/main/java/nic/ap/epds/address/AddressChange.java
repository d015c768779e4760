/*
 * Looks up the ration card number saved in default shared preferences through a SOAP web service.
 * It lists each member whose relation is self and whose status is A as a radio button, then passes
 * the card's details on to ConfirmAddressMod. onCreate wires the Next button and the styling and
 * starts the ChangeAddress task. That task reads RCnumber and distcode, calls the service only for
 * a well-formed number, and parses the reply into this activity's fields, the list and the radio
 * group. The button handler reads those same fields and writes them back to shared preferences, so
 * it relies on onPostExecute having run first.
 */
package nic.ap.epds.address;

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

public class AddressChange extends AppCompatActivity {
    SharedPreferences prefs;
    ActionBar actionBar;

    TextView label, rctv;

    AndroidUtil util;

    /**
     * Written by doInBackground on the worker thread; onPostExecute reads its own parameter of the
     * same name instead.
     */
    SoapObject response = null;

    WebService service;

    ProgressDialog progressDialog;
    Button btn;
    RadioGroup rg;
    RadioButton radioButton;
    /**
     * These defaults survive whenever the reply lacks the matching property, so "NA", a null
     * fpshop or an empty relationcode can reach shared preferences when Next is pressed.
     */
    String member = "NA", mandalcode = "NA", uid = "NA", relation = "NA", relationcode = "", mandalname = "NA", fpshop = null, memberId = "NA", villageName = "NA";
    private String RCnumber = "";
    AlertDialog.Builder builder;
    /**
     * Labels of the listed members in the order their radio buttons were created, so index n
     * matches the button given id n.
     */
    List<String> list = new ArrayList<String>();
    String distcode = null;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_change);

        rctv = (TextView) findViewById(R.id.card);
        label = (TextView) findViewById(R.id.label);
        btn = (Button) findViewById(R.id.next);
        rg = (RadioGroup) findViewById(R.id.myRadioGroup);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        util = new AndroidUtil(this);
        // onCreate keeps going after showing this dialog, so the listener, styling and lookup task
        // below are still set up while offline.
        if (!util.isOnline()) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(
                    "No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            finish();
                        }
                    }).create().show();

        }

        // Registered before the task runs; the handler only reads the parsed fields when it is
        // clicked.
        addListenerOnButton();

//action bar
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }


//statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // setStatusBarColor only takes effect with this flag set, and both need API 21, hence
            // the Lollipop check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        // onPreExecute runs at once on the UI thread, and the reply comes back later through
        // onPostExecute.
        new ChangeAddress().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses the task's progress dialog if it is still up, so it does not outlive the
     * activity's window.
     */
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void addListenerOnButton() {

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // getCheckedRadioButtonId returns the id set in onPostExecute, which equals the
                // button's index in list. With nothing checked it returns -1, and list.get(-1)
                // throws IndexOutOfBoundsException into the catch below.
                try {

                    // get selected radio button from radioGroup
                    int selectedId = rg.getCheckedRadioButtonId();

                    // find the radiobutton by returned id
                    radioButton = (RadioButton) findViewById(selectedId);

                    Intent intent = new Intent(AddressChange.this, ConfirmAddressMod.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK with CLEAR_TASK makes ConfirmAddressMod the root of a fresh task,
                    // so Back from there does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // list.get(selectedId) is evaluated here, so this print is where a missing
                    // selection fails before anything is saved.
                    System.out.println(uid + "((((((((uid)))))))" + list.get(selectedId));
                    // The card details go to the next screen through default shared preferences
                    // rather than intent extras, overwriting any earlier values under these keys.
                    editor.putString("uid", uid);
                    editor.putString("RCnumber", RCnumber);
                    editor.putString("fpshop", fpshop);
                    editor.putString("member", member);
                    editor.putString("distcode", distcode);
                    editor.putString("mandalcode", mandalcode);
                    editor.putString("mandalname", mandalname);
                    editor.putString("memberId", memberId);
                    // The "relation" key receives the relation code from the card entry, not the
                    // relation text read from member entries.
                    editor.putString("relation", relationcode);
                    editor.putString("mandalname", mandalname);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next activity can read these values straight away.
                    editor.apply();
                    startActivity(intent);
                    AddressChange.this.finish();

                } catch (Exception e) {

                    e.printStackTrace();

                    // builder is whichever one was last assigned, by onPostExecute or by the
                    // offline check in onCreate.
                    builder.setMessage("Invalid card details.")

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    AddressChange.this.setResult(1);
                                    AddressChange.this.finish();

                                }
                            }
                            ).create().show();

                }
            }

        });
    }

    /**
     * Back restarts CardListView as the root of a new task instead of popping to whatever was
     * below this screen.
     */
    public void onBackPressed() {

        Intent intent = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        AddressChange.this.finish();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * all three share the activity's fields.
     */
    public class ChangeAddress extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();

            // getString returns null when the key is absent, and a null RCnumber makes
            // doInBackground skip the service call.
            RCnumber = prefs.getString("RCnumber", null);
            distcode = prefs.getString("distcode", null);
            System.out.println("distcode-----" + distcode);

            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it on its
            // main path or onDestroy does.
            progressDialog = new ProgressDialog(AddressChange.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {

            String pattern = "^[a-zA-Z0-9]*$";

            // Accepts exactly 15 ASCII letters or digits. A 14-character value, or one containing
            // a space or hyphen, returns null without calling the service.
            if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern)) {
                service = new WebService();
                response = service.getMembersforModification(RCnumber);
                return response;
            } else
                return null;
        }


        /**
         * Expects the last child of the reply to hold a rationCardDetails child. Entry 0 of that
         * child carries the card fields, and later entries are members.
         */
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            SoapObject soapObject = null, details = null;
            String memberstatus = "NA", msg = "";
            int row = 0;

            builder = new AlertDialog.Builder(AddressChange.this);
            builder.setCancelable(false);
            try {

                if (response != null) {
                    // Only the last child is kept. An empty reply leaves soapObject null, and the
                    // next line's NullPointerException goes to the catch.
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        soapObject = (SoapObject) response.getProperty(i);
                        System.out.println("--  soapObject-----" + response.toString());
                    }

                    System.out.println("soapObj--" + soapObject.getPropertyCount());

                    // A child with one property or none is reported as an inactive card.
                    if (soapObject.getPropertyCount() > 1) {
                        for (int i = 0; i < soapObject.getPropertyCount(); i++) {

                            // Each pass fetches the same named child again. msg ends up as the
                            // text of the last property, and only "Valid" in any case continues.
                            details = (SoapObject) soapObject.getProperty("rationCardDetails");
                            System.out.println("--  rationCardDetails-----" + soapObject.getProperty(i).toString());
                            msg = soapObject.getProperty(i).toString();
                        }

                        // Any other message adds no buttons and shows no dialog; only the heading
                        // and the dismissal below follow.
                        if (msg.equalsIgnoreCase("Valid")) {

                            SoapObject carddetails = (SoapObject) details.getProperty(0);

                            // Card status comes from entry 0 of the details; anything but "Active"
                            // in any case gives the inactive-card dialog.
                            if (carddetails.getProperty("rcstatus").toString().equalsIgnoreCase("Active")) {

                                // Each pass reads the same carddetails child, so the fields end up
                                // with its values. The print indexes it by c, so it must have at
                                // least as many properties as details has entries, or the catch
                                // below takes over.
                                for (int c = 0; c < details.getPropertyCount(); c++) {

                                    carddetails = (SoapObject) details.getProperty("carddetails");
                                    System.out.println("--  carddetails-----" + carddetails.getProperty(c).toString());

                                    if (carddetails.hasProperty("mandalId"))
                                        mandalcode = carddetails.getProperty("mandalId").toString();
                                    if (carddetails.hasProperty("fpsid"))
                                        fpshop = carddetails.getProperty("fpsid").toString();
                                    if (carddetails.hasProperty("mandalName"))
                                        mandalname = carddetails.getProperty("mandalName").toString();
                                    if (carddetails.hasProperty("villageName"))
                                        villageName = carddetails.getProperty("villageName").toString();
                                    if (carddetails.hasProperty("hofuid"))
                                        uid = carddetails.getProperty("hofuid").toString();
                                    if (carddetails.hasProperty("cardHolderName"))
                                        member = carddetails.getProperty("cardHolderName").toString();
                                    if (carddetails.hasProperty("relationCode"))
                                        relationcode = carddetails.getProperty("relationCode").toString();


                                }

                                System.out.println("details-getPropertyCount-" + details.getPropertyCount());

                                // Starts at 1 because entry 0 is the card-level entry read above.
                                for (int j = 1; j < details.getPropertyCount(); j++) {

                                    // relation and memberstatus are not reset per entry, so an
                                    // entry missing either property keeps the previous entry's
                                    // value.
                                    carddetails = (SoapObject) details.getProperty(j);
                                    if (carddetails.hasProperty("relation"))
                                        relation = carddetails.getProperty("relation").toString();
                                    // Only a self entry sets memberId, and a later self entry
                                    // overwrites an earlier one.
                                    if (carddetails.hasProperty("slNo") && relation.equalsIgnoreCase("self"))
                                        memberId = carddetails.getProperty("slNo").toString();
                                    if (carddetails.hasProperty("status"))
                                        memberstatus = carddetails.getProperty("status").toString();

                                    // Example: entries self/A, spouse/A and son/I add one button,
                                    // leaving row at 1.
                                    if (relation.equalsIgnoreCase("self") && memberstatus.equalsIgnoreCase("A")) {

                                        list.add(member + "  |  " + mandalname + "  |  " + villageName);
                                        radioButton = new RadioButton(AddressChange.this);
                                        // The id equals the index of the label in list, which the
                                        // button handler relies on. 0 is a usable id because
                                        // View.NO_ID is -1.
                                        radioButton.setId(row);
                                        // RadioGroup keeps a single button checked, so the last
                                        // button added this way is the default selection.
                                        radioButton.setChecked(true);
                                        radioButton.setText(member + "  |  " + mandalname + "  |  " + villageName);
                                        radioButton.setTextColor(Color.parseColor("#0D4F8B"));
                                        radioButton.setLeft(10);
                                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                        rg.addView(radioButton);

                                        row++;
                                    }

                                }

                                System.out.println("row size-->>" + row);
                                // No listed member means there is nothing to choose, so the user
                                // is sent back to CardListView.
                                if (row == 0) {
                                    builder.setMessage("Invalid Card Details")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(mainActivity);
                                                    AddressChange.this.setResult(1);
                                                    AddressChange.this.finish();

                                                }
                                            }
                                            ).create().show();

                                }
                            } else {
                                // An rcstatus other than Active is handled here.
                                builder.setMessage("Inactive Card.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(mainActivity);
                                                AddressChange.this.setResult(1);
                                                AddressChange.this.finish();

                                            }
                                        }
                                        ).create().show();

                            }
                        }
                    } else {
                        // A reply whose last child has at most one property is handled here.
                        builder.setMessage("Inactive Card.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(mainActivity);
                                        AddressChange.this.setResult(1);
                                        AddressChange.this.finish();

                                    }
                                }
                                ).create().show();

                    }

                    // Set for every non-null reply that parsed without an exception, including the
                    // cases that also show a dialog.
                    rctv.setTypeface(null, Typeface.BOLD);
                    rctv.setText("Details of : " + RCnumber);

                    // The null-reply and exception paths below leave the progress dialog showing;
                    // onDestroy dismisses it once the dialog's OK finishes the activity.
                    progressDialog.dismiss();

                } else {
                    // Reached when the number failed validation or the service returned null.
                    builder.setMessage("Invalid details.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    AddressChange.this.setResult(1);
                                    AddressChange.this.finish();

                                }
                            }
                            ).create().show();

                }
            } catch (Exception e) {
                // Catches any cast failure, null property or out-of-range index in the parsing
                // above, with the same dialog and return path as when no member was listed.
                e.printStackTrace();

                builder.setMessage("Invalid Card Details")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent mainActivity = new Intent(AddressChange.this.getBaseContext(), CardListView.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainActivity);
                                AddressChange.this.setResult(1);
                                AddressChange.this.finish();

                            }
                        }
                        ).create().show();

            }
        }
    }
}

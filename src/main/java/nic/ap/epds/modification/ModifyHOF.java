/*
 * Loads the members of the ration card stored under "RCnumber" and shows a row for each member
 * whose relation is not "self", with a spinner of relations beside each name. onCreate styles the
 * bars and starts ModifyFamilyHead. Its background step calls
 * WebService.getMembersforModification, and its onPostExecute parses the SOAP reply on the main
 * thread and builds rows under the maintab table. A reply that is missing, not "Valid", or that
 * fails to parse ends in a dialog that returns to CardListView. Spinner choices go to the shared
 * relation field through onItemSelected, and the Modify button added after the rows only logs its
 * own row.
 */
package nic.ap.epds.modification;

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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class ModifyHOF extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    TableLayout tab;
    /**
     * After the build this is the last member row created; the Modify click handler later
     * reassigns it.
     */
    TableRow tr;
    TextView tv;
    Spinner spinner;
    WebService service;
    Button btn;
    ProgressDialog progressDialog;
    /**
     * Shared by every spinner in the table, so it holds only the latest selection from any row,
     * not one value per member.
     */
    String relation = null;
    /**
     * Status text read from the reply; it stays empty when the reply's inner object has no
     * properties, which then counts as not Valid.
     */
    String msg = "";
    AlertDialog.Builder builder;
    AndroidUtil util;
    /**
     * Written on the background thread and also returned; onPostExecute works from the returned
     * value.
     */
    SoapObject response = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView rctv, label;
    private String RCnumber = "";
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_hof);
        rctv = (TextView) findViewById(R.id.card);
        label = (TextView) findViewById(R.id.label);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        RCnumber = prefs.getString("RCnumber", null);
        util = new AndroidUtil(this);

        // setCancelable(false) means only OK closes this dialog, and OK finishes the activity;
        // onCreate still continues, so the fetch below still starts.
        if (!util.isOnline()) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();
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
        // A fresh task instance is needed for each run because an AsyncTask can execute only once.
        new ModifyFamilyHead().execute();

    }

    // --------------------Background web service call for Family Head Details---------------------------------------------------
    public class ModifyFamilyHead extends AsyncTask<String, SoapObject, SoapObject> {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so waiting cannot be cut short; it is dismissed after a Valid build,
            // or by onDestroy when the screen closes.
            progressDialog = new ProgressDialog(ModifyHOF.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }

        @Override
        protected SoapObject doInBackground(String... arg0) {
            SoapObject careholderdetailsresponse = null;
            String pattern = "^[a-zA-Z0-9]*$";
            // The card number must be exactly 15 letters or digits. Anything else, null included,
            // skips the call and returns null, which onPostExecute reports as a network error.
            if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern)) {
                service = new WebService();
                response = service.getMembersforModification(RCnumber);
                careholderdetailsresponse = response;
            }
            return careholderdetailsresponse;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // A screen closed or rotated meanwhile has no window left to show a dialog on.
            if (isFinishing() || isChangingConfigurations()) {
                return;
            }
            SoapObject soapObj = null, details = null;
            builder = new AlertDialog.Builder(ModifyHOF.this);
            try {

                if (soapObject != null) {

                    // Each pass overwrites soapObj, so only the last top-level property is used.
                    // With no properties it stays null, and the next dereference throws into the
                    // catch.
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        soapObj = (SoapObject) soapObject.getProperty(i);
                        System.out.println("--  soapObject-----" + soapObject.toString());
                    }
                    System.out.println("soapObj--" + soapObj.getPropertyCount());

                    // msg ends up holding the last property of the wrapper as a string. The member
                    // table is built only when that equals "Valid", ignoring case; any other text is
                    // shown as it is.
                    for (int i = 0; i < soapObj.getPropertyCount(); i++) {
                        // details is fetched by name, so every pass yields the same object.
                        details = (SoapObject) soapObj.getProperty("rationCardDetails");
                        System.out.println("--  rationCardDetails-----" + soapObj.getProperty(i).toString());
                        msg = soapObj.getProperty(i).toString();
                    }
                    if (msg.equalsIgnoreCase("Valid")) {
                        System.out.println("details-getPropertyCount-" + details.getPropertyCount());
                        tab = (TableLayout) findViewById(R.id.maintab);
                        btn = new Button(ModifyHOF.this);
                        // Starts at 1, so property 0 of details never becomes a row.
                        for (int j = 1; j < details.getPropertyCount(); j++) {
                            System.out.println("--   detailsgetProperty-----" + details.getProperty(j).toString());
                            spinner = new Spinner(ModifyHOF.this);
                            tr = new TableRow(ModifyHOF.this);
                            tv = new TextView(ModifyHOF.this);
                            // A property that is not a SoapObject throws ClassCastException here,
                            // which the catch turns into the retry dialog.
                            SoapObject carddetails = (SoapObject) details.getProperty(j);
                            System.out.println("--   memberName-----" + carddetails.getProperty("memberName").toString());
                            // A member whose relation reads "self", in any case, gets no row.
                            // Every other member gets its serial number and name, then a relation
                            // spinner.
                            if (!carddetails.getProperty("relation").toString().equalsIgnoreCase("self")) {
                                tv.setText(carddetails.getProperty("slNo").toString() + "    " + carddetails.getProperty("memberName").toString());
                                tv.setTextSize(20);
                                tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                                // Each spinner gets its own adapter over the modifiedrelations
                                // array, and all of them share this activity as listener.
                                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ModifyHOF.this, R.array.modifiedrelations, android.R.layout.simple_spinner_item);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Set The Adapter
                                spinner.setAdapter(adapter);
                                spinner.setOnItemSelectedListener(ModifyHOF.this);

                                tr.addView(spinner);
                                // A new row has no parent yet, so this removal does nothing on
                                // first add. It only guards against adding a view that already has
                                // a parent, which would throw.
                                if (tr.getParent() != null) ((ViewGroup) tr.getParent()).removeView(tr);
                                tab.addView(tr);
                            }

                        }

                        // The Modify button sits in a row of its own after all the member rows.
                        TableRow btnrow = new TableRow(ModifyHOF.this);
                        btn.setText("Modify");
                        btn.setTextColor(Color.parseColor("#FFFFFF"));
                        btn.setBackgroundColor(Color.parseColor("#00838F"));
                        btnrow.addView(btn);
                        if (btnrow.getParent() != null) ((ViewGroup) btnrow.getParent()).removeView(btnrow);
                        tab.addView(btnrow);
                    } else {
                        // Any status other than Valid is shown word for word; OK returns to
                        // CardListView and ends this screen.
                        builder.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainActivity);
                                setResult(1);
                                finish();
                            }
                        })
                                .create()
                                .show();
                        // Returning here skips the header text and the button handler below.
                        return;
                    }

                    // The header changes only after a Valid reply has been turned into rows.
                    rctv.setTypeface(null, Typeface.BOLD);
                    rctv.setText("Change member relationships wrt HOF");
                    progressDialog.dismiss();
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println(tr.getChildCount());
                            // The bound is read from tr before each pass, but the first pass moves
                            // tr to the button's own row. The loop therefore ends up printing that
                            // row's children; the cast holds because Button extends TextView.
                            for (int k = 0; k < tr.getChildCount(); k++) {
                                tr = (TableRow) v.getParent();
                                tv = (TextView) tr.getChildAt(k);
                                System.out.println(tv.getText().toString());

                            }
                        }
                    });
                } else {
                    // A null result, such as the one doInBackground returns for a rejected card
                    // number, reaches this branch.
                    builder.setMessage("Network Error.Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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

            } catch (Exception e) {
                // Any exception while reading the reply, such as a missing property or an
                // unexpected type, ends in this dialog, which also leads back to CardListView.
                e.printStackTrace();
                builder.setMessage("Network error.Try again")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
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

    // --------------------------------------------------------family relations---------------------------------------------------------------------------------------------
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // parent is the spinner of the row whose selection changed.
        relation = parent.getSelectedItem().toString();
        // Android also calls this once as each spinner first shows its initial item, so relation
        // is set before the user picks anything.
        System.out.println(parent.getItemAtPosition(position).toString() + "////rel====" + relation);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the action_bar menu resource into the action bar.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing progress dialog, for example after an error
        // dialog, from outliving the window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        Intent cardList = new Intent(getBaseContext(), CardListView.class);
        // Back goes to CardListView rather than to HOFModType. setFlags replaces any flags already
        // on the intent, unlike addFlags used elsewhere.
        cardList.addCategory(Intent.CATEGORY_HOME);
        cardList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(cardList);
        finish();
    }

}

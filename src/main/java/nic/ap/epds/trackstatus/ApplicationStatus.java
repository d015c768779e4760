/*
 * Shows the details of one application, looked up by a reference id through a SOAP call. onCreate
 * binds eight TextViews and styles the bars. It reads "refid" and "RCnumber" from default shared
 * preferences and derives distcode from characters 3–4 of RCnumber, then always starts
 * CheckAppStatus. That task builds the final id (adding distcode and "mob" unless the id starts
 * with "CS"), calls getAppStatusDetails off the UI thread and fills the views on success. Every
 * failure shows a non-cancelable dialog whose OK button returns to Dashboard with result 1 and
 * finishes this activity.
 */
package nic.ap.epds.trackstatus;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * Nothing shown here is saved or restored; the screen is built only from shared preferences at
 * creation and from the single SOAP response.
 */
public class ApplicationStatus extends AppCompatActivity {

    ActionBar actionBar;
    TextView appid, rcnum, apptype, mobiapp, appdate, actdate, status, pending;
    WebService service;
    /**
     * The last result of getAppStatusDetails; it is written on the background thread and also
     * handed to onPostExecute as the task result.
     */
    private SoapObject response = null;
    private String app_id;
    private String rc_num;
    private String typeofapp;
    private String mobi_app;
    private String app_date;
    private String act_date;
    private String app_status;
    private String pending_with;
    /**
     * Holds the respMessage of the last child read in onPostExecute; comparing it with "success"
     * chooses between filling the views and showing "No Data Found".
     */
    private String message;
    private ProgressDialog progressDialog;
    AndroidUtil util;
    /**
     * Assigned in onCreate and again in CheckAppStatus.onPreExecute; the result dialogs in
     * onPostExecute use the second builder.
     */
    AlertDialog.Builder builder;
    SharedPreferences prefs;
    /**
     * The reference id from preferences; doInBackground overwrites it in place when it adds the
     * distcode and "mob" prefix.
     */
    private String refid = "";
    /**
     * Stays empty when RCnumber is absent or its characters 3–4 match none of "01" to "13"; the
     * built id then starts with just "mob".
     */
    String distcode = "";
    String RCnumber = "";

    String[] dists = {"542", "543", "544", "545", "546", "547", "548", "549", "550", "551", "552", "553", "554"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_status);
        appid = (TextView) findViewById(R.id.appid);
        rcnum = (TextView) findViewById(R.id.rcum);
        apptype = (TextView) findViewById(R.id.apptype);
        mobiapp = (TextView) findViewById(R.id.mobiapp);
        appdate = (TextView) findViewById(R.id.appdate);
        actdate = (TextView) findViewById(R.id.actdate);
        status = (TextView) findViewById(R.id.status);
        pending = (TextView) findViewById(R.id.pending);
        try {
            util = new AndroidUtil(this);
            service = new WebService();
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // The offline dialog does not stop onCreate: setup continues and CheckAppStatus is
            // still started beneath it, and OK only finishes this activity.
            if (!util.isOnline()) {
                builder.setMessage("No Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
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
            //changing the status bar color only works with Android 5.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#0099CC"));
            }
            // Both keys default to null, so a missing RCnumber skips the mapping below, and a
            // missing or empty refid makes doInBackground return null.
            prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationStatus.this);
            refid = prefs.getString("refid", null);
            RCnumber = prefs.getString("RCnumber", null);
            if (RCnumber != null) {

                System.out.println("rc****" + RCnumber);
                // The characters at indexes 3 and 4 pick distcode; e.g. "ABC05…" gives "05" and so
                // "546". The codes "10" to "13" break the running order and give "554", "551",
                // "553" and "552". An RCnumber shorter than 5 characters throws here and lands in
                // the catch below.
                if (RCnumber.substring(3, 5).equals("01")) {
                    distcode = "542";
                } else if (RCnumber.substring(3, 5).equals("02")) {
                    distcode = "543";
                } else if (RCnumber.substring(3, 5).equals("03")) {
                    distcode = "544";
                } else if (RCnumber.substring(3, 5).equals("04")) {
                    distcode = "545";
                } else if (RCnumber.substring(3, 5).equals("05")) {
                    distcode = "546";
                } else if (RCnumber.substring(3, 5).equals("06")) {
                    distcode = "547";
                } else if (RCnumber.substring(3, 5).equals("07")) {
                    distcode = "548";
                } else if (RCnumber.substring(3, 5).equals("08")) {
                    distcode = "549";
                } else if (RCnumber.substring(3, 5).equals("09")) {
                    distcode = "550";
                } else if (RCnumber.substring(3, 5).equals("10")) {
                    distcode = "554";
                } else if (RCnumber.substring(3, 5).equals("11")) {
                    distcode = "551";
                } else if (RCnumber.substring(3, 5).equals("12")) {
                    distcode = "553";
                } else if (RCnumber.substring(3, 5).equals("13")) {
                    distcode = "552";
                }
                System.out.println("code==" + distcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.setMessage("Network Error.Try later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainActivity);
                            setResult(1);
                            dialog.dismiss();
                            finish();
                        }
                    })

                    .create()
                    .show();
        }

        // Runs in every case, even after an offline or error dialog, so the task's progress dialog
        // can appear on top of an earlier dialog.
        new CheckAppStatus().execute();


    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Back always goes to Dashboard with CLEAR_TOP and CLEAR_TASK, dropping the task stack rather
     * than returning to the previous screen.
     */
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();

    }

    /**
     * Takes no parameters: it reads refid, distcode and service from the enclosing activity and
     * returns the SOAP result to the UI thread.
     */
    public class CheckAppStatus extends AsyncTask<String, SoapObject, SoapObject> {


        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancelable builder, so the result dialogs do not reuse a message or
            // button set on the builder created in onCreate.
            builder = new AlertDialog.Builder(ApplicationStatus.this);
            builder.setCancelable(false);
            progressDialog = new ProgressDialog(ApplicationStatus.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {


            // A null or empty refid returns null without calling the service, and onPostExecute
            // reports that as "Invalid ration card.".
            if (refid != null && !refid.isEmpty()) {

                // Ids starting with "CS" are sent unchanged; any other id gets distcode and "mob"
                // in front, e.g. distcode "542" and refid "123" give "542mob123". The result is
                // stored back into refid, so running the task again on the same activity would add
                // the prefix a second time.
                if (!refid.startsWith("CS")) {

                    refid = distcode + "mob" + refid;
                }
                System.out.println("---" + refid + "<<<<<<");

                // trim() strips surrounding whitespace from the whole built id before the call,
                // which runs off the UI thread.
                response = service.getAppStatusDetails(refid.trim());
                return response;
            } else {
                return null;
            }

        }


        /**
         * Expects results1 to hold one or more child SoapObjects, each carrying a respMessage and
         * a searchMobAppData child with named fields. Both branches of the property-count test run
         * the same code. An empty response, a failed cast or a missing required field throws, and
         * the outer catch turns that into "No records found".
         */
        protected void onPostExecute(SoapObject results1) {
            super.onPostExecute(results1);
            SoapObject results = null;
            try {
                SoapObject details = null;

                if (results1 != null) {
                    System.out.println(results1.getPropertyCount());
                    System.out.println(results1.toString());
                    if (results1.getPropertyCount() > 2) {
                        System.out.println(">>>>" + results1.getPropertyCount());
                        // Walks every child only to keep the last one: results and message end up
                        // taken from the final child, and earlier children are overwritten.
                        for (int i = 0; i < results1.getPropertyCount(); i++) {
                            results = (SoapObject) results1.getProperty(i);
                            message = results.getProperty("respMessage").toString();
                        }

                        // Each pass reads the same results object by name, so details and message
                        // come out the same as from a single read of respMessage and
                        // searchMobAppData.
                        for (int d = 0; d < results.getPropertyCount(); d++) {
                            message = results.getProperty("respMessage").toString();
                            details = (SoapObject) results.getProperty("searchMobAppData");
                        }

                        System.out.println(details.getPropertyCount() + "|||||" + details.toString());
                        // equalsIgnoreCase accepts "success", "SUCCESS" and similar; any other
                        // message shows "No Data Found".
                        if (message.equalsIgnoreCase("success")) {

                            // Every pass reads the same named properties into the same views, so
                            // one pass gives the final state; when details has no properties the
                            // views keep their layout text.
                            for (int j = 0; j < details.getPropertyCount(); j++) {
                                System.out.println("$$$$" + details.getProperty(j).toString());
                                try {
                                    // Only assignto is optional: if it is missing the screen shows
                                    // "Not Available" instead of failing as a whole.
                                    pending.setText(details.getProperty("assignto").toString());
                                } catch (Exception e) {
                                    pending.setText("Not Available");
                                }
                                actdate.setText(details.getProperty("dateofaction").toString());
                                appdate.setText(details.getProperty("dateofapp").toString());
                                appid.setText(details.getProperty("epdsappno").toString());
                                mobiapp.setText(details.getProperty("mobileappno").toString());
                                // The card number shown comes from preferences, not from the
                                // response.
                                rcnum.setText(RCnumber);
                                status.setText(details.getProperty("status").toString());
                                apptype.setText(details.getProperty("typeofapp").toString());
                            }
                        } else {
                            builder.setMessage("No Data Found")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(mainActivity);
                                            setResult(1);
                                            finish();
                                        }
                                    })

                                    .create()
                                    .show();

                        }


                    } else {
                        // Reached when results1 has two or fewer children; it is handled exactly
                        // like the branch above.
                        System.out.println(">>>>" + results1.getPropertyCount());
                        for (int i = 0; i < results1.getPropertyCount(); i++) {
                            results = (SoapObject) results1.getProperty(i);
                            message = results.getProperty("respMessage").toString();
                        }

                        for (int d = 0; d < results.getPropertyCount(); d++) {
                            message = results.getProperty("respMessage").toString();
                            details = (SoapObject) results.getProperty("searchMobAppData");
                        }

                        System.out.println(details.getPropertyCount() + "|||||" + details.toString());
                        if (message.equalsIgnoreCase("success")) {

                            for (int j = 0; j < details.getPropertyCount(); j++) {
                                System.out.println("$$$$" + details.getProperty(j).toString());
                                try {
                                    pending.setText(details.getProperty("assignto").toString());
                                } catch (Exception e) {
                                    pending.setText("Not Available");
                                }
                                actdate.setText(details.getProperty("dateofaction").toString());
                                appdate.setText(details.getProperty("dateofapp").toString());
                                appid.setText(details.getProperty("epdsappno").toString());
                                mobiapp.setText(details.getProperty("mobileappno").toString());
                                rcnum.setText(RCnumber);
                                status.setText(details.getProperty("status").toString());
                                apptype.setText(details.getProperty("typeofapp").toString());
                            }
                        } else {
                            builder.setMessage("No Data Found")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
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


                    // The progress dialog is dismissed here only after a non-null response has
                    // been handled; on the other paths it stays until onDestroy dismisses it.
                    progressDialog.dismiss();

                } else {
                    // results1 is null when refid was missing or empty, or when the service call
                    // itself returned null.
                    builder.setMessage("Invalid ration card.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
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
                // Catches every runtime failure above, such as an empty response or a missing
                // field; the message is the same whatever the cause.
                e.printStackTrace();
                builder.setMessage("No records found")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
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
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a progress dialog that is still showing when the activity is destroyed, so it
        // is not left attached to a window that no longer exists.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

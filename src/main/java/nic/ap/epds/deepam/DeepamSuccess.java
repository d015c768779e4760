/*
 * Posts a completed applicant record to the web service and shows the service's reply. onCreate
 * reads the applicant fields from the default SharedPreferences written by earlier screens. It
 * swaps the village value for a code from DataBaseHelper when one is found, then starts
 * DeepamPost. DeepamPost shows a progress dialog and sends all twelve fields only when none of
 * them is null. On completion it either puts the last returned resp_msg into the success TextView
 * or shows a dialog that leads back to Dashboard or DeepamEntry.
 */
package nic.ap.epds.deepam;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.Serializable;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class DeepamSuccess extends AppCompatActivity implements Serializable {
    AndroidUtil util;
    WebService service;
    /**
     * Set by doInBackground and read again in onPostExecute; it stays null when the post is
     * skipped, which sends onPostExecute to its failure dialog.
     */
    SoapObject response = null;
    DataBaseHelper myDbHelper;
    /**
     * Loaded in onCreate with getString and a null default, so any key never written leaves its
     * field null and blocks the post; message holds the reply text shown on success.
     */
    String rc_num = "", uid_num = "", app_name = "",
            app_age = "", address = "", doorno = "",
            app_vill = "", app_fh = "", phone_no = "",app_dist = "",app_mand="",
            gas = "",message="";
    SharedPreferences prefs;
    TextView success;
    ProgressDialog progressDialog;
    AlertDialog.Builder builder;
    ActionBar actionBar;
    /**
     * Village code returned by DataBaseHelper.getVillageCode; zero is treated as no match.
     */
    int vill_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepam_success);
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));

                actionBar.setTitle("AePDS-AP");
                actionBar.setSubtitle("Government of Andhra Pradesh");
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setIcon(R.mipmap.aplogo);
                actionBar.show();
            }
            // Non-cancelable so the user must press OK; onPostExecute replaces this builder with a
            // fresh one.
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#0099CC"));

            }

            success = (TextView) findViewById(R.id.success);
            util = new AndroidUtil(this);
            service = new WebService();

            // The offline dialog does not stop onCreate: preferences are still read and DeepamPost
            // is still started, and OK only finishes this activity.
            if (!util.isOnline()) {
                builder.setMessage("NO INTERNET CONNECTION")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            rc_num = prefs.getString("RCnumber", null);
            uid_num = prefs.getString("uid_num", null);
            app_name = prefs.getString("app_name", null);
            app_age = prefs.getString("app_age", null);
            address = prefs.getString("address", null);
            doorno = prefs.getString("doorno", null);
            app_vill = prefs.getString("app_vill", null);
            app_fh = prefs.getString("app_fh", null);
            phone_no = prefs.getString("phone_no", null);
            gas = prefs.getString("gas", null);
            // Both codes are read under their "_code" keys, which FemaleScreen writes from the
            // last member record it read.
            app_dist = prefs.getString("dist_code", null);
            app_mand = prefs.getString("mand_code", null);
            System.out.println("-in successactitvity gas id---"+gas);

            myDbHelper = new DataBaseHelper(this);
            // Lookup uses district, mandal and the stored village value; for example a return of
            // 42 makes app_vill "42", while a return of 0 keeps the stored value as it was.
            vill_id=myDbHelper.getVillageCode(app_dist, app_mand, app_vill);
            if (vill_id!= 0)
            {
                app_vill = String.valueOf(vill_id);
            }

            // Started last so every field it sends has already been loaded and converted.
            new DeepamPost().execute();

        } catch (Exception e) {
            e.printStackTrace();
            builder.setMessage("Unable to post data.Try later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing Dashboard in the back
                            // stack and drops the activities above it.
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainActivity);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers finish() being called while the task's dialog is still up, as happens on the
        // failure paths of onPostExecute.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Takes no parameters; it reads the activity's fields directly and writes the reply into the
     * shared response field.
     */
    public class DeepamPost extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the screen stays blocked until the success path dismisses it or
            // the activity is finished.
            progressDialog = new ProgressDialog(DeepamSuccess.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        protected SoapObject doInBackground(String... params) {
            service = new WebService();
            // If any of the twelve values is null the web service is not called and response,
            // still null, is returned.
            if (rc_num != null &&
                    uid_num != null &&
                    app_name != null &&
                    app_age != null &&
                    address != null &&
                    doorno != null &&
                    app_vill != null &&
                    app_fh != null &&
                    phone_no != null &&
                    app_dist != null &&
                    app_mand != null &&
                    gas != null
                    )

            {
                response = service.postDeepamDetails(rc_num, uid_num, app_name,
                        app_age, address, doorno, app_vill, app_fh, phone_no,
                        app_dist,app_mand, gas);
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject s) {
            super.onPostExecute(s);

            builder = new AlertDialog.Builder(DeepamSuccess.this);
            builder.setCancelable(false);
            try {
                // s and response are the same object here, because doInBackground returns the
                // field.
                if ((s != null) && (response != null)) {

                    System.out.println("getPropertyCount " + response.getPropertyCount());

                    // Each child is cast to SoapObject and message is overwritten on every pass,
                    // so only the last child's resp_msg is shown; with three children, the third
                    // message appears, and with none, message keeps its earlier value.
                    for (int k = 0; k < response.getPropertyCount(); k++) {
                        SoapObject soapObj = (SoapObject) response.getProperty(k);

                        message = soapObj.getProperty("resp_msg").toString();
                    }

                    // Dismissed only on this path; the other branches rely on finish() and
                    // onDestroy to remove it.
                    progressDialog.dismiss();
                    success.setText(message);
                    success.setTypeface(null, Typeface.BOLD);
                    success.setSelected(true);


                } else {
                    builder.setMessage("Unable to post data.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    setResult(1);
                                    finish();
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                builder.setMessage("Network Error.Please try later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mainActivity = new Intent(getBaseContext(), DeepamEntry.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainActivity);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back always goes to Dashboard instead of the previous screen, so the entry screens are
        // not revisited.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }
}

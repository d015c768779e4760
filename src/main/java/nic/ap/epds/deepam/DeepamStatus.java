/*
 * Shows the application status for the RC number saved under "RCnumber" in the default shared
 * preferences. onCreate wires the views and starts AppStatus, which shows a blocking progress
 * dialog and calls WebService.getDeepamStatus off the main thread. In onPostExecute the task then
 * fills four text views from the response or shows a message. Results travel through activity
 * fields that the task writes. Each error dialog returns to Dashboard with result code 1.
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

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class DeepamStatus extends AppCompatActivity {

    /**
     * Written by doInBackground and handed to onPostExecute; it stays null when the call throws,
     * which is shown as a network error.
     */
    SoapObject response = null;
    String message = "";
    ProgressDialog progressDialog;
    WebService service;
    TextView success,date,name,regno,status;
    /**
     * These start empty; appregno is filled only by a record that reports success, and its
     * emptiness decides between showing the details and "No Records Found".
     */
    String appname="",appdate="",rcstatus="",appregno="", rc_num = "";
    AndroidUtil util;
    AlertDialog.Builder builder;
    SharedPreferences prefs;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepam_status);

        success = (TextView) findViewById(R.id.success);
        name = (TextView) findViewById(R.id.appname);
        date = (TextView) findViewById(R.id.appdate);
        regno = (TextView) findViewById(R.id.appregno);
        status = (TextView) findViewById(R.id.appstatus);
        actionBar = getSupportActionBar();

        try {

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
                actionBar.setTitle("AePDS-AP");
                actionBar.setSubtitle("Government of Andhra Pradesh");
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setIcon(R.mipmap.aplogo);
                actionBar.setLogo(R.mipmap.aplogo);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#0099CC"));
            }
            util = new AndroidUtil(this);
            service = new WebService();

            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            // Nothing is done when online; AppStatus still starts below while the offline dialog
            // is showing.
            if (util.isOnline()) {

            } else {
                builder.setMessage("Please check your INTERNET CONNECTION")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Result code 1 is set before finishing, and Dashboard is started
                                // with flags that reuse an instance already in the stack.
                                setResult(1);
                                finish();
                                startActivity(mainActivity);

                            }
                        }).create().show();
            }

            prefs= PreferenceManager.getDefaultSharedPreferences(this);
            // The value is null if no screen saved a number; it is passed to the web
            // service unchanged.
            rc_num = prefs.getString("RCnumber", null);
            // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
            // the main thread.
            new AppStatus().execute();

        } catch (Exception e){
            // Any exception during setup, including one from starting the task, takes the same
            // route back to Dashboard.
            builder.setMessage("Network error.Please try later.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainActivity);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismissing a dialog that is still showing keeps its window from leaking when the activity is
     * destroyed before the task ends.
     */
    @Override
    public void onDestroy()  {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * The task's parameters are unused, since the RC number comes from rc_num, and no progress is
     * ever published.
     */
    public class AppStatus extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(DeepamStatus.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {

            // Each run builds a fresh WebService, replacing the one made in onCreate.
            service = new WebService();
            try {
                response = service.getDeepamStatus(rc_num);
            } catch (Exception e) {
                // Any failure of the call becomes a null response rather than an exception on the
                // worker thread.
                response=null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            // Dismissed before any branch, so the dialog closes whatever the outcome.
            progressDialog.dismiss();
            try {
                if (response != null) {
                    System.out.println("getPropertyCount "+response.toString());
                    // Each child is a record; message is overwritten on every pass, and the screen
                    // shows the last record whose resp_msg is "success", if any.
                    for (int k=0;k<response.getPropertyCount();k++){
                        // The cast expects every child to be a SoapObject; any other child throws
                        // ClassCastException and reaches the "Unable to post data" dialog.
                        SoapObject soapObj = (SoapObject) response.getProperty(k);
                        // Prints the record's first property.
                        System.out.println("**getProperty: " + soapObj.getProperty(0));
                        // The property is turned into text and compared case-insensitively, so
                        // "Success" and "SUCCESS" both count.
                        message=soapObj.getProperty("resp_msg").toString();

                        if(message.equalsIgnoreCase("success")) {

                            appregno=soapObj.getProperty("reg_no").toString();
                            rcstatus=soapObj.getProperty("status").toString();
                            appdate=soapObj.getProperty("applicationdate").toString();
                            appname=soapObj.getProperty("app_name").toString();

                        }
                    }
                    // With two records, the first "success" with reg_no "R1" and the second
                    // "failed", appregno is still "R1", so the details show even though message
                    // ends as "failed".
                    if(!appregno.isEmpty()) {
                        regno.setText("Registration No : " + appregno);
                        status.setText("Application Status : " + rcstatus);
                        date.setText("Application Date : " + appdate);
                        name.setText("Applicant Name : " + appname);
                    } else
                    {
                        // With no "success" record, or an empty response, this branch runs,
                        // showing "No Records Found".
                        success.setText("No Records Found");
                        success.setTypeface(null, Typeface.BOLD);
                        success.setSelected(true);
                    }
                } else {
                    // The null-response case builds a fresh, non-cancelable builder.
                    builder = new AlertDialog.Builder(DeepamStatus.this);
                    builder.setCancelable(false);
                    builder.setMessage("Network error.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    setResult(1);
                                    finish();
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                // This reuses the builder made in onCreate.
                builder.setMessage("Unable to post data.Please try later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainActivity);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
            }
        }
    }
}

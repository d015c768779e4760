/*
 * Looks up the status of a grievance for a card number and shows it. onCreate reads "RCnumber"
 * from default shared preferences, which GrievanceStatusCheck writes just before it starts this
 * screen, and starts the checkStatus task when online. The task shows a progress dialog and calls
 * WebService.getGrievanceStatus on a background thread. Back on the main thread, it maps the
 * returned respCode to a status line in the success view. A null reply or a parsing failure shows
 * a dialog that returns to Dashboard. rc_num, progressDialog and success are shared between the
 * activity and the task.
 */
package nic.ap.epds.grievance;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

public class GrievanceStatusActivity extends AppCompatActivity implements Serializable {

    private WebService service;
    /**
     * Assigned only on the background thread; onPostExecute reads the value passed to it instead.
     */
    private SoapObject response = null;
    private AlertDialog.Builder builder;
    private ActionBar actionBar;
    private String rc_num = "";
    private SharedPreferences prefs;
    private AndroidUtil util;
    private TextView success;
    /**
     * Starts as "" and is set only by the reply loop, so a reply with no properties leaves it
     * empty.
     */
    private String message = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same layout as the post screen; the status line goes into its success TextView.
        setContentView(R.layout.activity_success);

        try {
            util = new AndroidUtil(this);

            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // The offline dialog does not end onCreate: the rest of setup still runs, and only the
            // isOnline check at the end keeps the lookup from starting.
            if (!util.isOnline()) {
                builder.setMessage("No Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#0099CC"));
            }

            success = (TextView) findViewById(R.id.success);
            service = new WebService();

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Null when the key was never written; in that case it is passed to getGrievanceStatus
            // as null.
            rc_num = prefs.getString("RCnumber", null);

            System.out.println("###" + rc_num);
        } catch (Exception e) {
            // Any setup failure ends here. The dialog's OK opens Dashboard, reusing an instance
            // already on the stack, and sets result 1 before finishing.
            e.printStackTrace();
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Unable to post data.Try later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainActivity);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
        }

        // The lookup starts even after the catch dialog has been shown, which stays up while it
        // runs. Offline it is not started.
        if (util.isOnline()) {
            // There is no savedInstanceState check, so each recreation, such as a rotation, builds
            // a new task and sends the request again.
            checkStatus task = new checkStatus();
            task.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still on screen when the activity is destroyed, so it does not
        // outlive the window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TASK together with NEW_TASK makes Dashboard the root of a fresh task, so Back from
        // Dashboard does not return here.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * One instance is created per onCreate that finds a connection, since an AsyncTask instance
     * can run only once; its result reaches the UI only through onPostExecute on the main thread.
     */
    private class checkStatus extends AsyncTask<String, SoapObject, SoapObject> {

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so that onDestroy and the reply branch can
            // close it; because it is not cancelable, the user waits for the reply.
            progressDialog = new ProgressDialog(GrievanceStatusActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            service = new WebService();
            try {
                response = service.getGrievanceStatus(rc_num);
                // A null reply and any exception both end as null, which onPostExecute treats as a
                // network problem.
                if (response != null) {
                    return response;
                } else {
                    response = null;
                }
            } catch (Exception er) {
                er.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // A screen closed or rotated meanwhile has no window left to show a dialog on.
            if (isFinishing() || isChangingConfigurations()) {
                return;
            }
            try {
                if (soapObject != null) {
                    System.out.println("getPropertyCount " + soapObject.getPropertyCount());
                    // message ends up as the respCode of the last nested object. With zero
                    // properties it stays "" and the screen shows "Details not found". A property
                    // that is not a SoapObject throws ClassCastException into the catch.
                    for (int k = 0; k < soapObject.getPropertyCount(); k++) {
                        System.out.println("**getProperty: " + soapObject.getProperty(k).toString());
                        SoapObject soapObj = (SoapObject) soapObject.getProperty(k);
                        message = soapObj.getProperty("respCode").toString();
                    }

                    // Only "100", ignoring case, counts as pending; every other code, including an
                    // empty one, is shown as "Details not found".
                    if (message.equalsIgnoreCase("100")) {
                        message = "Grievance pending at PMU. Status will be updated soon.";
                    } else {
                        message = "Details not found";
                    }

                    // Only this branch closes the progress dialog; the dialog branches leave it
                    // for onDestroy.
                    progressDialog.dismiss();
                    success.setText(message);
                    success.setTypeface(null, Typeface.BOLD);
                    success.setSelected(true);

                } else {
                    // Reached when doInBackground returned null, that is, on no reply or on an
                    // exception during the call.
                    builder = new AlertDialog.Builder(GrievanceStatusActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Slow network.Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
                e.printStackTrace();
                builder = new AlertDialog.Builder(GrievanceStatusActivity.this);
                builder.setCancelable(false);
                builder.setMessage("Network error.Please try later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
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

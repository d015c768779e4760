/*
 * Sends one grievance to a web service and shows the outcome. onCreate reads the card number,
 * subject, name, phone and remarks from default shared preferences and derives distcode from two
 * characters of the card number. If the device is online and the screen is not being recreated, it
 * then starts the sendFeedback task. That task shows a progress dialog, calls
 * WebService.postGrievance off the main thread, and turns the returned respCode into a line in the
 * success view, or shows a dialog that leads back to Dashboard. The task reads rc_num, remarks,
 * phone, subject, name, distcode, progressDialog and success from the activity, so onCreate must
 * set them before execute is called.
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

public class GrievancePost extends AppCompatActivity implements Serializable {

    /**
     * doInBackground replaces this with a fresh instance, so the one built in onCreate is not the
     * one that sends the request.
     */
    private WebService service;
    /**
     * Written on the background thread; onPostExecute works from the value the task returns, not
     * from this field.
     */
    private SoapObject response = null;
    /**
     * Each error path builds a new builder, so the message and button of the offline dialog do not
     * carry over into later dialogs.
     */
    private AlertDialog.Builder builder;
    private ActionBar actionBar;
    private String rc_num = "";
    private String subject = "";
    private String name = "";
    private String phone = "";
    private String remarks = "";
    private SharedPreferences prefs;
    private AndroidUtil util;
    private TextView success;
    private String message = "";
    private ProgressDialog progressDialog;
    /**
     * Stays empty when the card number is null or its two-character slice matches none of the
     * listed values, and is then sent as an empty string.
     */
    String distcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the success TextView looked up below; if the id is missing,
        // findViewById returns null and the setFreezesText call throws into the catch.
        setContentView(R.layout.activity_success);

        try {
            util = new AndroidUtil(this);

            builder = new AlertDialog.Builder(this);
            // Back and outside touches cannot close the offline dialog, so the only way out is its
            // OK button, which finishes the screen.
            builder.setCancelable(false);
            // The dialog does not stop onCreate. Setup continues, but the request is not started at
            // the end of the method.
            if (!util.isOnline()) {
                builder.setMessage("No Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only closes this screen; unlike the error dialogs, it does not
                                // open Dashboard or set a result.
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

            // setStatusBarColor exists only from API 21, and the colour is drawn only while
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the window.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#0099CC"));
            }

            success = (TextView) findViewById(R.id.success);
            // Keeps the shown result when the screen is recreated, e.g. on rotation.
            success.setFreezesText(true);

            service = new WebService();

            // Each value is null when its key was never written; only rc_num is null-checked
            // before it is used.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            rc_num = prefs.getString("RCnumber", null);
            subject = prefs.getString("subject", null);
            name = prefs.getString("name", null);
            phone = prefs.getString("phone", null);
            remarks = prefs.getString("remarks", null);
            System.out.println("###" + rc_num + "**" + subject + "-" + name + "=" + phone + "/" + remarks);

            // The characters at index 3 and 4 of the card number pick distcode. For example,
            // "123051..." gives substring(3,5) = "05" and distcode "546". A number shorter than 5
            // characters throws StringIndexOutOfBoundsException, which lands in the catch below.
            if (rc_num != null) {
                if (rc_num.substring(3,5).equals("01")) {
                    distcode = "542";
                } else if (rc_num.substring(3,5).equals("02")) {
                    distcode = "543";
                } else if (rc_num.substring(3,5).equals("03")) {
                    distcode = "544";
                } else if (rc_num.substring(3,5).equals("04")) {
                    distcode = "545";
                } else if (rc_num.substring(3,5).equals("05")) {
                    distcode = "546";
                } else if (rc_num.substring(3,5).equals("06")) {
                    distcode = "547";
                } else if (rc_num.substring(3,5).equals("07")) {
                    distcode = "548";
                } else if (rc_num.substring(3,5).equals("08")) {
                    distcode = "549";
                } else if (rc_num.substring(3,5).equals("09")) {
                    distcode = "550";
                } else if (rc_num.substring(3,5).equals("10")) {
                    distcode = "554";
                } else if (rc_num.substring(3,5).equals("11")) {
                    distcode = "551";
                } else if (rc_num.substring(3,5).equals("12")) {
                    distcode = "553";
                } else if (rc_num.substring(3,5).equals("13")) {
                    distcode = "552";
                }
                System.out.println("code==" + distcode);
            }
        } catch (Exception e) {
            // Any failure during setup ends here. The dialog opens Dashboard with CLEAR_TOP and
            // SINGLE_TOP, which reuses an instance already on the stack, and sets result 1 before
            // finishing.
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

        // This runs after the try/catch, even when the error dialog is showing; the request is
        // then still attempted. It is not sent offline, nor again when the screen is recreated.
        if (savedInstanceState == null && util.isOnline()) {
            // A new task object is needed each time, because an AsyncTask instance can be executed
            // only once.
            sendFeedback feed = new sendFeedback();
            feed.execute();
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
        // Closes a progress dialog that is still showing when the activity goes away, so it does
        // not outlive the activity's window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TASK together with NEW_TASK starts Dashboard as the root of a fresh task, so Back
        // from there does not return to this screen.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * The task runs once for each new screen, not again when it is recreated. Its result reaches
     * the UI only through onPostExecute on the main thread.
     */
    private class sendFeedback extends AsyncTask<String, SoapObject, SoapObject> {

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so that onDestroy and onPostExecute can
            // close it; because it is not cancelable, the user waits until the reply arrives.
            progressDialog = new ProgressDialog(GrievancePost.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            service = new WebService();
            try {
                response = service.postGrievance(rc_num, remarks, phone, subject, name, distcode);
                // A null reply and any exception both end as null, so the null branch of
                // onPostExecute covers both no answer and a failed call.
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
                    // Each property is expected to be a nested SoapObject holding respCode, and
                    // message ends up as the respCode of the last one. With zero properties,
                    // message stays "" and the failure text is shown. A property of another type
                    // throws ClassCastException, which the catch handles.
                    for (int k = 0; k < soapObject.getPropertyCount(); k++) {
                        System.out.println("**getProperty: " + soapObject.getProperty(k).toString());
                        SoapObject soapObj = (SoapObject) soapObject.getProperty(k);
                        message = soapObj.getProperty("respCode").toString();
                    }

                    // "100" and "102" are compared ignoring case; any other code, including an
                    // empty one, gives the generic failure text.
                    if (message.equalsIgnoreCase("100")) {
                        message = "Feedback successfully sent";
                    } else if (message.equalsIgnoreCase("102")) {
                        message = "Invalid ration card";
                    } else {
                        message = "Grievance entry failed.Please try again";
                    }

                    // Only this branch closes the progress dialog; the two dialog branches leave
                    // it open until onDestroy.
                    progressDialog.dismiss();
                    success.setText(message);
                    success.setTypeface(null, Typeface.BOLD);
                    success.setSelected(true);

                } else {
                    // Reached when doInBackground returned null, that is, on no reply or on an
                    // exception during the call.
                    builder = new AlertDialog.Builder(GrievancePost.this);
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
                // Any exception while reading the reply, such as a failed cast, ends here with its
                // own message and the same way back to Dashboard.
                builder = new AlertDialog.Builder(GrievancePost.this);
                builder.setCancelable(false);
                builder.setMessage("Unable to post data.Please try later.")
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

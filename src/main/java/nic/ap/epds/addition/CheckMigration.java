/*
 * Reads a beneficiary's saved card details and the new member's UID from default
 * SharedPreferences, then asks a web service whether that UID is already on another card. A
 * background task sends the request and branches on the reply's last property. A reply of "100"
 * leads to UploadPhoto. Any other reply is saved under "newrc" and leads to ConfirmMigration. An
 * empty result or a UID that is not 12 characters leads back to CardListView. Each branch finishes
 * this screen with result 1.
 */
package nic.ap.epds.addition;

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
import android.view.Window;
import android.view.WindowManager;

import java.io.Serializable;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.frontview.HelpActivity;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class CheckMigration extends AppCompatActivity implements Serializable {

    /**
     * Created fresh inside doInBackground each time the task runs, so it is only non-null after a
     * request has been attempted.
     */
    WebService service;

    AlertDialog.Builder builder;
    ProgressDialog progressDialog;

    /**
     * Refreshed from preferences in onPreExecute; this class never reads it back after that.
     */
    private String RCnumber = "";

    SharedPreferences.Editor editor;
    SharedPreferences prefs;


    /**
     * Holds the raw reply from the background thread; onPostExecute uses its own parameter rather
     * than this field.
     */
    SoapObject response = null;
    /**
     * The value actually sent to the service, read from the lowercase "uid" key that UIDEntry
     * writes; it stays null if that key was never set.
     */
    private String uid = "";


    /**
     * Each of these is null when its preference key is absent, because getString is given a null
     * default; in this class only app_age is read again, for the log line.
     */
    String rc_num = "";
    String uid_num = "";
    String app_name = "";
    String app_age = "";
    String address = "";
    String doorno = "";
    String app_vill = "";
    String app_fh = "";
    String phone_no = "";
    String app_dist = "";
    String app_mand = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_check);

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
        app_dist = prefs.getString("dist_code", null);
        app_mand = prefs.getString("mand_code", null);
        // Kept as a field so onPostExecute can stage the "newrc" value without opening a new
        // editor.
        editor = prefs.edit();

        System.out.println("app_age-->>" + app_age);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }
        // Change Status bar color using Window Manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }


        AndroidUtil util = new AndroidUtil(CheckMigration.this);

        builder = new AlertDialog.Builder(CheckMigration.this);
        builder.setCancelable(false);

        // The dialog only closes the screen when OK is tapped; the request below is started
        // whether or not the device is online.
        if (util.isOnline() == false) {
            builder.setMessage("Please check your Internet Connection").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckMigration.this.finish();
                        }
                    }).create().show();
        }

        // Runs the migration check as soon as the screen is built; the task's result decides which
        // screen comes next.
        new SoapAccessTask().execute();

    }

    // Asks the web service whether the entered UID already belongs to another card
    public class SoapAccessTask extends AsyncTask<String, SoapObject, SoapObject> {


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reading the preferences here, on the UI thread just before the background work,
            // picks up the latest values rather than the ones from onCreate.
            RCnumber = prefs.getString("RCnumber", null);

            uid = prefs.getString("uid", null);
            progressDialog = new ProgressDialog(CheckMigration.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            // Not cancelable, so the user cannot dismiss it while the request is in progress;
            // onPostExecute or onDestroy closes it.
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {

            // Any UID that is not exactly 12 characters skips the network call and returns null.
            // For example, "12345" returns null, and onPostExecute then sends the user to
            // CardListView.
            if (uid != null && uid.length() == 12) {
                service = new WebService();
                response = service.checkforMigration(uid);

                return response;

            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            SoapObject soapObject = null;
            String soap = "";
            builder = new AlertDialog.Builder(CheckMigration.this);
            builder.setCancelable(false);
            try {
                if (response != null) {
                    soapObject = response;
                    System.out.println("--  soapObject first-----" + soapObject.toString());
                    System.out.println("soapObjcount--" + soapObject.getPropertyCount());

                    // Each pass overwrites soap, so only the last property's text survives. For a
                    // reply with properties ["A", "100"], soap ends as "100"; with no properties,
                    // it stays "" and takes the else branch.
                    for (int j = 0; j < soapObject.getPropertyCount(); j++) {

                        soap = soapObject.getProperty(j).toString();
                        System.out.println("soap*******--" + soapObject.getProperty(j));

                    }

                    // "100" is the only reply that goes straight to photo upload; every other
                    // string, including an empty one, is treated as a card number for the
                    // confirmation screen.
                    if (soap.equalsIgnoreCase("100")) {
                        Intent setIntent = new Intent(getBaseContext(), UploadPhoto.class);
                        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(setIntent);
                        setResult(1);
                        finish();
                    } else {
                        Intent setIntent = new Intent(getBaseContext(), ConfirmMigration.class);

                        // Calling apply after startActivity still works, because apply updates the
                        // in-memory preferences before it returns, and ConfirmMigration's onCreate
                        // reads them later on the same main thread.
                        editor.putString("newrc", soap);

                        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(setIntent);
                        editor.apply();
                        setResult(1);
                        finish();
                    }
                    // Runs after finish(), which only schedules the teardown, so the dialog is
                    // still attached here; onDestroy repeats the check in case this line is never
                    // reached.
                    progressDialog.dismiss();


                } else {
                    // A null result means either that the UID guard in doInBackground failed or
                    // that the service returned nothing; both lead back to the card list.
                    Intent setIntent = new Intent(getBaseContext(), CardListView.class);
                    setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(setIntent);
                    setResult(1);
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();

                builder.setMessage("Network Error.Try Again").setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent setIntent = new Intent(getBaseContext(), CardListView.class);
                                setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(setIntent);
                                setResult(1);
                                finish();

                            }
                        }).create().show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Only action_settings is handled here, and it opens HelpActivity; every other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onOptionsItemSelected = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent help = new Intent(getBaseContext(), HelpActivity.class);
                startActivity(help);
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
        }

        return onOptionsItemSelected;

    }


    /**
     * Back always goes to Dashboard and clears the activities above it, rather than returning to
     * the previous screen.
     */
    @Override
    public void onBackPressed() {

        Intent setIntent = new Intent(CheckMigration.this, Dashboard.class);
        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(setIntent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes this screen only when a child started with request code 1 reports result 1; any
        // other code or result is ignored.
        if (requestCode == 1) {
            if (resultCode == 1) {
                finish();
            }
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Dismissing here keeps a still-visible progress dialog from outliving its window when the
        // activity is destroyed before onPostExecute finishes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

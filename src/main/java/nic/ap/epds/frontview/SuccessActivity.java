/*
 * Submits a member-addition request built from values saved in default shared preferences and two
 * image files named by intent extras, then shows the reply. onCreate checks connectivity, reads
 * and normalises the saved fields, decodes both images, then JPEG-compresses and Base64-encodes
 * them, and joins the text fields into one delimited record. Only if all of that succeeds does it
 * start the Meeseva task. Meeseva shows a progress dialog and calls WebService.postMemberAddition
 * on a worker thread. Back on the main thread it either writes the reply into the success view or
 * shows a dialog that returns to Dashboard. The task reads the encoded strings from activity
 * fields, so they must be set before execute().
 */
package nic.ap.epds.frontview;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Base64;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import nic.ap.epds.R;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;

public class SuccessActivity extends AppCompatActivity implements Serializable {

    private WebService service;
    /**
     * Shared with Meeseva: doInBackground stores the web service reply here and also returns it,
     * and it is set to null when the call throws.
     */
    private SoapObject response = null;
    private ProgressDialog progressDialog;
    // general widgets:
    private AlertDialog.Builder builder;
    private AndroidUtil util;
    private SharedPreferences prefs;
    private ActionBar actionBar;
    private TextView success;
    private Intent intent;
    private Bitmap bitmap_photo, bitmap_proof;

    String picPath, docPath;
    private String rc_num = "", uid_num = "", app_name = "", app_age = "", doorno = "", phone_no = "", app_fh = "";
    private String dob, address = "", relation, gender = "", app_dist = "", distcode;
    private String photo_image, doc_image, data_array;
    /**
     * Starts empty, so a reply with no properties leaves nothing to show; onPostExecute overwrites
     * it with each property in turn.
     */
    private String message = "";

    XMLParser xml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        try {
            // general instances:
            util = new AndroidUtil(this);

            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // When offline, the dialog's OK only finishes the activity, and the early return means
            // nothing is read, encoded or posted.
            if (!util.isOnline()) {
                builder.setMessage("No Internet Connection")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).create().show();
                return;
            }
            //to set customized action bar:
            actionBar = getSupportActionBar();
            if (actionBar != null) {

                actionBar.setBackgroundDrawable(new ColorDrawable(Color
                        .parseColor("#33A1C9")));

                actionBar.setTitle("AePDS-AP");
                actionBar.setSubtitle("Government of Andhra Pradesh");
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setIcon(R.mipmap.aplogo);
                actionBar.show();
            }
            //to set customized status bar:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#0099CC"));
            }
            xml = new XMLParser();
            success = (TextView) findViewById(R.id.success);
            // to fetch submitted values from sharedpreferences:
            service = new WebService();
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Any missing key reads as null; a null app_age makes the equals call below throw,
            // which lands in the outer catch and shows the error dialog instead of posting.
            rc_num = prefs.getString("RCnumber", null);
            uid_num = prefs.getString("uid", null);
            app_name = prefs.getString("app_name", null);
            app_fh = prefs.getString("app_fh", null);
            app_age = prefs.getString("app_age", null);
            dob = prefs.getString("dob", null);
            doorno = prefs.getString("doorno", null);
            relation = prefs.getString("relation", null);
            gender = prefs.getString("gender", null);
            phone_no = prefs.getString("phone_no", null);
            distcode = prefs.getString("distcode", null);

            // The district field of the record is the saved district code itself.
            app_dist = distcode;
            try {
                // Worked example: "S/O Ravi" loses the slash and becomes "SO Ravi", matches the SO
                // prefix, becomes " Ravi", and is "Ravi" after trim. A null value, or one shorter
                // than two characters after stripping, throws in substring, so app_fh becomes "Not
                // Available".
                app_fh = app_fh.replaceAll("[^a-zA-Z0-9\\s]", "");
                if (app_fh.substring(0, 2).equalsIgnoreCase("SO") || app_fh.substring(0, 2).equalsIgnoreCase("WO") || app_fh.substring(0, 2).equalsIgnoreCase("DO")) {
                    // These removals are case-sensitive and act on the leading prefix only, so
                    // "so Ravi" passes the check but keeps "so", and a name containing "DO"
                    // further on keeps those letters.
                    app_fh = app_fh.replaceFirst("^SO", "");
                    app_fh = app_fh.replaceFirst("^WO", "");
                    app_fh = app_fh.replaceFirst("^DO", "");
                }
                app_fh = app_fh.trim();
            } catch (Exception e) {
                app_fh = "Not Available";
            }
            // An age of "0" is sent as "1"; any other value, including non-numeric text, passes
            // unchanged.
            if (app_age.equals("0")) {
                app_age = "1";
            }
            System.out.println(app_fh + ">>>papa<<<<" + distcode + "---distcode---");
            System.out.println("relation----" + relation);


            // The picuri and docuri extras carry file paths as plain strings and go straight to
            // decodeFile.
            intent = getIntent();
            picPath = intent.getStringExtra("picuri");
            docPath = intent.getStringExtra("docuri");
            System.out.println("-in picPath ---" + picPath);
            System.out.println("-in docPath ---" + docPath);

            // BitmapFactory.decodeFile returns null for a path it cannot decode, and convert then
            // throws on the null bitmap, which leads to the error dialog below.
            bitmap_photo = convertBitMap(picPath);
            bitmap_proof = convertBitMap(docPath);

            // NO_WRAP keeps each Base64 string on one line with no inserted line breaks.
            photo_image = Base64.encodeToString(convert(bitmap_photo), Base64.NO_WRAP);
            doc_image = Base64.encodeToString(convert(bitmap_proof), Base64.NO_WRAP);

            // Converting it to strings
            data_array = rc_num + "epdsapp" + app_dist + "epdsappMemberAdditionepdsappMAepdsapp" + phone_no
                    + "epdsappbirthepdsapp" + app_name + "epdsapp" + gender + "epdsapp" + app_age + "epdsapp" + dob + "epdsappNAepdsapp" + app_fh
                    + "epdsappNAepdsappNAepdsappNAepdsappNAepdsappNAepdsapp" + uid_num + "epdsappIndianepdsapp" + relation + "epdsappNAepdsapp";

        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError from reading preferences, decoding, encoding or
            // building the record lands here, and the return keeps Meeseva from being started.
            e.printStackTrace();
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Unable to post data.Try later")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // OK returns to Dashboard: CLEAR_TOP with SINGLE_TOP reuses a
                                    // Dashboard already in the back stack rather than stacking a
                                    // new one, and result code 1 is set before this activity
                                    // finishes.
                                    Intent mainActivity = new Intent(
                                            getBaseContext(),
                                            Dashboard.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainActivity);
                                    setResult(1);
                                    finish();
                                }
                            }).create().show();
            return;
        }

        // Reached only when the setup above succeeded, so every field of the post is built.
        new Meeseva().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so only the worker makes the network call. The varargs parameters are ignored, because the
     * payload comes from the outer activity's fields.
     */
    public class Meeseva extends AsyncTask<String, SoapObject, SoapObject> {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SuccessActivity.this);
            progressDialog.setMessage("Processing Data...");
            // Non-cancelable, so the user cannot dismiss it while the post runs; it is dismissed
            // in onPostExecute, or in onDestroy if the activity goes first.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            service = new WebService();
            try {

                // Any exception from the call is printed and turned into a null result, which
                // onPostExecute treats as the slow-network case.
                response = service.postMemberAddition(data_array, photo_image, doc_image);
            } catch (Exception er) {
                er.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Dismissed before any result handling, so it never stays over the result text or an
            // error dialog.
            progressDialog.dismiss();
            try {
                if (result != null) {
                    int k;
                    // Only the last property survives the loop; for example, properties "A" then
                    // "100_X_7421" leave message as "100_X_7421".
                    for (k = 0; k < result.getPropertyCount(); k++) {
                        message = result.getProperty(k).toString();
                        System.out.println("message " + message);

                    }
                    // Worked example: "100_X_7421" becomes "Reference Id is : 7421". With no
                    // underscore, lastIndexOf gives -1, so substring(0) keeps the whole message.
                    // Replies not starting with "100" are shown as they are.
                    if (message.startsWith("100")) {
                        message = "Reference Id is : " + message.substring(message.lastIndexOf("_") + 1);
                    }
                    success.setText(message);
                    success.setTypeface(null, Typeface.BOLD);
                    success.setSelected(true);
                } else {
                    // A null result, whether from a thrown call or a null reply, only offers a
                    // return to Dashboard with result code 1; there is no retry here.
                    builder = new AlertDialog.Builder(SuccessActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Slow network.Please try later.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent mainActivity = new Intent(
                                                    getBaseContext(),
                                                    Dashboard.class);
                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(mainActivity);
                                            setResult(1);
                                            finish();

                                        }
                                    }).create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached if reading the reply properties or updating the text view throws; it
                // gives the same route back to Dashboard as the null case.
                builder = new AlertDialog.Builder(SuccessActivity.this);
                builder.setCancelable(false);
                builder.setMessage("Unable to post data.Please try later.")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent mainActivity = new Intent(
                                                getBaseContext(),
                                                Dashboard.class);
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(mainActivity);
                                        setResult(1);
                                        finish();
                                    }
                                }).create().show();

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from leaking when the activity is destroyed
        // while the task is still running.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public byte[] convert(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality and the least compression. A null bitmap makes
        // this call throw NullPointerException.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    private Bitmap convertBitMap(String imagepath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses four bytes per pixel and no inSampleSize is set, so the file is decoded
        // at full resolution; for example, 4000 x 3000 needs about 48 MB, which can raise the
        // OutOfMemoryError caught in onCreate.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imagepath, options);

    }

    /** to override the back button functionality by going to the dashboard**/
    @Override
    public void onBackPressed() {
        // Leaves for Dashboard and finishes this activity even while the post may still be in
        // progress.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

}

/*
 * Submits a ration card member removal request and shows the server's reply. onCreate reads the
 * card, district, reason, phone, member id and a stored image string from default shared
 * preferences. It decodes the picture at the file path given in the "docuri" extra and turns it
 * into Base64 JPEG text, then joins the text fields into one delimited string. It starts
 * PostRemoval only after all of that succeeds, so data_array, doc_image and uidimage are always
 * set before the background post reads them. The reply text, or an error dialog that leads back to
 * CardListView, ends the flow.
 */
package nic.ap.epds.removal;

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

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;

public class RemovalSuccess extends AppCompatActivity {

    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    XMLParser xml;
    private Intent intent;
    /**
     * Filled in onCreate; data_array is the single delimited payload string and doc_image the
     * Base64 JPEG of the chosen document, both read later by PostRemoval on its worker thread.
     */
    private String rc_num = "", uid_num = "", reason, phone_no = "", data_array, doc_image, distcode, memberid;
    private SharedPreferences prefs;
    private TextView success;
    private WebService service;
    /**
     * Written by PostRemoval.doInBackground; onPostExecute works from the task result rather than
     * this field.
     */
    private SoapObject response = null;
    private AndroidUtil util;

    /**
     * Passed to the service unchanged; unlike the document picture it is not decoded or re-encoded
     * here.
     */
    String uidimage = "";
    String docPath;
    private Bitmap bitmap_img, bitmap_doc;
    /**
     * Holds the text of the last reply property, possibly rewritten to a reference id before
     * display.
     */
    private String message = "";
    /**
     * Shared by the offline and setup-error dialogs; PostRemoval builds fresh builders for its own
     * dialogs.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // The catch also takes OutOfMemoryError, because the full-size bitmap decode and JPEG
        // encode below can exhaust the heap on large pictures.
        try {
            util = new AndroidUtil(this);
            builder = new AlertDialog.Builder(this);
            // Non-cancelable, so the only way out of these dialogs is the OK button and its
            // handler.
            builder.setCancelable(false);
            // The offline dialog ends onCreate; nothing is posted, and the activity closes when OK
            // is pressed.
            if (!util.isOnline()) {
                builder.setMessage("no Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .create()
                        .show();
                return;
            }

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

            success = (TextView) findViewById(R.id.success);

            service = new WebService();
            // Any missing key reads as null, and Java string concatenation turns a null into the
            // text "null" inside data_array rather than failing.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            xml = new XMLParser();
            rc_num = prefs.getString("RCnumber", null);
            uid_num = prefs.getString("uid", null);
            reason = prefs.getString("reason", null);
            phone_no = prefs.getString("phone_no", null);
            uidimage = prefs.getString("uidimage", null);
            distcode = prefs.getString("distcode", null);
            System.out.println("distcode in remove success--" + distcode);
            memberid = prefs.getString("memberid", null);
            intent = getIntent();
            // A file path, not a content URI, since it is handed straight to
            // BitmapFactory.decodeFile; if the extra is absent the next call throws and the catch
            // path runs.
            docPath = intent.getStringExtra("docuri");

            System.out.println("****" + rc_num + "/" + uid_num + "/" + reason + "/" + distcode + "/" + phone_no + "/" + memberid);
            // decodeFile returns null for an unreadable or non-image file, and convert then throws
            // on the null bitmap, which also lands in the catch.
            bitmap_img = convertBitMap(docPath.toString());

            // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
            doc_image = Base64.encodeToString(convert(bitmap_img), Base64.NO_WRAP);
            // Fields are joined with the literal separator "epdsapp" in this order: card number,
            // district code, reason, a fixed "MA" field, phone, member id, reason again, then a
            // trailing separator; with card R, district D, reason X, phone P and member M the
            // result is R epdsapp D epdsapp X epdsapp MA epdsapp P epdsapp M epdsapp X epdsapp
            // with no spaces.
            data_array = rc_num + "epdsapp" + distcode + "epdsapp" + reason + "epdsappMAepdsapp" + phone_no + "epdsapp" + memberid + "epdsapp" + reason + "epdsapp";


        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // Returning after this dialog means no request is posted when setup fails.
            builder.setMessage("Network Error.Try later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainActivity);
                            // Result code 1 is set before finishing so a caller waiting for a
                            // result sees it.
                            setResult(1);
                            finish();
                        }
                    })
                    .create()
                    .show();
            return;
        }


        // Reached only when online and the setup above succeeded, so data_array and doc_image are
        // built.
        new PostRemoval().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still on screen when the activity is destroyed, for example
        // after an error dialog's OK finishes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class PostRemoval extends AsyncTask<String, SoapObject, SoapObject> {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable; it is closed in onPostExecute or, failing that, in onDestroy.
            progressDialog = new ProgressDialog(RemovalSuccess.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }

        @Override
        protected SoapObject doInBackground(String... params) {
            // A new WebService per run; the call below is the only network work and runs off the
            // main thread.
            service = new WebService();

            try {
                // Both a null reply and any exception yield null, which onPostExecute handles as a
                // failed post.
                response = service.postMemberRemoval(data_array, uidimage, doc_image);

                if ((response != null)) {
                    return response;
                } else {
                    response = null;
                    return response;
                }

            } catch (Exception er) {
                er.printStackTrace();
                response = null;
                return response;
            }
        }

        @Override
        protected void onPostExecute(SoapObject s) {
            super.onPostExecute(s);
            // Dismissed first, so the reply text or an error dialog is never covered by the
            // spinner.
            progressDialog.dismiss();
            try {
                if (s != null) {
                    System.out.println("getPropertyCount " + s.getPropertyCount());

                    // Each pass overwrites message, so only the last property's text is kept; with
                    // no properties message stays empty and an empty text is shown.
                    for (int k = 0; k < s.getPropertyCount(); k++) {
                        System.out.println("**getProperty: "+s.getProperty(k).toString());
                        message = s.getProperty(k).toString();
                    }

                    // A reply starting with "100" is reduced to what follows its last underscore:
                    // "100_X_77" becomes "Reference Id is : 77"; any other reply is shown as
                    // received.
                    if (message.startsWith("100")) {
                        message = "Reference Id is : " + message.substring(message.lastIndexOf("_") + 1);
                    }

                    success.setText(message);
                    success.setTypeface(null, Typeface.BOLD);
                    success.setSelected(true);
                }
                else {
                    // A null result means the post threw or returned nothing, so the user is sent
                    // back to CardListView.
                    builder = new AlertDialog.Builder(RemovalSuccess.this);
                    builder.setCancelable(false);
                    builder.setMessage("Slow network.Please try later.")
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

            } catch (Exception e) {
                // Reached if reading or showing the reply throws, for example when a property is
                // null.
                e.printStackTrace();
                builder = new AlertDialog.Builder(RemovalSuccess.this);
                builder.setCancelable(false);
                builder.setMessage("Unable to post data.Please try later.")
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


    /**
     * Encodes at JPEG quality 100 with no downscaling, so the byte size follows the picture size;
     * bmp must not be null.
     */
    public byte[] convert(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 3000 x 4000 picture needs 48,000,000 bytes of heap
     * before compression.
     */
    private Bitmap convertBitMap(String fileuri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(fileuri, options);
    }


    @Override
    public void onBackPressed() {
        // Back leads to the Dashboard rather than to the earlier removal screens, which the clear
        // flags drop from the stack.
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }
}

/*
 * Posts a member-modification request built from the values ConfirmModification saved in default
 * shared preferences and, when UploadModProof took one, the proof document named by the "docuri"
 * extra; then shows the server's reply. Fields are joined with "epdsapp" and images are sent as
 * Base64 JPEG text, as in the addition and removal requests. Back goes to Dashboard.
 */
package nic.ap.epds.modification;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import nic.ap.epds.util.ApplicationPost;
import nic.ap.epds.util.ProofCapture;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * Everything happens in onCreate: the request is built from saved values and sent as soon as the
 * screen opens, with no button to press.
 */
public class SuccessfulModify extends AppCompatActivity {

    private ActionBar actionBar;
    private AlertDialog.Builder builder;
    /**
     * These three are filled in onCreate before the task starts, and post() reads them on the
     * background thread.
     */
    private String data_array, uidimage, doc_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // The offline dialog does not stop onCreate: the request below is still built and started,
        // and OK only closes this screen.
        if (!new AndroidUtil(this).isOnline()) {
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
        // setStatusBarColor needs Lollipop (API 21) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The UID image is taken as the text stored in preferences and sent unchanged; it is null
        // if the key was never saved.
        uidimage = prefs.getString("uidimage", null);
        // Without "docuri" (ModifyMemberPic's No) the request goes without a proof image.
        doc_image = ProofCapture.encode(getIntent().getStringExtra("docuri"));
        // Fields are joined in a fixed order, with the literal tokens MemberModification and MM
        // third and fourth and a trailing epdsapp. A missing key becomes the text null, so an RC
        // of AB with no distcode starts "ABepdsappnullepdsappMemberModificationepdsappMM". The
        // keys memberid, eid, father and villagecode are spelled differently from those
        // AddressProof reads, and age is read here as a string.
        data_array = prefs.getString("RCnumber", null) + "epdsapp" + prefs.getString("distcode", null)
                + "epdsappMemberModificationepdsappMMepdsapp" + prefs.getString("memberid", null)
                + "epdsapp" + prefs.getString("uid", null) + "epdsapp" + prefs.getString("name", null)
                + "epdsapp" + prefs.getString("gender", null) + "epdsapp" + prefs.getString("age", null)
                + "epdsapp" + prefs.getString("dob", null) + "epdsapp" + prefs.getString("father", null)
                + "epdsapp" + prefs.getString("relation", null) + "epdsapp" + prefs.getString("phone", null)
                + "epdsapp" + prefs.getString("eid", null) + "epdsapp" + prefs.getString("villagecode", null)
                + "epdsapp" + prefs.getString("villagename", null) + "epdsapp" + prefs.getString("mandal", null)
                + "epdsapp" + prefs.getString("pincode", null) + "epdsapp" + prefs.getString("fpsId", null)
                + "epdsapp";

        // ApplicationPost shows a progress dialog, runs post() off the main thread and writes the
        // reply into the success view.
        new ApplicationPost(this, (TextView) findViewById(R.id.success)) {
            @Override
            protected SoapObject post() {
                // The joined fields, the UID image and the document image go to the service as
                // three separate arguments.
                return new WebService().postMemberModification(data_array, uidimage, doc_image);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the shared action-bar menu, as the other screens do.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
        // setFlags replaces any flags already on the intent; CLEAR_TOP drops screens above an
        // existing Dashboard, so back leads to the start screen rather than to the proof step.
        dashboard.addCategory(Intent.CATEGORY_HOME);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        // This screen is finished so that it is not left behind the new Dashboard.
        finish();
    }
}

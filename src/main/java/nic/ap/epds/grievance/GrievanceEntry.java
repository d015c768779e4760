/*
 * Collects a grievance made of name, mobile number, subject, ration card number and remarks, and
 * validates it field by field. It then stores the values in default shared preferences and starts
 * GrievancePost. onCreate fills the spinner from the subjects array resource and attaches a submit
 * listener. That listener checks the fields in a fixed order and stops at the first failure,
 * marking that field with a hint and an error. Only when every check passes are the values written
 * and the next activity started, after which this one finishes.
 */
package nic.ap.epds.grievance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Map;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

public class GrievanceEntry extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    ActionBar actionBar;
    AndroidUtil util;
    EditText rcnumber, name1, phone, remark;
    Iterator<Map.Entry<String, String>> itr;
    private Button submit;
    private String phoneno;
    private String name = "";
    private String reasonval;
    Spinner subject;
    private ArrayAdapter<CharSequence> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grievance_entry);
        name1 = (EditText) findViewById(R.id.name);
        rcnumber = (EditText) findViewById(R.id.rcnumber);
        phone = (EditText) findViewById(R.id.phoneno);
        remark = (EditText) findViewById(R.id.remark);
        subject = (Spinner) findViewById(R.id.subject);
        submit = (Button) findViewById(R.id.submit);
        try {
            // general instances:
            util = new AndroidUtil(this);

            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // There is no early return, so the rest of the screen is still set up behind the
            // offline dialog; its OK finishes the activity.
            if (!util.isOnline()) {
                builder.setMessage("Please check INTERNET CONNECTION")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).create().show();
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

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            adapter = ArrayAdapter.createFromResource(this, R.array.subjects, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subject.setAdapter(adapter);
            // reasonval is updated on each selection, but the submit handler reads the spinner's
            // selected item directly.
            subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    reasonval = subject.getSelectedItem().toString();
                    System.out.println("relation----" + reasonval);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order and only the first failing one is flagged, so
                    // fixing one field can reveal the next error on the following tap.
                    if (phone.getText().toString().isEmpty()) {
                        phone.setHint("Mobile Number Required");
                        phone.setError("Mobile Number Required");
                    } else if (name1.getText() == null || name1.getText().toString().isEmpty()) {
                        name1.setHint("Name required");
                        name1.setError("Name required");
                    } else if (phone.getText() == null || phone.getText().toString().length() != 10) {
                        phone.setHint("Mobile number required");
                        phone.setError("Mobile number required");
                    } else if (subject.getSelectedItem().toString().equalsIgnoreCase("Select Subject")) {
                        subject.requestFocus();
                        builder.setMessage("Please Select Subject")
                                .setCancelable(true).create().show();
                    } else if (rcnumber.getText().toString().isEmpty()) {
                        rcnumber.setHint("Ration card required");
                        rcnumber.setError("Ration card required");
                    } else if (rcnumber.getText().toString().trim().length() != 15) {
                        rcnumber.setHint("RC number should have 15 numbers");
                        rcnumber.setError("RC number should have 15 numbers");
                    } else if (remark.getText() == null || remark.getText().toString().isEmpty()) {
                        remark.setHint("Remarks field required");
                        remark.setError("Remarks field required");
                    } else {
                        // Writes the keys name, phone, subject, remarks and RCnumber; RCnumber is
                        // also the key name SuccessActivity reads.
                        editor = prefs.edit();
                        editor.putString("name", name1.getText().toString());
                        editor.putString("phone", phone.getText().toString());
                        editor.putString("subject", subject.getSelectedItem().toString());
                        editor.putString("remarks", remark.getText().toString());
                        editor.putString("RCnumber", rcnumber.getText().toString().toUpperCase().trim());

                        // The HOME category and the CLEAR_TOP and CLEAR_TASK flags are set before
                        // the start, and finish() then removes this form from the back stack.
                        Intent post = new Intent(getBaseContext(), GrievancePost.class);
                        post.addCategory(Intent.CATEGORY_HOME);
                        post.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the values are readable through the same preferences
                        // before startActivity runs.
                        editor.apply();
                        startActivity(post);
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Reuses the non-cancelable builder created at the start of onCreate; OK returns to
            // Dashboard with result code 1 and closes this screen.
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
                    }).create().show();

        }
    }
}

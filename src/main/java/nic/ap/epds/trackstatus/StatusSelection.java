/*
 * Lists the application reference ids found for the stored ration card number and lets the user
 * pick one to track. onCreate binds the views, prepares preferences and an editor, wires the Next
 * button and starts SelectStatus. That task reads "RCnumber", validates it and calls
 * checkAppStatus off the UI thread. With several results it adds one radio button per id; with
 * exactly one it stores that id and opens ApplicationStatus at once. The Next button stores the
 * checked button's text under "refid", the key ApplicationStatus reads, and opens that screen.
 */
package nic.ap.epds.trackstatus;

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
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class StatusSelection extends AppCompatActivity{

    ActionBar actionBar;
    RadioGroup rg;
    RadioButton radioButton;
    Button btn;
    AlertDialog.Builder builder;
    WebService service;
    /**
     * Set in doInBackground and returned as the task result; null stands for invalid input, a
     * failed call or no data.
     */
    SoapObject response=null;
    ProgressDialog progressDialog;
    SelectStatus task;
    TextView label,rctv;
    /**
     * Filled in onPreExecute on the UI thread just before doInBackground uses it.
     */
    private String RCnumber = "";
    AndroidUtil util;
    SharedPreferences prefs;
    /**
     * One editor is shared by both writes of "refid"; apply() updates the in-memory preferences at
     * once, so ApplicationStatus reads the new value.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_selection);
        rctv=(TextView)findViewById(R.id.card);
        label=(TextView)findViewById(R.id.label);
        btn=(Button)findViewById(R.id.next);
        rg=(RadioGroup)findViewById(R.id.myRadioGroup);
        prefs = PreferenceManager.getDefaultSharedPreferences(StatusSelection.this);
        editor = prefs.edit();
        util=new AndroidUtil(this);
        // As in ApplicationStatus, the offline dialog does not stop setup, and the lookup task
        // still starts.
        if(!util.isOnline()){
            builder=new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })

                    .create()
                    .show();
        }
        // The listener is attached before any radio button exists; SelectStatus adds the buttons
        // later.
        addListenerOnButton();
        actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));

            actionBar.setTitle("AePDS-AP");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.show();
        }
        //changing the status bar color only works with Android 5.0+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0099CC"));
        }

        task = new SelectStatus();
        task.execute();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // A lookup still running must not show dialogs on, or move on from, this destroyed screen.
        task.cancel(true);
    }
    public class SelectStatus extends AsyncTask<String, SoapObject, SoapObject> {


        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the key with a null default; a missing number gives null, which makes
            // doInBackground skip the call.
            RCnumber = prefs.getString("RCnumber", null);
            System.out.println("rcno-----"+RCnumber);
            progressDialog = new ProgressDialog(StatusSelection.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {


            // Accepts only ASCII letters and digits. Together with the exact length of 15,
            // "ABC123456789012" passes, while a 14-character or hyphenated number gives null
            // without a network call.
            String pattern = "^[a-zA-Z0-9]*$";


            try {
                if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern)) {

                    service = new WebService();

                    response = service.checkAppStatus(RCnumber);
                } else {
                    response = null;
                }

            }
            catch(Exception e){
                // Any exception from the call is treated like invalid input: the null result shows
                // "No Applications Found.".
                e.printStackTrace();
                response=null;
            }
            return response;
        }


        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            builder=new AlertDialog.Builder(StatusSelection.this);
            builder.setCancelable(false);
            try {

                int row = 0;
                if (result != null) {
                    System.out.println("details--" + result.toString());
                    System.out.println("details-getPropertyCount-" + result.getPropertyCount());
                    // More than one property means the user must choose; a single property is
                    // taken as the only reference id and skips the list.
                    if (result.getPropertyCount() > 1) {

                        for (int j = 0; j < result.getPropertyCount(); j++) {
                            System.out.println("--   detailsgetProperty-----" + result.getProperty(j).toString());

                            // Button ids run 0, 1, 2… by row. Every button is added checked, and a
                            // RadioGroup keeps only the most recently checked child, so the last
                            // id starts selected.
                            radioButton = new RadioButton(StatusSelection.this);

                            radioButton.setId(row);
                            radioButton.setChecked(true);
                            // The button text is the reference id itself, and the Next button
                            // later stores exactly this text as "refid".
                            radioButton.setText(result.getProperty(j).toString());

                            radioButton.setTextColor(Color.parseColor("#0D4F8B"));
                            radioButton.setLeft(10);
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            rg.addView(radioButton);
                            row++;

                        }
                        rctv.setTypeface(null, Typeface.BOLD);
                        rctv.setText("Select any reference Id of " + RCnumber);
                        progressDialog.dismiss();
                    }
                    else{
                        progressDialog.dismiss();
                        // With zero properties getProperty(0) throws, and the catch shows "Network
                        // error.Try again".
                        String refid=result.getProperty(0).toString();


                        Intent status = new Intent(StatusSelection.this, ApplicationStatus.class);
                        status.addCategory(Intent.CATEGORY_HOME);
                        status.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        System.out.println("refid)))))))"+refid);
                        // Saved before startActivity so ApplicationStatus finds the id when it
                        // reads preferences in onCreate.
                        editor.putString("refid", refid);
                        editor.apply();
                        startActivity(status);
                        finish();
                    }

                }else{
                    // Shown for a null result: an invalid RCnumber, a failed call or no response.
                    builder.setMessage("No Applications Found.")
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
            catch (Exception e){
                e.printStackTrace();
                builder.setMessage("Network error.Try again")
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

    public void addListenerOnButton() {

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checked id is the row index set in onPostExecute; the matching radio button
                // is then looked up by that id among the activity's views.
                int selectedId=rg.getCheckedRadioButtonId();
                radioButton=(RadioButton)findViewById(selectedId);
                Toast.makeText(StatusSelection.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                 Intent status = new Intent(StatusSelection.this, ApplicationStatus.class);
                status.addCategory(Intent.CATEGORY_HOME);
                status.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                editor.putString("refid", radioButton.getText().toString());
                editor.apply();
                startActivity(status);
                finish();

            }

        });

    }

    /**
     * Back returns to StatusEntry and clears the task, instead of popping back to the previous
     * screen.
     */
    public void onBackPressed() {
        Intent entry = new Intent(getBaseContext(), StatusEntry.class);
        entry.addCategory(Intent.CATEGORY_HOME);
        entry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(entry);
        finish();

    }

}

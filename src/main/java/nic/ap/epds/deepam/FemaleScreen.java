/*
 * Looks up the members of the ration card stored under RCnumber and lets the user pick one before
 * moving on to SRDHActivity. onCreate wires the Next button and starts SoapAccessTask. The task
 * checks the card number, fetches details from the web service, and then does one of three things:
 * shows a service message, rejects the card, or adds one radio button per six-property member
 * record. Each accepted record overwrites the shared dist_code, mand_code, uid, name and caste
 * fields, so after the loop they hold the last record's values. Next writes the chosen list entry
 * and those shared values to SharedPreferences for later screens, then finishes this activity.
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
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nic.ap.epds.R;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class FemaleScreen extends AppCompatActivity implements Serializable {
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Holds "name/uid" with the unmasked uid, one entry per accepted record in the order added;
     * the Next handler reads it using the checked radio button's id as the index.
     */
    List<String> list;
    SoapObject response = null;
    AndroidUtil util;
    String maskeduid = null;
    TextView rctv;
    String name = null;
    RadioButton radioButton;
    Button btn;
    RadioGroup rg;
    /**
     * RCnumber is reloaded from preferences in onPreExecute; dist_code and mand_code are set in
     * onPostExecute and written back to preferences on Next.
     */
    private String RCnumber = "", dist_code, mand_code;
    AlertDialog.Builder builder;
    SharedPreferences.Editor editor;
    String uid = null, caste = null;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_screen);
        list = new ArrayList<>();
        rctv = (TextView) findViewById(R.id.card);
        btn = (Button) findViewById(R.id.next);
        rg = (RadioGroup) findViewById(R.id.myRadioGroup);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        util = new AndroidUtil(this);
        // The offline dialog does not stop onCreate; the listener is still attached and the task
        // still started, and OK only finishes this activity.
        if (!util.isOnline()) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please check your INTERNET CONNECTION")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
        // Attached before any radio button exists; the group is only read when the button is
        // clicked.
        addListenerOnButton();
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

        new SoapAccessTask().execute();


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addListenerOnButton() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = rg.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                radioButton = (RadioButton) findViewById(selectedId);

                // CLEAR_TOP with CLEAR_TASK and the HOME category is the same flag set used by
                // onBackPressed.
                Intent srdhActivity = new Intent(FemaleScreen.this, SRDHActivity.class);
                srdhActivity.addCategory(Intent.CATEGORY_HOME);
                srdhActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The checked id is the value given by setId in onPostExecute, the response
                // property index i, and it is used directly as the list index.
                System.out.println("uid  )))))))"+list.get(selectedId));
                // The name key stores the full "name/uid" entry with the unmasked uid, not the
                // masked text shown on the button.
                editor.putString("name", list.get(selectedId));
                editor.putString("RCnumber", RCnumber);
                System.out.println("-in uidscreen---" + dist_code + "--" + mand_code);
                // These are the last member record's codes, the same whichever button was picked.
                editor.putString("dist_code", dist_code);
                editor.putString("mand_code", mand_code);
                editor.putString("caste", caste);
                // apply updates the in-memory preferences at once, so SRDHActivity sees these
                // values even though the disk write is asynchronous.
                editor.apply();

                startActivity(srdhActivity);
                // Finished so that Back from the next screen does not return here.
                finish();

            }

        });

    }

    @Override
    public void onBackPressed() {

        // Back returns to DeepamEntry, where a different card number can be entered.
        Intent deepamEntry = new Intent(getBaseContext(), DeepamEntry.class);
        deepamEntry.addCategory(Intent.CATEGORY_HOME);
        deepamEntry .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(deepamEntry);
        finish();
    }

    public class SoapAccessTask extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background step, which then only checks and uses
            // it.
            RCnumber = prefs.getString("RCnumber", null);
            System.out.println("rcno-----" + RCnumber);

            progressDialog = new ProgressDialog(FemaleScreen.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }

        protected SoapObject doInBackground(String... params) {

            String pattern = "^[a-zA-Z0-9]*$";
            try {
                // The card number must be exactly 15 letters or digits; a 14-character or
                // hyphenated value skips the call and yields null, which onPostExecute reports as
                // a network error.
                if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern))
                    response = new WebService().getFemaleDetails(RCnumber);
                else
                    response = null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the web service call is also turned into a null result.
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            builder = new AlertDialog.Builder(FemaleScreen.this);
            builder.setCancelable(false);

            try {
                if (soapObject != null) {

                    System.out.println("--  soapObject getPropertyCount-----" + soapObject.getPropertyCount());
                    // Each child is cast to SoapObject and classified by its property count: 1
                    // means a service message, 6 means a member record, and anything else means
                    // the card is rejected.
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        SoapObject soapObj = (SoapObject) soapObject.getProperty(i);
                        System.out.println(soapObj.getPropertyCount() + "--  soapObject messageResponse-----" + soapObject.toString());
                        // A one-property child is shown as a message and ends the loop, so later
                        // children are not read.
                        if (soapObj.getPropertyCount() == 1) {

                            String message = soapObj.getProperty("messageResponse").toString();
                            System.out.println("--  soapobj response-----" + soapObj.getProperty("messageResponse"));
                            builder = new AlertDialog.Builder(FemaleScreen.this);
                            builder.setCancelable(false);
                            builder.setMessage(message)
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
                            break;
                        } else {
                            System.out.println("--  soapObj getPropertyCount-----" + soapObj.getPropertyCount());

                            // Any count other than 1 or 6 rejects the card and stops the loop;
                            // buttons already added stay behind the dialog.
                            if ((soapObj.getPropertyCount()) == 6) {
                                // an eligible member record carries six properties
                                dist_code = soapObj.getProperty("dist_code").toString();
                                mand_code = soapObj.getProperty("mand_code").toString();

                                uid = soapObj.getProperty("uid").toString();
                                name = soapObj.getProperty("name").toString();
                                caste = soapObj.getProperty("caste").toString();
                                maskeduid = uid;
                                // Only 12-character uids are masked; "123456789012" becomes
                                // "XXXXXXXX9012", and other lengths are shown unmasked.
                                if (maskeduid.length() == 12) {
                                    maskeduid = maskeduid.replace(maskeduid.substring(0, 8), "XXXXXXXX");
                                }

                                // The list keeps the unmasked uid, while the button below shows
                                // the masked one.
                                list.add(name + "/" + uid);

                                radioButton = new RadioButton(FemaleScreen.this);
                                // The id is the property index i, which the Next handler later
                                // uses to index list.
                                radioButton.setId(i);
                                // Each new button is checked as it is added; the RadioGroup keeps
                                // only the newest checked child, so the last member ends up
                                // preselected.
                                radioButton.setChecked(true);
                                radioButton.setText(name + "/" + maskeduid);
                                radioButton.setTextColor(Color.parseColor("#0D4F8B"));
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                rg.addView(radioButton);

                            } else {
                                builder = new AlertDialog.Builder(FemaleScreen.this);
                                builder.setCancelable(false);
                                builder.setMessage("Ineligible for Scheme")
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
                                break;
                            }
                        }
                    }

                    // Reached after the loop whether it ran to the end or broke out, so every
                    // non-null reply gets the header and the progress dialog dismissed.
                    rctv.setTypeface(null, Typeface.BOLD);
                    rctv.setText("Details of : " + RCnumber);
                    progressDialog.dismiss();

                } else {
                    builder = new AlertDialog.Builder(FemaleScreen.this);
                    builder.setCancelable(false);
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
            } catch (Exception e1) {
                e1.printStackTrace();
                builder.setMessage("Ineligible for Scheme")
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


}

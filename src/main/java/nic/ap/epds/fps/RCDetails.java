/*
 * Fetches one ration card's monthly entitlement from a SOAP web service and shows it as a table of
 * commodities, plus the holder's name, card type and LPG status. onCreate reads the card number
 * from default shared preferences, starts AllocationTask, and then sets the layout. The task shows
 * a progress dialog and calls WebService on a worker thread, but only for a 15-character
 * alphanumeric number. It then parses the reply in onPostExecute on the UI thread, passing parsed
 * values through activity fields shared with the inner task. Every failure ends in a dialog whose
 * OK starts Dashboard or CardListView, sets result code 1 and finishes.
 */
package nic.ap.epds.fps;

import android.annotation.TargetApi;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings({"deprecation", "WrongConstant"})
public class RCDetails extends AppCompatActivity implements Serializable {
    // Set by doInBackground to the same reply that is handed to onPostExecute.
    SoapObject response = null;
    AlertDialog.Builder builder;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    AndroidUtil util;
    NumberFormat format;

    // Raw string values of the commodity currently being turned into a table row; they are
    // overwritten for each row.
    private String rate;
    private String unit;
    private String bal_qty;
    private String cbqty;
    private String availedqty;
    private String totalqty;
    private String commcode;
    private String commname;

    // Header views, bound in onCreate after the layout is set and filled once all rows are built.
    private TextView status;
    private TextView cardtype;
    private TextView name;
    // Card holder values copied from the carddetails part of the reply for the header lines.
    private String cardname;
    private String lpg_status;
    private String card_type;

    private TextView title;
    private String RCnumber = "";
    // Parsed numeric forms of the row strings; negative quantities are clamped to 0 before
    // display.
    double balval;
    double availedval;
    double cbval;
    double totalval;
    double reqval;
    double priceval;
    TableLayout table;
    TableRow tbrow;
    ActionBar actionBar;


    // Any exception during setup is caught below and shown as a network error dialog that leads
    // back to Dashboard.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            editor = prefs.edit();
            util = new AndroidUtil(this);
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            // The offline dialog does not stop setup; the request is still started below.
            if (!util.isOnline()) {
                builder.setMessage("Please check your Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RCDetails.this.finish();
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


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#0099CC"));

            }
            // Null when no number has been saved; doInBackground then skips the request and the
            // user sees "Invalid Ration Card".
            RCnumber = prefs.getString("RCnumber", null);
            // onPostExecute looks the table up again once the layout is set, and rows are added to
            // that reference.
            table = (TableLayout) findViewById(R.id.maintab);

            // Full month name of the current date in the device locale, combined with the year for
            // the title.
            String monthname = (String) DateFormat.format("MMMM", new Date());
            int year = Calendar.getInstance().get(Calendar.YEAR);


            System.out.println("rcno-----" + RCnumber);

            // The task starts before setContentView. Its onPostExecute is posted to the main
            // thread, though, so it runs only after onCreate returns, when title, name, cardtype
            // and status are already bound.
            new AllocationTask().execute();
            setContentView(R.layout.rc_details);
            title = (TextView) findViewById(R.id.title);
            title.setText("Entitlement for Card No: " + RCnumber + " for " + monthname + "-" + year);
            title.setSelected(true);
            name = (TextView) findViewById(R.id.name);
            cardtype = (TextView) findViewById(R.id.cardtype);
            status = (TextView) findViewById(R.id.lpgstatus);
        } catch (Exception e) {
            builder.setMessage("Network Error.Try again")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                            // SINGLE_TOP with CLEAR_TOP reuses an existing Dashboard on the back
                            // stack and removes the activities above it.
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainActivity);
                            // Result code 1 goes to a caller that started this activity for a
                            // result.
                            RCDetails.this.setResult(1);
                            RCDetails.this.finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back goes to CardListView with the task cleared, not to the previous screen.
        Intent cardList = new Intent(getBaseContext(), CardListView.class);
        cardList.addCategory(Intent.CATEGORY_HOME);
        cardList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(cardList);
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing progress dialog from outliving the window. On
        // every failure path it stays up until the activity finishes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Runs once per onCreate, takes no parameters, returns the raw SOAP reply and does all view
    // work in onPostExecute.
    public class AllocationTask extends AsyncTask<String, SoapObject, SoapObject> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user cannot dismiss it while the request runs; only the
            // success path dismisses it explicitly.
            progressDialog = new ProgressDialog(RCDetails.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject response = null;
            // Letters and digits only, in any case. Together with the length check, a 15-character
            // alphanumeric number is sent; one with a space or dash, or of 14 characters, is not,
            // and null is returned.
            String pattern = "^[a-zA-Z0-9]*$";
            if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern)) {
                // Network call on the worker thread; its reply, possibly null, goes to
                // onPostExecute.
                response = new WebService().getRationCardDetails(RCnumber);
                RCDetails.this.response = response;
            }
            return response;
        }

        /**
         * details holds the rationCardDetails object and carddetails its carddetails child; they
         * are fields so they keep their values between the loops below.
         */
        SoapObject details = null;
        SoapObject carddetails = null;
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            SoapObject resultInner = null;
            int familycount = 0;
            String color = "#fffff0";

            // A fresh builder, so no button or cancel setting from onCreate's dialogs carries
            // over.
            builder = new AlertDialog.Builder(RCDetails.this);
            builder.setCancelable(false);

            try {
                if (result != null) {
                    // Each pass overwrites resultInner, so only the last property of the reply is
                    // parsed. An empty reply leaves it null, and the next line throws into the
                    // catch below.
                    for (int i = 0; i < result.getPropertyCount(); i++) {

                        resultInner = (SoapObject) result.getProperty(i);
                    }
                    int count = resultInner.getPropertyCount();
                    int j;
                    // An inner object with no properties is treated as an invalid card.
                    if (resultInner.getPropertyCount() != 0) {
                        table = (TableLayout) findViewById(R.id.maintab);
                        // Repeats the same named lookup once per reply property; the outcome
                        // equals a single lookup.
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            details = (SoapObject) resultInner.getProperty("rationCardDetails");

                        }
                        // A missing respMessage makes toString throw, which lands in the timeout
                        // dialog.
                        String message = resultInner.getProperty("respMessage").toString();


                        if (message.equalsIgnoreCase("success")) {
                            // For each property in details, the commDetails lookup only prints. If
                            // it throws, the no-allocation dialog is shown once and parsing stops.
                            for (j = 0; j < details.getPropertyCount(); j++) {
                                SoapObject commdetails = (SoapObject) details.getProperty(j);

                                try {
                                    System.out.println("--   commDetails-----" + details.getProperty("commDetails").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    builder.setMessage("No Allocation found for this month")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent cardList = new Intent(getBaseContext(), CardListView.class);
                                                    cardList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(cardList);
                                                    RCDetails.this.setResult(1);
                                                    RCDetails.this.finish();
                                                }
                                            }).create().show();
                                    return;
                                }

                                // The same named child is fetched on every pass, so carddetails
                                // ends up as the carddetails property of details.
                                carddetails = (SoapObject) details.getProperty("carddetails");

                            }
                            // Each pass reads the same named properties, so the last pass wins. A
                            // non-numeric familyMemCount throws NumberFormatException into the
                            // outer catch.
                            for (j = 0; j < carddetails.getPropertyCount(); j++) {
                                familycount = Integer.parseInt(carddetails.getProperty("familyMemCount").toString());
                                cardname = carddetails.getProperty("cardHolderName").toString();
                                card_type = carddetails.getProperty("cardType").toString();
                                lpg_status = carddetails.getProperty("lpgStatus").toString();
                            }

                            // Commodity entries start at index 1, and the last familycount entries
                            // are left out. For example, with 8 properties in details and
                            // familycount 3, k runs from 1 to 4, giving four rows.
                            for (int k = 1; k < details.getPropertyCount() - familycount; k++) {
                                SoapObject commdetails = (SoapObject) details.getProperty(k);
                                count = commdetails.getPropertyCount();

                                // The bound is count minus (count - 1), that is 1, so exactly one
                                // row is built per commodity object.
                                for (j = 0; j < commdetails.getPropertyCount() - (count - 1); j++) {
                                    tbrow = new TableRow(RCDetails.this);

                                    System.out.println("--   commdetails-----" + commdetails.getProperty("commName").toString()
                                            + "-" + commdetails.getProperty("availedQty").toString() + "-" + commdetails.getProperty("balQty").toString()
                                            + "-" + commdetails.getProperty("closingBal").toString() + "-" + commdetails.getProperty("price").toString()
                                            + "-" + commdetails.getProperty("requiredQty").toString() + "-" + commdetails.getProperty("totQty").toString());

                                    // Every one of these properties must exist; toString on a
                                    // missing one throws and sends control to the timeout dialog.
                                    commname = commdetails.getProperty("commName").toString();
                                    availedqty = commdetails.getProperty("availedQty").toString();
                                    bal_qty = commdetails.getProperty("balQty").toString();
                                    cbqty = commdetails.getProperty("closingBal").toString();
                                    rate = commdetails.getProperty("price").toString();
                                    commcode = commdetails.getProperty("commcode").toString();
                                    totalqty = commdetails.getProperty("totQty").toString();

                                    // A local that shadows the name field, scoped to this loop
                                    // body; the header line after the loops uses the field again.
                                    TextView name = new TextView(RCDetails.this);
                                    if (commname != null) {
                                        name.setText(commname);
                                    } else {
                                        name.setText("NA");
                                    }
                                    name.setTextColor(Color.parseColor("#000000"));
                                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    name.setGravity(Gravity.FILL_HORIZONTAL);
                                    name.setBackgroundColor(Color.parseColor(color));
                                    name.setBackgroundResource(R.drawable.cell_shape);
                                    tbrow.addView(name);


                                    TextView units = new TextView(RCDetails.this);

                                    // Commodity codes "4" and "6" are shown in litres as whole
                                    // numbers, all others in kilograms with three decimals. For
                                    // example, 5 shows as "5" in litres and as "5.000" in
                                    // kilograms.
                                    if (commcode.equals("4") || commcode.equals("6")) {
                                        unit = "Ltr";
                                        format = new DecimalFormat("#0");
                                    } else {
                                        unit = "Kgs";
                                        format = new DecimalFormat("#0.000");
                                    }
                                    if (unit != null) {
                                        units.setText(unit);
                                    } else {
                                        units.setText("NA");
                                    }
                                    units.setTextColor(Color.parseColor("#000000"));
                                    units.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    units.setBackgroundColor(Color.parseColor(color));
                                    units.setBackgroundResource(R.drawable.cell_shape);
                                    tbrow.addView(units);


                                    TextView price = new TextView(RCDetails.this);
                                    if (price != null) {
                                        // Price uses Double's own formatting, not the unit format;
                                        // for example, "12" is parsed and shown as "12.0". A
                                        // non-numeric price throws into the outer catch.
                                        priceval = Double.parseDouble(rate);
                                        price.setText(String.valueOf(priceval));
                                    } else {
                                        price.setText("NA");
                                    }
                                    price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    price.setTextColor(Color.parseColor("#000000"));
                                    price.setGravity(Gravity.END);
                                    price.setBackgroundColor(Color.parseColor(color));
                                    price.setBackgroundResource(R.drawable.cell_shape);
                                    tbrow.addView(price);

                                    TextView total_qty = new TextView(RCDetails.this);
                                    if (total_qty != null) {
                                        totalval = Double.parseDouble(totalqty);
                                        // Negative totals are clamped; for example, -2 shows as
                                        // "0.000" for a kilogram item.
                                        if (totalval < 0.0)
                                            totalval = 0.0;
                                        total_qty.setText(format.format(totalval));
                                    } else {
                                        total_qty.setText("NA");
                                    }
                                    total_qty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    total_qty.setTextColor(Color.parseColor("#000000"));
                                    total_qty.setGravity(Gravity.END);
                                    total_qty.setBackgroundColor(Color.parseColor(color));
                                    total_qty.setBackgroundResource(R.drawable.cell_shape);
                                    tbrow.addView(total_qty);

                                    TextView availed_qty = new TextView(RCDetails.this);
                                    if (availedqty != null) {
                                        // Same parse, clamp and unit format as the total column.
                                        availedval = Double.parseDouble(availedqty);
                                        if (availedval < 0.0)
                                            availedval = 0.0;
                                        availed_qty.setText(format.format(availedval));
                                    } else {
                                        availed_qty.setText("NA");
                                    }
                                    availed_qty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    availed_qty.setTextColor(Color.parseColor("#000000"));
                                    availed_qty.setBackgroundColor(Color.parseColor(color));
                                    availed_qty.setBackgroundResource(R.drawable.cell_shape);
                                    availed_qty.setGravity(Gravity.END);
                                    tbrow.addView(availed_qty);

                                    TextView balqty = new TextView(RCDetails.this);
                                    if (bal_qty != null) {
                                        // Balance column, handled the same way; for example, 1.25
                                        // kg shows as "1.250".
                                        balval = Double.parseDouble(bal_qty);
                                        if (balval < 0.0)
                                            balval = 0.0;
                                        balqty.setText(format.format(balval));
                                    } else {
                                        balqty.setText("NA");
                                    }
                                    balqty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    balqty.setTextColor(Color.parseColor("#000000"));
                                    balqty.setGravity(Gravity.END);
                                    balqty.setBackgroundColor(Color.parseColor(color));
                                    balqty.setBackgroundResource(R.drawable.cell_shape);
                                    tbrow.addView(balqty);


                                    // addView throws for a view that already has a parent, so any
                                    // existing parent is removed first.
                                    if (tbrow.getParent() != null)
                                        ((ViewGroup) tbrow.getParent()).removeView(tbrow);
                                    // Rows are appended in commodity order after whatever the
                                    // layout already holds in the table.
                                    table.addView(tbrow);


                                }

                            }
                            // Here name is the activity's field bound in onCreate, since the
                            // loop's local TextView is out of scope.
                            name.setText("  Name            :       " + cardname);
                            name.setGravity(Gravity.FILL_HORIZONTAL);
                            // The non-breaking spaces keep the padding from being collapsed or
                            // wrapped, lining these values up with the name line.
                            cardtype.setText("  Card Type    :\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" + card_type);
                            cardtype.setGravity(Gravity.FILL_HORIZONTAL);
                            status.setText("  LPG Status  :\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" + lpg_status);
                            status.setGravity(Gravity.FILL_HORIZONTAL);

                            // Only this success path dismisses the progress dialog; the other
                            // paths leave it for onDestroy.
                            progressDialog.dismiss();

                        } else {
                            // The service's own respMessage is shown as-is whenever it is not
                            // "success".
                            builder.setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(mainActivity);
                                            RCDetails.this.setResult(1);
                                            RCDetails.this.finish();
                                        }
                                    }).create().show();
                        }

                    } else {
                        builder.setMessage("Invalid Ration Card")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainActivity);
                                        RCDetails.this.setResult(1);
                                        RCDetails.this.finish();
                                    }
                                }).create().show();
                    }

                } else {
                    // Reached when doInBackground skipped the request or the service returned
                    // null.
                    builder.setMessage("Invalid Ration Card")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainActivity);
                                    RCDetails.this.setResult(1);
                                    RCDetails.this.finish();
                                }
                            }).create().show();
                }


            } catch (Exception e) {
                // Any exception from the casts, property lookups or number parsing ends here and
                // is reported as a timeout.
                e.printStackTrace();
                builder.setMessage("Request timed out.Please try later")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainActivity = new Intent(getBaseContext(), Dashboard.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivity);
                                RCDetails.this.setResult(1);
                                RCDetails.this.finish();
                            }
                        }).create().show();
            }
        }
    }
}

/*
 * Shows the details of one ration card. The card number is read from default shared preferences, a
 * background SOAP call fetches the card, and the reply fills the header text views, the family
 * photo and one table row per active member. onCreate assigns the view fields before the task's
 * onPostExecute can run, because onPostExecute is queued to the main thread and only runs after
 * onCreate returns. Every failure path ends in a non-cancelable alert whose OK button leaves this
 * screen: no connection, a malformed number, an empty reply, or any exception while reading the
 * reply. The task writes card and member values into fields of this activity.
 */
package nic.ap.epds.frontview;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.text.NumberFormat;

import nic.ap.epds.R;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;

/**
 * Holds the views that the inner task fills and the values parsed from the reply. Apart from
 * response, these fields are only touched on the main thread.
 */
public class CardSearch extends AppCompatActivity implements Serializable{
	ActionBar actionBar;
	TableRow tbrow;
    private TextView name,income,village,lpgstatus,cardtype,dist;
    TableLayout table;
	Bitmap decodedByte;

    private TextView title;
    ImageView image;
    /**
     * Written on the background thread in doInBackground. onPostExecute works on the value passed
     * to it, not on this field.
     */
    SoapObject response=null;
    /**
     * Replaced in onCreate by the stored preference, which is null when no RCnumber key exists.
     */
    private String RCnumber="";
    /**
     * Per-member values are overwritten for every member row. Card-level values such as cardname,
     * card_type and lpg_status are set while reading carddetails and stay on the activity
     * afterwards.
     */
    private String uid,gender,age,father,relation,lpg_status,card_type,remarks,membername,cardname,hofname;
    AlertDialog.Builder builder;

    SharedPreferences prefs;
    SharedPreferences.Editor editor ;
    AndroidUtil util;
    NumberFormat format;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        util = new AndroidUtil(CardSearch.this);
        builder = new AlertDialog.Builder(CardSearch.this);
        builder.setCancelable(false);
        // The offline alert does not stop onCreate. The lookup below still starts, and the alert's
        // OK button finishes the activity.
        if (!util.isOnline()) {
            builder.setMessage("Please check your Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
        actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
            actionBar.setTitle("AePDS-AP");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setIcon(R.mipmap.aplogo);
            actionBar.setLogo(R.mipmap.aplogo);
        }

       // A missing key yields null, which doInBackground rejects, so the user sees the Invalid
       // Ration Card alert.
       RCnumber=prefs.getString("RCnumber",null);
        table = (TableLayout)findViewById(R.id.maintab);
        System.out.println("rcno-----"+RCnumber);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0099CC"));
		}
        // Started before setContentView. onPreExecute runs immediately on this thread, while
        // onPostExecute runs later on the main thread, by which time the view fields below have
        // been assigned.
        new RCSearch().execute();
        setContentView(R.layout.card_search);

        image=(ImageView)findViewById(R.id.familyphoto);

        title=(TextView)findViewById(R.id.title);
        title.setText("Details Of Card No: "+RCnumber);

        title.setSelected(true);
        name=(TextView)findViewById(R.id.hofname);
        cardtype=(TextView)findViewById(R.id.cardtype);
        lpgstatus=(TextView)findViewById(R.id.lpgstatus);
        income=(TextView)findViewById(R.id.income);

        village=(TextView)findViewById(R.id.village);
        dist=(TextView)findViewById(R.id.district);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back always opens CardListView with CLEAR_TASK and CLEAR_TOP and then finishes, instead of
     * returning to whichever screen opened this one.
     */
    public void onBackPressed() {
        Intent in=new Intent(getBaseContext(), CardListView.class);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every alert's OK button calls finish, which leads here. Dismissing a progress dialog
        // that is still showing keeps its window from outliving the activity.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Runs the card lookup off the main thread. execute is called with no arguments, so the card
     * number comes from the RCnumber field, not from params.
     */
    public class RCSearch extends AsyncTask<String , SoapObject, SoapObject>{
        /**
         * Shows a non-cancelable progress dialog before the request starts. Only the fully
         * successful path in onPostExecute dismisses it.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CardSearch.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }

        @Override
        protected SoapObject doInBackground(String... params) {

            String RCPattern = "^[a-zA-Z0-9]*$";
            // Only a string of exactly 15 letters or digits is sent. For example, "ABC123" (6
            // characters) or a 15-character value containing a hyphen returns null without any
            // network call. Because the pattern allows no whitespace, trim leaves an accepted
            // number unchanged.
            if ((RCnumber != null) && (RCnumber.length()==15)  && (RCnumber.matches(RCPattern))) {
                response = new WebService().getSearchCardDetails(RCnumber.trim());
                return response;
            } else {
                return null;
            }
        }
        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            SoapObject member=null,details=null,soapObj=null;
            String photo="";
            String incomeval="";
            String distname="";
            String villagename="";
            String color="#fffff0";
            // A fresh builder, so these alerts do not reuse the builder from onCreate that already
            // carries the offline message.
            builder = new AlertDialog.Builder(CardSearch.this);
            builder.setCancelable(false);

            try {
                XMLParser xml=new XMLParser();
                // Null means the number failed the format check or the call gave no reply. OK
                // opens Dashboard with CLEAR_TOP and SINGLE_TOP, sets result 1 and finishes.
                if(soapObject==null){
                    builder.setMessage("Invalid Ration Card")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                            Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
                                            dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(dashboard);
                                            setResult(1);
                                            finish();
                                    }

                            })
                            .create()
                            .show();
                    return;
                }

                // After this loop, soapObj holds the last child of the reply. Everything below
                // reads from that one child.
                for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                    soapObj = (SoapObject)soapObject.getProperty(i);
                    System.out.println("--  soapObject-----" + soapObject.toString());

                }
               // ksoap2's getProperty by name throws when the property is absent. A reply with no
               // respMessage, or with no children at all (soapObj still null), therefore lands in
               // the outer catch as a network error.
               String respMess= soapObj.getProperty("respMessage").toString();
                System.out.println("--   respMessage-----" + respMess);

                System.out.println("--  soapObj count-----" + soapObj.getPropertyCount());

                // A child with no properties is treated as an unknown card, using the same alert
                // and navigation as the null reply.
                if (soapObj.getPropertyCount() == 0) {
                    builder.setMessage("Invalid Ration Card")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                            Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
                                            dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(dashboard);
                                            setResult(1);
                                            finish();
                                    }

                            })
                            .create()
                            .show();
                    return;
                }

                // Looked up again here, after setContentView has run, so that rows are added to
                // the inflated layout's table.
                table = (TableLayout)findViewById(R.id.maintab);
                // Every pass fetches the same named child, so the result is simply the
                // rationCardDetails property of soapObj.
                for (int i = 0; i < soapObj.getPropertyCount(); i++) {
                    details = (SoapObject)soapObj.getProperty("rationCardDetails");
                }
                // Each pass reads from the same carddetails object, so when the reads succeed, the
                // last pass decides the header values.
                for (int j= 0; j< details.getPropertyCount(); j++)
                {
                    // photo is cleared at the start of each pass. If familyPhoto or any earlier
                    // read throws, photo stays null and the placeholder image is shown; values
                    // read before the failure are kept.
                    photo=null;
                    try {

                        SoapObject carddetails= (SoapObject) details.getProperty("carddetails");
                        System.out.println("--  carddetails-----" + carddetails.toString());
                         cardname = carddetails.getProperty("cardHolderName").toString();
                        card_type = carddetails.getProperty("cardType").toString();
                        lpg_status = carddetails.getProperty("lpgStatus").toString();
                         incomeval = carddetails.getProperty("annualIncome").toString();
                         villagename = carddetails.getProperty("villageName").toString();
                         distname = carddetails.getProperty("districtName").toString();
                        photo=carddetails.getProperty("familyPhoto").toString();

                    }catch (Exception e){}


                }
                // entries from index 1 on are members
                for (int j= 1; j< details.getPropertyCount(); j++) {
                    System.out.println("--   detailsgetProperty-----" + details.getProperty(j).toString());
                    member = (SoapObject) details.getProperty(j);
                    tbrow = new TableRow(CardSearch.this);

                            // A missing status is not caught locally. It throws to the outer
                            // catch, so one malformed member replaces the whole display with the
                            // network-error alert. Only members whose status is A, in either case,
                            // get a row.
                            String status = member.getProperty("status").toString();

                            if(status.equalsIgnoreCase("A")){
                                try {
                                    // Each field is read in its own try, so a missing one becomes
                                    // null and is shown as NA. Setting null in the catch also
                                    // stops a value from the previous member appearing in this
                                    // row.
                                    membername=member.getProperty("memberName").toString();
                                }catch (Exception e){
                                    membername=null;
                                }
                                try {
                                    uid=member.getProperty("uid").toString();
                                    // Only a 12-character uid is masked; its first 8 characters
                                    // become X. For example, "123456789012" becomes
                                    // "XXXXXXXX9012". Any other length, including an empty string,
                                    // shows NA.
                                    if(uid!=null && uid.length()==12) {
                                        uid = uid.replace(uid.substring(0,8),"XXXXXXXX");
                                    }else {
                                        uid="NA";
                                    }
                                }catch (Exception e){
                                    uid=null;
                                }
                                try {
                                    gender=member.getProperty("gender").toString();
                                }catch (Exception e){
                                    gender=null;
                                }
                                try {
                                    father=member.getProperty("father").toString();
                                }catch (Exception e){
                                    father=null;
                                }
                                try {
                                    age=member.getProperty("age").toString();
                                }catch (Exception e){
                                    age=null;
                                }
                                try {
                                    relation=member.getProperty("relation").toString();
                                }catch (Exception e){
                                    relation=null;
                                }


                                // Cells are appended in the order name, gender, age, uid, father,
                                // relation. The order of the addView calls sets the column order
                                // of each row.
                                TextView nameval = new TextView(CardSearch.this);
                                if (membername != null) {
                                    nameval.setText(membername);
                                } else {
                                    nameval.setText("NA");
                                }
                                nameval.setTextColor(Color.parseColor("#000000"));

                                nameval.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                nameval.setGravity(Gravity.FILL_HORIZONTAL);
                                nameval.setBackgroundColor(Color.parseColor(color));
                                nameval.setBackgroundResource(R.drawable.cell_shape);
                                nameval.setPadding(20, 20, 20, 20);
                                tbrow.addView(nameval);

                                TextView genderview = new TextView(CardSearch.this);
                                if (gender != null) {
                                    // "1" shows as M, and every other non-null value, including an
                                    // empty string, shows as F.
                                    if (gender.equals("1")) {
                                        gender = "M";
                                    } else {
                                        gender = "F";
                                    }
                                    genderview.setText(gender);
                                } else {
                                    genderview.setText("NA");
                                }
                                genderview.setTextColor(Color.parseColor("#000000"));

                                genderview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                genderview.setBackgroundColor(Color.parseColor(color));
                                genderview.setBackgroundResource(R.drawable.cell_shape);
                                genderview.setPadding(20, 20, 20, 20);
                                tbrow.addView(genderview);

                                TextView ageview = new TextView(CardSearch.this);
                                if (age != null) {
                                    ageview.setText(age);
                                } else {
                                    ageview.setText("NA");
                                }
                                ageview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                ageview.setTextColor(Color.parseColor("#000000"));

                                ageview.setGravity(Gravity.END);
                                ageview.setBackgroundColor(Color.parseColor(color));
                                ageview.setBackgroundResource(R.drawable.cell_shape);
                                ageview.setPadding(20, 20, 20, 20);
                                tbrow.addView(ageview);

                                TextView uidview = new TextView(CardSearch.this);
                                if (uid != null) {
                                    uidview.setText(uid);
                                } else {
                                    uidview.setText("NA");
                                }
                                uidview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                uidview.setTextColor(Color.parseColor("#000000"));
                                uidview.setGravity(Gravity.END);
                                uidview.setBackgroundColor(Color.parseColor(color));
                                uidview.setBackgroundResource(R.drawable.cell_shape);
                                uidview.setPadding(20, 20, 20, 20);
                                tbrow.addView(uidview);

                                // This cell displays the father value.
                                TextView fatherview = new TextView(CardSearch.this);
                                if (father != null) {
                                    fatherview.setText(father);
                                } else {
                                    fatherview.setText("NA");
                                }
                                fatherview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                fatherview.setTextColor(Color.parseColor("#000000"));
                                fatherview.setBackgroundColor(Color.parseColor(color));
                                fatherview.setBackgroundResource(R.drawable.cell_shape);
                                fatherview.setGravity(Gravity.END);
                                fatherview.setPadding(20, 20, 20, 20);
                                tbrow.addView(fatherview);

                                TextView rview = new TextView(CardSearch.this);
                                if (relation != null) {
                                    rview.setText(relation);
                                } else {
                                    rview.setText("NA");
                                }
                                rview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                rview.setTextColor(Color.parseColor("#000000"));
                                rview.setGravity(Gravity.END);
                                rview.setBackgroundColor(Color.parseColor(color));
                                rview.setBackgroundResource(R.drawable.cell_shape);
                                rview.setPadding(20, 20, 20, 20);
                                tbrow.addView(rview);

                                if(tbrow.getParent() != null)
                                    ((ViewGroup)tbrow.getParent()).removeView(tbrow);
                                table.addView(tbrow);
                                }
                }
                // Decoding is left to XMLParser.getImage. A null bitmap leaves the image view
                // showing whatever the layout gives it.
                if(photo!=null){
                    decodedByte = xml.getImage(photo);
                    if(decodedByte!=null) {
                        image.setImageBitmap(decodedByte);
                    }else{
                        image.setSelected(false);
                    }
                }else{
                    image.setImageResource(R.drawable.no_image);
                }
                // Each header line falls back to NA only for a null value. incomeval, villagename
                // and distname start as empty strings, so if they are never read they show blank
                // rather than NA.
                if(cardname!=null) {
                    name.setText("HOF Name   :  "+cardname);
                }
                else
                {
                    name.setText("HOF Name   :  NA");
                }
                if(incomeval!=null) {
                    income.setText("A.Income :   Rs."+incomeval);
                }
                else
                {
                    income.setText("A.Income :   Rs.NA");
                }
                if(card_type!=null) {
                    cardtype.setText("Card Type    :  "+card_type);
                }
                else
                {
                    cardtype.setText("Card Type    :  NA");
                }
                if(villagename!=null) {
                    village.setText("Village     :   "+villagename);
                }
                else
                {
                    village.setText("Village     :   NA");
                }
                if(lpg_status!=null) {
                    lpgstatus.setText("LPG Status  :  "+lpg_status);
                }
                else
                {
                    lpgstatus.setText("LPG Status  :  NA");
                }
                if(distname!=null) {
                    dist.setText("District     :   "+distname);
                }
                else
                {
                    dist.setText("District     :   NA");
                }
                // Reached only when every step above succeeded. The early returns and the catch
                // leave the progress dialog showing until onDestroy dismisses it.
                progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                // Catches any exception from parsing, including a failed cast of the reply or of
                // one of its children. OK opens Dashboard with CLEAR_TOP and SINGLE_TOP, sets
                // result 1 and finishes.
                builder.setMessage("Network Error.Please try later")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent dashboard = new Intent(getBaseContext(), Dashboard.class);
                                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(dashboard);
                                setResult(1);
                                finish();
                            }

                        })
                        .create()
                        .show();
            }

        }
    }

}

/*
 * Shows the resident profile fetched for a stored UID, so the user can confirm it and enter a
 * mobile number before moving on. onCreate binds the form, reads distcode, uid and RCnumber from
 * the default shared preferences, masks the uid for display and starts SoapAccessTask. The task
 * calls WebService.getSRDHData off the UI thread. Back on the UI thread, it parses the last SOAP
 * property with XMLParser into a map, copies the recognised keys into fields, fills and partly
 * locks the form, and shows an exit dialog to CardListView when data is missing or the state code
 * is not "1". Submit checks the phone, writes the form into the same preferences and opens
 * CheckMigration.
 */
package nic.ap.epds.addition;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Holds both the form and the parsed service values in instance fields. SoapAccessTask is an inner
 * class that reads and writes these fields directly, so every value set in onPostExecute is what
 * the submit listener later saves.
 */
@SuppressWarnings("deprecation")
public class UIDScreen extends AppCompatActivity implements Serializable{
      /**
       * Form widgets from confirm_addition. Name and village are made read-only with
       * setKeyListener(null) once filled from the service, and so is gender when it has a real
       * value. Age, care-of, phone, door, mandal and district stay editable.
       */
      EditText name1, age, careof, phone, village, doorno, mandal, dist,gen;
      /**
       * Photo decoded from the base64file entry. It stays null when that entry is "101" or absent,
       * and the ImageView then shows no_image.
       */
      Bitmap decodedByte;
      TextView textView;
      WebService service;
      ImageView image;
      AndroidUtil util;
      SharedPreferences.Editor editor;
      SharedPreferences prefs;
      private Button submit;
      Spinner relation;
      /**
       * Raw Map from XMLParser.getDOMElements, iterated as String-to-String entries. Null or empty
       * means no usable record.
       */
      private Map map;
      private ProgressDialog progressDialog;
      AlertDialog.Builder builder ;
      /**
       * Values copied from map entries in onPostExecute. They start as null, and when the form is
       * filled any of them still null or equal to "101" is shown as NA, except the phone, which is
       * shown empty.
       */
      private String relationcode,gender,care, phoneno,villagename,distname,Mandal,distcode,dob;
      ActionBar actionBar;
      /**
       * These start as empty strings rather than null, which changes the fallbacks. With no name
       * key the name box is set to "" and locked. With no statecode key, the empty string differs
       * from "1", so the Non-AP dialog is shown.
       */
      private String RCNO = "", uid = "",name = "", statecode ="";
      /**
       * door also starts empty, so a record without buildingName fills the door box with ""
       * instead of NA.
       */
      String day, month, year,door = "",uidimage;
      Iterator<Map.Entry<String, String>> itr ;
      private ArrayAdapter<CharSequence> adapter;
      /**
       * Holds the SOAP result written by doInBackground. It stays null when uid is null or empty,
       * and onPostExecute treats null as no record.
       */
      private SoapObject response=null;
      XMLParser xml;
      String agevalues[];
      /**
       * Age in years from the dob entry. It is 0 when there is no dob or the dob fails to parse,
       * and both 0 and 101 are displayed as NA.
       */
      int actualage = 0;
      /**
       * Display copy of uid with its first eight characters replaced, e.g. "123456789012" becomes
       * "XXXXXXXX9012". Only the unmasked uid is sent to the service and saved.
       */
      String maskeduid = "";

      @Override
      protected void onCreate(Bundle savedInstanceState) {
                 // Views are bound before the task starts because onPostExecute writes into them.
                 // prefs is assigned in the try below, and onPostExecute relies on it for its
                 // editor.
                 super.onCreate(savedInstanceState);
                 setContentView(R.layout.confirm_addition);

                 name1 = (EditText)findViewById(R.id.name);
                 age = (EditText) findViewById(R.id.age);
                 careof = (EditText) findViewById(R.id.careof);
                 gen = (EditText) findViewById(R.id.gender);
                 phone = (EditText) findViewById(R.id.phoneno);
                 village = (EditText) findViewById(R.id.village);
                 relation = (Spinner) findViewById(R.id.relation);
                 doorno = (EditText) findViewById(R.id.doorno);
                 mandal = (EditText) findViewById(R.id.mandal);
                 dist = (EditText) findViewById(R.id.dist);
                 textView = (TextView) findViewById(R.id.details);
                 image = (ImageView) findViewById(R.id.imageView1);
                 submit = (Button) findViewById(R.id.submit);

                 // All setup that can throw sits in one try. Any exception here, such as a uid
                 // shorter than eight characters reaching substring(0,8), shows the State Data Hub
                 // dialog, yet the task at the end of onCreate still starts.
                 try{
                          util = new AndroidUtil(UIDScreen.this);
                          service = new WebService();
                          builder = new AlertDialog.Builder(UIDScreen.this);
                          // Non-cancelable, so the user can only leave through the OK button,
                          // which finishes the activity.
                          builder.setCancelable(false);

                          // When offline, the dialog only finishes the activity on OK. Setup
                          // continues meanwhile, and the service task is still started below.
                          if(!util.isOnline()){
                                    builder.setMessage("NO INTERNET CONNECTION").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int id) {
                                                        finish();
                                              }
                                    }).create().show();
                         }

                          xml = new XMLParser();

                          actionBar = getSupportActionBar();
                          if(actionBar != null) {
                                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
                                    actionBar.setTitle("AePDS-AP");
                                    actionBar.setSubtitle("Government of Andhra Pradesh");
                                    actionBar.setDisplayShowHomeEnabled(true);
                                    actionBar.setIcon(R.mipmap.aplogo);
                                    actionBar.show();
                          }

                          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = this.getWindow();
                                    // setStatusBarColor exists only from Lollipop, and the color
                                    // takes effect only when the window draws the system bar
                                    // backgrounds, so the flag is added first.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.setStatusBarColor(Color.parseColor("#0099CC"));
                          }

                          prefs = PreferenceManager.getDefaultSharedPreferences(UIDScreen.this);
                          // uid goes through util.filterBad before it is masked or sent. distcode
                          // is carried unchanged to the submit step.
                          distcode = prefs.getString("distcode", null);
                          uid = prefs.getString("uid", null);
                          uid = util.filterBad(uid);
                          maskeduid = uid;
                          maskeduid = maskeduid.replace(maskeduid.substring(0,8), "XXXXXXXX");
                          RCNO = prefs.getString("RCnumber", null);
                }catch(Exception e){
                          // OK opens CardListView with CLEAR_TOP and SINGLE_TOP, so a CardListView
                          // already on the back stack is brought forward instead of a new one
                          // being created. It then sets result 1 and finishes this screen.
                          builder.setMessage("UID not available with State Data Hub.")
                                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                                     Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                     mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                     startActivity(mainActivity);
                                                     setResult(1);
                                                     dialog.dismiss();
                                                     finish();
                                           }
                                  }).create().show();
                }

               // Started on every create, including after the offline or setup-failure dialog. Its
               // onPreExecute replaces builder with a fresh one.
               new  SoapAccessTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the action_bar menu resource into the options menu before the superclass call
        // returns whether to display it.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back goes to UIDEntry rather than to the previous screen. NEW_TASK together with
        // CLEAR_TASK empties the current task first, so Back cannot return here afterwards.
        Intent intent = new Intent(getBaseContext(), UIDEntry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

   /**
    * Fetches and displays the record in three AsyncTask stages. onPreExecute shows a blocking
    * progress dialog on the UI thread, doInBackground makes the network call, and onPostExecute
    * parses the reply and wires up the form and the submit button.
    */
   public class  SoapAccessTask extends AsyncTask<String, SoapObject, SoapObject> {

                @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
                 protected void onPreExecute() {
                  super.onPreExecute();
                  // A fresh non-cancelable builder is used for the result dialogs. The
                  // phone-validation dialogs later switch this same builder to cancelable.
                  builder = new AlertDialog.Builder(UIDScreen.this);
                  builder.setCancelable(false);
                  progressDialog = new ProgressDialog(UIDScreen.this);
                  progressDialog.setMessage("Processing Data...");
                  progressDialog.setCancelable(false);
                  progressDialog.setTitle("Please Wait");
                  progressDialog.show();
            }

           @Override
           protected SoapObject doInBackground(String... param) {
                     // When uid is null or empty, no call is made and the task returns response,
                     // which is still null, so onPostExecute takes its UID-not-available branch.
                     if(uid!= null && !uid.isEmpty()) {
                           response = service.getSRDHData(uid,"");
                    }
                     return response;
           }

           @SuppressLint("SimpleDateFormat")
           @Override
           protected void onPostExecute(SoapObject result) {
                      // The progress dialog is closed before any parsing, so the result or error
                      // dialogs are not stacked beneath it.
                      if (progressDialog.isShowing()) {
                         progressDialog.dismiss();
                       }
                      super.onPostExecute(result);

                      SoapPrimitive responseObj=null;
                      // The editor is created here but is only filled and applied when submit
                      // passes validation.
                      editor = prefs.edit();
                      try {
                                if(result != null) {
                                          // Each property is cast to SoapPrimitive, and only the
                                          // last one is kept. Its string form is the XML that
                                          // getDOMElements turns into the map. A property that is
                                          // not a SoapPrimitive throws ClassCastException, which
                                          // the outer catch turns into the State Data Hub dialog.
                                          for (int i = 0; i < result.getPropertyCount(); i++) {
                                                     responseObj = (SoapPrimitive) result.getProperty(i);
                                            }
                                          if (responseObj != null) {
                                                    map = xml.getDOMElements(responseObj.toString());
                                            }

                                        // The service sends "101" for fields that have no value
                                        if (map != null && !map.isEmpty()) {
                                                 // Keys are matched case-insensitively, one entry at
                                                 // a time. Each recognised key overwrites its field,
                                                 // and unrecognised keys are ignored.
                                                 itr = map.entrySet().iterator();
                                                 while (itr.hasNext()) {
                                                          Map.Entry<String, String> entry = itr.next();
                                                          // A "101" image value clears the bitmap. Any other
                                                          // value is handed to xml.getImage for decoding.
                                                          if (entry.getKey().equalsIgnoreCase("base64file")) {
                                                                    if (entry.getKey() != null) {
                                                                              uidimage = entry.getValue();
                                                                              if(uidimage.equals("101")){
                                                                                        decodedByte = null;
                                                                              }else{
                                                                                        decodedByte = xml.getImage(entry.getValue());
                                                                              }
                                                                    }
                                                         }

                                                          if (entry.getKey().equalsIgnoreCase("name")) {
                                                                    if (entry.getKey() != null & !entry.getKey().equals("")) {
                                                                              name = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("gender")) {
                                                                    if (entry.getKey() != null & !entry.getKey().equals("")) {
                                                                              gender = entry.getValue();
                                                                    }
                                                         }

                                                          if (entry.getKey().equalsIgnoreCase("careof")) {
                                                                    if (entry.getKey() != null) {
                                                                              care = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("statecode")) {
                                                                    if (entry.getKey() != null) {
                                                                              statecode = entry.getValue();
                                                                    }
                                                          }
                                                          // newage is reset for every entry, so actualage
                                                          // changes only on the dob entry.
                                                          int newage = 0;
                                                          // dob must be in dd/MM/yyyy form, e.g. "15/08/1990".
                                                          // A parse failure leaves newage at 0, so actualage
                                                          // ends as 0 and the age box shows NA. dob is stored
                                                          // before parsing and is saved raw on submit.
                                                          if (entry.getKey().equalsIgnoreCase("dob")) {
                                                                    if (entry.getKey() != null) {
                                                                              try {
                                                                                dob =  entry.getValue();
                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                                                                        Date birthDate = sdf.parse(dob);
                                                                                        newage = util.calculateAgeFromDob(birthDate);
                                                                                        System.out.println("==Age--" + newage);
                                                                            } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                        actualage = 0;
                                                                              }
                                                                              actualage = newage;
                                                                    }
                                                          }
                                                          System.out.println("||actualage--"+actualage);

                                                          if (entry.getKey().equalsIgnoreCase("phoneNo")) {
                                                                    if (entry.getKey() != null) {
                                                                              phoneno = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("buildingName")) {
                                                                    if (entry.getKey() != null) {
                                                                              door = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("village_name")) {
                                                                    if (entry.getKey() != null) {
                                                                              villagename = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("district_name")) {
                                                                    if (entry.getKey() != null) {
                                                                              distname = entry.getValue();
                                                                    }
                                                          }

                                                          if (entry.getKey().equalsIgnoreCase("mandal_name")) {
                                                                    if (entry.getKey() != null) {
                                                                              Mandal = entry.getValue();
                                                                    }
                                                          }
                                                }
                                                progressDialog.dismiss();
                                        }
                                        else {
                                                            builder.setMessage("UID not available with State Data Hub")
                                                                      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                 public void onClick(DialogInterface dialog, int id) {
                                                                                          Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                                                          mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                                          startActivity(mainActivity);
                                                                                          setResult(1);
                                                                                        finish();
                                                                                }
                                                                      }).create().show();
                                          }
                                        // The header always shows the masked uid, never the full
                                        // one.
                                        textView.setText("Profile of : "+ maskeduid);
                                        textView.setSelected(true);

                                        // Falls back to the no_image drawable whenever no bitmap
                                        // was decoded, including a "101" image value or no
                                        // base64file key.
                                        if(decodedByte != null){
                                                image.setImageBitmap(decodedByte);
                                        }else{
                                                  image.setImageResource(R.drawable.no_image);
                                        }

                                       // Any statecode other than "1" queues the Non-AP dialog,
                                       // including the empty default when the key is absent. The
                                       // form keeps filling underneath the dialog.
                                       if(statecode != null && !statecode.equals("1")){
                                                  builder.setMessage("Cannot add Non-AP citizen.")
                                                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                              Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                                              mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                              startActivity(mainActivity);
                                                                              setResult(1);
                                                                              finish();
                                                            }
                                                  }).create().show();
                                        }

                                        // The "101" placeholder is treated as a missing name. This
                                        // check and the statecode check can both queue a dialog on
                                        // the same builder.
                                        if(name != null && !name.equalsIgnoreCase("101")){
                                                // A real name is shown read-only, so the app_name
                                                // saved on submit is the value from the service.
                                                name1.setText(name);
                                                name1.setKeyListener(null);
                                        }else{
                                                   builder.setMessage("UID not available with State Data Hub")
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                      public void onClick(DialogInterface dialog, int id) {
                                                                                Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                                startActivity(mainActivity);
                                                                                setResult(1);
                                                                                finish();
                                                              }
                                                   }).create().show();
                                        }



                       // Gender is locked only when a real value arrived. Otherwise it shows NA
                       // and stays editable, and the submit mapping turns NA into code "3".
                       if(gender != null && !gender.equalsIgnoreCase("101") && !gender.equals("")){
                              gen.setText(gender);
                              gen.setKeyListener(null);
                        }else{
                              gen.setText("NA");
                        }

                        // Age stays editable in both cases and is saved as typed, so a value the
                        // user enters replaces the computed one.
                        if(actualage != 0 && actualage != 101){
                                 age.setText(""+actualage);
                        }else{
                                   age.setText("NA");
                        }

                        // The adapter is built from the relations string array. The listener only
                        // records the visible label, and submit replaces that label with the code
                        // from xml.getRelationCodes.
                        adapter = ArrayAdapter.createFromResource(UIDScreen.this, R.array.relations,
                                    android.R.layout.simple_spinner_item);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        relation = (Spinner) findViewById(R.id.relation);
                        relation.setAdapter(adapter);
                        relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                  @Override
                                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            relationcode = relation.getSelectedItem().toString();
                                            System.out.println("relation----" + relationcode);
                                  }

                                  @Override
                                  public void onNothingSelected(AdapterView<?> arg0) {
                                  }
                       });

                       // Care-of, door, district and mandal fall back to NA but stay editable.
                       // Care-of is later saved under app_fh.
                       if(care != null && !care.equalsIgnoreCase("101")){
                              careof.setText(care);
                         }else{
                              careof.setText("NA");
                       }

                      if(door != null && !door.equalsIgnoreCase("101")){
                             doorno.setText(door);
                       }else{
                            doorno.setText("NA");
                       }

                      if(villagename != null && !villagename.equalsIgnoreCase("101")){
                             village.setText(villagename);
                             village.setKeyListener(null);
                      }else{
                            village.setText("NA");
                      }

                       // A missing phone is shown empty rather than as NA, so the submit check
                       // asks for a number instead of failing on length; NA has two characters.
                       if(phoneno != null && !phoneno.equalsIgnoreCase("101")){
                             phone.setText(phoneno);
                       }else{
                            phone.setText("");
                      }

                       if(distname != null && !distname.equalsIgnoreCase("101")){
                                dist.setText(distname);
                        }else{
                            dist.setText("NA");
                       }

                        if(Mandal != null && !Mandal.equalsIgnoreCase("101")){
                                 mandal.setText(Mandal);
                         }else{
                                 mandal.setText("NA");
                         }

                         // The submit listener is attached only after a non-null result. Without a
                         // record, the button has no listener set here.
                         submit.setOnClickListener(new View.OnClickListener() {
                         @Override
                                  public void onClick(View v) {
                                  // Only emptiness and a length of exactly 10 are checked here, so
                                  // "98765" is rejected and no other content check is made.
                                  // setCancelable(true) changes the shared builder, so any dialog
                                  // built from it afterwards is cancelable too.
                                  if(phone.getText().toString().isEmpty()){
                                            phone.requestFocus();
                                            builder.setMessage("Please enter mobile number").setCancelable(true).create().show();
                                  }else if(phone.getText().toString().length() != 10){
                                            phone.requestFocus();
                                            builder.setMessage("Enter valid mobile number").setCancelable(true).create().show();
                                  }else{
                                            // Writes the confirmed values under fixed preference
                                            // keys. uid is stored unmasked, and dob is stored as
                                            // the raw service string.
                                            editor.putString("uid", uid);
                                            editor.putString("app_name", name1.getText().toString());
                                            editor.putString("dob", dob);
                                            // Gender is stored as a code taken from the first
                                            // letter of the box: "MALE" gives "1", "FEMALE" gives
                                            // "2", and anything else, including "NA" or a
                                            // lowercase entry, gives "3", since startsWith is
                                            // case-sensitive.
                                            if(gen.getText().toString().startsWith("M")){
                                                      gender = "1";
                                            }else if(gen.getText().toString().startsWith("F")){
                                                      gender = "2";
                                            }else{
                                                      gender = "3";
                                            }
                                            editor.putString("gender", gender);

                                            // The relation label the user picked is converted to a
                                            // code here, so the listener's earlier value is
                                            // discarded.
                                            relationcode = xml.getRelationCodes(relation.getSelectedItem().toString());
                                            editor.putString("relation", relationcode);

                                            editor.putString("app_age", age.getText().toString());

                                            editor.putString("doorno", doorno.getText().toString());
                                            editor.putString("app_fh", careof.getText().toString());

                                            editor.putString("phone_no",phone.getText().toString());

                                            // distcode is written back exactly as it was read in
                                            // onCreate.
                                            editor.putString("distcode",distcode);

                                            Intent intent = new Intent(getBaseContext(), CheckMigration.class);
                                            intent.addCategory(Intent.CATEGORY_HOME);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            // apply() updates the in-memory preferences
                                            // immediately and writes to disk in the background, so
                                            // the values are readable in this process as soon as
                                            // CheckMigration starts.
                                            editor.apply();
                                            startActivity(intent);
                                            finish();
                                   }
                     }
                  });
                }else{
                             // A null result gets the same exit dialog as an empty record, with OK
                             // returning to CardListView with result 1.
                             builder.setMessage("UID not available with State Data Hub")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                       Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                       mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                       startActivity(mainActivity);
                                                       setResult(1);
                                                       finish();
                                     }
                             }).create().show();
                }
              }catch(Exception e){
                      // Any exception during parsing or form filling lands here and shows the exit
                      // dialog, possibly after some fields have already been set.
                      e.printStackTrace();
                      builder.setMessage("UID not available with State Data Hub")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                  Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
                                                  mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
        // Dismissing a progress dialog that is still visible keeps it from outliving the
        // activity's window when the activity is destroyed while the task runs.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
         }
    }
}

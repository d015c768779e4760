/*
 * Shows the identity details fetched for one card member so the user can confirm them, choose a
 * relation, enter a mobile number and go on to proof upload. onCreate reads the card context from
 * the default shared preferences and splits the stored member string, then starts
 * CheckModification. That task calls the web service off the UI thread, but only for a
 * 12-character UID, and fills read-only fields from the parsed reply back on the UI thread. The
 * submit listener exists only after a reply arrives; it checks the phone, writes the confirmed
 * values back to the same preferences and opens UploadModProof. Most lookup failures show a dialog
 * whose OK returns to CardListView with result 1.
 */
package nic.ap.epds.modification;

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
import android.widget.Toast;

import java.io.Serializable;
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
 * State lives in fields shared by onCreate, the task callbacks and the click listeners;
 * onPostExecute writes the reply-derived fields on the UI thread before the listeners read them.
 */
public class ConfirmModification extends AppCompatActivity implements Serializable {

	private SoapObject response = null;
	private String[] tokens;
	private Button submit;
	/**
	 * membername, Tokenuid, relation and memberid come from the split preference string; care,
	 * gender, eid, dob, phoneno and distname come from the service reply; the codes and names read
	 * from preferences are written back unchanged on submit.
	 */
	private String membername, Tokenuid, relation, care, gender, eid, dob, phoneno, distcode, distname,mandalcode,doorno,villagecode,pincode,villagename;

	Bitmap decodedByte;
	String uidimage;
	/**
	 * name starts empty, so a reply without a name key still ends in the not-available dialog.
	 */
	private String RCNO = "", uid = "", fpsId,name="";

	EditText name1, age, careof, genderval, phone, dist;
	String memberid ;
	ActionBar actionBar;
	ImageView image;
	WebService service;
	Spinner relationspinner;
	XMLParser xml;
	AndroidUtil util;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	TextView textView;
	private ArrayAdapter<CharSequence> adapter;
	AlertDialog.Builder builder;
	private ProgressDialog progressDialog;
	String[] agevalues;
	Iterator<Map.Entry<String, String>> itr;
	private Map map;
	String day, month, year;
	/**
	 * Stays 0 when dob is missing or does not split into three parts; both 0 and 101 are displayed
	 * as NA.
	 */
	int actualage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_modification);
		name1 = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		careof = (EditText) findViewById(R.id.careof);
		genderval = (EditText) findViewById(R.id.gender);
		phone = (EditText) findViewById(R.id.phoneno);
		textView = (TextView) findViewById(R.id.details);
		dist = (EditText) findViewById(R.id.dist);
		image = (ImageView) findViewById(R.id.imageView1);
		submit = (Button) findViewById(R.id.submit);
		try {
			util = new AndroidUtil(this);
			service = new WebService();
			builder = new AlertDialog.Builder(ConfirmModification.this);
			builder.setCancelable(false);
			// The offline dialog does not stop onCreate: parsing and the lookup task still run,
			// and its OK only finishes this activity.
			if (!(util.isOnline())) {
				builder.setMessage(
						"Please check your INTERNET CONNECTION").setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();
			}
			xml = new XMLParser();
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

			prefs = PreferenceManager.getDefaultSharedPreferences(ConfirmModification.this);
			// A missing key yields null; with a null uid the first call on it throws
			// NullPointerException, and the catch below shows the not-available dialog.
			uid = prefs.getString("uid", null);
			RCNO = prefs.getString("RCnumber", null);
			distcode = prefs.getString("distcode", null);
			fpsId = prefs.getString("fpshop", null);
			doorno = prefs.getString("doorno", null);
			 pincode = prefs.getString("pincode", null);
			 villagecode = prefs.getString("villagecode", null);
			 mandalcode = prefs.getString("mandalcode", null);
			 villagename = prefs.getString("villagename", null);

			uid.replaceAll("\\s","");
			System.out.println(distcode + "==dist in conmod-- tokens-----" + uid);
			// stored uid has the form name|uid|relation|memberid
			tokens = uid.split("\\|");
			System.out.println("-- &&-----" + tokens[0]);
			// A string with too few '|' parts throws ArrayIndexOutOfBoundsException on these
			// indexes, which the catch below also turns into the not-available dialog.
			membername = tokens[0];
			Tokenuid = tokens[1];
			relation = tokens[2];
			memberid = tokens[3];

			Tokenuid.replaceAll("^\\s+|\\s+$", "");
			memberid.replaceAll("^\\s+|\\s+$", "");
			relation.replaceAll("^\\s+|\\s+$", "");
			// Only these reassignments take effect, so the trimmed values are what the
			// 12-character check and the stored preferences use.
			Tokenuid = Tokenuid.trim();
			relation =relation.trim();
			memberid=memberid.trim();

			System.out.println(relation +"<>"+memberid+"<>"+Tokenuid);


			// With "NA" in the UID slot the task started below still runs; doInBackground returns
			// null because "NA" is not 12 long, and onPostExecute shows the same message again.
			if (Tokenuid.trim().equalsIgnoreCase("NA")) {
				builder.setMessage(
						"UID not available with State Data Hub").setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
								mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);
								setResult(1);
								dialog.dismiss();
								finish();
							}
						}).create().show();
			}
		} catch (Exception e) {
			// Reached for a missing uid preference, a short member string, or any other setup
			// error in the block above.
			e.printStackTrace();
			builder.setMessage(
					"UID not available with State Data Hub").setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
							mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mainActivity);
							setResult(1);
							dialog.dismiss();
							finish();
						}
					}).create().show();
		}
		// Runs outside the try, so the lookup starts even after one of the error dialogs above has
		// been shown.
		new CheckModification().execute();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs one lookup and turns the reply into field values, view contents and the submit handler;
	 * the String parameters are not used.
	 */
	public class CheckModification extends AsyncTask<String, SoapObject, SoapObject> {

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the builder made in onCreate, so every dialog after the lookup comes from
			// this non-cancelable builder; each later setMessage overwrites the previous text.
			builder = new AlertDialog.Builder(ConfirmModification.this);
			builder.setCancelable(false);

			progressDialog = new ProgressDialog(ConfirmModification.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			System.out.println("---"+Tokenuid+"<<<<<<");
			// Only a 12-character UID reaches the service; for example "NA" or an 11-digit value
			// returns null without a network call, and onPostExecute reports that as not
			// available.
			if (Tokenuid != null && Tokenuid.length() == 12){
				response = service.getSRDHData("" + Tokenuid.trim(), "");
				return response;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// A screen closed or rotated meanwhile has no window left to show a dialog on.
			if (isFinishing() || isChangingConfigurations()) {
				return;
			}
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
			SoapPrimitive soapObj = null;
			try {
				if (result != null) {
					// The loop keeps only the last property, so soapObj ends as the reply's final
					// property; if that is not a SoapPrimitive the cast throws, and the outer
					// catch shows the dialog.
					for (int i = 0; i < result.getPropertyCount(); i++) {
						soapObj = (SoapPrimitive) result.getProperty(i);
					}

					if (soapObj != null) {
						// getDOMElements turns the XML text into a key/value map whose keys are
						// matched below without regard to case.
						map = xml.getDOMElements(soapObj.toString());
					}
					if (map != null && !map.isEmpty()) {
						// Each recognised key fills one field; any other key is skipped.
						for (itr = map.entrySet().iterator(); itr.hasNext(); ) {
							Map.Entry<String, String> entry = itr.next();
							if (entry.getKey().equalsIgnoreCase("base64file") && entry.getKey() != null) {
								System.out.println("actual base64 string--"+entry.getValue());
								decodedByte = xml.getImage(entry.getValue());
								uidimage=entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("name") && entry.getKey() != null && !entry.getKey().equals("")) {
								name = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("careof") && entry.getKey() != null) {
								care = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("gender") && entry.getKey() != null && !entry.getKey().equals("")) {
								gender = entry.getValue();

							}
							if (entry.getKey().equalsIgnoreCase("eid") && entry.getKey() != null && !entry.getKey().equals("")) {
								eid = entry.getValue();

							}
							if (entry.getKey().equalsIgnoreCase("dob") && entry.getKey() != null) {
								dob = entry.getValue();
								// dob is read as day/month/year; for example "05/08/1990" gives
								// getAge(1990, 8, 5), while a non-numeric part throws
								// NumberFormatException, which the outer catch handles.
								agevalues = dob.split("/");
								if (agevalues.length == 3) {
									day = agevalues[0];
									month = agevalues[1];
									year = agevalues[2];
									actualage = util.getAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
								} else {
									actualage = 0;
								}
							}
							if (entry.getKey().equalsIgnoreCase("phoneNo") && entry.getKey() != null) {
								phoneno = entry.getValue();

							}
							if (entry.getKey().equalsIgnoreCase("district_name") && entry.getKey() != null) {
								distname = entry.getValue();

							}
						}
						progressDialog.dismiss();
					} else {
						// An empty map shows the dialog, but the code below still runs and fills
						// the views from whatever the fields already hold.
						builder.setMessage(
								"UID not available with State Data Hub").setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
										mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(mainActivity);
										setResult(1);
										finish();
									}
								}).create().show();
					}
					textView.setText("Profile of " + membername);

					textView.setSelected(true);

					// The bitmap comes from getImage on the base64file value; without one, the
					// bundled no_image drawable is shown.
					if (decodedByte != null)
						image.setImageBitmap(decodedByte);
					else
						image.setImageResource(R.drawable.no_image);
					// =========================name============================
					if (name != null && !name.equalsIgnoreCase("101") && !name.equals("")) {
						name1.setText(name);
						name1.setKeyListener(null);
					} else {
						// A missing, empty or "101" name counts as a failed lookup, yet the
						// remaining fields are still filled below.
						builder.setMessage(
								"UID not available with State Data Hub").setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
										mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(mainActivity);
										setResult(1);
										finish();
									}
								}).create().show();
					}
					// =================================AGE===========================
					if (actualage != 0 && actualage != 101)
						age.setText(actualage + "");
					else
						age.setText("NA");
					// ==============================careOf===========================
					if (care != null &&  !care.equalsIgnoreCase("101"))
						careof.setText(care);
					else
						careof.setText("NA");
					// =====================================Gender=======================
					if (gender != null && !gender.equalsIgnoreCase("101"))
						genderval.setText(gender);
					else
						genderval.setText("NA");
					// A missing phone leaves the field blank so the user has to type one; the
					// other fields show NA instead.
					if (phoneno != null && !phoneno.equalsIgnoreCase("101"))
						phone.setText(phoneno);
					else
						phone.setText("");

					// SELF members get the R.array.self choices and everyone else gets
					// modifiedrelations; once the spinner reports a selection, relation holds that
					// item's text rather than the value from preferences.
					if(relation.equalsIgnoreCase("SELF")){
						adapter = ArrayAdapter.createFromResource(
								ConfirmModification.this, R.array.self, android.R.layout.simple_spinner_item);
					}else{
						adapter = ArrayAdapter.createFromResource(
								ConfirmModification.this, R.array.modifiedrelations, android.R.layout.simple_spinner_item);

					}
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					relationspinner = (Spinner) findViewById(R.id.relation);
					relationspinner.setAdapter(adapter);

					relationspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(
								AdapterView<?> parent, View view,
								int position, long id) {
							relation = relationspinner.getSelectedItem().toString();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					// ======================================district=======================================
					if ( distname != null && !distname.equalsIgnoreCase("101"))
						dist.setText(distname);
					else
						dist.setText("NA");

					// The only place the submit handler is set, so submit does nothing until a
					// non-null reply has been processed.
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Accepts exactly 10 characters that do not start with "1";
							// "9876543210" passes, while "1234567890" or a 9-digit entry gets the
							// "Enter valid mobile number" dialog.
							if (phone.getText().toString().isEmpty() )
							{
								phone.requestFocus();
								builder.setMessage("Please enter mobile number").setCancelable(true).create().show();
							} else if (phone.getText().toString().length() == 10 && !(phone.getText().toString().startsWith("1"))) {
								// Edits go to the editor, but apply() is called only in the
								// 12-character branch below, so nothing is saved when Tokenuid has
								// another length.
								editor = prefs.edit();
								editor.putString("uid", Tokenuid);
								editor.putString("name", name1.getText().toString());
								editor.putString("age", age.getText().toString());
								String gender;
								// The shown gender becomes a code: M gives 1, F gives 2, and
								// anything else, including NA, gives 3.
								if (genderval.getText().toString().equalsIgnoreCase("M")) {
									gender = "1";
								} else if (genderval.getText().toString().equalsIgnoreCase("F")) {
									gender = "2";
								} else {
									gender = "3";
								}
								editor.putString("gender", gender); //code
								editor.putString("father", careof.getText().toString());
								editor.putString("phone", phone.getText().toString());
								editor.putString("eid", eid);
								editor.putString("distcode", distcode);
								editor.putString("dob", dob);
								editor.putString("uidimage", uidimage);
								editor.putString("villagecode", villagecode);
								editor.putString("fpsId", fpsId);
								editor.putString("pincode", pincode);
								editor.putString("villagename", villagename);
								editor.putString("memberid",memberid.trim());
								// mandalcode must be non-null here because trim() is called on it;
								// a missing mandalcode preference would throw inside this click
								// handler.
								editor.putString("mandal",mandalcode.trim());
								System.out.println("relation----" + relation);

								// getRelationCodes maps the chosen relation text to the code
								// stored under "relation"; from here on the relation field holds
								// that code, not the text.
								relation=xml.getRelationCodes(relation);
								System.out.println("rel code=;-" + relation);
								editor.putString("relation", relation);
								if (Tokenuid.length() == 12) {

									Intent intent = new Intent(getBaseContext(), UploadModProof.class);
									intent.addCategory(Intent.CATEGORY_HOME);
									// CLEAR_TASK with NEW_TASK drops this activity's task so back
									// does not return here from the upload screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
									// apply() updates the in-memory preferences at once, so
									// UploadModProof, started next, can read the values written
									// above.
									editor.apply();
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(ConfirmModification.this, "InvalidUID", Toast.LENGTH_SHORT).show();
								}
							} else {
								phone.requestFocus();
								builder.setMessage("Enter valid mobile number").setCancelable(true).create().show();
							}
						}
					});
				}else{
					// A null result means either the UID was not 12 characters or the service
					// returned nothing.
					builder.setMessage(
							"UID not available with State Data Hub").setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
									mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(mainActivity);
									setResult(1);
									finish();
								}
							}).create().show();

				}

			} catch (Exception e) {
				// Catches cast, parse and null-pointer errors raised while reading the reply or
				// filling the views, and sends the user back to the card list.
				e.printStackTrace();
				builder.setMessage(
						"UID not available with State Data Hub").setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
	public void onBackPressed() {
		// Back always opens CardListView as a fresh task instead of returning to whichever screen
		// came before.
		Intent cardList = new Intent(getBaseContext(),
				CardListView.class);
		cardList.addCategory(Intent.CATEGORY_HOME);
		cardList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(cardList);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A progress dialog still showing when the activity is destroyed is dismissed so its
		// window is not left attached to a dead activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


}

/*
 * Activity that takes an Aadhar number and card details saved in default shared preferences,
 * fetches the holder's record through WebService.getSRDHData on a background task, and fills an
 * address form with it. onCreate opens the local database and reads the preferences, then starts
 * CheckAddressModification. Its onPostExecute parses the SOAP reply into key/value pairs with
 * XMLParser, fills the fields, loads the mandal's villages from DataBaseHelper and wires the
 * submit button. Submit validates phone, village and door number, writes the collected values back
 * to the same preferences and opens AddressProof. Failures show a dialog that leads back to
 * CardListView or Dashboard.
 */
package nic.ap.epds.address;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nic.ap.epds.R;
import nic.ap.epds.deepam.DataBaseHelper;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.nic.ap.beans.VillageMaster;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//Shows the Aadhar details fetched from SRDH and collects the address for modification
public class ConfirmAddressMod extends AppCompatActivity implements Serializable {

	EditText name1, careof, address, doorno, mandal,   dist, phone;
	Spinner villagespinner;
	TextView textView;
	SharedPreferences prefs;
	ImageView image;
	ActionBar actionBar;
	WebService service;
	AndroidUtil util;
	/**
	 * Holds the reply from doInBackground; onPostExecute works from its own result argument
	 * instead.
	 */
	private SoapObject response=null;
	private ProgressDialog progressDialog;
	private CheckAddressModification task;
	/**
	 * Pairs parsed from the reply's last property; stays null when nothing could be parsed.
	 */
	private Map map;
	Iterator<Map.Entry<String, String>> itr;
	AlertDialog.Builder builder;
	private String gender,eId;
	private String uid = "";
	XMLParser xml;
	/**
	 * name starts empty, so a reply without a name key leads to the invalid-details dialog.
	 */
	private String RCNO = "", name="";
	String membername="";
	/**
	 * Raw values copied from the reply; each stays null when its key is absent, and the form shows
	 * NA for null or "101".
	 */
	private String care, door, Address, distname, phoneno,dob,pincode,Mandal;
	/**
	 * Read from preferences in onCreate and written back unchanged on submit, except mandalcode,
	 * which loses a leading zero.
	 */
	private String distcode, memberId,tehsilcode;
	private String mandalcode,relationcode,fpsId;
	/**
	 * Age in years from the dob key; stays 0 when dob is missing or cannot be parsed.
	 */
	int actualage=0;
	private Button submit;
	Bitmap decodedByte;
	DataBaseHelper myDbHelper;
	SharedPreferences.Editor editor;
	private List<VillageMaster> list;
	private List<String> villagelist;
	private ArrayAdapter<String> adapter1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_address_mod);

		name1 = (EditText) findViewById(R.id.name);
		careof = (EditText) findViewById(R.id.careof);
		address = (EditText) findViewById(R.id.address);
		doorno = (EditText) findViewById(R.id.doorno);
		mandal = (EditText) findViewById(R.id.mandal);
		villagespinner=(Spinner)findViewById(R.id.village);
		dist = (EditText) findViewById(R.id.dist);
		phone = (EditText) findViewById(R.id.phoneno);
		textView=(TextView)findViewById(R.id.details);
		image = (ImageView) findViewById(R.id.imageView1);
		submit = (Button) findViewById(R.id.submit);


		try {
			util = new AndroidUtil(this);
			service = new WebService();
			builder = new AlertDialog.Builder(ConfirmAddressMod.this);
			builder.setCancelable(false);
			// When offline the dialog is shown but setup goes on, and the lookup task still starts
			// at the end of onCreate.
			if (!util.isOnline()) {
				builder.setMessage("NO INTERNET CONNECTION")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();


			}

			myDbHelper = new DataBaseHelper(ConfirmAddressMod.this);
			xml = new XMLParser();

			// Error is not an Exception, so this failure escapes the outer catch and stops
			// onCreate before the task is started.
			try {
				myDbHelper.createDataBase();
				System.out.println("-- created database-----");
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}

			// android.database.SQLException is unchecked, so rethrowing it lands in the outer
			// catch and its invalid-details dialog.
			try {
				myDbHelper.openDataBase();
				System.out.println("-- opened database-----");
			} catch (SQLException sqle) {
				throw sqle;
			}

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

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = ConfirmAddressMod.this.getWindow();


				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


				window.setStatusBarColor(Color.parseColor("#0099CC"));
			}




			// Each key must have been stored by an earlier screen; a missing key comes back null.
			prefs = PreferenceManager.getDefaultSharedPreferences(ConfirmAddressMod.this);
			uid = prefs.getString("uid",null);
			RCNO = prefs.getString("RCnumber",null);
			mandalcode=prefs.getString("mandalcode", null);
			memberId=prefs.getString("memberId", null);
			membername=prefs.getString("member", null);
			distcode=prefs.getString("distcode", null);
			fpsId=prefs.getString("fpshop", null);
			relationcode=prefs.getString("relation", null);
			// All whitespace is removed, so "1234 5678 9012" becomes the 12-character
			// "123456789012" that doInBackground requires.
			uid = uid.replaceAll("\\s","");
			System.out.println(distcode+"-- uid-----"+uid);
			uid = uid.replaceAll("^\\s+|\\s+$", "");
			System.out.println("uid@++@@@@@@@@////"+uid.trim()+"/mandalcode/"+mandalcode.trim());
			// The NA marker shows a dialog back to CardListView; the task still runs and, since
			// "NA" is not 12 characters, returns null.
			if (uid.trim().equalsIgnoreCase("NA")) {
				builder.setMessage("Fuzzy matched UID")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent mainActivity = new Intent(getBaseContext(),
										CardListView.class);
								mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);
								setResult(1);
								dialog.dismiss();
								ConfirmAddressMod.this.finish();
							}

						}).create().show();


			}

		} catch (Exception e) {
			// This catches a failure while reading preferences, for example when uid or mandalcode
			// is missing and replaceAll() or trim() hits null.
			e.printStackTrace();

			builder.setMessage("Invalid Aadhar details.Try later")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent mainActivity = new Intent(getBaseContext(),
									CardListView.class);
							mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mainActivity);
							setResult(1);
							dialog.dismiss();
							ConfirmAddressMod.this.finish();
						}

					}).create().show();

		}
		// Reached after both the normal path and the caught-exception path, so the lookup runs
		// either way.
		task = new CheckAddressModification();
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the action bar; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);

	}
	@Override
	public void onBackPressed() {

		// Back returns to CardListView with the task cleared rather than to the previous screen.
		Intent intent = new Intent(getBaseContext(), CardListView.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK  );
		startActivity(intent);
		finish();
	}



	@Override
	public void onDestroy() {
		// The progress dialog is dismissed so it does not outlive the window.
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A lookup still running must not fill or show dialogs on this destroyed screen.
		task.cancel(true);
	}


	//SRDH Connection class
	public class CheckAddressModification extends AsyncTask<String, SoapObject, SoapObject> {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A fresh builder replaces the one from onCreate, so dialogs from the task start
			// without that earlier message and button.
			builder = new AlertDialog.Builder(ConfirmAddressMod.this);
			builder.setCancelable(false);
			progressDialog = new ProgressDialog(ConfirmAddressMod.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			// Only a 12-character uid is sent; any other value yields null, which onPostExecute
			// treats as a network error.
			if ((uid != null) && uid.length() == 12) {
				System.out.println("---" + uid + "<<<<<<");

				response = service.getSRDHData(uid.trim(), "");
				return response;
			}
			return null;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);

			SoapPrimitive soapObj = null;
			try {
				if (result != null) {
					// Only the last property is kept, and the cast throws if it is not a
					// primitive; the outer catch then shows the Dashboard error dialog.
					for (int i = 0; i < result.getPropertyCount(); i++) {
						soapObj = (SoapPrimitive) result.getProperty(i);
					}
					if (soapObj != null) {
						map = xml.getDOMElements(soapObj.toString());
					}
					if (map != null && !map.isEmpty()) {

						// Keys are matched ignoring case and each recognised key overwrites its
						// field; unknown keys are skipped.
						for (itr = map.entrySet().iterator(); itr.hasNext(); ) {

							Map.Entry<String, String> entry = itr.next();

							if ((entry.getKey().equalsIgnoreCase("base64file"))
									&& (entry.getKey() != null)) {
								System.out.println("actual base64 string--"
										+ entry.getValue());
								decodedByte = xml
										.getImage(entry.getValue());
								System.out.println("decodedByte string--"
										+ decodedByte);
							}

							if (entry.getKey().equalsIgnoreCase("name")
									&& (entry.getKey() != null) &&!entry.getKey().equals("")) {

								name = entry.getValue();

							}
							if (entry.getKey().equalsIgnoreCase("careof")
									&& (entry.getKey() != null)) {
								care= entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("phoneNo")
									&& (entry.getKey() != null)) {
								phoneno = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("buildingName")
									&& (entry.getKey() != null)) {
								door = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("street")
									&& (entry.getKey() != null)) {
								Address= entry.getValue();
							}
							// dob must be dd/MM/yyyy, for example "05/03/1990"; any parse or age
							// failure leaves actualage at 0.
							if (entry.getKey().equalsIgnoreCase("dob")
									&& (entry.getKey() != null)) {
								int newage = 0;

								try {
									dob = entry.getValue();
									SimpleDateFormat sdf = new SimpleDateFormat(
											"dd/MM/yyyy");
									Date birthDate = sdf.parse(dob);
									newage = util.calculateAgeFromDob(birthDate);
									System.out.println("==Age--" + newage);
								} catch (Exception e) {
									e.printStackTrace();
									newage = 0;

								}
								actualage = newage;
							}
							if (entry.getKey()
									.equalsIgnoreCase("district_name")
									&& (entry.getKey() != null)) {
								distname = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("pincode")
									&& (entry.getKey() != null)) {
								pincode = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("mandal_name")
									&& (entry.getKey() != null)) {
								Mandal = entry.getValue();
							}
							if (entry.getKey().equalsIgnoreCase("gender")
									&& (entry.getKey() != null) &&!entry.getKey().equals("")) {

								gender = entry.getValue();

							}
							if (entry.getKey().equalsIgnoreCase("eid")
									&& (entry.getKey() != null) &&!entry.getKey().equals("")) {

								eId = entry.getValue();

							}

						}
						progressDialog.dismiss();
					} else {
						// With no parsed pairs this dialog is shown, yet the form below is still
						// filled from the null fields, so most of them show NA.
						builder.setMessage("Network Error.Please Try later")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent mainActivity = new Intent(
										getBaseContext(), CardListView.class);
								mainActivity
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);
								setResult(1);
								ConfirmAddressMod.this.finish();

							}
						}).create().show();
					}
					textView.setText("Profile of "+membername);
					textView.setSelected(true);
					if(decodedByte!=null)
						image.setImageBitmap(decodedByte);
					else
						image.setImageResource(R.drawable.no_image);
					// A name that is null, empty or "101" counts as invalid and leaves the field
					// empty; a valid name is made read-only by removing its key listener.
					if (name != null
							&& !name.equalsIgnoreCase("101") && !name.equals("")) {

						name1.setText(name);
						name1.setKeyListener(null);
					} else {
						builder.setMessage("Invalid Aadhar details")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										Intent mainActivity = new Intent(
												getBaseContext(), CardListView.class);
										mainActivity
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(mainActivity);
										setResult(1);
										ConfirmAddressMod.this.finish();

									}
								}).create().show();

					}
					// Missing or "101" values display NA; phone alone is left blank so that submit
					// asks for it.
					if (care != null
							&& !care.equalsIgnoreCase("101")) {
						careof.setText(care);


					} else {
						careof.setText("NA");

					}
					if ((door != null
							&& !door.equalsIgnoreCase("101"))) {
						doorno.setText(door);

					} else {
						doorno.setText("NA");

					}
					if (Address != null
							&& !Address.equalsIgnoreCase("101")) {
						address.setText(Address);
					} else {
						address.setText("NA");
					}
					if (phoneno != null
							&& !phoneno.equalsIgnoreCase("101")) {

						phone.setText(phoneno);

					} else {
						phone.setText("");
					}
					if (distname != null
							&& !distname.equalsIgnoreCase("101")) {

						dist.setText(distname);

					} else {
						dist.setText("NA");
					}
					if (Mandal != null
							&& !Mandal.equalsIgnoreCase("101")) {
						mandal.setText(Mandal);


					} else {
						mandal.setText("NA");
					}
					// tehsilcode keeps the code as read, while mandalcode loses one leading zero
					// for the lookup: "0123" gives tehsilcode "0123" and mandalcode "123", and
					// "0012" gives "012".
					tehsilcode = mandalcode.trim();
					System.out.println("mcode^^^" + mandalcode.trim());
					if (mandalcode.trim().startsWith("0")) {
						mandalcode = mandalcode.trim().substring(1);
					}
					// With an empty list no adapter is set, the spinner has nothing selected and
					// submit stops at the village check.
					list = myDbHelper.getNewVillageNames(mandalcode);
					System.out.println("size=="+ list.size());
					villagelist = new ArrayList<String>();
					// An adapter is rebuilt on every pass; the one set last holds all the names.
					for (int i = 0; i < list.size(); i++) {
						villagelist.add(list.get(i).getVillage_name());
						adapter1 = new ArrayAdapter<String>(
								ConfirmAddressMod.this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item,
								villagelist);
						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						villagespinner.setAdapter(adapter1);

					}
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Checks run in order and stop at the first failure: empty phone,
							// phone not 10 characters or starting with 1 (so "1234567890" fails
							// and "9876543210" passes), no village, then a door number that is
							// blank or still the NA placeholder shown when the reply had none.
							if(phone.getText().toString().isEmpty()){
								phone.requestFocus();
								builder.setMessage("Please enter mobile number")
										.setCancelable(true).create().show();
							}
							else if(((phone.getText().toString().length()!=10) || phone.getText().toString().startsWith("1"))){
								phone.requestFocus();
								builder.setMessage("Enter valid mobile number")
										.setCancelable(true).create().show();
							}
							else if(villagespinner.getSelectedItem()==null || villagespinner.getSelectedItem().toString().equals("")){
								builder.setMessage("Select Village")
										.setCancelable(true).create().show();
							}
                           else if((doorno.getText()!= null &&( doorno.getText().toString().equalsIgnoreCase("NA")|| doorno.getText().toString().equalsIgnoreCase("") ))) 
							
							     {
							    
							        doorno.requestFocus();
								    builder.setMessage("Enter Valid door number")
									.setCancelable(true).create().show(); 
							}
							else {
								// Values are staged in the editor but saved only by apply() in the
								// 12-character branch below; otherwise they are never applied.
								editor = prefs.edit();
								editor.putString("distcode",distcode);
								editor.putString("phone",  phone.getText().toString());
								editor.putString("memberId",memberId);
								editor.putString("name", name1.getText().toString());
								editor.putString("dob",  dob);
								// Gender is saved as a code: M becomes "1", F becomes "2", and
								// anything else, or none, becomes "3". gender is overwritten, so a
								// second tap on submit sees "1", "2" or "3" and saves "3".
								if("M".equalsIgnoreCase(gender))
									gender="1";
								else if("F".equalsIgnoreCase(gender))
									gender="2";
								else
									gender="3";
								editor.putString("gender", gender);
								editor.putString("care", care);
								editor.putString("uid", uid);
								editor.putString("eId", eId);
								System.out.println(relationcode);
								editor.putString("relation",relationcode);
								editor.putInt("age",actualage);
								// The mandal key below gets the code without its leading zero,
								// while this key keeps it.
								editor.putString("tehsilcode",tehsilcode);
								editor.putString("village", villagespinner.getSelectedItem().toString());
								editor.putString("doorno", doorno.getText().toString());
								editor.putString("address", address.getText().toString());
								editor.putString("pincode",  pincode);
								editor.putString("fpsId",fpsId);
								editor.putString("mandal", mandalcode.trim());
								System.out.println(mandalcode.trim()+"/"+distcode+"<>spinner****"+villagespinner.getSelectedItem().toString());
								// Repeats the length rule of doInBackground, since uid may differ
								// when the reply failed.
								if (uid.length() == 12) {

									Intent intent = new Intent(getBaseContext(),
											AddressProof.class);
									intent.addCategory(Intent.CATEGORY_HOME);
									// CLEAR_TASK drops this screen and any others in the task, so
									// back from AddressProof does not return here.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK  );
									// apply() runs before AddressProof starts, so the new values
									// are already in the shared preferences when it opens.
									editor.apply();
									startActivity(intent);
									ConfirmAddressMod.this.finish();

								} else {
									Toast.makeText(ConfirmAddressMod.this,
											"Invalid Aadhar details",
											Toast.LENGTH_SHORT).show();

								}

							}
						}});

				} else {
					// Reached when the task returned null, which includes a uid that is not 12
					// characters.
					builder.setMessage("Network Error.Please Try later")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent mainActivity = new Intent(
									getBaseContext(), CardListView.class);
							mainActivity
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mainActivity);
							setResult(1);
							ConfirmAddressMod.this.finish();

						}
					}).create().show();

				}

			} catch (Exception e) {
				// Any exception while parsing or filling, such as a failed cast or a null
				// mandalcode, ends here; unlike the other error dialogs this one returns to
				// Dashboard.
				e.printStackTrace();

				builder.setMessage("Network Error.Please Try later")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent mainActivity = new Intent(
										getBaseContext(), Dashboard.class);
								mainActivity
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);
								setResult(1);
								ConfirmAddressMod.this.finish();
							}
						}).create().show();
			}

		}
	}
}

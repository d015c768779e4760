/*
 * Shows one member's details, fetched by UID from a SOAP web service, and collects a mobile number
 * and a removal reason before opening RemovalDocProof. onCreate reads the stored pipe-delimited
 * uid preference and splits it into the UID token and member id. It then starts RemovalTask. The
 * task's background step calls service.getSRDHData, and its UI step parses the reply into a map
 * through XMLParser, fills the form and wires the submit button. Each failure path shows a
 * non-cancelable dialog that returns to CardListView with result 1. The dialog builder, fields and
 * preferences are shared state between onCreate, the task and the submit listener.
 */
package nic.ap.epds.removal;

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
import java.util.Iterator;
import java.util.Map;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ConfirmRemoval extends AppCompatActivity implements Serializable

{
	
	EditText name1, age, careof, phone, address,dist;
	EditText mandal;
	ActionBar actionBar;
	Bitmap decodedByte;
	/**
	 * Raw map from xml.getDOMElements, iterated as String-to-String entries whose keys are matched
	 * ignoring case.
	 */
	private Map map;
	Spinner reason;
	WebService service;
	Iterator<Map.Entry<String, String>> itr;
	private ProgressDialog progressDialog;
	private ArrayAdapter<CharSequence> adapter;
	AlertDialog.Builder builder;
	AndroidUtil util;
	private SoapObject response = null; 
	XMLParser xml;
	SharedPreferences prefs;
	/**
	 * The uid preference split on '|': index 1 becomes Tokenuid and index 3 becomes memberid, so
	 * the string needs at least four parts or indexing throws into onCreate's catch.
	 */
	private String[] tokens;
	private String Dist;
	String membername = null;
	TextView textView;
	ImageView image;
	String uidimage;
	private String distcode;
	String day, month, year;
	SharedPreferences.Editor editor;
	private String Tokenuid, dob, care, Address;
	private String RCNO = "", uid = "", name ="", phoneno,memberid,reasonval;
	String[] agevalues;
	/**
	 * Stays 0 when there is no dob entry or the dob lacks three '/'-separated parts, and 0 is then
	 * shown as "NA".
	 */
	int actualage = 0;


	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_removal);
		name1 = (EditText) findViewById (R.id.name);
		age = (EditText) findViewById (R.id.age);
		careof = (EditText) findViewById (R.id.careof);
		phone = (EditText) findViewById (R.id.phoneno);
		address = (EditText) findViewById (R.id.address);
		dist = (EditText) findViewById (R.id.dist);
		textView = (TextView) findViewById(R.id.details);
		image = (ImageView) findViewById(R.id.imageView1);
		reason=(Spinner) findViewById (R.id.reason);
		submit =(Button) findViewById (R.id.submit);



		try
		{
			util = new AndroidUtil(this);
			service = new WebService();
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);


			// The offline dialog does not stop the rest of onCreate: the preferences are still
			// read and RemovalTask still starts.
			if (!util.isOnline())
			{
				builder.setMessage("Please check INTERNET CONNECTION")
						.setPositiveButton("OK",new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog,int id)
							{

								ConfirmRemoval.this.finish();
							}
						}).create().show();

			}

			xml = new XMLParser();

			// ACTION BAR CODE 
			actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
				actionBar.setTitle("AePDS-AP");
				actionBar.setSubtitle("Government of Andhra Pradesh");
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setIcon(R.mipmap.aplogo);
				actionBar.show();
			}

			// STATUS BAR COLOR
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#0099CC"));
			}

			// Reads the keys uid, RCnumber, member and distcode. Any of them may come back null
			// when unset.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			uid  = prefs.getString("uid", null);
			RCNO = prefs.getString("RCnumber" , null);
			membername= prefs.getString("member" , null);
			distcode= prefs.getString("distcode" , null);


			uid.replaceAll("\\s","");
			// Example: a stored value "a|b|c|d" gives Tokenuid "b" and memberid "d".
			tokens = uid.split("\\|");
			Tokenuid = tokens[1];
			memberid = tokens[3];
			Tokenuid.replaceAll("^\\s+|\\s+$", "");
			memberid.replaceAll("^\\s+|\\s+$", "");

			// A UID part equal to "NA", ignoring case and surrounding spaces, shows the dialog
			// that returns to CardListView.
			if(Tokenuid.trim().equalsIgnoreCase("NA"))
			{
				builder.setMessage("UID not available with State Data Hub")
						.setPositiveButton("OK",new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog,int id)
							{

								Intent mainActivity = new Intent(getBaseContext(),
										CardListView.class);
								mainActivity
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);

								ConfirmRemoval.this.setResult(1);

								dialog.dismiss();

								ConfirmRemoval.this.finish();
							}
						}).create().show();
			}

		}
		catch (Exception e)
		{
			// A null uid preference or a value with fewer than four parts throws above and lands
			// here, showing the same return dialog.
			e.printStackTrace();	
			builder.setMessage("UID not available with State Data Hub")
					.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(
								DialogInterface dialog,int id)
						{

							Intent mainActivity = new Intent(getBaseContext(),
									CardListView.class);
							mainActivity
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mainActivity);

							ConfirmRemoval.this.setResult(1);

							dialog.dismiss();

							ConfirmRemoval.this.finish();
						}
					}).create().show();
		}



		// Runs whether or not a dialog above is showing. With a null Tokenuid the task makes no
		// call.
		new RemovalTask().execute();
	}




	/**
	 * The background step only makes the network call. All view work waits for onPostExecute on
	 * the UI thread.
	 */
	public class RemovalTask extends AsyncTask<String, SoapObject, SoapObject> 
	{


		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Replaces the activity's builder. Dialogs in onPostExecute use this one, and the
			// submit listener later reuses it, switching it to cancelable.
			builder = new AlertDialog.Builder(ConfirmRemoval.this);
			builder.setCancelable(false);
			progressDialog = new ProgressDialog(ConfirmRemoval.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected SoapObject doInBackground(String... params) 
		{
			SoapObject object = null;


			// With a null or empty token no request is made, and the null result reaches the else
			// branch at the end of onPostExecute.
			if(Tokenuid != null && !Tokenuid.isEmpty())
			{
				response = service.getSRDHData(Tokenuid.trim(),"");
				object = response;
			}

			return object;
		}

		@Override
		protected void onPostExecute(SoapObject result) 
		{


			// The progress dialog is dismissed before parsing, so any message dialog shown below
			// is not covered by it.
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
			SoapPrimitive soapObj = null;

			try 
			{
				if (result != null) 
				{

					// Each pass overwrites soapObj, so only the last property's string is parsed.
					// A property that is not a SoapPrimitive throws ClassCastException, which the
					// outer catch handles.
					for (int i = 0; i < result.getPropertyCount(); i++) 
					{
						soapObj = (SoapPrimitive) result.getProperty(i);
					}

					if (soapObj != null) 
					{
						map = xml.getDOMElements(soapObj.toString());
					}




					// Reached with a null map when the reply has no properties, or with an empty
					// map when parsing found no elements.
					if (map == null || map.isEmpty()) 
					{
						builder.setMessage("UID not available with State Data Hub")
								.setPositiveButton("OK",new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,int id)
									{

										Intent mainActivity = new Intent(getBaseContext(),
												CardListView.class);
										mainActivity
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(mainActivity);

										ConfirmRemoval.this.setResult(1);
										ConfirmRemoval.this.finish();
									}
								}).create().show();
						return;
					} 


					else 
					{
						itr = map.entrySet().iterator();

						while (itr.hasNext()) 
						{
							Map.Entry<String, String> entry = itr.next();


							// The base64 value is decoded into the bitmap and also kept as the raw
							// string, which submit saves under the uidimage preference.
							if (entry.getKey().equalsIgnoreCase("base64file")&& entry.getKey() != null)
							{
								System.out.println("actual base64 string--"+entry.getValue());
								decodedByte = xml.getImage(entry.getValue());
								uidimage=entry.getValue();
							}




							if (entry.getKey().equalsIgnoreCase("name")&& entry.getKey() != null && !entry.getKey().equals("")) 
							{
								name  = entry.getValue();
							}

							if (entry.getKey().equalsIgnoreCase("careof")&& entry.getKey() != null) 
							{
								care  = entry.getValue();
							}

							if (entry.getKey().equalsIgnoreCase("dob") && entry.getKey() != null) 
							{
								dob  = entry.getValue();
								// Example: "05/07/1990" splits into day "05", month "07" and year
								// "1990", giving util.getAge(1990, 7, 5).
								agevalues= dob.split("/");

								if(agevalues.length==3)
								{
									day=agevalues[0];
									month=agevalues[1];
									year=agevalues[2];

									// A non-numeric part makes Integer.parseInt throw
									// NumberFormatException, which ends in the outer catch's
									// dialog.
									actualage = util.getAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
								}
								else
								{
									actualage =0;
								}
							}

							// The spinner adapter and its listener are set inside the loop, once
							// per map entry. Each pass replaces the previous ones, so the spinner
							// is filled only when the map has at least one entry.
							adapter = ArrayAdapter.createFromResource(
									ConfirmRemoval.this, R.array.reasons,android.R.layout.simple_spinner_item);

							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							reason = (Spinner)findViewById(R.id.reason);
							reason.setAdapter(adapter);




							reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
							{

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
								{


									// Tracks the latest choice, though submit reads the spinner
									// again before saving.
									reasonval = reason.getSelectedItem().toString(); 
									System.out.println("relation----" + reasonval);

								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});



							if (entry.getKey().equalsIgnoreCase("phoneNo") && entry.getKey() != null) 
							{
								phoneno  = entry.getValue();
							}


							if (entry.getKey().equalsIgnoreCase("street")&& entry.getKey() != null)
							{
								Address  = entry.getValue();
							}

							if (entry.getKey().equalsIgnoreCase("district_name")&& entry.getKey() != null) 
							{
								Dist  = entry.getValue();
							}

						}

						progressDialog.dismiss();
					}





					// The fields below are filled only when the map holds data; an empty map has
					// already returned after its dialog.
					textView.setText("Details of "+membername);
					textView.setSelected(true);


					// Falls back to no_image when there was no base64file entry or getImage
					// returned null.
					if(decodedByte != null) 
					{
						image.setImageBitmap(decodedByte);
					}
					else
					{
						image.setImageResource(R.drawable.no_image);
					}



					//  name
					if (name != null && !name.equalsIgnoreCase("101") && !name.equals("")) 
					{
						name1.setText(name);
						// Removing the key listener keeps the fetched name from being edited by
						// keyboard.
						name1.setKeyListener(null);
					}
					else
					{
						// A missing, empty or "101" name shows the return dialog, but this method
						// still goes on to fill the other fields and wire submit behind it.
						builder.setMessage("UID not available with State Data Hub")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent mainActivity = new Intent(
												getBaseContext(),
												CardListView.class);
										mainActivity
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(mainActivity);

										ConfirmRemoval.this.setResult(1);
										ConfirmRemoval.this.finish();
									}
								}).create().show();

					}

					// age
					if (actualage != 0 && actualage !=101)
					{
						// Both 0 and 101 are shown as "NA" rather than as a number.
						age.setText(actualage+"");
					}
					else 
					{
						age.setText("NA");
					}


					// care of
					if (care != null && !care.equalsIgnoreCase("101")) 
					{
						careof.setText(care);
					}
					else 
					{
						careof.setText("NA");
					}


					// address
					if (Address != null && !Address.equalsIgnoreCase("101")) 
					{
						address.setText(Address);
					}
					else 
					{
						address.setText("NA");
					}

					// phone no
					if (phoneno != null && !phoneno.equalsIgnoreCase("101")) 
					{
						phone.setText(phoneno);
					}
					else 
					{
						// The phone field is left blank rather than "NA", so the user must type a
						// number before submit gets past the checks.
						phone.setText("");
					}



					// Dist
					if (Dist != null && !Dist.equalsIgnoreCase("101")) 
					{
						dist.setText(Dist);
					}
					else 
					{
						dist.setText("NA");
					}



					submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) 
						{


							// The checks run in order, and the first failure focuses its field,
							// shows a cancelable message and stops. Nothing is saved until all of
							// them pass.
							if (phone.getText().toString().isEmpty()) {

								phone.requestFocus();

								builder.setMessage("Please enter mobile number").setCancelable(true).create().show();
								return;
							}

							// Example: "9000000000" passes, while "1000000000" (leading 1) and a
							// nine-digit entry both fail. Only length and the first digit are
							// checked.
							if (phone.getText().toString().length() != 10 || phone.getText().toString().startsWith("1")) 
							{
								phone.requestFocus();

								builder.setMessage("Enter valid mobile number").setCancelable(true).create().show();
								return;
							}

							else if(reason.getSelectedItem().toString().equalsIgnoreCase("Select reason"))
							{
								// The spinner's "Select reason" entry, compared ignoring case,
								// counts as no choice.
								reason.requestFocus();

								builder.setMessage("Please select reason").setCancelable(true).create().show();
								return;
							}


							else
							{
								// These preferences hand the state on to RemovalDocProof.
								editor = prefs.edit();

								// Overwrites the pipe-delimited uid preference with the trimmed
								// token alone, so onCreate cannot split it again on a later visit.
								editor.putString("uid", Tokenuid.trim());
								reasonval = reason.getSelectedItem().toString();
								editor.putString("reason", reasonval);
								editor.putString("memberid", memberid.trim());
								editor.putString("phone_no",phone.getText().toString());
								editor.putString("distcode",distcode);
								editor.putString("uidimage",uidimage);
								Intent intent = new Intent(getBaseContext(), RemovalDocProof.class);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

								// apply updates the in-memory preferences at once, before the next
								// activity starts and reads them.
								editor.apply();
								startActivity(intent);
								ConfirmRemoval.this.finish();
							}
						}






					});

				} 

				else
				{
					// A null result, because no token was sent or the service returned nothing,
					// ends here.
					builder.setMessage("UID not available with State Data Hub")
							.setPositiveButton("OK",new DialogInterface.OnClickListener()
							{
								public void onClick(
										DialogInterface dialog,int id)
								{

									Intent mainActivity = new Intent(getBaseContext(),
											CardListView.class);
									mainActivity
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(mainActivity);

									ConfirmRemoval.this.setResult(1);
									ConfirmRemoval.this.finish();
								}
							}).create().show();
				}
			} 

			catch (Exception e) 
			{
				e.printStackTrace();

				// Any exception thrown while parsing or filling the views, including a cast or
				// number-format failure, ends in this same return dialog.
				builder.setMessage("UID not available with State Data Hub")
						.setPositiveButton("OK",new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog,int id)
							{

								Intent mainActivity = new Intent(getBaseContext(),
										CardListView.class);
								mainActivity
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainActivity);

								ConfirmRemoval.this.setResult(1);
								ConfirmRemoval.this.finish();
							}
						}).create().show();
			}
		}


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() 
	{
		// Back starts CardListView in a cleared task instead of returning to the previous screen.
		Intent cardList = new Intent(getBaseContext(),CardListView.class);
		cardList.addCategory(Intent.CATEGORY_HOME);
		cardList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(cardList);
		finish();
	}




	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the progress dialog's window from outliving the activity when it
		// is destroyed while the task is still running.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

}

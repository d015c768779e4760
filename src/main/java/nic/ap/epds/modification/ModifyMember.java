/*
 * Lists the active members of a ration card so the user can pick one to modify. onCreate checks
 * connectivity, styles the bars and starts ModifyTask. The task reads the card number and district
 * from default shared preferences, asks WebService for the card's members off the UI thread, and
 * in onPostExecute either fills the radio group or shows a dialog that returns to CardListView.
 * The card's address fields and memberrows are filled by the task and read by the Next listener.
 * That listener writes the chosen row and those fields back to preferences before opening
 * ConfirmModification.
 */
package nic.ap.epds.modification;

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

import java.util.ArrayList;
import java.util.List;

import nic.ap.epds.R;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

public class ModifyMember extends AppCompatActivity {
	TextView rctv, label;
	Button btn;
	RadioGroup rg;
	RadioButton radioButton;
	int arraycount = 0;
	/**
	 * One entry per listed member, in the form "name  |  uid  |  relation  |  slNo" with the uid
	 * unmasked. A radio button's id is the index of its entry here.
	 */
	List<String> memberrows = new ArrayList<>();
	AlertDialog.Builder builder;
	WebService service;
	AndroidUtil util;
	ProgressDialog progressDialog;
	SoapObject response = null;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ActionBar actionBar;

	/**
	 * The "NA" defaults stay whenever the card details lack the matching property, and they are
	 * saved to preferences as they are.
	 */
	String distcode = "";
	String mandalcode = "NA";
	String mandalname = "NA";
	String fpshop = "NA";
	String villagecode = "NA";
	String villagename = "NA";
	String pincode = "NA";
	String doorno = "NA";
	/**
	 * Filled from preferences in onPreExecute, and written back unchanged when Next is pressed.
	 */
	private String RCnumber = "";
	private String membername = "NA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_member);
		rctv = (TextView) findViewById(R.id.card);
		label = (TextView) findViewById(R.id.label);
		btn = (Button) findViewById(R.id.next);
		rg = (RadioGroup) findViewById(R.id.myRadioGroup);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		util = new AndroidUtil(this);

		// The dialog does not stop onCreate: the listener is still set and ModifyTask still
		// starts, and only pressing OK closes the screen.
		if (!util.isOnline()) {
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).create().show();
		}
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
		// The listener is already in place, but Next does nothing until a member row exists and is
		// checked.
		new ModifyTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The String parameters are never read; the result is the raw SOAP response, or null when the
	 * card number fails the format check.
	 */
	public class ModifyTask extends AsyncTask<String, SoapObject, SoapObject> {

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void onPreExecute() {
			super.onPreExecute();
			// Both values are null if the keys were never stored; a null card number makes
			// doInBackground skip the service call.
			RCnumber = prefs.getString("RCnumber", null);
			distcode = prefs.getString("distcode", null);

			// This dialog cannot be cancelled by the user, so it stays up until onPostExecute or
			// onStop dismisses it.
			progressDialog = new ProgressDialog(ModifyMember.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject so = null;
			String pattern = "^[a-zA-Z0-9]*$";
			// Only a 15-character card number of letters and digits reaches the service. A
			// 14-character number, or one containing a hyphen, returns null, which onPostExecute
			// reports as "UID not available with State Data Hub".
			if (RCnumber != null && RCnumber.length() == 15 && RCnumber.matches(pattern)) {
				service = new WebService();
				response = service.getMembersforModification(RCnumber);
				so = response;
			}
			return so;
		}

		@Override
		protected void onPostExecute(final SoapObject soapObject) {
			super.onPostExecute(soapObject);
			// A screen closed or rotated meanwhile has no window left to show a dialog on.
			if (isFinishing() || isChangingConfigurations()) {
				return;
			}
			SoapObject soapObj = null, details = null;
			String uid = "", maskeduid=null;
			String relation = "";
			String slno = "";
			String msg = "";
			int c;
			builder = new AlertDialog.Builder(ModifyMember.this);
			builder.setCancelable(false);
			try {
				if (soapObject != null) {
					// Only the last top-level property is kept. If the response has no properties,
					// soapObj stays null and the next loop throws into the catch, which shows the
					// UID message.
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						soapObj = (SoapObject) soapObject.getProperty(i);
					}

					// Each pass reads the same "rationCardDetails" child, so msg ends up as the
					// text of soapObj's last property, and that is what must equal "Valid".
					for (int i = 0; i < soapObj.getPropertyCount(); i++) {
						details = (SoapObject) soapObj.getProperty("rationCardDetails");
						System.out.println("--  rationCardDetails-----" + details.getProperty(0).toString());
						msg = soapObj.getProperty(i).toString();
					}
					if (msg.equalsIgnoreCase("Valid") && details != null) {
						// Entry 0 is the card record and the members follow it. With two or fewer
						// entries, for example the card plus a single member, the "Cannot modify
						// family head." dialog is shown instead.
						if (details.getPropertyCount() > 2) {
							arraycount = details.getPropertyCount();
							int row = 0;
							System.out.println("--   detailsPropertyCount-----" + details.getProperty(0).toString());
							SoapObject carddetails = (SoapObject) details.getProperty(0);
							String status = carddetails.getProperty("rcstatus").toString();
							System.out.println("rcstatus--" + carddetails.getProperty("rcstatus").toString());
							// The status is compared without regard to case, so "ACTIVE" also
							// passes; any other value gives the "Inactive Card." dialog.
							if(status.equalsIgnoreCase("Active")){
								// Each pass reads the same "carddetails" child, so the address
								// fields all take that child's values. A property the child lacks
								// keeps its "NA" default.
								for (c = 0; c < details.getPropertyCount(); c++) {
									carddetails = (SoapObject) details.getProperty("carddetails");
									System.out.println("--  carddetails-----" + carddetails.getProperty(c).toString());
									if (carddetails.hasProperty("mandalId")) {
										mandalcode = carddetails.getProperty("mandalId").toString();
									}
									if (carddetails.hasProperty("fpsid")) {
										fpshop = carddetails.getProperty("fpsid").toString();
									}

									if (carddetails.hasProperty("mandalName")) {
										mandalname = carddetails.getProperty("mandalName").toString();
									}
									if (carddetails.hasProperty("village")) {
										villagecode = carddetails.getProperty("village").toString();
									}
									if (carddetails.hasProperty("pincode")) {
										pincode = carddetails.getProperty("pincode").toString();
									}
									if (carddetails.hasProperty("doorNo")) {
										doorno = carddetails.getProperty("doorNo").toString();
									}
									if (carddetails.hasProperty("villageName")) {
										villagename = carddetails.getProperty("villageName").toString();
									}
								}

								// Starts at 1 to skip the card record at index 0.
								for(int j=1; j<details.getPropertyCount(); j++)
								{
									carddetails = (SoapObject) details.getProperty(j);
									// Read without a hasProperty check, so a member with no
									// "status" property throws and ends in the catch dialog.
									String memberstatus = carddetails.getProperty("status").toString();
									// The member fields keep their values from the previous member
									// when a property is missing, so a gap inherits the previous
									// member's data; only a missing uid is shown as "NA".
									if (carddetails.hasProperty("memberName")) {
										membername = carddetails.getProperty("memberName").toString();
									}
									if (carddetails.hasProperty("uid")) {
										uid = carddetails.getProperty("uid").toString();
										maskeduid = uid;
										// Hide the first eight digits of a 12-digit UID
										if(maskeduid.length()==12){
											maskeduid = maskeduid.replace(maskeduid.substring(0, 8), "XXXXXXXX");
										}
									} else {
										uid = "NA";
										maskeduid = uid;
									}
									if (carddetails.hasProperty("relation")) {
										relation = carddetails.getProperty("relation").toString();
									}

									if (carddetails.hasProperty("slNo")) {
										slno = carddetails.getProperty("slNo").toString();
									}
									if (carddetails.hasProperty("status")) {
										memberstatus = carddetails.getProperty("status").toString();
									}
									// Only members with status "A" get a button. row counts only
									// those members, so the button ids stay in step with the
									// indexes in memberrows.
									if(memberstatus.equalsIgnoreCase("A")){
										// Keeps the full uid while the button text shows the
										// masked one; this full string is what Next saves under
										// "uid".
										memberrows.add(membername + "  |  " + uid + "  |  " + relation + "  |  " + slno);
										radioButton = new RadioButton(ModifyMember.this);
										// Uses row rather than j, so ids are 0, 1, 2... over
										// listed members only. Next relies on this to index
										// memberrows.
										radioButton.setId(row);
										// RadioGroup keeps one button checked, so the last member
										// added ends up selected.
										radioButton.setChecked(true);
										radioButton.setText(
												membername + "  |  " + maskeduid + "  |  " + relation + "  |  " + slno);
										radioButton.setTextColor(Color.parseColor("#0D4F8B"));
										radioButton.setLeft(10);
										radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
										rg.addView(radioButton);
										row++;
									}

								}

							}
							else{
								builder.setMessage("Inactive Card.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Intent mainActivity = new Intent(getBaseContext(), CardListView.class);
												mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(mainActivity);
												// Every error dialog opens CardListView and sets
												// result code 1 before finishing this screen.
												setResult(1);
												finish();
											}
										}).create().show();
							}

						} else {
							builder.setMessage("Cannot modify family head.")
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
					} else {
						builder.setMessage("Inactive Ration card.")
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
				} else {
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
				// Runs after every branch that does not throw, including those that showed an
				// error dialog.
				rctv.setTypeface(null, Typeface.BOLD);
				rctv.setText("Details of : " + RCnumber);

				// On the exception path the progress dialog stays up until onStop dismisses it.
				// onStop also clears the field when the user left while the lookup ran.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {

				// Any failure while reading the response, such as a cast to SoapObject on a plain
				// value or a missing property, ends here with the same message as a null response.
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

	public void addListenerOnButton() {

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns -1 when nothing is checked or no member was listed; Next then does
				// nothing.
				int selectedId = rg.getCheckedRadioButtonId();
				if (selectedId == -1) {
					return;
				}
				System.out.println("position-->" + selectedId);
				// selectedId is both the button id and the memberrows index, because ids were
				// assigned from row.
				System.out.println("--->>>" + memberrows.get(selectedId));
				radioButton = (RadioButton) findViewById(selectedId);

				Intent confirm = new Intent(ModifyMember.this, ConfirmModification.class);
				confirm.addCategory(Intent.CATEGORY_HOME);
				confirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				System.out.println("uid)))))))" + radioButton.getText().toString());
				// The "uid" key receives the whole row string, with name, full uid, relation and
				// slNo, not the uid alone.
				editor.putString("uid", memberrows.get(selectedId));
				editor.putString("RCnumber", RCnumber);
				editor.putString("distcode", distcode);
				// The selected row's name, the first field of its memberrows entry.
				editor.putString("membername", memberrows.get(selectedId).split("\\|")[0].trim());
				editor.putString("mandalcode", mandalcode);
				editor.putString("mandalname", mandalname);
				editor.putString("pincode", pincode);
				editor.putString("villagecode", villagecode);
				editor.putString("fpshop", fpshop);
				editor.putString("villagename", villagename);
				editor.putString("doorno", doorno);

				// apply updates the in-memory preferences at once and writes to disk later, so
				// ConfirmModification sees these values as soon as it starts.
				editor.apply();
				startActivity(confirm);
				finish();
			}

		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field here makes onPostExecute skip its own dismiss if the task finishes
		// after the screen stopped.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After onStop has run, the field is normally already null, so this covers only a destroy
		// without a prior stop.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		// Back always opens CardListView with the task cleared, not the screen that came before.
		Intent cardList = new Intent(getBaseContext(), CardListView.class);
		cardList.addCategory(Intent.CATEGORY_HOME);
		cardList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(cardList);
		finish();

	}

}

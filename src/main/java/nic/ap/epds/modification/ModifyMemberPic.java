/*
 * Asks a yes or no question. On Next it opens UploadModProof for yes and SuccessfulModify
 * otherwise, showing the chosen label in a toast and setting result code 1. onCreate checks
 * connectivity, styles the action bar and status bar, reads the card number, "newrc" and "uid"
 * values from default preferences, and then sets up the button. Back opens Dashboard.
 */
package nic.ap.epds.modification;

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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.util.AndroidUtil;

public class ModifyMemberPic extends AppCompatActivity {

	private RadioGroup radioGroup;
	private RadioButton radioButtony, radioButtonn;
	private Button btnDisplay;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String RCnumber, newrc, uid;
	AlertDialog.Builder builder;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_member_pic);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		AndroidUtil util = new AndroidUtil(this);
		// The builder is left cancelable, so the no-connection dialog can be dismissed without
		// pressing OK, and the screen then stays open.
		builder = new AlertDialog.Builder(this);
		if (!util.isOnline()) {
			builder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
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
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0099CC"));
		}

		// Each value is null when its key was never stored.
		RCnumber = prefs.getString("RCnumber", null);
		newrc = prefs.getString("newrc", null);
		uid = prefs.getString("uid", null);

		addListenerOnButton();
	}

	public void addListenerOnButton() {

		btnDisplay = (Button) findViewById(R.id.next);

		btnDisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The group and both buttons are looked up again on every click.
				radioGroup = (RadioGroup) findViewById(R.id.yesorno);
				radioButtony = (RadioButton) findViewById(R.id.yes);
				radioButtonn = (RadioButton) findViewById(R.id.no);
				// Anything other than "yes" being checked, including neither button, takes the
				// else branch to SuccessfulModify.
				if (radioButtony.isChecked()) {
					Intent mainActivity = new Intent(getBaseContext(), UploadModProof.class);
					Toast.makeText(ModifyMemberPic.this, radioButtony.getText(), Toast.LENGTH_SHORT).show();
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mainActivity);
					// Result code 1 is set on both paths just before this screen finishes.
					setResult(1);
					finish();

				} else {
					Intent mainActivity = new Intent(getBaseContext(), SuccessfulModify.class);
					Toast.makeText(ModifyMemberPic.this, radioButtonn.getText(), Toast.LENGTH_SHORT).show();
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mainActivity);
					setResult(1);
					finish();
				}

			}

		});
	}

	@Override
	public void onBackPressed() {
		// Back skips the earlier steps and returns straight to Dashboard, clearing the screens
		// above it.
		Intent mainActivity = new Intent(this, Dashboard.class);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainActivity);
		finish();

	}
}

/*
 * Looks up a person by the UID kept in the default shared preferences, fetches their record from a
 * SOAP service in the background, and fills a form with name, age, care-of, address, district and
 * mandal. Picking a gas company starts a second background lookup, which loads that company's
 * agencies for the district, and the village spinner is filled from the local database by district
 * and mandal codes. On submit, the phone, door number, village and agency are checked, the form
 * values are written back to shared preferences and the success screen opens. Both tasks share
 * activity fields such as response, agencymap, builder and the progress dialogs, so submit can
 * pass only after the agency lookup has finished.
 */
package nic.ap.epds.deepam;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.nic.ap.beans.Village;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.WebService;
import nic.ap.epds.util.XMLParser;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SRDHActivity extends AppCompatActivity implements Serializable{

	/**
	 * Holds the latest reply from getSRDHData. DeepamTask.onPostExecute reads this field rather
	 * than its parameter, but both carry the same object.
	 */
	private SoapObject response=null;
	private List<String> gaslist;
	private List<Village> list;
	private List<String> villagelist;
	/**
	 * The "name" preference split on '/'. Index 1 is used as the UID, so the value must contain at
	 * least one '/'.
	 */
	private String[] tokens;
	private ProgressDialog progressDialog,progressDialog1;
	/**
	 * map holds the parsed record as key to value. agencymap maps each agency's display name to
	 * the value stored as "gas" on submit. It stays null until an agency lookup succeeds.
	 */
	private Map map,agencymap;
	ImageView image;
	private Button submit;
	EditText name1,age,careof,phone,address,doorno,mandal,dist;
	private String phoneno;
	SharedPreferences.Editor editor;
	private String RCNO=""; 
	private String Tokenuid="";
	private String care;
	private String dist_code="";
	private String mand_code="";
	private String dob;
	private String name="";
	private String Dist,Mandal;
	Iterator<Entry<String, String>> itr,itr1;
	private ArrayAdapter<CharSequence> adapter;
	private ArrayAdapter<String> adapter1,gasadapter;
	String door="";
	private String Address;
	/**
	 * 0 means no usable birth date, and the form then shows "NA".
	 */
	int actualage=0;
	Spinner gas_spinner,villagespinner,agency_spinner;
	private String senduid="";
	String selected="";
	AlertDialog.Builder builder,builder1;
	XMLParser xml;
	private Entry<String, String> gasentry;
	SharedPreferences prefs;
	SoapObject spinner_response;
	DataBaseHelper myDbHelper;
	AndroidUtil util;
	Bitmap decodedByte;
	String maskeduid="";
	ActionBar actionBar;
	TextView textView;

	String[] agevalues;
	String year,month,day;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srdh);

        name1=(EditText)findViewById(R.id.name);
        age=(EditText)findViewById(R.id.age);
        careof=(EditText)findViewById(R.id.careof);
        phone=(EditText)findViewById(R.id.phoneno);
        address=(EditText)findViewById(R.id.address);
        doorno=(EditText)findViewById(R.id.doorno);
        mandal=(EditText)findViewById(R.id.mandal);
        dist=(EditText)findViewById(R.id.dist);
        textView=(TextView)findViewById(R.id.details);
        image=(ImageView)findViewById(R.id.imageView1);
        villagespinner=(Spinner)findViewById(R.id.village);
        submit=(Button)findViewById(R.id.submit);
        
        try{
		util=new AndroidUtil(SRDHActivity.this);
		builder=new AlertDialog.Builder(SRDHActivity.this);
		 builder.setCancelable(false);
		 // When offline, the dialog only closes the activity once OK is tapped. Setup and
		 // DeepamTask still run in the meantime.
		 if(!util.isOnline()){
        	 builder.setMessage("Please check your INTERNET CONNECTION")
        	 .setPositiveButton("OK",new OnClickListener() 
    		 {
    		        @Override
					public void onClick(DialogInterface dialog, int which) {
    		        	finish();
    		          }       
    		 })
            .create()
            .show();}
		 myDbHelper = new DataBaseHelper(SRDHActivity.this);
		 xml=new XMLParser();
 		 try{
 			// An IOException is turned into an Error, which the catch(Exception) below does not
 			// handle.
 			myDbHelper.createDataBase();
 			System.out.println("-- created database-----");
 		} 
 		 catch (IOException ioe) {
 			throw new Error("Unable to create database");
		}
 		try{
 			myDbHelper.openDataBase();
 			System.out.println("-- opened database-----");
 		}
 		 catch(SQLException sqle){
 			// android.database.SQLException is unchecked, so the rethrow lands in the outer catch
 			// and shows the "not available" dialog.
 			throw sqle;
 		}
 		
 		actionBar = getSupportActionBar();
 		if(actionBar != null){
 	        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33A1C9")));
 			actionBar.setTitle("AePDS-AP");
 			actionBar.setSubtitle("Government of Andhra Pradesh");
 			actionBar.setDisplayShowHomeEnabled(true);    
 			actionBar.setIcon(R.mipmap.aplogo); 
 			actionBar.show();
 	     }
 		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 		      Window window = SRDHActivity.this.getWindow();

 		      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

 		      window.setStatusBarColor(Color.parseColor("#0099CC"));
 		    }
 		 
 		 prefs=PreferenceManager.getDefaultSharedPreferences(this);
 		 // A missing "name" preference gives null here, and the split below then throws into the
 		 // outer catch.
 		 senduid=prefs.getString("name", null);
 		 RCNO=prefs.getString("RCnumber", null);
 		 dist_code=prefs.getString("dist_code", null);
 		mand_code=prefs.getString("mand_code", null);
 		 System.out.println("-- tokens-----"+senduid);
 		 tokens=senduid.split("/");
 		Tokenuid=tokens[1];
 		 maskeduid=Tokenuid;
 		 // This masks the first eight characters. For example, "123456789012" becomes
 		 // "XXXXXXXX9012". A UID shorter than 8 characters makes substring throw, which sends it
 		 // to the outer catch.
 		 maskeduid=maskeduid.replace(maskeduid.substring(0,8),"XXXXXXXX");
        adapter = ArrayAdapter.createFromResource(this,
        		 R.array.gas_com, android.R.layout.simple_spinner_item);
 		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         gas_spinner = (Spinner) findViewById(R.id.gascomp);
         gas_spinner.setAdapter(adapter);  
         // Each selection, including the spinner's initial one, starts a new agency lookup for the
         // chosen company.
         gas_spinner.setOnItemSelectedListener(
     			 new OnItemSelectedListener(){
     				@Override
     				public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
     					 selected = gas_spinner.getSelectedItem().toString();
     					if(selected !=null){
     						 GasAgencySpinner agencyTask=new GasAgencySpinner();
     						agencyTask.execute();
     					}
     							
     				}
     				@Override
     				public void onNothingSelected(AdapterView<?> parent) {
     				
     				}
     			});
       }catch(Exception e){
    	   e.printStackTrace();
   			builder.setMessage("UID not available with State Data Hub")
   			.setPositiveButton("OK",new OnClickListener() 
   			{
   			      @Override
					public void onClick(DialogInterface dialog, int which) {
   			    	Intent mainActivity=new Intent(SRDHActivity.this.getBaseContext(),
   			    			DeepamEntry.class);
   					mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
   							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
   					SRDHActivity.this.startActivity(mainActivity);
   					setResult(1); 
   					dialog.dismiss();
   					finish(); 
   						}       
   				 })
   				.create()
   	            .show();
   		}
        DeepamTask task=new DeepamTask();
        task.execute();

     
    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
    }
	@Override
	public void onBackPressed() {
		 // The RC number is written back before leaving, so DeepamEntry can read it again. The new
		 // task clears the activities above it.
		 editor=prefs.edit();
	    editor.putString("RCnumber",RCNO);	 
   		editor.apply();
   		 Intent deepamEntry=new Intent(this.getBaseContext(),DeepamEntry.class);
	 		deepamEntry.addCategory(Intent.CATEGORY_HOME );
	 		deepamEntry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
	    		       Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(deepamEntry);
			finish();
   		
	}
	/**
	 * Fetches the record for Tokenuid off the main thread, then fills the form, the village
	 * spinner and the submit handler on the main thread.
	 */
	public class DeepamTask extends  AsyncTask<String, SoapObject,SoapObject>
	{
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void onPreExecute() {
			// Task to be performed before executing background thread if any
			super.onPreExecute();
			// The builder is replaced here, so later messages use a fresh builder whose cancelable
			// flag is the default, not the false set in onCreate.
			builder=new AlertDialog.Builder(SRDHActivity.this);
			progressDialog=new ProgressDialog(SRDHActivity.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}		
		
		@Override
		protected SoapObject doInBackground(String... params) {
			// code to perform the main logic any thing in the background
			if(Tokenuid != null && !Tokenuid.isEmpty()){
				WebService service=new WebService();
				response=service.getSRDHData(Tokenuid,"");
				return response;
			}
			
			return null;
		}	
		
		
		
		@Override
		protected void onPostExecute(SoapObject soapObject) {
			// Post execution code
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			
			super.onPostExecute(soapObject);
			try{
			SoapPrimitive soapObj=null;
			if(response!=null){
			// Only the last property of the reply is kept, and that property is parsed as the XML
			// record.
			for(int i=0;i<response.getPropertyCount();i++){
				soapObj=(SoapPrimitive)response.getProperty(i);
			}
			if(soapObj!=null){
			map=xml.getDOMElements(soapObj.toString());}
		
			if(map!=null && !map.isEmpty()){
			itr=map.entrySet().iterator();
			while(itr.hasNext())
			{
				Entry<String,String>entry=itr.next();
				
				// Keys are matched case-insensitively, and each one fills at most one field.
				// base64file is decoded into the photo bitmap.
				if(entry.getKey().equalsIgnoreCase("base64file")&&entry.getKey()!=null)
				 {
					decodedByte=xml.getImage(entry.getValue());
				}
				 if(entry.getKey().equalsIgnoreCase("name")&&entry.getKey()!=null&&!entry.getKey().equals(""))
				 {
					name=entry.getValue();
				}
				 if(entry.getKey().equalsIgnoreCase("careof")&&entry.getKey()!=null)
				 {
						care=entry.getValue();
					}
				 // The birth date is expected as day/month/year. For example, "05/08/1990" gives
				 // getAge(1990, 8, 5). Any other number of parts gives age 0, and non-numeric
				 // parts throw into the catch below.
				 if(entry.getKey().equalsIgnoreCase("dob")&&entry.getKey()!=null)
				 {
						dob=entry.getValue();
					     
							agevalues=dob.split("/");
						
							if(agevalues.length==3){
								day=agevalues[0];
								month=agevalues[1];
								year=agevalues[2];							
								actualage=util.getAge(Integer.parseInt(year),Integer.parseInt(month),
								Integer.parseInt(day));
								
					}else{						
					actualage=0;
					}
					}
				 if(entry.getKey().equalsIgnoreCase("phoneNo")&&entry.getKey()!=null)
				 {
						phoneno=entry.getValue();
					}
				
				 if(entry.getKey().equalsIgnoreCase("buildingName")&&entry.getKey()!=null)
				 {
					 door=entry.getValue();
					}
				 if(entry.getKey().equalsIgnoreCase("street")&&entry.getKey()!=null)
				 {
					 Address=entry.getValue();
					}
				 if(entry.getKey().equalsIgnoreCase("district_name")&&entry.getKey()!=null)
				 {
					 Dist=entry.getValue();
					}
				 if(entry.getKey().equalsIgnoreCase("mandal_name")&&entry.getKey()!=null)
				 {
					 Mandal=entry.getValue();
					}
			}
			
			progressDialog.dismiss();  
			}else{
				builder.setMessage("UID not available with State Data Hub")
	 			.setPositiveButton("OK",new OnClickListener() 
	 			{
	 			      @Override
					public void onClick(DialogInterface dialog, int which) {
	 			    	Intent mainActivity=new Intent(SRDHActivity.this.getBaseContext(),
	 			    			DeepamEntry.class);
	 					mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
	 							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 					SRDHActivity.this.startActivity(mainActivity);
	 					setResult(1); 
	 					finish(); 
				}       
				})
				.create().show();
			}
			}
		// Shows the masked UID, never the full one.
		textView.setText("UID : "+maskeduid+" of RC No : "+RCNO);
		textView.setSelected(true);
		if(decodedByte!=null){
		image.setImageBitmap(decodedByte);
		}else{
		image.setImageResource(R.drawable.no_image);
		}
		
		// A null name or the service's "101" (no value) is treated as "not found" and makes the
		// form unusable.
		if(name != null && !name.equalsIgnoreCase("101")){
			name1.setText(name);
			name1.setKeyListener(null);}
		else{
			builder.setMessage("UID not available with State Data Hub")
 			.setPositiveButton("OK",new OnClickListener() 
 			{
 			      @Override
				public void onClick(DialogInterface dialog, int which) {
 			    	Intent mainActivity=new Intent(SRDHActivity.this.getBaseContext(),
 			    			Dashboard.class);
 					mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
 							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
 					SRDHActivity.this.startActivity(mainActivity);
 					setResult(1); 
 					finish(); 
			}       
			})
			.create().show();
		}
		// Both 0, meaning unparsed, and the marker 101 are shown as "NA".
		if(actualage==0 || actualage==101){		
				age.setText("NA");
				}else{
		age.setText(""+actualage);}
						
		if(care!=null && !care.equalsIgnoreCase("101"))
		{	careof.setText(care);
		}else{
		careof.setText("NA");}
					
		if(door!=null && !door.equalsIgnoreCase("101"))
		{	doorno.setText(door);
		}else{
		doorno.setText("NA");}

		if(Address != null && !Address.equalsIgnoreCase("101"))
		{	
			address.setText(Address);
		}else{
			address.setText("NA");}
				
		// A missing phone is left blank rather than "NA", so the submit check asks the user to
		// enter one.
		if(phoneno!=null && !phoneno.equalsIgnoreCase("101")){
		
			phone.setText(phoneno);
		}else{	
			phone.setText("");
		}
		if(Dist!=null && !Dist.equalsIgnoreCase("101")){	
			dist.setText(Dist);
		}
		else{	
			dist.setText("NA");
		}
		if(Mandal!=null && !Mandal.equalsIgnoreCase("101")){
			mandal.setText(Mandal);
		}else{	
			mandal.setText("NA");
		}	
		// The codes come from preferences as strings. A null or non-numeric code throws
		// NumberFormatException into the catch below.
		list=myDbHelper.getSpinnerVillages(Integer.parseInt(dist_code),Integer.parseInt(mand_code));
		villagelist=new ArrayList<String>();
		for( int i=0;i<list.size();i++)
	 	{
			villagelist.add(list.get(i).getVill_name());
	 		// The adapter is rebuilt on every pass, but only the final one, which holds all
	 		// villages, stays set. With an empty list the spinner gets no adapter, and submit
	 		// then finds no selected village and asks for one.
	 		adapter1 = new ArrayAdapter<String>(SRDHActivity.this,R.layout.support_simple_spinner_dropdown_item,villagelist);
	 		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 		villagespinner.setAdapter(adapter1);
		}
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The checks run in order and stop at the first failure. The phone must be non-empty
			// and exactly 10 characters, the door number at least 3 characters, and a village and
			// an agency list must have loaded.
			if(phone.getText().toString().isEmpty()){
				phone.requestFocus();
				builder.setMessage("Please enter mobile number")
				 .setCancelable(true)					   
		            .create()
		            .show();
				 
			}else if(phone.getText().toString().length()!=10){
				phone.requestFocus();
				builder.setMessage("Enter valid mobile number")
				 .setCancelable(true)					   
		            .create()
		            .show();
				
			}else if(doorno.getText().toString().length()<3){
				doorno.requestFocus();
				builder.setMessage("Enter valid door number")
				 .setCancelable(true)					   
		            .create()
		            .show();
				
			}else if(villagespinner.getSelectedItem()==null){
				builder.setMessage("Please select village")
				 .setCancelable(true)
		            .create()
		            .show();

			}else if(agencymap==null || agency_spinner==null){
				builder.setMessage("Please select gas agency")
				 .setCancelable(true)
		            .create()
		            .show();

			}else{
				// Every value is stored under a fixed key. Submit reads them straight from the
				// views, so they may be user-edited or "NA".
				editor=prefs.edit();
		          editor.putString("uid_num",Tokenuid);
		          editor.putString("app_name", name1.getText().toString());
	      		editor.putString("app_age", age.getText().toString());
	      		editor.putString("address", address.getText().toString());
	      		editor.putString("doorno", doorno.getText().toString());
				editor.putString("app_vill", villagespinner.getSelectedItem().toString());
				editor.putString("app_fh", careof.getText().toString());
				editor.putString("phone_no", phone.getText().toString());
				// agencymap and agency_spinner are filled only after GasAgencySpinner completes with
				// at least one agency, as checked above. If the selected name has no mapped code,
				// the displayed name itself is stored as "gas".
				if(agencymap.get(agency_spinner.getSelectedItem())!=null){
					System.out.println("actual gas code---"+String.valueOf(agencymap.get(agency_spinner.getSelectedItem().toString())));
				      editor.putString("gas", (String) agencymap.get(agency_spinner.getSelectedItem()));
					}else{				
					editor.putString("gas", agency_spinner.getSelectedItem().toString());
					}
				// CLEAR_TASK with CLEAR_TOP starts the success screen in a fresh task. finish()
				// then closes this screen too.
				Intent intent =new Intent(SRDHActivity.this.getBaseContext(),DeepamSuccess.class);
				intent.addCategory(Intent.CATEGORY_HOME );
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
			    		       Intent.FLAG_ACTIVITY_CLEAR_TASK);
				editor.apply();
		          startActivity(intent);
		          finish();
			}
			}
		});
		
		}catch(Exception e){
			// Any failure while parsing or filling the form lands here. OK returns to DeepamEntry
			// with result 1.
			e.printStackTrace();
			builder.setMessage("UID not available with State Data Hub")
 			.setPositiveButton("OK",new OnClickListener() 
 			{
 			      @Override
				public void onClick(DialogInterface dialog, int which) {
 			    	Intent mainActivity=new Intent(SRDHActivity.this.getBaseContext(),
 			    			DeepamEntry.class);
 					mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
 							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
 					SRDHActivity.this.startActivity(mainActivity);
 					setResult(1); 
 					finish(); 
			}       
			})
			.create().show();
		}

		}
				
	}//End of DeepamTask
	
	/**
	 * Loads the agencies for dist_code and the selected gas company. It rebuilds the agency
	 * spinner each time it completes, so a later selection replaces the earlier list.
	 */
	public class GasAgencySpinner extends  AsyncTask<String, SoapObject,SoapObject>
	{
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void onPreExecute() {
			// Task to be performed before executing background thread if any
			super.onPreExecute();
			// Each run creates a new dialog and overwrites the reference, so onDestroy can only
			// dismiss the newest one.
			progressDialog1=new ProgressDialog(SRDHActivity.this);
			progressDialog1.setMessage("Processing Data...");
			progressDialog1.setCancelable(false);
			progressDialog1.setTitle("Please Wait");
			progressDialog1.show();
		}		
		
		@Override
		protected SoapObject doInBackground(String... params) {
			// code to perform the main logic any thing in the background
			if(dist_code != null && selected !=null ){
				WebService service=new WebService();
				// getGasCode converts the company label chosen in the spinner into the code the
				// service expects.
				spinner_response=service.getAgencyDetails(dist_code,xml.getGasCode(selected));
				return spinner_response;
			}else{
				return null;
			}
			
		}	
		
		@Override
		protected void onPostExecute(SoapObject spinnersoap) {
			// Post execution code
			
			super.onPostExecute(spinnersoap);
			if(progressDialog1.isShowing())
			{
				progressDialog1.dismiss();
			}
			// A null reply, which happens when dist_code is missing or the call fails, does
			// nothing else and shows no message.
			if(spinnersoap!=null){
			try{
			// spinner_response is the same object as spinnersoap, stored by doInBackground.
			agencymap=xml.getAgencyList(spinner_response);
		
		    if(agencymap!=null){
		    	gaslist=new ArrayList<String>();
		    Set<Entry<String, String>> entrySet;
			
			entrySet = agencymap.entrySet();
			itr1=entrySet.iterator();
			while(itr1.hasNext())
			{
				gasentry=itr1.next();
				// A null agency name is shown as "NA". On submit, agencymap.get("NA") then finds
				// no code unless a real "NA" key exists, so "NA" itself is stored as "gas".
				gaslist.add(gasentry.getKey()==null?"NA":gasentry.getKey());
				  gasadapter = new ArrayAdapter<String>(SRDHActivity.this,R.layout.support_simple_spinner_dropdown_item,gaslist);
					gasadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					gasadapter.notifyDataSetChanged();
					// agency_spinner is assigned only here. It stays null until a lookup returns
					// at least one agency, which is what the submit check relies on.
					agency_spinner = (Spinner) findViewById(R.id.agency);
					agency_spinner.setAdapter(gasadapter);
		    	
				}
			}
			}catch(Exception e){
		e.printStackTrace();	
		// builder1 is separate from builder, so this error dialog is never shown through a builder
		// that DeepamTask is also using.
		builder1=new AlertDialog.Builder(SRDHActivity.this);
		 builder1.setCancelable(false);
		builder1.setMessage("UID not available with State Data Hub")
			.setPositiveButton("OK",new OnClickListener() 
			{
			      @Override
				public void onClick(DialogInterface dialog, int which) {
			    	Intent mainActivity=new Intent(SRDHActivity.this.getBaseContext(),
			    			DeepamEntry.class);
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SRDHActivity.this.startActivity(mainActivity);
					setResult(1); 
					finish(); 
					}       
			 })
			.create()
	        .show();
	
		}
			}

		}
				
	}//End of GasAgencySpinner
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each dialog still showing is dismissed, so none stays attached to the destroyed
		// activity.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			}
		if(progressDialog1!=null && progressDialog1.isShowing()){
			progressDialog1.dismiss();	
			}
		
	}
	
}

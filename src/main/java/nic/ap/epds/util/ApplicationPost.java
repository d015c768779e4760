package nic.ap.epds.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import nic.ap.epds.frontview.CardListView;

import org.ksoap2.serialization.SoapObject;

/**
 * Posts one application off the main thread behind a progress dialog and shows the reply in a
 * text view: a reply starting with "100" is shown as its reference id (the text after the last
 * underscore), any other reply as it is. No reply shows a dialog that returns to the services
 * menu.
 */
public abstract class ApplicationPost extends AsyncTask<String, SoapObject, SoapObject> {

    private final Activity activity;
    private final TextView success;
    private ProgressDialog progressDialog;

    public ApplicationPost(Activity activity, TextView success) {
        this.activity = activity;
        this.success = success;
    }

    /**
     * The WebService call that sends the application; runs on the background thread.
     */
    protected abstract SoapObject post();

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Processing Data...");
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();
    }

    @Override
    protected SoapObject doInBackground(String... params) {
        try {
            return post();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        progressDialog.dismiss();
        if (result == null || result.getPropertyCount() == 0) {
            new AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage("Slow network.Please try later.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent menu = new Intent(activity.getBaseContext(), CardListView.class);
                            menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(menu);
                            activity.setResult(1);
                            activity.finish();
                        }
                    }).create().show();
            return;
        }
        String message = result.getProperty(result.getPropertyCount() - 1).toString();
        if (message.startsWith("100")) {
            message = "Reference Id is : " + message.substring(message.lastIndexOf("_") + 1);
        }
        success.setText(message);
        success.setTypeface(null, Typeface.BOLD);
        success.setSelected(true);
    }
}

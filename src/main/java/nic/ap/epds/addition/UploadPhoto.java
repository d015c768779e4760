/*
 * Takes the new member's photo and a proof document with the camera and hands both files to
 * SuccessActivity, which posts the addition, as the "picuri" and "docuri" extras. Submitting
 * before both pictures are taken shows a message instead. Back goes to Dashboard, like the
 * migration screens before it.
 */
package nic.ap.epds.addition;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.frontview.SuccessActivity;
import nic.ap.epds.util.AndroidUtil;
import nic.ap.epds.util.ProofCapture;

public class UploadPhoto extends AppCompatActivity {

    private static final int PHOTO = 100, DOCUMENT = 101;

    ActionBar actionBar;
    AlertDialog.Builder builder;
    ImageView photoView, docView;
    String picPath, docPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo);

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

        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if (!new AndroidUtil(this).isOnline()) {
            builder.setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).create().show();
        }

        photoView = (ImageView) findViewById(R.id.photo);
        docView = (ImageView) findViewById(R.id.doc);
        findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProofCapture.take(UploadPhoto.this, PHOTO);
            }
        });
        findViewById(R.id.takedoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProofCapture.take(UploadPhoto.this, DOCUMENT);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picPath == null || docPath == null) {
                    builder.setMessage("Please take the photo and the proof document")
                            .setCancelable(true).create().show();
                } else {
                    Intent success = new Intent(getBaseContext(), SuccessActivity.class);
                    success.putExtra("picuri", picPath);
                    success.putExtra("docuri", docPath);
                    success.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(success);
                    setResult(1);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PHOTO) {
            picPath = ProofCapture.save(this, data, "photo", photoView);
        } else if (requestCode == DOCUMENT) {
            docPath = ProofCapture.save(this, data, "document", docView);
        }
    }

    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(UploadPhoto.this, Dashboard.class);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dashboard);
        finish();
    }
}

package nic.ap.epds.util;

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
import nic.ap.epds.frontview.CardListView;

/**
 * The proof-document step of the member services: the user takes a picture of the document with
 * the camera and submits it. Submitting without a picture shows a message; otherwise the subclass
 * gets the saved file's path. Back returns to the services menu.
 */
public abstract class DocumentProof extends AppCompatActivity {

    private static final int DOCUMENT = 101;

    protected AlertDialog.Builder builder;
    private ImageView docView;
    private String docPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        ActionBar actionBar = getSupportActionBar();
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

        docView = (ImageView) findViewById(R.id.doc);
        findViewById(R.id.takedoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProofCapture.take(DocumentProof.this, DOCUMENT);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (docPath == null) {
                    builder.setMessage("Please take a photo of the proof document")
                            .setCancelable(true).create().show();
                } else {
                    submit(docPath);
                }
            }
        });
    }

    /**
     * The screen's layout: at least the views doc, takedoc and submit.
     */
    protected int layout() {
        return R.layout.upload_proof;
    }

    /**
     * Called on submit once the document is saved, with the path of its JPEG file.
     */
    protected abstract void submit(String docPath);

    /**
     * Opens the screen that sends the request, with the document's path as "docuri".
     */
    protected void openWithDocument(Intent intent, String docPath) {
        intent.putExtra("docuri", docPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        setResult(1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DOCUMENT && resultCode == Activity.RESULT_OK) {
            docPath = ProofCapture.save(this, data, "document", docView);
        }
    }

    @Override
    public void onBackPressed() {
        Intent menu = new Intent(getBaseContext(), CardListView.class);
        menu.addCategory(Intent.CATEGORY_HOME);
        menu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(menu);
        finish();
    }
}

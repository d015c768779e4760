/*
 * Takes the new member's photo and a proof document with the camera and hands both files to
 * SuccessActivity, which posts the addition, as the "picuri" and "docuri" extras. Submitting
 * before both pictures are taken shows a message instead. Back goes to Dashboard, like the
 * migration screens before it.
 */
package nic.ap.epds.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nic.ap.epds.R;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.frontview.SuccessActivity;
import nic.ap.epds.util.DocumentProof;
import nic.ap.epds.util.ProofCapture;

public class UploadPhoto extends DocumentProof {

    private static final int PHOTO = 100;

    ImageView photoView;
    String picPath;

    @Override
    protected int layout() {
        return R.layout.upload_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoView = (ImageView) findViewById(R.id.photo);
        findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProofCapture.take(UploadPhoto.this, PHOTO);
            }
        });
    }

    @Override
    protected void submit(String docPath) {
        if (picPath == null) {
            builder.setMessage("Please take the photo of the new member").setCancelable(true).create().show();
        } else {
            openWithDocument(new Intent(getBaseContext(), SuccessActivity.class).putExtra("picuri", picPath), docPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO && resultCode == Activity.RESULT_OK) {
            picPath = ProofCapture.save(this, data, "photo", photoView);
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

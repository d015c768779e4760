package nic.ap.epds.modification;

import android.content.Intent;

import nic.ap.epds.util.DocumentProof;

/**
 * Takes the modification's proof document with the camera and opens SuccessfulModify, which posts
 * the modification, with the document as "docuri".
 */
public class UploadModProof extends DocumentProof {

    @Override
    protected void submit(String docPath) {
        openWithDocument(new Intent(getBaseContext(), SuccessfulModify.class), docPath);
    }
}

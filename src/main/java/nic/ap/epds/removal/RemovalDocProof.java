package nic.ap.epds.removal;

import android.content.Intent;

import nic.ap.epds.util.DocumentProof;

/**
 * Takes the removal's proof document with the camera and opens RemovalSuccess, which posts the
 * removal, with the document as "docuri".
 */
public class RemovalDocProof extends DocumentProof {

    @Override
    protected void submit(String docPath) {
        openWithDocument(new Intent(getBaseContext(), RemovalSuccess.class), docPath);
    }
}

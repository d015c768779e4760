package nic.ap.epds.address;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import nic.ap.epds.R;
import nic.ap.epds.util.ApplicationPost;
import nic.ap.epds.util.DocumentProof;
import nic.ap.epds.util.ProofCapture;
import nic.ap.epds.util.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * Takes the address proof document with the camera, then posts the address change built from the
 * values ConfirmAddressMod saved in default shared preferences (fields joined with "epdsapp", the
 * document as Base64 JPEG text) and shows the server's reply below the form.
 */
public class AddressProof extends DocumentProof {

    @Override
    protected void submit(String docPath) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String doc_image = ProofCapture.encode(docPath);
        final String data_array = prefs.getString("RCnumber", null) + "epdsapp" + prefs.getString("distcode", null)
                + "epdsappAddressChangeepdsappACepdsapp" + prefs.getString("memberId", null)
                + "epdsapp" + prefs.getString("uid", null) + "epdsapp" + prefs.getString("name", null)
                + "epdsapp" + prefs.getString("gender", null) + "epdsapp" + prefs.getInt("age", 0)
                + "epdsapp" + prefs.getString("dob", null) + "epdsapp" + prefs.getString("care", null)
                + "epdsapp" + prefs.getString("relation", null) + "epdsapp" + prefs.getString("phone", null)
                + "epdsapp" + prefs.getString("eId", null) + "epdsapp" + prefs.getString("doorno", null)
                + "epdsapp" + prefs.getString("address", null) + "epdsapp" + prefs.getString("village", null)
                + "epdsapp" + prefs.getString("tehsilcode", null) + "epdsapp" + prefs.getString("mandal", null)
                + "epdsapp" + prefs.getString("pincode", null) + "epdsapp" + prefs.getString("fpsId", null)
                + "epdsapp";

        new ApplicationPost(this, (TextView) findViewById(R.id.success)) {
            @Override
            protected SoapObject post() {
                return new WebService().postAddressChange(data_array, doc_image);
            }
        }.execute();
    }
}

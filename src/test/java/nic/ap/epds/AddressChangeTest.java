/*
 * Drives the address-change flow through AddressChange, ConfirmAddressMod and AddressProof,
 * checking what each screen shows and the preferences it leaves for the next one. The first test
 * runs from the member list to a posted change, including the empty door-number check and the
 * camera proof. The second starts the confirm screen directly from preset preferences to cover a
 * head whose hub record has no gender.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import nic.ap.epds.address.AddressChange;
import nic.ap.epds.address.AddressProof;
import nic.ap.epds.address.ConfirmAddressMod;

import org.junit.Test;

public class AddressChangeTest extends ScreenTest {

    @Test
    public void addressChangeOfTheFamilyHeadIsPosted() {
        AddressChange members = service(5, AddressChange.class);
        waitForText(members, R.id.card);
        // Only the family head is offered, so the group has one button, labelled with name, mandal
        // and village joined by "  |  ".
        RadioGroup group = (RadioGroup) members.findViewById(R.id.myRadioGroup);
        assertEquals(1, group.getChildCount());
        assertEquals("Venkata Rao Kolla  |  Vijayawada Rural  |  Gollapudi",
                ((RadioButton) group.getChildAt(0)).getText().toString());
        click(members, R.id.next);
        // the head's member number, not that of the last member listed
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(members).getString("memberId", null));

        ConfirmAddressMod confirm = next(members, ConfirmAddressMod.class);
        assertEquals("Profile of Venkata Rao Kolla", waitForText(confirm, R.id.details));
        assertEquals("Venkata Rao Kolla", text(confirm, R.id.name));
        assertEquals("12-4-56", text(confirm, R.id.doorno));
        Spinner villages = (Spinner) confirm.findViewById(R.id.village);
        assertEquals(4, villages.getAdapter().getCount());
        assertEquals("Gollapudi", villages.getAdapter().getItem(0));
        assertEquals("Paidurupadu", villages.getAdapter().getItem(3));
        // The village changes to index 2 before submitting, but the emptied door number must still
        // stop the post.
        villages.setSelection(2);
        setText(confirm, R.id.doorno, "");
        setText(confirm, R.id.phoneno, "9848022339");
        click(confirm, R.id.submit);
        assertEquals("Enter Valid door number", dialogMessage());
        setText(confirm, R.id.doorno, "14-2-9");
        click(confirm, R.id.submit);

        AddressProof proof = next(confirm, AddressProof.class);
        click(proof, R.id.takedoc);
        returnPicture(proof, Color.GRAY);
        click(proof, R.id.submit);
        // 1003 is the reference number the service returns for this posted change.
        assertEquals("Reference Id is : 1003", waitForText(proof, R.id.success));
    }

    @Test
    public void headWithoutGenderAtTheHubMovesOn() {
        // Key/value pairs that ConfirmAddressMod reads, needed because it is started without the
        // screens that normally store them.
        String[] prefs = {"uid", "234567890129", "RCnumber", "WAP061000000001", "mandalcode", "0512",
                "memberId", "1", "member", "Anu", "distcode", "547", "relation", "52"};
        // Stepping by 2 walks the pairs, so an odd-length array would throw on prefs[i + 1].
        for (int i = 0; i < prefs.length; i += 2) {
            putPref(prefs[i], prefs[i + 1]);
        }
        ConfirmAddressMod confirm = start(ConfirmAddressMod.class);
        assertEquals("Anu", waitForText(confirm, R.id.name));
        click(confirm, R.id.submit);
        next(confirm, AddressProof.class);
        // Gender "3" is stored when the hub record has none, which lets the flow still reach
        // AddressProof.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(confirm).getString("gender", null));
    }
}

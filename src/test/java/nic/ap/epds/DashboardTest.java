/*
 * Checks the Dashboard's card-and-UID entry. A valid pair opens CardListView with six services,
 * and "Member Addition" leads to UIDEntry. A UID from another card is refused, and an empty card
 * number is asked for before any request is made.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nic.ap.epds.addition.UIDEntry;
import nic.ap.epds.frontview.CardListView;
import nic.ap.epds.frontview.Dashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends ScreenTest {

    private CardListView enter(String rc, String uid) {
        Dashboard dashboard = start(Dashboard.class);
        setText(dashboard, R.id.rcnumber, rc);
        setText(dashboard, R.id.uid, uid);
        click(dashboard, R.id.submit);
        return next(dashboard, CardListView.class);
    }

    @Test
    public void validCardAndUidReachTheServicesMenu() {
        // A lower-case card number is still accepted, and the district code "547" is stored for
        // later screens.
        CardListView menu = enter("wap061000000001", "234567890123");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) menu.findViewById(R.id.rclist);
        assertEquals(6, list.getAdapter().getCount());
        View addition = list.getAdapter().getView(2, null, list);
        assertEquals("Member Addition", ((TextView) addition.findViewById(R.id.txt)).getText().toString());
        // Position 2 of the list is Member Addition, as the label check just above confirms.
        list.performItemClick(addition, 2, 2);
        next(menu, UIDEntry.class);
        assertEquals("547", PreferenceManager.getDefaultSharedPreferences(menu).getString("distcode", null));
    }

    @Test
    public void uidOfAnotherCardIsRefused() {
        enter("WAP061000000001", "345678901232");
        // 345678901232 belongs to a different card, so the pair is refused.
        waitForDialog("Incorrect RC number & UID combination");
    }

    @Test
    public void emptyCardNumberIsAskedFor() {
        Dashboard dashboard = start(Dashboard.class);
        setText(dashboard, R.id.uid, "234567890123");
        click(dashboard, R.id.submit);
        assertEquals("Please enter valid RC number", dialogMessage());
    }
}

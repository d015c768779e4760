/*
 * Runs the Deepam registration from the Dashboard. A card number lists the eligible women in
 * FemaleScreen, picking one opens SRDHActivity with her hub record, villages and gas agencies, and
 * submitting leads to DeepamSuccess. women() and form() carry a test to the screen it needs;
 * form() also waits until the villages are loaded and the loading dialog has closed.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import nic.ap.epds.deepam.DeepamEntry;
import nic.ap.epds.deepam.DeepamSuccess;
import nic.ap.epds.deepam.FemaleScreen;
import nic.ap.epds.deepam.SRDHActivity;
import nic.ap.epds.frontview.Dashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeepamTest extends ScreenTest {

    private FemaleScreen women(String rc) {
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, R.id.deepam);
        DeepamEntry entry = next(dashboard, DeepamEntry.class);
        setText(entry, R.id.rcnumber, rc);
        click(entry, R.id.submit);
        return next(entry, FemaleScreen.class);
    }

    private static SpinnerAdapter items(Activity screen, int id) {
        return ((Spinner) screen.findViewById(id)).getAdapter();
    }

    /** The form for the card's first eligible woman, once her record and the agencies are loaded. */
    private SRDHActivity form(String rc) {
        FemaleScreen women = women(rc);
        waitForText(women, R.id.card);
        click(women, R.id.next);
        SRDHActivity form = next(women, SRDHActivity.class);
        // The form is usable only once the village adapter exists and the latest dialog has
        // closed.
        waitUntil(() -> items(form, R.id.village) != null && !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    @Test
    public void eligibleWomanRegistersWithTheChosenAgency() {
        FemaleScreen women = women("wap061000000001");
        assertEquals("Details of : WAP061000000001", waitForText(women, R.id.card));
        RadioGroup group = (RadioGroup) women.findViewById(R.id.myRadioGroup);
        assertEquals(1, group.getChildCount());
        assertEquals("Padmavathi Kolla/XXXXXXXX0124", ((RadioButton) group.getChildAt(0)).getText().toString());
        click(women, R.id.next);

        SRDHActivity form = next(women, SRDHActivity.class);
        assertEquals("UID : XXXXXXXX0124 of RC No : WAP061000000001", waitForText(form, R.id.details));
        assertEquals("Padmavathi Kolla", text(form, R.id.name));
        // The villages and the agencies load separately, so the test waits for both adapters.
        waitUntil(() -> items(form, R.id.village) != null && items(form, R.id.agency) != null);
        SpinnerAdapter villages = items(form, R.id.village);
        assertEquals(4, villages.getCount());
        assertEquals("Gollapudi", villages.getItem(0));
        assertEquals("Jakkampudi", villages.getItem(1));
        assertEquals(2, items(form, R.id.agency).getCount());
        ((Spinner) form.findViewById(R.id.gascomp)).setSelection(1);
        waitUntil(() -> items(form, R.id.agency).getCount() == 1);
        assertEquals("Krishna Bharat Gas", items(form, R.id.agency).getItem(0));
        setText(form, R.id.phoneno, "9848022339");
        setText(form, R.id.doorno, "12-4-56");
        click(form, R.id.submit);

        DeepamSuccess done = next(form, DeepamSuccess.class);
        assertEquals("Registered successfully. Registration No : DP0600002", waitForText(done, R.id.success));
    }

    @Test
    public void threeLetterNameIsARecordFound() {
        // A name only three letters long still counts as a found record and fills the name field.
        SRDHActivity form = form("WAP131000000006");
        assertEquals("Uma", text(form, R.id.name));
    }

    @Test
    public void districtWithoutAgencyAsksForOne() {
        // This card's district has no agency, so submitting without one is refused.
        SRDHActivity form = form("WAP071000000007");
        setText(form, R.id.phoneno, "9989044561");
        click(form, R.id.submit);
        assertEquals("Please select gas agency", dialogMessage());
    }

    @Test
    public void failedAgencyRequestLeavesTheFormUsable() {
        SRDHActivity form = form("WAP061000000001");
        Dialog loaded = ShadowDialog.getLatestDialog();
        // The service address is read from this property on every call, so pointing it at port 1
        // makes the agency request fail; the finally block restores it so later tests reach the
        // service.
        String url = System.getProperty("epds.service.url");
        System.setProperty("epds.service.url", "http://localhost:1/epds"); // no server there
        try {
            ((Spinner) form.findViewById(R.id.gascomp)).setSelection(1);
            // Passes once a new dialog has appeared and closed, meaning the failed request leaves
            // no progress dialog blocking the form.
            waitUntil(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("epds.service.url", url);
        }
    }

    @Test
    public void cardWithoutEligibleWomanGetsTheServersReason() {
        // The reason comes from the server's reply and is shown as it is.
        women("WAP011000000003");
        waitForDialog("No eligible woman member in this card");
    }
}

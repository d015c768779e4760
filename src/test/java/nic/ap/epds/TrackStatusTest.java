package nic.ap.epds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import nic.ap.epds.address.AddressProof;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.trackstatus.ApplicationStatus;
import nic.ap.epds.trackstatus.StatusEntry;
import nic.ap.epds.trackstatus.StatusSelection;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackStatusTest extends ScreenTest {

    private StatusSelection track(String rc) {
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, R.id.trackstatus);
        StatusEntry entry = next(dashboard, StatusEntry.class);
        setText(entry, R.id.rcnumber, rc);
        click(entry, R.id.submit);
        return next(entry, StatusSelection.class);
    }

    @Test
    public void chosenOfTwoApplicationsIsShown() {
        // The number is typed in lower case but expected back in upper case, so this also checks
        // that the screens upper-case it.
        StatusSelection selection = track("aay101000000002");
        assertEquals("Select any reference Id of AAY101000000002", waitForText(selection, R.id.card));
        RadioGroup ids = (RadioGroup) selection.findViewById(R.id.myRadioGroup);
        assertEquals(2, ids.getChildCount());
        assertEquals("1001", ((RadioButton) ids.getChildAt(0)).getText().toString());
        assertEquals("1002", ((RadioButton) ids.getChildAt(1)).getText().toString());
        // Checking the first button, 1001, is what makes the status below that of application
        // 1001.
        ids.check(ids.getChildAt(0).getId());
        click(selection, R.id.next);

        ApplicationStatus status = next(selection, ApplicationStatus.class);
        assertEquals("Member Addition", waitForText(status, R.id.apptype));
        assertEquals("554mob1001", text(status, R.id.appid));
        assertEquals("AAY101000000002", text(status, R.id.rcum));
        assertEquals("05/01/2026", text(status, R.id.appdate));
        assertEquals("20/01/2026", text(status, R.id.actdate));
        assertEquals("Approved", text(status, R.id.status));
    }

    @Test
    public void onlyApplicationIsShownAtOnce() {
        putPref("RCnumber", "WAP061000000001");
        putPref("distcode", "547");
        // Files an address change first, so the card has one application, with reference Id 1003,
        // for the tracking below.
        AddressProof proof = start(AddressProof.class);
        click(proof, R.id.takedoc);
        returnPicture(proof, Color.GRAY);
        click(proof, R.id.submit);
        assertEquals("Reference Id is : 1003", waitForText(proof, R.id.success));

        StatusSelection selection = track("WAP061000000001");
        // after waits for StatusSelection to finish itself, so with one application no choice is
        // offered.
        ApplicationStatus status = after(selection, ApplicationStatus.class);
        assertEquals("Address Change", waitForText(status, R.id.apptype));
        assertEquals("1003", text(status, R.id.mobiapp));
        assertEquals("Pending", text(status, R.id.status));
        assertEquals("Tahsildar, Vijayawada Rural", text(status, R.id.pending));
    }

    @Test
    public void cardWithoutApplicationsIsTold() {
        track("WAP011000000003");
        waitForDialog("No Applications Found.");
    }

    @Test
    public void lookupOfAClosedScreenShowsNothing() {
        putPref("RCnumber", "WAP011000000003");
        // Blocking the serial executor keeps StatusSelection's lookup from running until the
        // screen is destroyed. This card has no applications, so a lookup that ran while the
        // screen was open would show the dialog the test above expects.
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(StatusSelection.class).setup().destroy();
        hold.countDown();
        waitForTasks();
        assertNull(dialogMessage());
    }
}

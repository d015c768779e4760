/*
 * Reaches the Deepam status and grievance screens from Dashboard buttons and checks their results
 * and input checks. open() starts Dashboard and follows one button; lookup() then fills in a card
 * number and follows submit. fill() completes the grievance form, which post() and status() build
 * on. One test launches GrievancePost by hand from the started intent so it can be recreated while
 * tasks are held.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import nic.ap.epds.deepam.DeepamStatus;
import nic.ap.epds.deepam.StatusCheck;
import nic.ap.epds.frontview.Dashboard;
import nic.ap.epds.grievance.GrievanceEntry;
import nic.ap.epds.grievance.GrievancePost;
import nic.ap.epds.grievance.GrievanceStatusActivity;
import nic.ap.epds.grievance.GrievanceStatusCheck;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Deepam status, grievance entry and grievance status, from the Dashboard. */
public class DashboardServicesTest extends ScreenTest {

    /**
     * Starts a new Dashboard each time, so every call begins from the home screen.
     */
    private static <T extends Activity> T open(int button, Class<T> screen) {
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, button);
        return next(dashboard, screen);
    }

    /** Enters the card number on a card-number screen opened by the button and follows submit. */
    private static <T extends Activity> T lookup(int button, Class<? extends Activity> entry, String rc,
                                                 Class<T> screen) {
        Activity form = open(button, entry);
        setText(form, R.id.rcnumber, rc);
        click(form, R.id.submit);
        return next(form, screen);
    }

    @Test
    public void deepamStatusShowsTheRegistration() {
        DeepamStatus status = lookup(R.id.deepamstatus, StatusCheck.class, "WAP071000000004", DeepamStatus.class);
        assertEquals("Registration No : DP0700001", waitForText(status, R.id.appregno));
        assertEquals("Application Status : Connection Released", text(status, R.id.appstatus));
        assertEquals("Application Date : 14/08/2025", text(status, R.id.appdate));
        assertEquals("Applicant Name : Mariyamma Pallapu", text(status, R.id.appname));
    }

    @Test
    public void cardWithoutRegistrationHasNoRecords() {
        DeepamStatus status = lookup(R.id.deepamstatus, StatusCheck.class, "WAP061000000001", DeepamStatus.class);
        assertEquals("No Records Found", waitForText(status, R.id.success));
        // With no registration the detail fields stay empty, and only the success text carries the
        // message.
        assertEquals("", text(status, R.id.appregno));
    }

    /**
     * Fields are filled before submit, and subject is a spinner index, where 0 is the unselected
     * entry used by subjectMustBeChosen.
     */
    private static GrievanceEntry fill(String rc, String phone, int subject) {
        GrievanceEntry entry = open(R.id.grievance, GrievanceEntry.class);
        setText(entry, R.id.name, "Mariyamma Pallapu");
        setText(entry, R.id.phoneno, phone);
        ((Spinner) entry.findViewById(R.id.subject)).setSelection(subject);
        setText(entry, R.id.rcnumber, rc);
        setText(entry, R.id.remark, "Only 10 kg of rice given");
        click(entry, R.id.submit);
        return entry;
    }

    private static String post(String rc) {
        return waitForText(next(fill(rc, "9989044551", 2), GrievancePost.class), R.id.success);
    }

    private static String status(String rc) {
        return waitForText(lookup(R.id.grievancestatus, GrievanceStatusCheck.class, rc,
                GrievanceStatusActivity.class), R.id.success);
    }

    @Test
    public void postedGrievanceIsPendingAtPmu() {
        assertEquals("Feedback successfully sent", post("WAP071000000004"));
        assertEquals("Grievance pending at PMU. Status will be updated soon.", status("WAP071000000004"));
    }

    @Test
    public void rotationKeepsTheResultWithoutPostingAgain() {
        // Takes the intent GrievanceEntry started and builds GrievancePost from it, so the test
        // keeps the controller it needs for recreate().
        Intent intent = shadowOf(fill("WAP071000000004", "9989044551", 2)).getNextStartedActivity();
        ActivityController<GrievancePost> post = Robolectric.buildActivity(GrievancePost.class, intent).setup();
        assertEquals("Feedback successfully sent", waitForText(post.get(), R.id.success));
        // Holding tasks means any post started by the recreated screen could not finish before the
        // checks.
        CountDownLatch hold = holdTasks();
        post.recreate();
        hold.countDown();
        // no second post: no progress dialog
        assertNull(dialogMessage());
        assertEquals("Feedback successfully sent", text(post.get(), R.id.success));
    }

    @Test
    public void grievanceOnUnknownCardIsRefused() {
        assertEquals("Invalid ration card", post("WAP061000000099"));
    }

    @Test
    public void cardWithoutGrievanceHasNoStatus() {
        assertEquals("Details not found", status("WAP131000000005"));
    }

    @Test
    public void subjectMustBeChosen() {
        // Index 0 leaves no subject chosen, so the form refuses and starts nothing.
        GrievanceEntry entry = fill("WAP071000000004", "9989044551", 0);
        assertEquals("Please Select Subject", dialogMessage());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void phoneMustHaveTenDigits() {
        // "998904455" has nine digits; the error is shown on the field rather than in a dialog.
        GrievanceEntry entry = fill("WAP071000000004", "998904455", 2);
        assertEquals("Mobile number required", ((EditText) entry.findViewById(R.id.phoneno)).getError().toString());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}

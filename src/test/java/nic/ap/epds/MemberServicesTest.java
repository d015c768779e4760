/*
 * Runs member addition, modification and removal on one card, from the member lists through the
 * camera proofs to the success screens. Most tests set preferences with putPref and start a screen
 * directly instead of walking the whole flow. pick() selects a row from a loaded member list.
 * assertReference() checks a success screen against the last reference number that checkAppStatus
 * returns for the card, so it must run after the post has completed. camera() presses a camera
 * button and returns a picture of one colour.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.Spinner;

import nic.ap.epds.addition.CheckMigration;
import nic.ap.epds.addition.ConfirmMigration;
import nic.ap.epds.addition.UIDEntry;
import nic.ap.epds.addition.UIDScreen;
import nic.ap.epds.addition.UploadPhoto;
import nic.ap.epds.frontview.SuccessActivity;
import nic.ap.epds.modification.ConfirmModification;
import nic.ap.epds.modification.ModifyMember;
import nic.ap.epds.modification.ModifyMemberPic;
import nic.ap.epds.modification.SuccessfulModify;
import nic.ap.epds.modification.UploadModProof;
import nic.ap.epds.removal.ConfirmRemoval;
import nic.ap.epds.removal.RemovalDocProof;
import nic.ap.epds.removal.RemovalSuccess;
import nic.ap.epds.removal.RemoveMember;
import nic.ap.epds.util.WebService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Member addition, modification, proof choice and removal on card WAP061000000001. */
public class MemberServicesTest extends ScreenTest {

    private static final String RC = "WAP061000000001";

    /** Waits for the member list and picks the row at this position. */
    private static void pick(Activity screen, int row, int rows) {
        // Waits until the list has rows, checks how many there are, then picks one and presses
        // next.
        RadioGroup group = (RadioGroup) screen.findViewById(R.id.myRadioGroup);
        waitUntil(() -> group.getChildCount() > 0);
        assertEquals(rows, group.getChildCount());
        group.getChildAt(row).performClick();
        click(screen, R.id.next);
    }

    /** The success screen shows the reference number the stand-in stored last for the card. */
    private static void assertReference(Activity screen) {
        String shown = waitForText(screen, R.id.success);
        // checkAppStatus returns one text property per reference number, and the last one is the
        // application just posted.
        SoapObject apps = new WebService().checkAppStatus(RC);
        assertEquals("Reference Id is : " + apps.getProperty(apps.getPropertyCount() - 1), shown);
    }

    private static void camera(Activity screen, int button, int color) {
        click(screen, button);
        returnPicture(screen, color);
    }

    // Member addition

    @Test
    public void memberAdditionPostsTheNewMember() {
        UIDEntry entry = service(2, UIDEntry.class);
        setText(entry, R.id.uid, "234567890128");
        click(entry, R.id.submit);
        UIDScreen profile = next(entry, UIDScreen.class);
        assertEquals("Lavanya Kolla", waitForText(profile, R.id.name));
        ((Spinner) profile.findViewById(R.id.relation)).setSelection(1);
        setText(profile, R.id.phoneno, "9876543210");
        click(profile, R.id.submit);
        // The UID is not on any other card, so CheckMigration moves on to UploadPhoto without
        // asking.
        UploadPhoto upload = after(next(profile, CheckMigration.class), UploadPhoto.class);
        // Only the proof document is taken here, so submit must ask for the member's photo first.
        camera(upload, R.id.takedoc, Color.BLUE);
        click(upload, R.id.submit);
        assertEquals("Please take the photo of the new member", dialogMessage());
        camera(upload, R.id.takephoto, Color.RED);
        click(upload, R.id.submit);
        assertReference(next(upload, SuccessActivity.class));
    }

    @Test
    public void uidOnAnotherCardAsksToMigrate() {
        // 345678901232 is on another card, so ConfirmMigration asks whether to migrate.
        putPref("uid", "345678901232");
        ConfirmMigration confirm = after(start(CheckMigration.class), ConfirmMigration.class);
        click(confirm, R.id.yes);
        click(confirm, R.id.next);
        next(confirm, UploadPhoto.class);
    }

    @Test
    public void uidAlreadyInTheCardIsRefused() {
        // The "UID" preference holds the same number that is typed in, which makes it a duplicate
        // within the card.
        putPref("UID", "234567890123");
        UIDEntry entry = start(UIDEntry.class);
        setText(entry, R.id.uid, "234567890123");
        click(entry, R.id.submit);
        assertEquals("UID already exists in this card", dialogMessage());
    }

    @Test
    public void residentOfAnotherStateIsRefused() {
        putPref("uid", "789012345671");
        start(UIDScreen.class);
        waitForDialog("Cannot add Non-AP citizen.");
    }

    @Test
    public void residentWithAThreeLetterNameIsShown() {
        putPref("uid", "234567890129");
        UIDScreen profile = start(UIDScreen.class);
        assertEquals("Anu", waitForText(profile, R.id.name));
        // A hub record without a gender shows it as "NA".
        assertEquals("NA", text(profile, R.id.gender));
    }

    @Test
    public void fatherNameLosesOnlyItsPrefix() {
        putPref("app_fh", "S/O DORA SOMAIAH");
        // Only the "S/O " prefix is removed; the rest of the name is kept as it is.
        assertEquals("DORA SOMAIAH", field(start(SuccessActivity.class), "app_fh"));
    }

    /** Without the picture files the application screens show their error and post nothing. */
    @Test
    public void applicationWithoutItsPictureIsNotPosted() {
        start(SuccessActivity.class);
        assertEquals("Unable to post data.Try later", dialogMessage());
        start(RemovalSuccess.class);
        assertEquals("Network Error.Try later", dialogMessage());
    }

    @Test
    public void profileScreensKeepTheUidOutOfTheLog() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures everything printed; both UIDs used begin with 23456789012, so printing either
        // one would fail the check below.
        System.setOut(new PrintStream(log, true));
        try {
            putPref("uid", "234567890128");
            assertEquals("Lavanya Kolla", waitForText(start(UIDScreen.class), R.id.name));
            // ConfirmRemoval reads "uid" in the list-row form "name  |  uid  |  relation  |
            // memberId", not as a bare number.
            putPref("uid", "Suresh Kolla  |  234567890125  |  SON  |  3");
            assertEquals("Suresh Kolla", waitForText(start(ConfirmRemoval.class), R.id.name));
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("23456789012"));
    }

    // Member modification

    @Test
    public void memberModificationPostsTheChangedMember() {
        ModifyMember list = service(3, ModifyMember.class);
        // Row 1 of the four listed members is Padmavathi.
        pick(list, 1, 4);
        ConfirmModification confirm = next(list, ConfirmModification.class);
        assertEquals("Padmavathi Kolla", PreferenceManager.getDefaultSharedPreferences(confirm).getString("membername", null));
        assertEquals("Padmavathi Kolla", waitForText(confirm, R.id.name));
        ((Spinner) confirm.findViewById(R.id.relation)).setSelection(2);
        // 1234567890 is refused as a mobile number, while 9876543210 is accepted further down.
        setText(confirm, R.id.phoneno, "1234567890");
        click(confirm, R.id.submit);
        assertEquals("Enter valid mobile number", dialogMessage());
        setText(confirm, R.id.phoneno, "9876543210");
        click(confirm, R.id.submit);
        // Relation spinner index 2 is stored as code "6".
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(confirm).getString("relation", null));
        UploadModProof proof = next(confirm, UploadModProof.class);
        camera(proof, R.id.takedoc, Color.GREEN);
        click(proof, R.id.submit);
        assertReference(next(proof, SuccessfulModify.class));
    }

    @Test
    public void memberWithoutUidIsHandedOnAsNA() {
        putPref("RCnumber", "WAP011000000007");
        ModifyMember list = start(ModifyMember.class);
        pick(list, 1, 2);
        // A member with no UID is passed on with "NA" in the UID slot of the row text.
        assertEquals("Kumari Gorle  |  NA  |  WIFE  |  2",
                PreferenceManager.getDefaultSharedPreferences(list).getString("uid", null));
    }

    @Test
    public void cardWithoutActiveMembersListsNoOne() {
        putPref("RCnumber", "WAP011000000006");
        ModifyMember list = start(ModifyMember.class);
        // The card has no active members, so next starts nothing once loading ends.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(list, R.id.next);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void memberListLoadsAfterLeavingAndReturning() {
        putPref("RCnumber", RC);
        CountDownLatch hold = holdTasks();
        ActivityController<ModifyMember> list = Robolectric.buildActivity(ModifyMember.class).setup();
        // Leaving and returning while tasks are held must neither show an error nor stop the list
        // from loading its four members.
        list.pause().stop().restart().start().resume();
        hold.countDown();
        waitForTasks();
        assertNull(dialogMessage());
        assertEquals(4, ((RadioGroup) list.get().findViewById(R.id.myRadioGroup)).getChildCount());
    }

    @Test
    public void unknownCardIsRefusedOnceAfterRotation() {
        putPref("RCnumber", "WAP061000000099");
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(ModifyMember.class).setup().recreate();
        hold.countDown();
        waitForTasks();
        assertEquals(1, showing("Inactive Ration card."));
    }

    // Proof choice, with the preferences ConfirmModification writes

    private static ModifyMemberPic choose(int answer) {
        // The same keys and values that ConfirmModification stores, so the proof choice can start
        // on its own.
        String[] prefs = {"RCnumber", RC, "distcode", "547", "memberid", "2", "uid", "234567890124",
                "name", "Padmavathi Kolla", "gender", "2", "age", "44", "dob", "02/07/1982", "relation", "6",
                "father", "W/O Venkata Rao Kolla", "phone", "9876543210", "eid", "1001/20011/00124",
                "villagecode", "0512005", "villagename", "Gollapudi", "mandal", "0512", "pincode", "521225",
                "fpsId", "0512005001"};
        for (int i = 0; i < prefs.length; i += 2) {
            putPref(prefs[i], prefs[i + 1]);
        }
        ModifyMemberPic choice = start(ModifyMemberPic.class);
        click(choice, answer);
        click(choice, R.id.next);
        return choice;
    }

    @Test
    public void proofChoiceYesAsksForTheProof() {
        next(choose(R.id.yes), UploadModProof.class);
    }

    @Test
    public void proofChoiceNoPostsWithoutProof() {
        // Answering no skips the proof screen and posts at once.
        assertReference(next(choose(R.id.no), SuccessfulModify.class));
    }

    // Member removal

    @Test
    public void memberRemovalPostsTheRemoval() {
        RemoveMember list = service(4, RemoveMember.class);
        // The removal list shows three rows; row 1 is Suresh.
        pick(list, 1, 3);
        ConfirmRemoval confirm = next(list, ConfirmRemoval.class);
        assertEquals("Suresh Kolla", waitForText(confirm, R.id.name));
        assertEquals("Details of Suresh Kolla", text(confirm, R.id.details));
        setText(confirm, R.id.phoneno, "9876543210");
        click(confirm, R.id.submit);
        // A removal needs a reason, and the phone number alone is not enough.
        assertEquals("Please select reason", dialogMessage());
        ((Spinner) confirm.findViewById(R.id.reason)).setSelection(1);
        click(confirm, R.id.submit);
        RemovalDocProof proof = next(confirm, RemovalDocProof.class);
        // Submitting before any document photo is taken is refused.
        click(proof, R.id.submit);
        assertEquals("Please take a photo of the proof document", dialogMessage());
        camera(proof, R.id.takedoc, Color.GRAY);
        click(proof, R.id.submit);
        assertReference(next(proof, RemovalSuccess.class));
    }
}

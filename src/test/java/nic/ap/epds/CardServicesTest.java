/*
 * Checks the card screens that only display data: entitlement in RCDetails, card search in
 * CardSearch, and help from the toolbar. It also covers the relation change in ModifyHOF after the
 * head's death. Tables are compared one whole row at a time through row(), which flattens a
 * TableRow's text cells into a single string. The last test holds background tasks across a
 * rotation to check that a failed card lookup is reported only once.
 */
package nic.ap.epds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import nic.ap.epds.addition.CheckMigration;
import nic.ap.epds.fps.RCDetails;
import nic.ap.epds.frontview.CardSearch;
import nic.ap.epds.frontview.HelpActivity;
import nic.ap.epds.modification.HOFModType;
import nic.ap.epds.modification.ModifyHOF;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Entitlement, card search and help (from the services menu), and family head relations. */
public class CardServicesTest extends ScreenTest {

    /** The texts of a table row's text cells, each followed by "|". */
    private static String row(TableLayout table, int i) {
        // Non-text cells such as spinners add nothing, so a ModifyHOF row holding a label and a
        // spinner reads "2    Padmavathi Kolla|".
        TableRow r = (TableRow) table.getChildAt(i);
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < r.getChildCount(); c++) {
            View v = r.getChildAt(c);
            s.append(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        }
        return s.toString();
    }

    @Test
    public void entitlementShowsCommoditiesAndHolder() {
        RCDetails details = service(0, RCDetails.class);
        assertEquals("  Name            :       Venkata Rao Kolla", waitForText(details, R.id.name));
        assertTrue(text(details, R.id.cardtype).endsWith(":\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0WAP"));
        assertTrue(text(details, R.id.lpgstatus).endsWith("\u00a0No"));
        TableLayout table = details.findViewById(R.id.maintab);
        // There is one row for each of the card's four commodities.
        assertEquals(4, table.getChildCount());
        // rice: 5 kg for each of the 4 active members, 10 kg drawn; kerosene in litres
        assertEquals("Rice|Kgs|1.0|20.000|10.000|10.000|", row(table, 0));
        // After the unit come the rate, entitlement, drawn and balance columns: sugar's 0.500
        // entitled minus 0.500 drawn leaves 0.000.
        assertEquals("Sugar|Kgs|13.5|0.500|0.500|0.000|", row(table, 1));
        assertEquals("Red Gram Dal|Kgs|40.0|1.000|0.000|1.000|", row(table, 2));
        // Kerosene quantities are shown without decimals, unlike the kilogram rows.
        assertEquals("Kerosene|Ltr|15.0|1|0|1|", row(table, 3));
    }

    @Test
    public void cardSearchShowsHeaderAndActiveMembers() {
        CardSearch search = service(1, CardSearch.class);
        assertEquals("HOF Name   :  Venkata Rao Kolla", waitForText(search, R.id.hofname));
        assertEquals("Card Type    :  WAP", text(search, R.id.cardtype));
        assertEquals("LPG Status  :  No", text(search, R.id.lpgstatus));
        assertEquals("A.Income :   Rs.60000", text(search, R.id.income));
        assertEquals("Village     :   Gollapudi", text(search, R.id.village));
        assertEquals("District     :   KRISHNA", text(search, R.id.district));
        TableLayout table = search.findViewById(R.id.maintab);
        // the inactive mother (Narasamma) has no row
        assertEquals(4, table.getChildCount());
        // The age cell is matched with \d+ so the test does not fix an age, and the UID is masked
        // down to its last four digits.
        assertTrue(row(table, 0).matches("Venkata Rao Kolla\\|M\\|\\d+\\|XXXXXXXX0123\\|S/O Ramaiah Kolla\\|SELF\\|"));
        assertTrue(row(table, 1).startsWith("Padmavathi Kolla|F|"));
        assertTrue(row(table, 2).startsWith("Suresh Kolla|M|"));
        assertTrue(row(table, 3).matches("Anitha Kolla\\|F\\|\\d+\\|XXXXXXXX0126\\|D/O Venkata Rao Kolla\\|DAUGHTER\\|"));
    }

    @Test
    public void largeFamilyKeepsItsPhoto() {
        // This card has six members, one more than the first card's five, so the photo check also
        // runs on a longer table.
        putPref("RCnumber", "WAP061000000006");
        CardSearch search = start(CardSearch.class);
        assertEquals("HOF Name   :  Nageswara Rao Bandi", waitForText(search, R.id.hofname));
        assertEquals(7, ((TableLayout) search.findViewById(R.id.maintab)).getChildCount());
        ImageView photo = search.findViewById(R.id.familyphoto);
        // -1 means the drawable was not created from a resource, so the family photo from the
        // reply has replaced any placeholder image.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Fires the toolbar's action_settings item and checks that HelpActivity shows the help_text
     * string; it is shared by the menu and migration screens.
     */
    private static void help(Activity screen) {
        Toolbar bar = screen.findViewById(R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        HelpActivity help = next(screen, HelpActivity.class);
        assertEquals(help.getString(R.string.help_text), text(help, R.id.help));
    }

    @Test
    public void helpOpensFromMenuAndMigrationCheck() {
        help(menu());
        help(start(CheckMigration.class));
    }

    @Test
    public void deathOfHeadListsOtherMembersWithRelations() {
        putPref("RCnumber", "WAP061000000001");
        HOFModType type = start(HOFModType.class);
        click(type, R.id.death);
        click(type, R.id.next);
        ModifyHOF hof = next(type, ModifyHOF.class);
        // the card's district, from its characters 3-4 ("06")
        assertEquals("547", PreferenceManager.getDefaultSharedPreferences(hof).getString("dist_code", null));
        assertEquals("Change member relationships wrt HOF", waitForText(hof, R.id.card));
        TableLayout table = hof.findViewById(R.id.maintab);
        // every member but the head (SELF), then the Modify button
        assertEquals(5, table.getChildCount());
        assertEquals("2    Padmavathi Kolla|", row(table, 0));
        assertEquals("3    Suresh Kolla|", row(table, 1));
        assertEquals("4    Anitha Kolla|", row(table, 2));
        assertEquals("5    Narasamma Kolla|", row(table, 3));
        // Row 3 (Narasamma) starts with SON, the relation taken from the reply, before any change.
        Spinner relation = (Spinner) ((TableRow) table.getChildAt(3)).getChildAt(1);
        assertEquals("SON", relation.getSelectedItem().toString());
        assertEquals("Modify|", row(table, 4));
        Spinner first = (Spinner) ((TableRow) table.getChildAt(0)).getChildAt(1);
        first.setSelection(2);
        // the relation ModifyHOF recorded last from its rows' spinners
        waitUntil(() -> first.getSelectedItem().equals(field(hof, "relation")));
    }

    @Test
    public void unknownCardShowsItsStatusOnceAfterRotation() {
        putPref("RCnumber", "WAP061000000099");
        // Tasks are held until countDown, so the lookup finishes only after the rotation and must
        // not raise a second dialog.
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(ModifyHOF.class).setup().recreate();
        hold.countDown();
        waitForTasks();
        assertEquals(1, showing("Invalid Ration Card"));
    }
}

/*
 * Drives the dashboard's download sync against the records fixture and checks what lands in the
 * local database. Each test logs in through Session, syncs, then reads the nine tables' row counts
 * in a fixed order, so one space-separated string shows how far the sync got. Buttons are pressed
 * with the toast buffer reset first, so null means the button opened its list instead of refusing.
 */
package net.quadavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LinelistingList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The order of the counts; a stopped sync shows as zeros from its table on, e.g. anemia,
     * poshan and product_sale at 0 where a full sync leaves 1 each.
     */
    private static final String[] TABLES = {"product_catalog", "services", "z_score", "linelist", "bpdm",
            "wellness", "anemia", "poshan", "product_sale"};

    /**
     * A fresh fixture per test; tests edit its data or statusCodes, or close it, to make the sync
     * fail.
     */
    @Rule
    public final RecordsFixture server = new RecordsFixture();

    /** The rows in each of the nine tables, in the sync's order. */
    private static String counts(Activity activity) {
        DBAdapter db = new DBAdapter(activity).Open();
        StringBuilder counts = new StringBuilder();
        for (String table : TABLES) {
            counts.append(db.getRecordCount(table)).append(' ');
        }
        // trim drops the space after the last count.
        return counts.toString().trim();
    }

    /** Presses a dashboard button and returns the toast it shows, or null. */
    private static String press(Activity dashboard, int button) {
        // Cleared first so an earlier toast is not taken for this button's.
        ShadowToast.reset();
        dashboard.findViewById(button).performClick();
        Host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String progressMessage() {
        // The sync's progress dialog must be dismissed by now; its last message tells which step
        // it showed last.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(progress.isShowing());
        return shadowOf(progress).getMessage().toString();
    }

    @Test
    public void beforeAnySyncTheDashboardSaysWhatIsMissing() throws Exception {
        Activity dashboard = Session.login("hw07", "neem42");
        // Without a sync, products, the four visit buttons and the client list each refuse with
        // their own empty-data toast.
        assertEquals(dashboard.getString(R.string.zero_products), press(dashboard, R.id.btnproduct));
        for (int visit : new int[]{R.id.btnanemia, R.id.btnposhan, R.id.btnbpdm, R.id.btnwellness}) {
            assertEquals(dashboard.getString(R.string.zero_services), press(dashboard, visit));
        }
        assertEquals(dashboard.getString(R.string.zero_clients), press(dashboard, R.id.btnclients));
        // A sync with no server clients fills the services, so anemia now refuses for missing
        // clients, not services.
        server.clear("linelist");
        Session.sync(dashboard);
        assertEquals(dashboard.getString(R.string.zero_clients), press(dashboard, R.id.btnanemia));
    }

    @Test
    public void syncDownloadsTheNineTablesInTurnThenTheListsOpen() {
        Activity dashboard = Session.login("hw07", "neem42");
        assertEquals(dashboard.getString(R.string.syncDataCompleted), Session.sync(dashboard));
        assertEquals(dashboard.getString(R.string.sale_sync), progressMessage());
        // product_catalog 2, services 4, z_score 2, linelist 4, bpdm 1, wellness 0, anemia 1,
        // poshan 1, product_sale 1.
        assertEquals("2 4 2 4 1 0 1 1 1", counts(dashboard));
        // No toast: the press opened a list, which holds the 4 linelist rows just counted.
        assertNull(press(dashboard, R.id.btnclients));
        Activity list = Host.next(dashboard);
        assertTrue(list instanceof LinelistingList);
        assertEquals(4, ((ListView) list.findViewById(R.id.linelistinglist_view)).getCount());
        assertNull(press(dashboard, R.id.btnproduct));
        assertTrue(Host.next(dashboard) instanceof LinelistingList);
    }

    @Test
    public void syncAsksWhenLocalDataExistsAndIsRefusedWhileUploadsWait() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        // A confirmed sync replaces local rows with the server's, so linelist drops from 4 to 0
        // while the rest refill.
        server.clear("linelist");
        dashboard.findViewById(R.id.btnsync).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.sync_sure), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("2 4 2 4 1 0 1 1 1", counts(dashboard));
        assertEquals(dashboard.getString(R.string.syncDataCompleted), Session.sync(dashboard));
        assertEquals("2 4 2 0 1 0 1 1 1", counts(dashboard));

        // A waiting upload makes the sync button refuse with a toast and open no dialog; the
        // latest dialog stays the same object.
        new DBAdapter(dashboard).Open().insertRecordInSFQ("{\"client_id\":\"hw07-1-2\"}", "anemia/create.php", "POST");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.sfq_not_empty), press(dashboard, R.id.btnsync));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2 4 2 0 1 0 1 1 1", counts(dashboard));
    }

    @Test
    public void aRecordTheAppCannotReadStopsTheSyncWithAMessage() throws Exception {
        Activity dashboard = Session.login("hw07", "neem42");
        String notSaved = "  " + dashboard.getString(R.string.not_saved);
        for (String table : new String[]{"bpdm", "anemia"}) {
            JSONArray rows = server.data.getJSONArray(table);
            // The cast picks put(String, Object); null there drops client_id from the copy.
            // Removing index 1 takes the copy out so the next pass gets past this table.
            rows.put(new JSONObject(rows.getJSONObject(0).toString()).put("client_id", (Object) null));
            assertEquals(table + notSaved, Session.sync(dashboard));
            rows.remove(1);
        }
        // A table absent from the response also stops the sync, keeping the five tables before
        // wellness.
        server.data.remove("wellness");
        assertEquals("wellness" + notSaved, Session.sync(dashboard));
        assertEquals("2 4 2 4 1 0 0 0 0", counts(dashboard));
    }

    @Test
    public void theSyncStopsAtAnError() throws Exception {
        Activity dashboard = Session.login("hw07", "neem42");
        // Progress last showed wellness, the step before anemia, and the tables from anemia on
        // stay empty.
        server.statusCodes.put("anemia/read.php", "404");
        assertEquals("anemia  " + dashboard.getString(R.string.not_available), Session.sync(dashboard));
        assertEquals(dashboard.getString(R.string.wellness_sync), progressMessage());
        assertEquals("2 4 2 4 1 0 0 0 0", counts(dashboard));
        server.statusCodes.clear();
        // Unreachable, the sync leaves every table empty, even those the earlier pass filled.
        server.close();
        assertEquals(dashboard.getString(R.string.enetunreach), Session.sync(dashboard));
        assertEquals("0 0 0 0 0 0 0 0 0", counts(dashboard));
    }
}

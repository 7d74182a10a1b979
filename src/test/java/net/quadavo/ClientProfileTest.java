/*
 * Robolectric tests of the client profile screen and its update screen. The first test adds
 * BP-only, sugar-only, anemia and sale records to the fixture before login and sync. It then opens
 * three clients from the list and reads each history table as pipe-joined rows, newest first, with
 * null for a hidden section. The second test updates a phone and photo, then a photo alone, and
 * checks the database row, the queued update bodies and the SMS.
 */
package net.quadavo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LineListingSurvey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static net.quadavo.LineListingTest.open;
import static net.quadavo.LineListingTest.queued;
import static net.quadavo.LineListingTest.rows;
import static net.quadavo.LineListingTest.tapRow;
import static net.quadavo.Visit.submit;
import static net.quadavo.Visit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientProfileTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    /**
     * The date offset days from today, formatted with a US locale. For example, day(-5,
     * "yyyy-MM-dd") gives the server form and day(-5, "dd-MM-yyyy") the display form of five days
     * ago.
     */
    private static String day(int offset, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(day.getTime());
    }

    /** The rows of a profile table below its header, one "a|b|c|" line each; null when the section is hidden. */
    private static List<String> table(Activity profile, int section, int table) {
        // A hidden section gives null, so a missing section is told apart from a shown but empty
        // table.
        if (profile.findViewById(section).getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewGroup rows = profile.findViewById(table);
        List<String> found = new ArrayList<>();
        // Starts at child 1 to skip the header row.
        for (int i = 1; i < rows.getChildCount(); i++) {
            // screenText ends each shown text with a newline, so each row turns into "a|b|c|" with
            // a trailing bar.
            found.add(Host.screenText(rows.getChildAt(i)).replace('\n', '|'));
        }
        return found;
    }

    /**
     * A BP visit record for client "hw07 1 1" with fixed measurements; the readings passed in as 0
     * are how a reading not taken is written.
     */
    private static JSONObject bpdm(int daysAgo, int sys, int dia, int fbs, int random) throws Exception {
        JSONObject visit = new JSONObject("{\"service_type\": \"bp\", \"service_fees\": 50, \"marginOnFees\": 20, \"location\": \"Camp\","
                + " \"weight\": 71, \"height\": 168, \"hip_circumference\": 98, \"waist_circumference\": 90, \"type_of_sugar_test\": \"\","
                + " \"ppbs_level\": 0, \"doctor_referral\": \"No\", \"next_followup_date\": \"\", \"client_id\": \"hw07 1 1\", \"hnId\": \"hw07\"}");
        return visit.put("visit_date", day(-daysAgo, "yyyy-MM-dd")).put("bp_avg_sys", sys).put("bp_avg_dia", dia)
                .put("fbs_level", fbs).put("random_sugar_level", random);
    }

    @Test
    public void profileShowsEachHistoryNewestFirstAndHidesEmptySections() throws Exception {
        // Two visits are added: a BP-only one 10 days ago and a sugar-only one 5 days ago.
        server.data.getJSONArray("bpdm").put(bpdm(10, 132, 86, 0, 0)).put(bpdm(5, 0, 0, 110, 140));
        // The existing anemia record is copied through its JSON text, so the puts below change
        // only the copy.
        JSONObject anemia = new JSONObject(server.data.getJSONArray("anemia").getJSONObject(0).toString());
        server.data.getJSONArray("anemia").put(anemia.put("visit_date", day(-5, "yyyy-MM-dd")).put("hb_level", 11.5).put("is_anemic", "Mild"));
        server.data.getJSONArray("productsale").put(new JSONObject().put("saleId", "hw07 1 2 2").put("hnId", "hw07")
                .put("clientId", "hw07 1 2").put("saleDate", day(-5, "yyyy-MM-dd")).put("totalSaleAmount", "40")
                .put("totalMarginAmount", "8").put("productItems", new JSONArray()));
        // The fixture is changed before Session.loggedInAndSynced, so the added records are among
        // those that the sync brings in.
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity clients = open(dashboard, R.id.btnclients);

        Activity manju = tapRow(clients, 0);
        assertTrue(Host.screenText(manju.getWindow().getDecorView()).startsWith("Manju Rao\nBelur\n9811100001 | 45.0 | Male\n"));
        // The BP table holds the 10-day visit and the fixture's 20-day visit, newest first; the
        // sugar-only visit is absent because its BP readings are 0.
        assertEquals(List.of(day(-10, "dd-MM-yyyy") + "|BP|71.0|132/86|", day(-20, "dd-MM-yyyy") + "|BP|70.0|128/84|"),
                table(manju, R.id.bpProfileLayout, R.id.tableBPReadings));
        // The DM table holds only the sugar visit, with FBS 110 and random 140.
        assertEquals(List.of(day(-5, "dd-MM-yyyy") + "|DM|110|140|"), table(manju, R.id.dmProfileLayout, R.id.tableDMReadings));
        assertNull(table(manju, R.id.anemiaProfileLayout, R.id.tableAnemiaReadings));
        assertNull(table(manju, R.id.poshanProfileLayout, R.id.tablePoshanReadings));
        assertNull(table(manju, R.id.productSalesProfileLayout, R.id.tableProductSalesReadings));

        Activity kala = tapRow(clients, 1);
        assertNull(table(kala, R.id.bpProfileLayout, R.id.tableBPReadings));
        assertNull(table(kala, R.id.dmProfileLayout, R.id.tableDMReadings));
        assertEquals(List.of(day(-5, "dd-MM-yyyy") + "|Anemia|11.5|Mild|", day(-40, "dd-MM-yyyy") + "|Anemia|10.2|Moderate|"),
                table(kala, R.id.anemiaProfileLayout, R.id.tableAnemiaReadings));
        // Sale amounts stored as the strings "40" and "8" are shown as decimals, 40.0 and 8.0.
        assertEquals(List.of(day(-5, "dd-MM-yyyy") + "|40.0|8.0|", day(-15, "dd-MM-yyyy") + "|75.0|13.0|"),
                table(kala, R.id.productSalesProfileLayout, R.id.tableProductSalesReadings));

        Activity chinnu = tapRow(clients, 2);
        assertEquals(List.of(day(-35, "dd-MM-yyyy") + "|0|Normal Development|"),
                table(chinnu, R.id.poshanProfileLayout, R.id.tablePoshanReadings));
    }

    private static Activity openUpdate(Activity profile) {
        // Host.find returns the first Button in a depth-first walk of the window.
        Button button = Host.find(profile.getWindow().getDecorView(), Button.class); // the one with onClick="updateProfile"
        assertEquals(profile.getString(R.string.update_profile), button.getText().toString());
        button.performClick();
        return Host.next(profile);
    }

    /**
     * Scans every linelist record and keeps the last one with the id, or null if none matches; the
     * adapter is opened before and closed after.
     */
    private static LineListingSurvey stored(Activity context, String clientId) {
        DBAdapter db = new DBAdapter(context);
        db.Open();
        LineListingSurvey found = null;
        for (LineListingSurvey client : db.getAllLinelistingRecord(0)) {
            if (client.client_id.equals(clientId)) {
                found = client;
            }
        }
        db.Close();
        return found;
    }

    @Test
    public void updateProfileSavesPhoneAndPhotoQueuesThemAndTexts() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity kala = tapRow(open(dashboard, R.id.btnclients), 1);
        Activity update = openUpdate(kala);
        assertEquals("9811100002", Visit.text(update, R.id.updatemobile));
        // Submitting with the phone unchanged and no photo is refused as an empty update.
        assertEquals(update.getString(R.string.update_profilerr), submit(update, R.id.btn_update));
        type(update, R.id.updatemobile, "98111");
        // A five-digit number is refused as a phone.
        assertEquals(update.getString(R.string.phoneerror), submit(update, R.id.btn_update));

        type(update, R.id.updatemobile, "9811100099");
        update.findViewById(R.id.btnCamera).performClick();
        // answerCamera returns true only when the last activity started for a result was the
        // camera.
        assertTrue(Host.answerCamera(update));
        submit(update, R.id.btn_update);
        LineListingSurvey saved = stored(update, "hw07 1 2");
        assertEquals("9811100099", saved.phone);
        assertNotNull(saved.photo);
        JSONObject sent = queued(update, "linelist/update.php").get(0);
        assertEquals("hw07 1 2", sent.getString("client_id"));
        assertEquals("9811100099", sent.getString("phone"));
        // The photo is sent as a JSON array.
        assertTrue(sent.get("photo") instanceof JSONArray);
        Visit.smsThenOk(update, "9811100099");
        // The clients list reads the new phone back from the database.
        assertTrue(rows(open(dashboard, R.id.btnclients)).contains("Kala Rao|Belur|9811100099|38.0|"));

        // a photo alone is an update too; the unchanged phone is not sent
        Activity photoOnly = openUpdate(tapRow(open(dashboard, R.id.btnclients), 3));
        photoOnly.findViewById(R.id.btnCamera).performClick();
        assertTrue(Host.answerCamera(photoOnly));
        submit(photoOnly, R.id.btn_update);
        // Index 1 is the second update queued in this test, after Kala's.
        JSONObject photo = queued(photoOnly, "linelist/update.php").get(1);
        assertEquals("hw07 2 4", photo.getString("client_id"));
        // The unchanged phone is left out of the body entirely, not sent as its old value.
        assertFalse(photo.has("phone"));
        assertNotNull(stored(photoOnly, "hw07 2 4").photo);
        Intent sms = org.robolectric.Shadows.shadowOf(photoOnly).getNextStartedActivity();
        // The SMS goes to the client's stored number, since the phone was not changed.
        assertEquals("smsto:9811100004", sms.getDataString());
    }
}

/*
 * Robolectric tests that drive the family line-listing screens as a user would: log in and sync
 * against the fixture server, open a list from a dashboard button, read or search its rows, tap a
 * row or the add button to reach the form, then fill in, check and submit it. After a submit the
 * tests look in the local database, at the queued uploads for one server URI and at the user's
 * family and client counters. Row strings join each item's texts with '|' so a whole list can be
 * compared in one assertion. The helpers each open their own DBAdapter and close it before
 * returning, so tests can call them between UI steps.
 */
package net.quadavo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LinelistingActivity;
import net.quadavo.sfqueue.StoreAndForwardQueueBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static net.quadavo.Visit.submit;
import static net.quadavo.Visit.text;
import static net.quadavo.Visit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LineListingTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own fixture; tests that
     * change server.data or call clear do so before logging in, so the sync sees the change.
     */
    @Rule
    public final RecordsFixture server = new RecordsFixture();

    // --- the screens, as a health worker uses them ---

    static Activity open(Activity dashboard, int button) {
        dashboard.findViewById(button).performClick();
        // Host.next returns the activity that the click started, which the caller then drives.
        return Host.next(dashboard);
    }

    /** The rows the list shows, one "name|village|phone|" line each. */
    static List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.linelistinglist_view);
        List<String> rows = new ArrayList<>();
        // Each item view is built without a recycled view, so its text is what the adapter renders
        // for that position alone.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Newlines become '|', so "Manju Rao\nBelur\n9811100001\n" reads "Manju
            // Rao|Belur|9811100001|"; the trailing '|' in the expected rows comes from the newline
            // after the last text.
            rows.add(Host.screenText(view.getAdapter().getView(i, null, view)).replace('\n', '|'));
        }
        return rows;
    }

    static Activity tapRow(Activity list, int position) {
        ListView view = list.findViewById(R.id.linelistinglist_view);
        // The built view is passed with its position as both position and id, which is what the
        // list's item click listener receives.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return Host.next(list);
    }

    static void check(Activity form, int id) {
        ((RadioButton) form.findViewById(id)).setChecked(true);
    }

    /** Presses a date button and picks the date in its dialog. */
    static void pickDate(Activity form, int button, Calendar day) {
        form.findViewById(button).performClick();
        // The cast holds only if the button opened a DatePickerDialog, because this takes whatever
        // dialog was shown last.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button fires the form's date callback; idling afterwards lets it
        // finish, for instance the toast for a future date, before the caller asserts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    static Calendar monthsAgo(int months) {
        Calendar day = Calendar.getInstance();
        // Calendar.add keeps the time of day and clamps the day of month, so the 31st minus one
        // month falls on the 30th where the month is shorter.
        day.add(Calendar.MONTH, -months);
        return day;
    }


    static List<JSONObject> queued(Activity context, String uri) throws Exception {
        DBAdapter db = new DBAdapter(context);
        db.Open();
        List<JSONObject> found = new ArrayList<>();
        // Rows are matched on the exact server URI and their stored text is parsed as a JSON
        // object, in the order the queue returns them.
        for (StoreAndForwardQueueBean row : db.fetchAlldatafromqueue()) {
            if (row.getServeruri().equals(uri)) {
                found.add(new JSONObject(row.getJsonobjectdata()));
            }
        }
        db.Close();
        return found;
    }

    static List<Integer> counters(Activity context) {
        DBAdapter db = new DBAdapter(context);
        db.Open();
        // Read as [family counter, client counter]; before any save the tests see [2, 4].
        List<Integer> counters = db.getUserCounters("hw07");
        db.Close();
        return counters;
    }

    // --- the jobs ---

    @Test
    public void plusOpensNewFamilyFormThatSavesQueuesAndTexts() throws Exception {
        // Session.loggedInAndSynced returns the dashboard once the fixture's data has been synced
        // into the local tables.
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity families = open(dashboard, R.id.btnlinelisting);
        assertEquals(List.of("Manju Rao|Belur|9811100001|", "Rekha Naik|Halebidu|9811100004|"), rows(families));

        families.findViewById(R.id.fab).performClick();
        Activity form = Host.next(families);
        // the user's counters are family 2, client 4
        assertEquals("hw07 3", text(form, R.id.familyid));
        // The client id is the new family id followed by the next client number: client counter 4
        // gives "hw07 3 5".
        assertEquals("hw07 3 5", text(form, R.id.clientid));
        Spinner villages = form.findViewById(R.id.villagename);
        // The spinner holds the user's two villages, Belur then Halebidu, the same list the login
        // test reads from the user table.
        assertEquals(2, villages.getAdapter().getCount());
        assertEquals("Halebidu", villages.getAdapter().getItem(1));
        villages.setSelection(1);
        // Idling lets the spinner's selection listener run before the fields are filled.
        Host.idle();

        type(form, R.id.familyheadname, "Suma Gowda");
        type(form, R.id.housenumber, "12");
        type(form, R.id.firstname, "Suma");
        type(form, R.id.lastname, "Gowda");
        type(form, R.id.age, "30");
        check(form, R.id.radioFemale);
        type(form, R.id.phone, "9876543210");
        check(form, R.id.diabeticno);
        check(form, R.id.hypertensiveyes);
        form.findViewById(R.id.btnCamera).performClick();
        // The camera button starts a request that Host.answerCamera answers; only then does the
        // form show the photo view.
        assertTrue(Host.answerCamera(form));
        assertEquals(View.VISIBLE, form.findViewById(R.id.clientImage).getVisibility());
        submit(form, R.id.listingSubmit);

        // A new family advances both counters to the numbers it used, 3 and 5.
        assertEquals(List.of(3, 5), counters(form));
        List<JSONObject> sent = queued(form, "linelist/create.php");
        assertEquals(1, sent.size());
        JSONObject client = sent.get(0);
        assertEquals("hw07 3 5", client.getString("client_id"));
        assertEquals("hw07 3", client.getString("family_id"));
        assertEquals("Halebidu", client.getString("village_name"));
        assertEquals("Yes", client.getString("hypertensive"));
        assertEquals(3, client.getInt("familyIdCounter"));
        assertEquals(5, client.getInt("clientIdCounter"));
        // The photo goes to the server as a JSON array, not as a string.
        assertTrue(client.get("photo") instanceof JSONArray);
        // Visit.smsThenOk is given the phone typed on the form, which is the number the text goes
        // to.
        Visit.smsThenOk(form, "9876543210");

        // saved locally: the new family is listed
        Activity again = open(dashboard, R.id.btnlinelisting);
        // The list is rebuilt from the local table when opened again, so the new family shows
        // without another sync.
        assertTrue(rows(again).contains("Suma Gowda|Halebidu|9876543210|"));
    }

    @Test
    public void withNoFamiliesTheListOpensTheNewFamilyForm() throws Exception {
        // Clearing the fixture's linelist data means the sync brings no families for this user.
        server.clear("linelist");
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity families = open(dashboard, R.id.btnlinelisting);
        // With nothing to list, the list screen finishes itself and opens the form in its place.
        assertTrue(families.isFinishing());
        Activity form = Host.next(families);
        assertTrue(form instanceof net.quadavo.linelisting.LinelistingActivity);
        // The counters still start at family 2, so the form offers "hw07 3" as for any new family.
        assertEquals("hw07 3", text(form, R.id.familyid));
        assertEquals(View.VISIBLE, form.findViewById(R.id.villagename).getVisibility());
    }

    @Test
    public void tappingAFamilyAddsAChildToItWithHeadHouseAndVillageFixed() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        // Row 1 is the second family in list order, Rekha Naik.
        Activity form = tapRow(open(dashboard, R.id.btnlinelisting), 1);
        assertEquals("Rekha Naik", text(form, R.id.familyheadname));
        assertFalse(form.findViewById(R.id.familyheadname).isEnabled());
        assertEquals("9", text(form, R.id.housenumber));
        assertFalse(form.findViewById(R.id.housenumber).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.villagename).getVisibility());
        assertEquals("Halebidu", text(form, R.id.txt_villagename));
        // The family id comes from the tapped family rather than the family counter, while the
        // client id takes the next client counter, 4 + 1 = 5.
        assertEquals("hw07 2", text(form, R.id.familyid));
        assertEquals("hw07 2 5", text(form, R.id.clientid));

        type(form, R.id.firstname, "Appu");
        type(form, R.id.lastname, "Naik");
        // A fractional age of 1.5 makes the date-of-birth section appear before any date is
        // picked.
        type(form, R.id.age, "1.5");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutDOB).getVisibility());
        pickDate(form, R.id.dobimageButton, monthsAgo(20));
        check(form, R.id.radioMale);
        type(form, R.id.phone, "9811100004");
        submit(form, R.id.listingSubmit);

        // a client in a family advances only the client counter
        assertEquals(List.of(2, 5), counters(form));
        JSONObject client = queued(form, "linelist/create.php").get(0);
        assertEquals("hw07 2 5", client.getString("client_id"));
        assertEquals("Rekha Naik", client.getString("family_name"));
        assertEquals("9", client.getString("household_number"));
        assertEquals("Halebidu", client.getString("village_name"));
        // The saved age follows the picked date, not the typed 1.5: 20 months is 20 / 12 ≈ 1.67
        // years, compared within 0.01.
        assertEquals(20 / 12.0, client.getDouble("age_years"), 0.01);
        // %tF formats the date as year-month-day, which is the form the record stores.
        assertEquals(String.format("%tF", monthsAgo(20)), client.getString("age_dob"));
        // The diabetes question was never answered for this child, so the field is sent as an
        // empty string.
        assertEquals("", client.getString("diabetic"));
        Visit.smsThenOk(form, "9811100004");
    }

    @Test
    public void formChecksEachShowTheirMessage() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity families = open(dashboard, R.id.btnlinelisting);
        families.findViewById(R.id.fab).performClick();
        Activity form = Host.next(families);
        int submit = R.id.listingSubmit;

        // Visit.submit returns the message the form shows; an empty form stops at the family
        // head's name first.
        assertEquals(form.getString(R.string.familynameerror), submit(form, submit));
        type(form, R.id.familyheadname, "Suma 2");
        // A digit in the head's name fails the same check as an empty name.
        assertEquals(form.getString(R.string.familynameerror), submit(form, submit));
        EditText head = form.findViewById(R.id.familyheadname);
        head.setFilters(new InputFilter[0]); // the field's maxLength stops typing past 40; the check behind it
        // This name is 4 × 10 letters plus 3 spaces, 43 characters in all, so it passes the name
        // check and fails the length check.
        type(form, R.id.familyheadname, "Abcdefghij Abcdefghij Abcdefghij Abcdefghij");
        assertEquals(form.getString(R.string.familynamelengtherror), submit(form, submit));
        type(form, R.id.familyheadname, "Suma Gowda");
        assertEquals(form.getString(R.string.houseerror), submit(form, submit));
        // A house number with a letter is accepted; the next check to fail is the hyphen in the
        // first name.
        type(form, R.id.housenumber, "12A");
        type(form, R.id.firstname, "Su-ma");
        assertEquals(form.getString(R.string.firstnameerror), submit(form, submit));
        type(form, R.id.firstname, "Suma");
        assertEquals(form.getString(R.string.lastnameerror), submit(form, submit));
        type(form, R.id.lastname, "Gowda");

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Resetting makes sure the toast read below is the one from the date pick.
        ShadowToast.reset();
        pickDate(form, R.id.dateimageButton, tomorrow);
        assertEquals(form.getString(R.string.today_date_error), ShadowToast.getTextOfLatestToast());
        // The future date is refused with a toast and left unset, so submit then reports the
        // missing listing date.
        assertEquals(form.getString(R.string.llabelerror), submit(form, submit));
        pickDate(form, R.id.dateimageButton, monthsAgo(1));

        assertEquals(form.getString(R.string.ageerror), submit(form, submit));
        // A lone "." counts as no age at all.
        assertEquals(form.getString(R.string.ageerror), Visit.says(form, R.id.age, ".", submit));
        ShadowToast.reset();
        type(form, R.id.age, "120");
        assertEquals(form.getString(R.string.age120_error), ShadowToast.getTextOfLatestToast());
        // An age of 120 is refused as it is typed: a toast shows and the field is cleared.
        assertEquals("", text(form, R.id.age));
        type(form, R.id.age, "-1");
        assertEquals(form.getString(R.string.age_negative), ShadowToast.getTextOfLatestToast());
        type(form, R.id.age, "5");
        // With a valid age of 5 the form next asks for the date of birth.
        assertEquals(form.getString(R.string.doberror), submit(form, submit));
        pickDate(form, R.id.dobimageButton, monthsAgo(67)); // 7 months off 5 years
        assertEquals(form.getString(R.string.age_dob_diff), submit(form, submit));
        // 66 months is 5 years 6 months and passes, while 67 months above fails, so for age 5 the
        // allowed gap lies between these two.
        pickDate(form, R.id.dobimageButton, monthsAgo(66));
        assertEquals(form.getString(R.string.sexerror), submit(form, submit));
        check(form, R.id.radioFemale);
        type(form, R.id.phone, "98765");
        // Five digits are refused; the ten-digit number that follows passes.
        assertEquals(form.getString(R.string.phoneerror), submit(form, submit));
        type(form, R.id.phone, "9876543210");

        type(form, R.id.age, "18.5");
        // At 18.5 the diabetes section appears, and the checks ask about hypertension before
        // diabetes.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutDiabetic).getVisibility());
        assertEquals(form.getString(R.string.hypertensiveerror), submit(form, submit));
        check(form, R.id.hypertensiveno);
        assertEquals(form.getString(R.string.diabeticerror), submit(form, submit));
        // Every refused submit left the counters at [2, 4] and queued nothing.
        assertEquals(List.of(2, 4), counters(form));
        assertTrue(queued(form, "linelist/create.php").isEmpty());
    }

    @Test
    public void listsGroupFamiliesAndKeepEachServicesAgeBand() throws Exception {
        // Chinnu (client 3) gets a phone of his own, so the family row shows whose record it is
        server.data.getJSONArray("linelist").getJSONObject(2).put("phone", "9811100003");
        Activity dashboard = Session.loggedInAndSynced(server);
        // Four clients are grouped into two family rows.
        assertEquals(List.of("Manju Rao|Belur|9811100001|", "Rekha Naik|Halebidu|9811100004|"),
                rows(open(dashboard, R.id.btnlinelisting)));
        // The clients list shows all four clients, one row each.
        assertEquals(4, rows(open(dashboard, R.id.btnclients)).size());
        // Each service list adds the age as a last field and shows only clients in its band:
        // Chinnu at 2.5 here, the adults at 45 and 38 below, and Rekha at 14.0 in neither.
        assertEquals(List.of("Chinnu Rao|Belur|9811100003|2.5|"), rows(open(dashboard, R.id.btnposhan)));
        assertEquals(List.of("Manju Rao|Belur|9811100001|45.0|", "Kala Rao|Belur|9811100002|38.0|"),
                rows(open(dashboard, R.id.btnbpdm)));
    }

    @Test
    public void theFormOpenedWithoutAModeStartsAnEmptyFamily() throws Exception {
        // Logging in without a sync is enough to reach the form directly.
        Session.login("hw07", "neem42");
        // The intent carries no extras, so the form gets no mode and starts as a new, editable
        // family.
        Activity form = Host.start(new Intent(RuntimeEnvironment.getApplication(), LinelistingActivity.class));
        assertTrue(form.findViewById(R.id.familyheadname).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.villagename).getVisibility());
    }

    @Test
    public void searchNarrowsClientsAndFamiliesByNameVillageOrPhone() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        Activity clients = open(dashboard, R.id.btnclients);
        android.support.v7.widget.SearchView search = openSearch(clients);
        // Matching ignores case: "kala" finds Kala Rao and "HALE" finds the Halebidu family.
        assertRows(clients, search, "kala", List.of("Kala Rao|Belur|9811100002|38.0|"));
        assertRows(clients, search, "HALE", List.of("Rekha Naik|Halebidu|9811100004|14.0|"));
        // Passing null waits only for the rows to change; a shared phone prefix matches all four
        // clients.
        assertEquals(4, assertRows(clients, search, "98111000", null).size());
        // Manju and Chinnu share the number
        assertEquals(2, assertRows(clients, search, "9811100001", null).size());
        // An empty query brings back every client.
        assertEquals(4, assertRows(clients, search, "", null).size());
        // the list's own filter starts each search from every client, whatever it shows now
        ListView list = clients.findViewById(R.id.linelistinglist_view);
        ((Filterable) list.getAdapter()).getFilter().filter("zzz");
        // Filtering runs in the background, so the test idles until the count changes, waiting at
        // most 5000 ms.
        assertTrue(Host.idleUntil(() -> list.getCount() == 0, 5000));
        ((Filterable) list.getAdapter()).getFilter().filter("");
        assertTrue(Host.idleUntil(() -> list.getCount() == 4, 5000));

        Activity families = open(dashboard, R.id.btnlinelisting);
        // Family search works the same way on the families list.
        assertRows(families, openSearch(families), "rekha", List.of("Rekha Naik|Halebidu|9811100004|"));
        // a tap on the narrowed list opens that family
        assertEquals("Rekha Naik", text(tapRow(families, 0), R.id.familyheadname));
    }

    /** Types the query and waits for the list's background filter; returns the rows shown. */
    static List<String> assertRows(Activity list, android.support.v7.widget.SearchView search, String query,
                                   List<String> expected) {
        // The rows before the query are kept so that, with no expected list, the wait can end on
        // any change.
        List<String> before = rows(list);
        // false sets the text without submitting it, so only the list's text filter runs.
        search.setQuery(query, false);
        // The wait's result is ignored; with null expected, a query that leaves the rows unchanged
        // waits out the full 5000 ms and the unchanged rows are returned.
        Host.idleUntil(() -> expected != null ? rows(list).equals(expected) : !rows(list).equals(before), 5000);
        if (expected != null) {
            // A mismatch is reported here with both lists, after the wait has run out.
            assertEquals(expected, rows(list));
        }
        return rows(list);
    }

    /** Taps the search icon in the action bar and returns the SearchView that opens. */
    static android.support.v7.widget.SearchView openSearch(Activity list) {
        // Clicking the action bar's search item opens the SearchView, and idling lets it attach.
        list.findViewById(R.id.search).performClick();
        Host.idle();
        // Host.find searches the window's whole view tree, since the SearchView sits in the action
        // bar rather than in the activity's content.
        android.support.v7.widget.SearchView search = Host.find(list.getWindow().getDecorView(), android.support.v7.widget.SearchView.class);
        assertNotNull(search);
        return search;
    }

}

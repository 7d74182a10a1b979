/*
 * Robolectric tests of the anemia visit form. One test opens the form from the dashboard, fills a
 * camp visit and checks the prefilled fields, the derived status, the referral and the follow-up
 * date. It then checks the SMS, the stored rows and the queued upload. The other test submits
 * again and again to get each check's message in the order the form raises them.
 */
package net.quadavo;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnemiaVisitTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Test
    public void anemiaVisitIsSavedQueuedAndTexted() throws Exception {
        // Host.launch resets the process-wide database helper and services first, so each test
        // starts from a fresh app state.
        Activity dashboard = Visit.dashboard(Host.launch());
        Activity form = Visit.open(dashboard, R.id.btnanemia, "Kala");
        assertEquals(Utils.getCurrentDateForDisplay(), Visit.text(form, R.id.anemiaDateofvisit));
        // The fee is shown with the currency label and a space but is stored as the plain number
        // 30.0, as checked below.
        assertEquals(form.getString(R.string.Rs) + " 30", Visit.text(form, R.id.serviceFeeAnemia));
        assertEquals("152", Visit.text(form, R.id.anemiaHeight));

        form.findViewById(R.id.radioCamp).performClick();
        Visit.type(form, R.id.anemiaWeight, "54");
        Visit.type(form, R.id.anemiaHblevel, "9.4");
        // Hb 9.4 gives "Moderate", which shows the referral row dated today and sets the next
        // visit 28 days out.
        assertEquals("Moderate", Visit.text(form, R.id.anemicStatus));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutReferdoctor).getVisibility());
        assertEquals(Utils.getCurrentDateForDisplay(), Visit.text(form, R.id.anemiaReferdoctor));
        assertEquals(Utils.getNextVisitDate(28), Visit.text(form, R.id.anemiaDateNextVisit));

        // A null from Visit.submit is expected when nothing stops the form, unlike the message
        // strings the second test expects.
        assertEquals(null, Visit.submit(form, R.id.submitAnemia));
        Visit.smsThenOk(form, "9811100002", "Kala Rao", "9.4", "Moderate");

        String today = Utils.getCurrentDateForServer();
        // Dates are shown in display format but stored in server format, so the expected value is
        // converted before comparing.
        String next = Utils.convertDisplayDateToServerFormat(Utils.getNextVisitDate(28));
        ContentValues visit = Visit.row("anemia", "hw07 1 2");
        assertEquals(today, visit.getAsString("visit_date"));
        assertEquals("Camp", visit.getAsString("location"));
        assertEquals(30.0, visit.getAsDouble("service_fees"), 0);
        assertEquals(next, visit.getAsString("next_visit_date"));
        assertEquals(today, visit.getAsString("doctor_referral"));
        // The weight typed on this visit is also written to the client's linelist row, not only to
        // the anemia row.
        assertEquals(54.0, Visit.row("linelist", "hw07 1 2").getAsDouble("weight"), 0);
        JSONObject upload = Visit.queued(server, "anemia/create.php");
        assertEquals("hw07 1 2", upload.getString("client_id"));
        assertEquals(9.4, upload.getDouble("hb_level"), 0);
        assertEquals("hw07", upload.getString("hnId"));
    }

    @Test
    public void formChecksShowTheirMessagesAndNoReferralStaysEmpty() throws Exception {
        Activity form = Visit.open(Visit.dashboard(Host.launch()), R.id.btnanemia, "Rekha");
        // The checks run in a fixed order, so each step fixes one field and the next submit shows
        // the next message.
        int submit = R.id.submitAnemia, weight = R.id.anemiaWeight, height = R.id.anemiaHeight, hb = R.id.anemiaHblevel;
        assertEquals(form.getString(R.string.location_error), Visit.submit(form, submit));
        form.findViewById(R.id.radioHome).performClick();
        assertEquals(form.getString(R.string.weight_err), Visit.submit(form, submit));
        assertEquals(form.getString(R.string.weight_max), Visit.says(form, weight, "201", submit));
        String percent = form.getString(R.string.weight_percent) + " 40.0 kg";
        // Both 51 and 31 fail with the same message naming 40.0 kg, while 50 gets past weight to
        // the height check.
        assertEquals(percent, Visit.says(form, weight, "51", submit));
        assertEquals(percent, Visit.says(form, weight, "31", submit));
        assertEquals(form.getString(R.string.height_err), Visit.says(form, weight, "50", submit));
        assertEquals(form.getString(R.string.height_max), Visit.says(form, height, "211", submit));
        assertEquals(form.getString(R.string.height_short) + " 150 cm", Visit.says(form, height, "149", submit));
        assertEquals(form.getString(R.string.height_long) + " 150 cm", Visit.says(form, height, "181", submit));
        assertEquals(form.getString(R.string.hblevel_err), Visit.says(form, height, "180", submit));
        assertEquals(form.getString(R.string.hblevel_err), Visit.says(form, hb, ".", submit));
        // An Hb of 31 is refused as it is typed, and the field is left empty.
        assertEquals(form.getString(R.string.hblevel_max), Visit.typed(form, hb, "31"));
        assertEquals("", Visit.text(form, hb));
        Visit.type(form, hb, "11.5");
        assertEquals("Mild", Visit.text(form, R.id.anemicStatus));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutReferdoctor).getVisibility());
        Visit.type(form, hb, "12.5");
        assertEquals("No", Visit.text(form, R.id.anemicStatus));
        assertEquals(View.GONE, form.findViewById(R.id.layoutReferdoctor).getVisibility());

        assertEquals(null, Visit.submit(form, submit));
        ContentValues visit = Visit.row("anemia", "hw07 2 4");
        assertEquals("No", visit.getAsString("is_anemic"));
        // With status "No" the referral row is hidden and the stored referral is an empty string,
        // not a date.
        assertEquals("", visit.getAsString("doctor_referral"));
    }
}

/*
 * Robolectric tests of the poshan visit form opened for the child Chinnu: the fields it works out,
 * its checks in the order they fire, and what a valid submit writes. After a submit the tests read
 * the new row in the poshan table, the child's updated row in the linelist table and the upload
 * queued for the server. One test gives a visit fee through the service catalog; the other puts
 * the next deworming date 60 days ahead, which hides the deworming question and keeps that date
 * unchanged.
 */
package net.quadavo;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PoshanVisitTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Test
    public void poshanVisitIsSavedQueuedAndTexted() throws Exception {
        // The fee set on catalog entry 1 appears on the form after the currency string.
        server.data.getJSONArray("servicecatalog").getJSONObject(1).put("serviceFee", "40.5");
        Activity dashboard = Visit.dashboard(Host.launch());
        Activity form = Visit.open(dashboard, R.id.btnposhan, "Chinnu");
        // Chinnu's age of 2.5 years is shown in months: 2.5 × 12 = 30.
        assertEquals("30", Visit.text(form, R.id.childage));
        assertEquals(form.getString(R.string.Rs) + " 40.5", Visit.text(form, R.id.serviceFeePoshan));
        assertEquals(View.VISIBLE, form.findViewById(R.id.dewormingLayout).getVisibility());

        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.poshanWeight, "12.5");
        // At 30 months a weight of 12.5 kg gives a z-score of 0, labelled normal.
        assertEquals("0", Visit.text(form, R.id.zscore));
        assertEquals("Normal Development", Visit.text(form, R.id.zscoreindex));
        Visit.type(form, R.id.poshanHeight, "90");
        ((Spinner) form.findViewById(R.id.feeds)).setSelection(4);
        Host.idle();
        // While the deworming section is visible it must be answered.
        assertEquals(form.getString(R.string.poshan_deworming_error), Visit.submit(form, R.id.submitPoshan));
        form.findViewById(R.id.yes).performClick();
        form.findViewById(R.id.fever).performClick();
        form.findViewById(R.id.other).performClick();
        Visit.type(form, R.id.otherillness, "rash");

        // null means the submit passed every check and the visit was saved.
        assertEquals(null, Visit.submit(form, R.id.submitPoshan));
        Visit.smsThenOk(form, "9811100001", "Chinnu Rao", "Normal Development; ");

        ContentValues visit = Visit.row("poshan", "hw07 1 3");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        assertEquals(30, (int) visit.getAsInteger("age_months"));
        assertEquals(4, (int) visit.getAsInteger("feeds_per_day"));
        assertEquals("Yes", visit.getAsString("deworming"));
        // Each ticked illness is added with a leading space; the text for "other" is kept apart in
        // other_illness.
        assertEquals(" fever", visit.getAsString("child_illness"));
        assertEquals("rash", visit.getAsString("other_illness"));
        ContentValues child = Visit.row("linelist", "hw07 1 3");
        // Because deworming was given, the child's next deworming date moves to the value Utils
        // gives.
        assertEquals(Utils.getNextDewormingDate(), child.getAsString("next_deworming_date"));
        assertEquals(90, (int) child.getAsInteger("height"));
        JSONObject upload = Visit.queued(server, "poshan/create.php");
        assertEquals(12.5, upload.getDouble("weight"), 0);
        assertEquals(Utils.getNextDewormingDate(), upload.getString("next_deworming_date"));
    }

    @Test
    public void formChecksShowTheirMessagesAndHiddenDewormingKeepsItsDate() throws Exception {
        // expandDates turns the relative marker into a date 60 days after today.
        String due = RecordsFixture.expandDates("@today+60d");
        server.data.getJSONArray("linelist").getJSONObject(2).put("next_deworming_date", due);
        Activity form = Visit.open(Visit.dashboard(Host.launch()), R.id.btnposhan, "Chinnu");
        assertEquals(View.GONE, form.findViewById(R.id.dewormingLayout).getVisibility());
        int submit = R.id.submitPoshan, weight = R.id.poshanWeight, height = R.id.poshanHeight;
        // Before anything else the visit's location must be chosen.
        assertEquals(form.getString(R.string.location_error), Visit.submit(form, submit));
        form.findViewById(R.id.radioCamp).performClick();
        assertEquals(form.getString(R.string.weight_err), Visit.submit(form, submit));
        assertEquals(form.getString(R.string.weight_err), Visit.says(form, weight, ".", submit));
        // Visit.typed returns the message shown as soon as the value is typed; 101 kg is refused
        // and the field cleared.
        assertEquals(form.getString(R.string.poshan_weight_max), Visit.typed(form, weight, "101"));
        assertEquals("", Visit.text(form, weight));
        String percent = form.getString(R.string.weight_percent) + " 12.0 kg";
        // Both 15.1 and 9.5 are flagged as too far from the 12.0 kg expected for this child, and
        // 12 then passes.
        assertEquals(percent, Visit.says(form, weight, "15.1", submit));
        assertEquals(percent, Visit.says(form, weight, "9.5", submit));
        assertEquals(form.getString(R.string.height_err), Visit.says(form, weight, "12", submit));
        assertEquals(form.getString(R.string.poshan_height_max), Visit.says(form, height, "151", submit));
        // Heights of 87 and 119 are flagged against 88 cm, and 118 passes.
        assertEquals(form.getString(R.string.height_short) + " 88 cm", Visit.says(form, height, "87", submit));
        assertEquals(form.getString(R.string.height_long) + " 88 cm", Visit.says(form, height, "119", submit));
        assertEquals(form.getString(R.string.poshan_feeds_error), Visit.says(form, height, "118", submit));
        ((Spinner) form.findViewById(R.id.feeds)).setSelection(3);
        Host.idle();
        assertEquals(form.getString(R.string.poshan_illness_error), Visit.submit(form, submit));
        form.findViewById(R.id.other).performClick();
        assertEquals(form.getString(R.string.poshan_otherillness_empty), Visit.submit(form, submit));
        // Ticking "none" unticks "other" and hides its text field; ticking an illness then unticks
        // "none".
        form.findViewById(R.id.none).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.other)).isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.otherillnessLayout).getVisibility());
        form.findViewById(R.id.diarrhea).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.none)).isChecked());

        assertEquals(null, Visit.submit(form, submit));
        assertEquals(" diarrhea", Visit.row("poshan", "hw07 1 3").getAsString("child_illness"));
        // With the deworming question hidden, the child's next deworming date stays the one set
        // before the visit.
        assertEquals(due, Visit.row("linelist", "hw07 1 3").getAsString("next_deworming_date"));
    }
}

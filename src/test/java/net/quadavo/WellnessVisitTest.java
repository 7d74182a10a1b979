/*
 * Walks the wellness form end to end: opening it for an adult or a child client, which sections
 * and fee it shows, the checks submit makes in turn, the readings that set the doctor referral,
 * and what is stored in the wellness and linelist tables and queued for upload. Each test logs in
 * and syncs through Visit.dashboard and opens the form from the wellness list by first name;
 * Visit.row reads the newest stored row for a client id.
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
public class WellnessVisitTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Test
    public void wellnessVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(Host.launch());
        Activity form = Visit.open(dashboard, R.id.btnwellness, "Manju");
        String rs = form.getString(R.string.Rs);
        // For an adult the fee starts at 140.0 with the adult sections visible and the child ones
        // gone.
        assertEquals(rs + " 140.0", Visit.text(form, R.id.serviceFee));
        for (int section : new int[]{R.id.familyIllnessLayout, R.id.useFollowingLayout, R.id.medicationLayout,
                R.id.hipCircumferenceLayout, R.id.waistCircumferenceLayout}) {
            assertEquals(View.VISIBLE, form.findViewById(section).getVisibility());
        }
        assertEquals(View.GONE, form.findViewById(R.id.immunizationCardLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.childAgeLayout).getVisibility());

        // The services start checked, so clicking diabeties unchecks it; the fee then reads 80.0
        // and service_type is stored as bp hblevel.
        form.findViewById(R.id.radioCamp).performClick();
        form.findViewById(R.id.hypertension).performClick();
        form.findViewById(R.id.other).performClick();
        Visit.type(form, R.id.otherillness, "asthma");
        form.findViewById(R.id.smoking).performClick();
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(rs + " 80.0", Visit.text(form, R.id.serviceFee));
        Visit.type(form, R.id.weight, "71");
        Visit.type(form, R.id.hipCircumference, "100");
        Visit.type(form, R.id.waistCircumference, "95");
        // Waist over hip, 95 / 100, gives 0.95.
        assertEquals("0.95", Visit.text(form, R.id.whrResult));
        Visit.type(form, R.id.bpsys1, "120");
        Visit.type(form, R.id.bpdia1, "80");
        Visit.type(form, R.id.hblevel, "12.5");
        assertEquals("Mild", Visit.text(form, R.id.anemicStatus));
        // With 120/80 the referral row stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.referdoctorLayout).getVisibility());

        // Null means submit showed no toast, so no check failed.
        assertEquals(null, Visit.submit(form, R.id.submitWellness));
        Visit.smsThenOk(form, "9811100001", "120/80", "12.5");

        ContentValues visit = Visit.row("wellness", "hw07 1 1");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        assertEquals("bp hblevel", visit.getAsString("service_type"));
        assertEquals(80.0, visit.getAsDouble("service_fees"), 0);
        assertEquals("Mild", visit.getAsString("is_anemic"));
        assertEquals("No", visit.getAsString("doctor_referral"));
        ContentValues client = Visit.row("linelist", "hw07 1 1");
        // Each chosen illness is stored after a space, and medication stays None when none is
        // picked.
        assertEquals(" hypertension asthma", client.getAsString("family_illness"));
        assertEquals("smoking", client.getAsString("smoke_alcohol"));
        assertEquals("None", client.getAsString("medication"));
        JSONObject upload = Visit.queued(server, "wellness/create.php");
        // One BP reading is its own average, 120.
        assertEquals(120, upload.getInt("bp_avg_sys"));
        assertEquals("smoking", upload.getString("smoke_alcohol"));
    }

    @Test
    public void formChecksShowTheirMessagesAndReadingsSetTheReferral() throws Exception {
        // A height of 0 in the fixture makes the form ask for height later in the check order.
        server.data.getJSONArray("linelist").getJSONObject(0).put("height", 0);
        Activity form = Visit.open(Visit.dashboard(Host.launch()), R.id.btnwellness, "Manju");
        int submit = R.id.submitWellness;
        // Submit reports one error at a time in a fixed order: location, illness, the
        // other-illness text, habit, at least one service, then the measurements.
        assertEquals(form.getString(R.string.location_error), Visit.submit(form, submit));
        form.findViewById(R.id.radioHome).performClick();
        assertEquals(form.getString(R.string.wellness_illness_error), Visit.submit(form, submit));
        form.findViewById(R.id.other).performClick();
        assertEquals(form.getString(R.string.wellness_otherillness_empty), Visit.submit(form, submit));
        form.findViewById(R.id.none).performClick();
        assertEquals(form.getString(R.string.wellness_habit_error), Visit.submit(form, submit));
        form.findViewById(R.id.smoking_none).performClick();
        // Unchecking all three services hides the fee row and submit asks for a service; BP and
        // diabeties are checked again below.
        for (int service : new int[]{R.id.BP, R.id.diabeties, R.id.hbLevelChk}) {
            form.findViewById(service).performClick();
        }
        assertEquals(View.GONE, form.findViewById(R.id.serviceFeeLayout).getVisibility());
        assertEquals(form.getString(R.string.wellness_service_err), Visit.submit(form, submit));
        form.findViewById(R.id.BP).performClick();
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(form.getString(R.string.weight_err), Visit.submit(form, submit));
        // A weight of 100 is refused with a message naming 70.0 kg; 70 passes on to the height
        // check.
        assertEquals(form.getString(R.string.weight_percent) + " 70.0 kg", Visit.says(form, R.id.weight, "100", submit));
        assertEquals(form.getString(R.string.height_err), Visit.says(form, R.id.weight, "70", submit));
        assertEquals(form.getString(R.string.hip_err), Visit.says(form, R.id.height, "168", submit));
        assertEquals(form.getString(R.string.waist_err), Visit.says(form, R.id.hipCircumference, "100", submit));
        assertEquals(form.getString(R.string.bp_empty), Visit.says(form, R.id.waistCircumference, "90", submit));
        // 145 systolic sets the referral to Yes; lowering it to 120 gives No.
        Visit.type(form, R.id.bpsys1, "145");
        Visit.type(form, R.id.bpdia1, "85");
        assertEquals(View.VISIBLE, form.findViewById(R.id.referdoctorLayout).getVisibility());
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        Visit.type(form, R.id.bpsys1, "120");
        assertEquals("No", Visit.text(form, R.id.referDoctor));
        assertEquals(form.getString(R.string.diabetes_empty), Visit.submit(form, submit));
        // Fasting sugar 127 sets Yes, 29 is below the allowed minimum, and 100 hides the referral
        // row again.
        form.findViewById(R.id.fbs).performClick();
        Visit.type(form, R.id.fbsValue, "127");
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        assertEquals(form.getString(R.string.sugar_level_min), Visit.says(form, R.id.fbsValue, "29", submit));
        Visit.type(form, R.id.fbsValue, "100");
        assertEquals(View.GONE, form.findViewById(R.id.referdoctorLayout).getVisibility());
        form.findViewById(R.id.hbLevelChk).performClick();
        assertEquals(form.getString(R.string.hblevel_err), Visit.submit(form, submit));
        // Hb 7.5 is Severe and sets the referral to Yes.
        Visit.type(form, R.id.hblevel, "7.5");
        assertEquals("Severe", Visit.text(form, R.id.anemicStatus));
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        // an unchecked service keeps none of its readings
        form.findViewById(R.id.BP).performClick();
        form.findViewById(R.id.hbLevelChk).performClick();
        assertEquals(null, Visit.submit(form, submit));
        ContentValues visit = Visit.row("wellness", "hw07 1 1");
        // With BP and Hb unchecked at submit, their typed readings are stored as 0.
        assertEquals(0, (int) visit.getAsInteger("bp_avg_sys"));
        assertEquals(0, visit.getAsDouble("hb_level"), 0);
    }

    @Test
    public void childVisitInKannadaStoresTheDbAnswersAndKeepsStoredOnes() throws Exception {
        // Set so the test can show a child visit leaves a stored family_illness unchanged.
        server.data.getJSONArray("linelist").getJSONObject(2).put("family_illness", "none");
        Activity login = Host.launch();
        // Kannada is chosen on the login screen, yet the stored immunization answer asserted below
        // is the literal Don't know.
        login.findViewById(R.id.radioKannada).performClick();
        Activity form = Visit.open(Visit.dashboard(login), R.id.btnwellness, "Chinnu");
        // For a child the fee is 30.0, adult sections and the BP and diabetes services are hidden,
        // and the age field shows 30.
        assertEquals(form.getString(R.string.Rs) + " 30.0", Visit.text(form, R.id.serviceFee));
        for (int hidden : new int[]{R.id.familyIllnessLayout, R.id.useFollowingLayout, R.id.medicationLayout,
                R.id.hipCircumferenceLayout, R.id.BP, R.id.diabeties}) {
            assertEquals(View.GONE, form.findViewById(hidden).getVisibility());
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.immunizationCardLayout).getVisibility());
        assertEquals("30", Visit.text(form, R.id.childage));

        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.weight, "10");
        // Weight 10 gives a z-score of -2, which alone sets the referral to Yes.
        assertEquals("-2 : Malnutrition Grade 1", Visit.text(form, R.id.zscore));
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        Visit.type(form, R.id.height, "90");
        Visit.type(form, R.id.hblevel, "11.5");
        assertEquals("No", Visit.text(form, R.id.anemicStatus));
        assertEquals(null, Visit.submit(form, R.id.submitWellness));
        // The z-score's Yes is stored even though Hb 11.5 gives No for anemia.
        assertEquals("Yes", Visit.row("wellness", "hw07 1 3").getAsString("doctor_referral"));
        ContentValues child = Visit.row("linelist", "hw07 1 3");
        // No immunization answer was picked, so Don't know is stored.
        assertEquals("Don't know", child.getAsString("immunization_birth"));
        assertEquals("none", child.getAsString("family_illness"));
    }
}

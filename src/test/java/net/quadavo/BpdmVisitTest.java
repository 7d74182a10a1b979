/*
 * Robolectric tests of the BP and diabetes visit form. The first test follows a full visit with
 * both services through the fee, BMI, waist-hip ratio, the second BP reading, sugar tests,
 * referral, follow-up, SMS, stored rows and upload. The second shows that an unchecked service
 * leaves its readings out of both the decision and the stored row. The third changes the client's
 * age and height in the fixture, then walks every form check and the referral and follow-up rules.
 * The private helpers measure, bp and sugar type the common inputs and read back the referral and
 * date.
 */
package net.quadavo;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BpdmVisitTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Test
    public void bpdmVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(Host.launch());
        Activity form = Visit.open(dashboard, R.id.btnbpdm, "Manju");
        String rs = form.getString(R.string.Rs);
        assertEquals(rs + " 110.0", Visit.text(form, R.id.serviceFee));
        form.findViewById(R.id.diabeties).performClick();
        // The diabetes box starts checked: one click drops its part of the fee (110.0 to 50.0),
        // and a second click restores it.
        assertEquals(rs + " 50.0", Visit.text(form, R.id.serviceFee));
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(rs + " 110.0", Visit.text(form, R.id.serviceFee));

        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.weight, "72");
        assertEquals("168", Visit.text(form, R.id.height));
        // The height comes prefilled as 168, so BMI is 72 / (1.68 × 1.68) = 72 / 2.8224 = 25.5102,
        // shown to four decimals.
        assertEquals("25.5102", Visit.text(form, R.id.bmiResult));
        Visit.type(form, R.id.hipCircumference, "100");
        Visit.type(form, R.id.waistCircumference, "92");
        // Waist over hip: 92 / 100 = 0.92.
        assertEquals("0.92", Visit.text(form, R.id.whrResult));
        Visit.type(form, R.id.bpsys1, "150");
        Visit.type(form, R.id.bpdia1, "95");
        // A first reading of 150/95 opens the second reading row.
        assertEquals(View.VISIBLE, form.findViewById(R.id.bpsys2Layout).getVisibility());
        Visit.type(form, R.id.bpsys2, "142");
        Visit.type(form, R.id.bpdia2, "88");
        // The result equals the second reading as typed, not the mean of the two (146/91.5); the
        // stored average systolic is likewise 142.
        assertEquals("142/88", Visit.text(form, R.id.bpResult));
        form.findViewById(R.id.fbs).performClick();
        Visit.type(form, R.id.fbsValue, "110");
        form.findViewById(R.id.ppbs).performClick();
        Visit.type(form, R.id.ppbsValue, "180");
        // With BP 142/88, FBS 110 and PPBS 180 the visit is referred and followed up in 15 days.
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        assertEquals(Utils.getNextVisitDate(15), Visit.text(form, R.id.dateNextVisit));

        assertEquals(null, Visit.submit(form, R.id.submitBpdm));
        Visit.smsThenOk(form, "9811100001", "142/88", form.getString(R.string.see_doctor));

        ContentValues visit = Visit.row("bpdm", "hw07 1 1");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        // Service types and sugar test names are each stored as one space-joined string, in the
        // order of their boxes.
        assertEquals("bp diabetes", visit.getAsString("service_type"));
        assertEquals(110.0, visit.getAsDouble("service_fees"), 0);
        assertEquals(142, (int) visit.getAsInteger("bp_avg_sys"));
        assertEquals("fbs ppbs", visit.getAsString("type_of_sugar_test"));
        assertEquals(180, (int) visit.getAsInteger("ppbs_level"));
        assertEquals(Utils.convertDisplayDateToServerFormat(Utils.getNextVisitDate(15)), visit.getAsString("next_followup_date"));
        assertEquals(72.0, Visit.row("linelist", "hw07 1 1").getAsDouble("weight"), 0);
        JSONObject upload = Visit.queued(server, "bpdm/create.php");
        assertEquals("Yes", upload.getString("doctor_referral"));
        // The upload carries the sugar level as a number (110), not text.
        assertEquals(110, upload.getInt("fbs_level"));
    }

    @Test
    public void anUncheckedServiceSavesNoneOfItsReadings() throws Exception {
        Activity form = Visit.open(Visit.dashboard(Host.launch()), R.id.btnbpdm, "Manju");
        measure(form);
        // A reading of 155/95 alone refers the client and sets a 7-day follow-up.
        assertEquals("Yes " + Utils.getNextVisitDate(7), bp(form, "155", "95"));
        // Unchecking BP removes the 155/95 reading from the decision, so FBS 100 alone gives no
        // referral and 30 days.
        form.findViewById(R.id.BP).performClick();
        form.findViewById(R.id.fbs).performClick();
        assertEquals("No " + Utils.getNextVisitDate(30), sugar(form, R.id.fbsValue, "100"));
        assertEquals(null, Visit.submit(form, R.id.submitBpdm));
        Activity dashboard = Visit.smsThenOk(form, "9811100001", "100");
        ContentValues visit = Visit.row("bpdm", "hw07 1 1");
        // With BP unchecked, its average is stored as 0 even though values were typed.
        assertEquals(0, (int) visit.getAsInteger("bp_avg_sys"));
        assertEquals("No", visit.getAsString("doctor_referral"));
        assertEquals(Utils.convertDisplayDateToServerFormat(Utils.getNextVisitDate(30)), visit.getAsString("next_followup_date"));

        // A second visit for the same client: FBS is then checked, diabetes unchecked, and BP
        // 120/80 entered.
        form = Visit.open(dashboard, R.id.btnbpdm, "Manju");
        measure(form);
        form.findViewById(R.id.fbs).performClick();
        form.findViewById(R.id.diabeties).performClick();
        bp(form, "120", "80");
        assertEquals(null, Visit.submit(form, R.id.submitBpdm));
        visit = Visit.row("bpdm", "hw07 1 1");
        // With diabetes unchecked, the checked FBS box leaves the stored sugar test list empty.
        assertEquals("", visit.getAsString("type_of_sugar_test"));
        assertEquals(120, (int) visit.getAsInteger("bp_avg_sys"));
    }

    /**
     * Fills the location and the body measurements with values that pass their checks, so only the
     * BP and sugar parts decide the outcome.
     */
    private static void measure(Activity form) {
        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.weight, "72");
        Visit.type(form, R.id.hipCircumference, "100");
        Visit.type(form, R.id.waistCircumference, "92");
    }

    /** Reads the referral and the follow-up date after typing a first BP reading. */
    private static String bp(Activity form, String sys, String dia) {
        Visit.type(form, R.id.bpsys1, sys);
        Visit.type(form, R.id.bpdia1, dia);
        return Visit.text(form, R.id.referDoctor) + " " + Visit.text(form, R.id.dateNextVisit);
    }

    /**
     * The same read-back as bp, for one sugar field.
     */
    private static String sugar(Activity form, int field, String level) {
        Visit.type(form, field, level);
        return Visit.text(form, R.id.referDoctor) + " " + Visit.text(form, R.id.dateNextVisit);
    }

    @Test
    public void formChecksShowTheirMessagesAndReadingsSetReferralAndFollowUp() throws Exception {
        // The first linelist record in the fixture is given age 65 and height 0 before the form
        // opens; the empty height makes the height check fire below.
        JSONObject manju = server.data.getJSONArray("linelist").getJSONObject(0);
        manju.put("age_years", 65).put("height", 0);
        Activity form = Visit.open(Visit.dashboard(Host.launch()), R.id.btnbpdm, "Manju");
        int submit = R.id.submitBpdm;
        assertEquals(form.getString(R.string.location_error), Visit.submit(form, submit));
        form.findViewById(R.id.radioHome).performClick();
        form.findViewById(R.id.BP).performClick();
        form.findViewById(R.id.diabeties).performClick();
        // With both services unchecked, the fee row is hidden and submit asks for a service.
        assertEquals(View.GONE, form.findViewById(R.id.serviceFeeLayout).getVisibility());
        assertEquals(form.getString(R.string.bpdm_service_error), Visit.submit(form, submit));
        form.findViewById(R.id.BP).performClick();
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(form.getString(R.string.Rs) + " 110.0", Visit.text(form, R.id.serviceFee));
        assertEquals(form.getString(R.string.weight_err), Visit.submit(form, submit));
        // A weight of 90 is refused with the message naming 70.0 kg, then 72 passes on to height.
        assertEquals(form.getString(R.string.weight_percent) + " 70.0 kg", Visit.says(form, R.id.weight, "90", submit));
        assertEquals(form.getString(R.string.height_err), Visit.says(form, R.id.weight, "72", submit));
        assertEquals(form.getString(R.string.height_max), Visit.typed(form, R.id.height, "211"));
        assertEquals(form.getString(R.string.hip_err), Visit.says(form, R.id.height, "168", submit));
        assertEquals(form.getString(R.string.hip_max), Visit.says(form, R.id.hipCircumference, "501", submit));
        assertEquals(form.getString(R.string.waist_err), Visit.says(form, R.id.hipCircumference, "100", submit));
        assertEquals(form.getString(R.string.waistCircumference_max), Visit.typed(form, R.id.waistCircumference, "201"));
        // A waist of 95 passes, which moves the next message to the empty BP reading.
        assertEquals(form.getString(R.string.bp_empty), Visit.says(form, R.id.waistCircumference, "95", submit));
        Visit.type(form, R.id.bpdia1, "80");
        assertEquals(form.getString(R.string.bp_sys_max_error), Visit.typed(form, R.id.bpsys1, "501"));

        // at 65 the systolic limit is 150; follow-up in 7, 15 or 30 days
        assertEquals("No " + Utils.getNextVisitDate(15), bp(form, "145", "85"));
        // Systolic 155 is over the limit for age 65, which gives referral and 7 days. The
        // diastolic 85 keeps the second reading row hidden.
        assertEquals("Yes " + Utils.getNextVisitDate(7), bp(form, "155", "85"));
        assertEquals(View.GONE, form.findViewById(R.id.bpsys2Layout).getVisibility());
        // A diastolic of 95 alone refers the client and, unlike systolic 155, opens the second
        // reading row.
        assertEquals("Yes " + Utils.getNextVisitDate(7), bp(form, "135", "95"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.bpsys2Layout).getVisibility());
        assertEquals("No " + Utils.getNextVisitDate(30), bp(form, "120", "80"));

        // Diabetes is checked but no sugar test is chosen, so submit stops on that first.
        assertEquals(form.getString(R.string.diabetes_empty), Visit.submit(form, submit));
        form.findViewById(R.id.fbs).performClick();
        // An empty value is reported with the test's name in front, here "FBS ".
        assertEquals("FBS " + form.getString(R.string.sugar_level_empty), Visit.submit(form, submit));
        assertEquals(form.getString(R.string.sugar_level_min), Visit.says(form, R.id.fbsValue, "29", submit));
        assertEquals(form.getString(R.string.sugar_level_max), Visit.typed(form, R.id.fbsValue, "901"));
        // FBS 130 refers the client with a 30-day follow-up, 150 shortens it to 15 days, and 100
        // gives no referral.
        assertEquals("Yes " + Utils.getNextVisitDate(30), sugar(form, R.id.fbsValue, "130"));
        assertEquals("Yes " + Utils.getNextVisitDate(15), sugar(form, R.id.fbsValue, "150"));
        assertEquals("No " + Utils.getNextVisitDate(30), sugar(form, R.id.fbsValue, "100"));
        form.findViewById(R.id.ppbs).performClick();
        assertEquals("Yes " + Utils.getNextVisitDate(7), sugar(form, R.id.ppbsValue, "210"));
        // Checking random sugar unchecks PPBS and clears its value, so the PPBS 210 no longer
        // counts; FBS stays checked.
        form.findViewById(R.id.random).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.ppbs)).isChecked());
        assertEquals("", Visit.text(form, R.id.ppbsValue));
        // Random 150 with FBS 100 gives no referral and a 15-day follow-up.
        assertEquals("No " + Utils.getNextVisitDate(15), sugar(form, R.id.randomValue, "150"));
        assertEquals(null, Visit.submit(form, submit));
    }
}

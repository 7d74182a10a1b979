package net.quadavo;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WellnessVisitTest {

    private RecordsFixture server;

    @Before
    public void setUp() throws Exception {
        server = new RecordsFixture();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void wellnessVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(server);
        Activity form = Visit.open(dashboard, R.id.btnwellness, "Manju");
        String rs = form.getString(R.string.Rs);
        assertEquals(rs + " 140.0", Visit.text(form, R.id.serviceFee));
        for (int section : new int[]{R.id.familyIllnessLayout, R.id.useFollowingLayout, R.id.medicationLayout,
                R.id.hipCircumferenceLayout, R.id.waistCircumferenceLayout}) {
            assertEquals(View.VISIBLE, form.findViewById(section).getVisibility());
        }
        assertEquals(View.GONE, form.findViewById(R.id.immunizationCardLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.childAgeLayout).getVisibility());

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
        assertEquals("0.95", Visit.text(form, R.id.whrResult));
        Visit.type(form, R.id.bpsys1, "120");
        Visit.type(form, R.id.bpdia1, "80");
        Visit.type(form, R.id.hblevel, "12.5");
        assertEquals("Mild", Visit.text(form, R.id.anemicStatus));
        assertEquals(View.GONE, form.findViewById(R.id.referdoctorLayout).getVisibility());

        assertEquals(null, Visit.submit(form, R.id.submitWellness));
        String sms = Visit.smsThenOk(form, "9811100001");
        assertTrue(sms, sms.contains("120/80") && sms.contains("12.5"));

        ContentValues visit = Visit.row("wellness", "hw07 1 1");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        assertEquals("bp hblevel", visit.getAsString("service_type"));
        assertEquals(80.0, visit.getAsDouble("service_fees"), 0);
        assertEquals("Mild", visit.getAsString("is_anemic"));
        assertEquals("No", visit.getAsString("doctor_referral"));
        ContentValues client = Visit.row("linelist", "hw07 1 1");
        assertEquals(" hypertension asthma", client.getAsString("family_illness"));
        assertEquals("smoking", client.getAsString("smoke_alcohol"));
        assertEquals("None", client.getAsString("medication"));
        JSONObject upload = Visit.queued(server, "wellness/create.php");
        assertEquals(120, upload.getInt("bp_avg_sys"));
        assertEquals("smoking", upload.getString("smoke_alcohol"));
    }
}

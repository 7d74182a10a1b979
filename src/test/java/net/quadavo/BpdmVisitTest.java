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
public class BpdmVisitTest {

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
    public void bpdmVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(server);
        Activity form = Visit.open(dashboard, R.id.btnbpdm, "Manju");
        String rs = form.getString(R.string.Rs);
        assertEquals(rs + " 110.0", Visit.text(form, R.id.serviceFee));
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(rs + " 50.0", Visit.text(form, R.id.serviceFee));
        form.findViewById(R.id.diabeties).performClick();
        assertEquals(rs + " 110.0", Visit.text(form, R.id.serviceFee));

        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.weight, "72");
        assertEquals("168", Visit.text(form, R.id.height));
        assertEquals("25.5102", Visit.text(form, R.id.bmiResult));
        Visit.type(form, R.id.hipCircumference, "100");
        Visit.type(form, R.id.waistCircumference, "92");
        assertEquals("0.92", Visit.text(form, R.id.whrResult));
        Visit.type(form, R.id.bpsys1, "150");
        Visit.type(form, R.id.bpdia1, "95");
        assertEquals(View.VISIBLE, form.findViewById(R.id.bpsys2Layout).getVisibility());
        Visit.type(form, R.id.bpsys2, "142");
        Visit.type(form, R.id.bpdia2, "88");
        assertEquals("142/88", Visit.text(form, R.id.bpResult));
        form.findViewById(R.id.fbs).performClick();
        Visit.type(form, R.id.fbsValue, "110");
        form.findViewById(R.id.ppbs).performClick();
        Visit.type(form, R.id.ppbsValue, "180");
        assertEquals("Yes", Visit.text(form, R.id.referDoctor));
        assertEquals(Utils.getNextVisitDate(15), Visit.text(form, R.id.dateNextVisit));

        assertEquals(null, Visit.submit(form, R.id.submitBpdm));
        String sms = Visit.smsThenOk(form, "9811100001");
        assertTrue(sms, sms.contains("142/88") && sms.contains(form.getString(R.string.see_doctor)));

        ContentValues visit = Visit.row("bpdm", "hw07 1 1");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        assertEquals("bp diabetes", visit.getAsString("service_type"));
        assertEquals(110.0, visit.getAsDouble("service_fees"), 0);
        assertEquals(142, (int) visit.getAsInteger("bp_avg_sys"));
        assertEquals("fbs ppbs", visit.getAsString("type_of_sugar_test"));
        assertEquals(180, (int) visit.getAsInteger("ppbs_level"));
        assertEquals(Utils.convertDisplayDateToServerFormat(Utils.getNextVisitDate(15)), visit.getAsString("next_followup_date"));
        assertEquals(72.0, Visit.row("linelist", "hw07 1 1").getAsDouble("weight"), 0);
        JSONObject upload = Visit.queued(server, "bpdm/create.php");
        assertEquals("Yes", upload.getString("doctor_referral"));
        assertEquals(110, upload.getInt("fbs_level"));
    }
}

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnemiaVisitTest {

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
    public void anemiaVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(server);
        Activity form = Visit.open(dashboard, R.id.btnanemia, "Kala");
        assertEquals(Utils.getCurrentDateForDisplay(), Visit.text(form, R.id.anemiaDateofvisit));
        assertEquals(form.getString(R.string.Rs) + " 30", Visit.text(form, R.id.serviceFeeAnemia));
        assertEquals("152", Visit.text(form, R.id.anemiaHeight));

        form.findViewById(R.id.radioCamp).performClick();
        Visit.type(form, R.id.anemiaWeight, "54");
        Visit.type(form, R.id.anemiaHblevel, "9.4");
        assertEquals("Moderate", Visit.text(form, R.id.anemicStatus));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutReferdoctor).getVisibility());
        assertEquals(Utils.getCurrentDateForDisplay(), Visit.text(form, R.id.anemiaReferdoctor));
        assertEquals(Utils.getNextVisitDate(28), Visit.text(form, R.id.anemiaDateNextVisit));

        assertEquals(null, Visit.submit(form, R.id.submitAnemia));
        String sms = Visit.smsThenOk(form, "9811100002");
        assertTrue(sms, sms.contains("Kala Rao") && sms.contains("9.4") && sms.contains("Moderate"));

        String today = Utils.getCurrentDateForServer();
        String next = Utils.convertDisplayDateToServerFormat(Utils.getNextVisitDate(28));
        ContentValues visit = Visit.row("anemia", "hw07 1 2");
        assertEquals(today, visit.getAsString("visit_date"));
        assertEquals("Camp", visit.getAsString("location"));
        assertEquals(30.0, visit.getAsDouble("service_fees"), 0);
        assertEquals(next, visit.getAsString("next_visit_date"));
        assertEquals(today, visit.getAsString("doctor_referral"));
        assertEquals(54.0, Visit.row("linelist", "hw07 1 2").getAsDouble("weight"), 0);
        JSONObject upload = Visit.queued(server, "anemia/create.php");
        assertEquals("hw07 1 2", upload.getString("client_id"));
        assertEquals(9.4, upload.getDouble("hb_level"), 0);
        assertEquals("hw07", upload.getString("hnId"));
    }
}

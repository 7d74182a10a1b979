package net.quadavo;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.Spinner;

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
public class PoshanVisitTest {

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
    public void poshanVisitIsSavedQueuedAndTexted() throws Exception {
        Activity dashboard = Visit.dashboard(server);
        Activity form = Visit.open(dashboard, R.id.btnposhan, "Chinnu");
        assertEquals("30", Visit.text(form, R.id.childage));
        assertEquals(form.getString(R.string.Rs) + " 40", Visit.text(form, R.id.serviceFeePoshan));
        assertEquals(View.VISIBLE, form.findViewById(R.id.dewormingLayout).getVisibility());

        form.findViewById(R.id.radioHome).performClick();
        Visit.type(form, R.id.poshanWeight, "12.5");
        assertEquals("0", Visit.text(form, R.id.zscore));
        assertEquals("Normal Development", Visit.text(form, R.id.zscoreindex));
        Visit.type(form, R.id.poshanHeight, "90");
        ((Spinner) form.findViewById(R.id.feeds)).setSelection(4);
        Host.idle();
        form.findViewById(R.id.yes).performClick();
        form.findViewById(R.id.fever).performClick();
        form.findViewById(R.id.other).performClick();
        Visit.type(form, R.id.otherillness, "rash");

        assertEquals(null, Visit.submit(form, R.id.submitPoshan));
        String sms = Visit.smsThenOk(form, "9811100001");
        assertTrue(sms, sms.contains("Chinnu Rao") && sms.contains("Normal Development"));

        ContentValues visit = Visit.row("poshan", "hw07 1 3");
        assertEquals(Utils.getCurrentDateForServer(), visit.getAsString("visit_date"));
        assertEquals(30, (int) visit.getAsInteger("age_months"));
        assertEquals(4, (int) visit.getAsInteger("feeds_per_day"));
        assertEquals("Yes", visit.getAsString("deworming"));
        assertEquals(" fever", visit.getAsString("child_illness"));
        assertEquals("rash", visit.getAsString("other_illness"));
        ContentValues child = Visit.row("linelist", "hw07 1 3");
        assertEquals(Utils.getNextDewormingDate(), child.getAsString("next_deworming_date"));
        assertEquals(90, (int) child.getAsInteger("height"));
        JSONObject upload = Visit.queued(server, "poshan/create.php");
        assertEquals(12.5, upload.getDouble("weight"), 0);
        assertEquals(Utils.getNextDewormingDate(), upload.getString("next_deworming_date"));
    }
}

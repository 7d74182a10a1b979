/*
 * Pins the app's health rules: anemia bands from age in months, haemoglobin and sex,
 * weight-for-age bands from one z-score table row, and which clients each dashboard list shows or
 * refuses. The first two call Utils and Zscore directly; the third edits the fixture's records
 * before a login and sync, then opens lists through Visit.
 */
package net.quadavo;

import android.app.Activity;
import android.database.MatrixCursor;
import android.widget.ListView;

import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VisitRulesTest {

    @Test
    public void anemiaStatusBandsByAgeInMonthsAndSex() {
        // Each case sits on a band edge, e.g. at 30 months a Male Hb of 6.9 is Severe but 7 is
        // Moderate, and at 540 months 12.9 is Mild while 13 is No.
        String[][] cases = {
                // months, Hb, sex, status
                {"30", "6.9", "Male", "Severe"}, {"30", "7", "Male", "Moderate"}, {"59", "10", "Female", "Mild"},
                {"30", "11", "Male", "No"}, {"60", "7.9", "Male", "Severe"}, {"100", "8", "Male", "Moderate"},
                {"143", "11", "Female", "Mild"}, {"100", "11.5", "Male", "No"}, {"144", "11.5", "Male", "Mild"},
                {"179", "12", "Female", "No"}, {"180", "7.9", "Female", "Severe"}, {"456", "10.9", "Female", "Moderate"},
                {"456", "11", "Female", "Mild"}, {"456", "12", "Female", "No"}, {"540", "12.9", "Male", "Mild"},
                {"540", "13", "Male", "No"}, {"540", "10", "Male", "Moderate"}};
        for (String[] c : cases) {
            assertEquals(String.join(" ", c), c[3],
                    Utils.anemiaStatus(Double.parseDouble(c[0]), Double.parseDouble(c[1]), c[2]));
        }
    }

    @Test
    public void zscoreBandsFromTheTableRow() {
        String[] columns = {"month", "gender", "sd3neg", "sd2neg", "sd1neg", "sd0", "sd1pos", "sd2pos", "sd3pos"};
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[]{30, "male", 9.4, 10.5, 11.8, 13.3, 15.0, 16.9, 19.0});
        row.moveToFirst();
        Zscore z = new Zscore();
        z.setZscore(row);
        // Against the row 9.4 10.5 11.8 13.3 15.0 16.9 19.0: 9.3 is below sd3neg so -3, 9.4 equal
        // to sd3neg gives -2, and 15.0 equal to sd1pos stays 0 while 15.1 gives 1; a weight on a
        // negative edge moves up a band, on a positive edge it does not.
        Object[][] cases = {{9.3, -3, "Malnutrition Grade 2"}, {9.4, -2, "Malnutrition Grade 1"},
                {10.5, -1, "Normal Development"}, {11.8, 0, "Normal Development"}, {15.0, 0, "Normal Development"},
                {15.1, 1, "Normal Development"}, {17.0, 2, "Overweight"}, {19.1, 3, "Obesity"}};
        for (Object[] c : cases) {
            int sd = z.calculateStandardDeviation((Double) c[0]);
            assertEquals("kg " + c[0], c[1], sd);
            assertEquals("kg " + c[0], c[2], z.getWeightForAgeStatus(sd));
        }
    }

    @Test
    public void listsHoldTheServicesClientsAndRefuseClosedOrNotYetDueOnes() throws Exception {
        try (RecordsFixture server = new RecordsFixture()) {
            // A closure date five days back closes the first client's anemia case; an extra anemia
            // row due in ten days and a poshan row dated today make those clients not yet due.
            server.data.getJSONArray("linelist").getJSONObject(0).put("anemia_case_closure_date", RecordsFixture.expandDates("@today-5d"));
            String due = RecordsFixture.expandDates("@today+10d");
            JSONObject rekhaAnemia = new JSONObject(server.data.getJSONArray("anemia").getJSONObject(0).toString());
            server.data.getJSONArray("anemia").put(rekhaAnemia.put("client_id", "hw07 2 4").put("next_visit_date", due));
            JSONObject todayPoshan = new JSONObject(server.data.getJSONArray("poshan").getJSONObject(0).toString());
            server.data.getJSONArray("poshan").put(todayPoshan.put("visit_date", RecordsFixture.expandDates("@today")));
            Activity dashboard = Visit.dashboard(Host.launch());

            // Lists keep adapter order; the poshan and bpdm lists hold only some clients while
            // wellness lists all four.
            assertEquals("Chinnu", names(dashboard, R.id.btnposhan));
            assertEquals("Manju Kala", names(dashboard, R.id.btnbpdm));
            assertEquals("Manju Kala Chinnu Rekha", names(dashboard, R.id.btnwellness));

            // A refused row makes Visit.open return null and leaves its reason as the latest
            // toast; the not-yet-due message ends with the due date.
            assertNull(Visit.open(dashboard, R.id.btnanemia, "Manju"));
            assertEquals(dashboard.getString(R.string.case_closed), ShadowToast.getTextOfLatestToast());
            assertNull(Visit.open(dashboard, R.id.btnanemia, "Rekha"));
            assertEquals(dashboard.getString(R.string.next_visit_date_err) + " " + due, ShadowToast.getTextOfLatestToast());
            assertNotNull(Visit.open(dashboard, R.id.btnanemia, "Kala"));
            assertNull(Visit.open(dashboard, R.id.btnposhan, "Chinnu"));
            assertEquals(dashboard.getString(R.string.poshan_next_visit_err), ShadowToast.getTextOfLatestToast());
        }
    }

    private static String names(Activity dashboard, int button) {
        dashboard.findViewById(button).performClick();
        ListView rows = Host.next(dashboard).findViewById(R.id.linelistinglist_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : " ").append(((LineListingSurvey) rows.getAdapter().getItem(i)).firstname);
        }
        return names.toString();
    }
}

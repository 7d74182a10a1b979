/*
 * Checks the revenue report against the fixture's own data. add() appends visits and sales on
 * chosen days to the server's lists, and openReport() logs in and syncs so the app takes them in,
 * then opens the report from the dashboard. expected() sums revenue and margin per period over
 * every record the server holds, not just the added ones. shown() reads the table from its header
 * row down, so the two lists compare row by row.
 */
package net.quadavo;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.quadavo.reports.HNRevenueActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static net.quadavo.Visit.text;
import static org.junit.Assert.assertEquals;

/** Revenue report: the user, and revenue and margin of visits and sales for six periods. */
@RunWith(RobolectricTestRunner.class)
public class RevenueReportTest {

    /**
     * The data lists that are summed, named by the server's data keys; sales keep their fields
     * under other names than visits.
     */
    private static final String[] KINDS = {"anemia", "poshan", "bpdm", "wellness", "productsale"};

    @Rule
    public final RecordsFixture server = new RecordsFixture();
    /**
     * Taken once per test, so every date the test adds and every period it checks share the same
     * today.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void reportShowsTheUserAndSumsVisitsAndSalesPerPeriod() throws Exception {
        // These records go through the sync, though only the header texts are checked here.
        add("anemia", today, 31, 11);
        add("poshan", today.minusDays(1), 42, 16);
        add("bpdm", today.minusDays(5), 110, 45);
        add("wellness", today.minusDays(3), 70, 21);
        add("productsale", today.minusDays(1), 55, 9);
        add("wellness", today.minusMonths(1), 65, 22);
        Activity report = openReport();
        // Each header text is its label followed by a value from the fixture's user record.
        assertEquals(report.getString(R.string.username) + ": Geetha M", text(report, R.id.listview_hn_name));
        assertEquals(report.getString(R.string.userid) + ": hw07", text(report, R.id.listview_hnid));
        assertEquals(report.getString(R.string.district) + ": Hassan", text(report, R.id.listview_district));
    }

    /** Each period starts and ends on its own days; another user's visits and sales never count. */
    @Test
    public void periodsKeepToTheirBoundaryDaysAndTheUser() throws Exception {
        YearMonth month = YearMonth.from(today);
        // Fees are distinct powers of two, so any gap between an expected and a shown sum is a sum
        // of distinct fees that names the misplaced records.
        add("anemia", month.atDay(1), 1, 1);
        add("poshan", month.minusMonths(1).atEndOfMonth(), 2, 1);
        add("bpdm", month.minusMonths(1).atDay(1), 4, 2);
        add("wellness", month.minusMonths(2).atEndOfMonth(), 8, 3);
        add("productsale", month.minusMonths(2).atDay(1), 16, 4);
        // The last day of three months back falls in none of the six periods.
        add("anemia", month.minusMonths(3).atEndOfMonth(), 32, 5);
        add("poshan", today.minusDays(6), 64, 6);
        // Eight days back lies just outside the week, which starts seven days back.
        add("productsale", today.minusDays(8), 128, 7);
        // Tomorrow is in no period, since this month's row stops at today.
        add("bpdm", today.plusDays(1), 256, 8);
        // Changing hnId on the returned record before the sync makes it another user's record,
        // which no row may count.
        add("wellness", today, 512, 9).put("hnId", "hw09");
        add("productsale", today, 1024, 10).put("hnId", "hw09");
        Activity report = openReport();
        assertEquals(expected(report), shown(report));
    }

    /** Adds a visit (or sale) of the fixture's user, copied from one of its kind, before the sync. */
    private JSONObject add(String kind, LocalDate day, double fee, double margin) throws Exception {
        boolean sale = kind.equals("productsale");
        JSONArray list = server.data.getJSONArray(kind);
        // The record is a copy, made by a text round trip, of the first record of its kind, or of
        // bpdm's when that list is empty, so the template is left unchanged.
        JSONObject record = new JSONObject((list.length() > 0 ? list : server.data.getJSONArray("bpdm")).getJSONObject(0).toString());
        // Every record gets a saleId unique within its list: 100 plus the list's length before it
        // is added.
        record.put("hb_level", 12).put("is_anemic", "").put("saleId", "hw07 1 2 " + (100 + list.length()));
        record.put(sale ? "saleDate" : "visit_date", day.toString());
        record.put(sale ? "totalSaleAmount" : "service_fees", fee).put(sale ? "totalMarginAmount" : "marginOnFees", margin);
        list.put(record);
        return record;
    }

    private Activity openReport() throws Exception {
        Activity dashboard = Session.loggedInAndSynced(server);
        dashboard.findViewById(R.id.btnreports).performClick();
        Activity report = Host.next(dashboard);
        assertEquals(HNRevenueActivity.class, report.getClass());
        return report;
    }

    /**
     * The rows as the server's records give them: today, yesterday, the last week (from 7 days back
     * through today, as the report counts it; no test record falls on day 7), this month through
     * today, and the two whole months before it.
     */
    private List<String> expected(Activity report) throws Exception {
        // Six periods, each with a revenue sum at [0] and a margin sum at [1].
        double[][] sums = new double[6][2];
        YearMonth month = YearMonth.from(today);
        for (String kind : KINDS) {
            boolean sale = kind.equals("productsale");
            JSONArray list = server.data.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                LocalDate d = LocalDate.parse(r.getString(sale ? "saleDate" : "visit_date"));
                // Periods in table order; a record can count in several, e.g. today's falls in
                // today, the week and this month.
                boolean[] in = {d.equals(today), d.equals(today.minusDays(1)),
                        !d.isBefore(today.minusDays(7)) && !d.isAfter(today),
                        YearMonth.from(d).equals(month) && !d.isAfter(today),
                        YearMonth.from(d).equals(month.minusMonths(1)), YearMonth.from(d).equals(month.minusMonths(2))};
                for (int p = 0; p < 6; p++) {
                    // Only the fixture user's records count.
                    if (in[p] && r.getString("hnId").equals("hw07")) {
                        sums[p][0] += r.getDouble(sale ? "totalSaleAmount" : "service_fees");
                        sums[p][1] += r.getDouble(sale ? "totalMarginAmount" : "marginOnFees");
                    }
                }
            }
        }
        // Month rows carry the full month name in the default locale.
        DateTimeFormatter name = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault());
        String[] labels = {report.getString(R.string.today), report.getString(R.string.yesterdy), report.getString(R.string.lastweek),
                month.format(name), month.minusMonths(1).format(name), month.minusMonths(2).format(name)};
        List<String> rows = new ArrayList<>();
        // The header row comes first, as in the table.
        rows.add(report.getString(R.string.duration) + " " + report.getString(R.string.revenue) + " " + report.getString(R.string.profit));
        for (int p = 0; p < 6; p++) {
            // Double's text form gives sums such as 275.0, which is how the table cells show them.
            rows.add(labels[p] + " " + sums[p][0] + " " + sums[p][1]);
        }
        return rows;
    }

    private static List<String> shown(Activity report) {
        TableLayout table = report.findViewById(R.id.tableHNRevenue);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each row's first three cells, the header row included.
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " "
                    + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }
}

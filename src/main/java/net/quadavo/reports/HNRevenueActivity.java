/*
 * Shows the logged-in user's name, id and district, then a revenue and profit table for today,
 * yesterday, the past week, the current month and the two months before it. onCreate opens one
 * DBAdapter, passes it to displayHNDetails and publishHNRevenueReport, and closes it only after
 * both have run. Each data row comes from getHNRevenueForTimeFrame, which sums four service totals
 * and one product-sale total into a list holding revenue, then profit. addTableRow and
 * getHeaderFieldView build every row in code from three strings and a hex background colour.
 */
package net.quadavo.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quadavo.R;
import net.quadavo.db.DBAdapter;
import net.quadavo.db.SharedPref;
import net.quadavo.utils.Utils;

public class HNRevenueActivity extends AppCompatActivity {

	public static final String TAG = "HNRevenueActivity";
	/**
	 * Filled only in code: publishHNRevenueReport clears it before adding the header and data
	 * rows, so a repeated call replaces the rows rather than appending to them.
	 */
	TableLayout tableHNRevenue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue_report);
		Utils.setActionBar(this, getString(R.string.revenueReport));
		tableHNRevenue = (TableLayout) findViewById(R.id.tableHNRevenue);

		// The helper methods below use this adapter but never open or close it, so both calls must
		// stay between Open and Close.
		DBAdapter db = new DBAdapter(this);
		db.Open();
		String hnid = SharedPref.get_CurrentUserLoginId(this);
		displayHNDetails(db,hnid);
		publishHNRevenueReport(db, hnid);
		db.Close();
	}

	// Prints first and last days of the previous month, in yyyy-MM-dd format
	private void firstLastDateOfPreviousMonth(){

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String firstDayOfPrevMonth = dateFormat.format(cal.getTime());
		// getActualMaximum reads the length of the month the calendar now holds, so a 30-day
		// previous month gives day 30 as its last date.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String lastDayOfPrevMonth  = dateFormat.format(cal.getTime());
		System.out.println("Today: " + firstDayOfPrevMonth + ", yesterday: " + lastDayOfPrevMonth);

	}

	private String currentMonthName(){
		// android.text.format.DateFormat returns a CharSequence, hence the cast; MMMM gives the
		// full month name in the device locale.
		return (String) DateFormat.format("MMMM",new Date());
	}

	private void publishHNRevenueReport(DBAdapter db, String hnid) {
		//populating details in table

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = sdf.format(calendar.getTime());
		// One calendar is moved back in steps: minus 1 day gives yesterday, then minus 6 more
		// gives the date seven days before today, which starts the week range ending today.
		calendar.add(Calendar.DATE, -1);
		String yesterdy = sdf.format(calendar.getTime());
		calendar.add(Calendar.DATE, -6);
		String lastweek = sdf.format(calendar.getTime());
		String currentMthName = currentMonthName();
		Calendar monthStart = Calendar.getInstance();
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		String currentMthFromDate = sdf.format(monthStart.getTime());
		monthStart.add(Calendar.MONTH, -1);
		String preMthName = new SimpleDateFormat("MMMM",Locale.getDefault()).format(monthStart.getTime());


		// The previous month is set to day 1 for its start, then to getActualMaximum for its end,
		// so a 31-day month yields day 01 to day 31.
		Calendar prevMonth = Calendar.getInstance();
		prevMonth.add(Calendar.MONTH, -1);
		prevMonth.set(Calendar.DATE, 1);
		String prevMthFromDate = sdf.format(prevMonth.getTime());
		prevMonth.set(Calendar.DAY_OF_MONTH, prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		String prevMthToDate = sdf.format(prevMonth.getTime());
		Calendar pre2Month = Calendar.getInstance();
		pre2Month.add(Calendar.MONTH, -2);
		String pre2MthName = new SimpleDateFormat("MMMM",Locale.getDefault()).format(pre2Month.getTime());
		Calendar pre2MonthRange = Calendar.getInstance();
		pre2MonthRange.add(Calendar.MONTH, -2);
		pre2MonthRange.set(Calendar.DATE, 1);
		String pre2FromDate = sdf.format(pre2MonthRange.getTime());
		pre2MonthRange.set(Calendar.DAY_OF_MONTH, pre2MonthRange.getActualMaximum(Calendar.DAY_OF_MONTH));
		String pre2ToDate = sdf.format(pre2MonthRange.getTime());


		// A null toDate is passed for today and yesterday, so how DBAdapter treats a missing end
		// date decides these single-day totals.
		List<Double> todayRevenue = getHNRevenueForTimeFrame(db, hnid, today, null);//null as toDate
		List<Double> yesterdayRevenue = getHNRevenueForTimeFrame(db, hnid, yesterdy, null);//null as toDate
		// The week and current-month ranges end at today; the two earlier months end at their own
		// last days.
		List<Double> lastWeekRevenue= getHNRevenueForTimeFrame(db, hnid, lastweek, today);
		List<Double> currentMonthRevenue = getHNRevenueForTimeFrame(db, hnid, currentMthFromDate, today);//today as toDate
		List<Double> prevMonthRevenue = getHNRevenueForTimeFrame(db, hnid, prevMthFromDate, prevMthToDate);
		List<Double> pre2MonthRevenue= getHNRevenueForTimeFrame(db, hnid, pre2FromDate, pre2ToDate);
		tableHNRevenue.removeAllViews();
		//table header
		addTableRow(getString(R.string.duration), getString(R.string.revenue), getString(R.string.profit), tableHNRevenue, "#D0D3D4");

		//table view data inflated with data values from backend
		addTableRow(getString(R.string.today), String.valueOf(todayRevenue.get(0)), String.valueOf(todayRevenue.get(1)), tableHNRevenue, "#e0fde0");
		// Every data row reads index 0 as revenue and index 1 as profit, in the order
		// getHNRevenueForTimeFrame adds them; String.valueOf prints the raw double, such as
		// 1250.0.
		addTableRow(getString(R.string.yesterdy), String.valueOf(yesterdayRevenue.get(0)), String.valueOf(yesterdayRevenue.get(1)), tableHNRevenue, "#e0fde0");
		addTableRow(getString(R.string.lastweek), String.valueOf(lastWeekRevenue.get(0)), String.valueOf(lastWeekRevenue.get(1)), tableHNRevenue, "#e0fde0");
		addTableRow(currentMthName, String.valueOf(currentMonthRevenue.get(0)), String.valueOf(currentMonthRevenue.get(1)), tableHNRevenue, "#e0fde0");
		addTableRow(preMthName, String.valueOf(prevMonthRevenue.get(0)), String.valueOf(prevMonthRevenue.get(1)), tableHNRevenue, "#e0fde0");
		addTableRow(pre2MthName, String.valueOf(pre2MonthRevenue.get(0)), String.valueOf(pre2MonthRevenue.get(1)), tableHNRevenue, "#e0fde0");
	}




	/**
	 * Sums index by index over five lists: four services queried by name plus product sales. Each
	 * list must hold at least two values or get throws. For example service revenues 100, 0, 50, 0
	 * and product revenue 25 give a revenue of 175.
	 */
	private List<Double> getHNRevenueForTimeFrame(DBAdapter db, String hnid, String fromDate, String toDate) {
		List<Double> bpdmRecs = db.getHNRevenueForService(hnid, fromDate, toDate, "bpdm");
		List<Double> wellnessRecs= db.getHNRevenueForService(hnid, fromDate, toDate, "wellness");
		List<Double> anemiaRecs = db.getHNRevenueForService(hnid, fromDate, toDate, "anemia");
		List<Double> poshanRecs = db.getHNRevenueForService(hnid, fromDate, toDate, "poshan");
		List<Double> productSaleRecs = db.getHNRevenueForProduct(hnid, fromDate, toDate);
		double revenue = (bpdmRecs.get(0) + wellnessRecs.get(0) + anemiaRecs.get(0) + poshanRecs.get(0)
				+ productSaleRecs.get(0));
		double profit = (bpdmRecs.get(1) + wellnessRecs.get(1) + anemiaRecs.get(1) + poshanRecs.get(1)
				+ productSaleRecs.get(1));
		List<Double> revenueAndProfitList = new ArrayList<>();
		revenueAndProfitList.add(revenue);
		revenueAndProfitList.add(profit);
		return revenueAndProfitList;
	}


	private void displayHNDetails(DBAdapter db, String hnid) {
		TextView listview_name = (TextView) findViewById(R.id.listview_hn_name);
		TextView listview_hnid = (TextView) findViewById(R.id.listview_hnid);
		TextView listview_district = (TextView) findViewById(R.id.listview_district);
		// The user record is read by position: index 0 as the name and index 1 as the district.
		List<String> hnrecord = db.getUserDetails(hnid);

		listview_name.setText(getString(R.string.username) + ": " + hnrecord.get(0));
		listview_hnid.setText(getString(R.string.userid) + ": " + hnid);
		listview_district.setText(getString(R.string.district) + ": " + hnrecord.get(1));
	}

	/**
	 * Builds one three-cell row; the header and the data rows share this method and differ only in
	 * text and background colour.
	 */
	private void addTableRow(String col_field1, String col_field2, String col_field3, TableLayout table_layout, String bgcolor) {

		TextView fieldView1 = getHeaderFieldView(col_field1, bgcolor);
		TextView fieldView2 = getHeaderFieldView(col_field2, bgcolor);
		TextView fieldView3 = getHeaderFieldView(col_field3, bgcolor);

		TableRow tableRow = new TableRow(this);
		TableLayout.LayoutParams trParams;
		trParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		trParams.setMargins(1, 2, 1, 2);
		tableRow.setPadding(0, 0, 0, 0);
		tableRow.setLayoutParams(trParams);

		tableRow.addView(fieldView1);
		tableRow.addView(fieldView2);
		tableRow.addView(fieldView3);
		table_layout.addView(tableRow, trParams);
	}

	private TextView getHeaderFieldView(String field, String bgcolor) {

		TextView header_col = new TextView(this);
		header_col.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		header_col.setGravity(Gravity.LEFT);
		header_col.setPadding(0, 5, 0, 5);

		header_col.setText(field);
		header_col.setBackgroundColor(Color.parseColor(bgcolor));
		// The size is in raw pixels, so it does not scale with screen density or the user's font
		// setting.
		header_col.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
		return header_col;
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Makes the action bar's up arrow act like the back button, closing this screen.
		onBackPressed();
		return true;
	}

}//class end

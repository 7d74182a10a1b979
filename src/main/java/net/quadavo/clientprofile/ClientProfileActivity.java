/*
 * Shows a client's service history as up to five tables (blood pressure, diabetes, anemia,
 * nutrition and product sales) on one screen. onCreate reads the client record from the intent,
 * binds each table and its wrapping section, then calls getClientRecords. That method loads every
 * record list for the client id from the database, closes it, and hands the lists to the
 * get...Report builders. Each builder turns raw rows into sorted string records, with wellness
 * rows merged into the blood pressure, diabetes and anemia reports, and each publish method hides
 * its section or rebuilds its table. A RESULT_OK from the profile editor closes this screen too.
 */
package net.quadavo.clientprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.quadavo.R;
import net.quadavo.anemia.AnemiaService;
import net.quadavo.bpdm.BpdmService;
import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.poshan.PoshanService;
import net.quadavo.productsales.ProductSales;
import net.quadavo.utils.Utils;
import net.quadavo.wellness.WellnessService;

public class ClientProfileActivity extends AppCompatActivity {

    public static final String TAG = "ClientProfileActivity";
    /**
     * Client whose history is shown; it is read in onCreate and passed on unchanged to the profile
     * editor.
     */
    LineListingSurvey mLineListingSurvey;
    /**
     * Each table holds one header row followed by one row per report record, rebuilt from scratch
     * on every publish.
     */
    private TableLayout poshanTableLayout, dmTableLayout,
            anemiaTableLayout, tableProductSalesReadings;
    private TableLayout bpTableLayout;

    /**
     * Sections that wrap the tables; a section is set to GONE when its report has no records.
     */
    LinearLayout bpProfileLayout, dmProfileLayout, anemiaProfileLayout,
            poshanProfileLayout, productSalesProfileLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientprofile);
        Utils.setActionBar(this, getString(R.string.client_profile));

        // The "Client_Record" extra must be present, because its client_id is read below; the
        // editor is launched with the same key.
        mLineListingSurvey = (LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this, mLineListingSurvey);


        bpTableLayout = (TableLayout) findViewById(R.id.tableBPReadings);
        bpProfileLayout = (LinearLayout) findViewById(R.id.bpProfileLayout);
        // Stretching all columns makes the cells share the full table width instead of wrapping to
        // their text.
        bpTableLayout.setStretchAllColumns(true);

        dmTableLayout = (TableLayout) findViewById(R.id.tableDMReadings);
        dmProfileLayout = (LinearLayout) findViewById(R.id.dmProfileLayout);
        dmTableLayout.setStretchAllColumns(true);

        anemiaTableLayout = (TableLayout) findViewById(R.id.tableAnemiaReadings);
        anemiaProfileLayout = (LinearLayout) findViewById(R.id.anemiaProfileLayout);
        anemiaTableLayout.setStretchAllColumns(true);

        poshanTableLayout = (TableLayout) findViewById(R.id.tablePoshanReadings);
        poshanProfileLayout = (LinearLayout) findViewById(R.id.poshanProfileLayout);
        poshanTableLayout.setStretchAllColumns(true);

        tableProductSalesReadings= (TableLayout) findViewById(R.id.tableProductSalesReadings);
        productSalesProfileLayout = (LinearLayout) findViewById(R.id.productSalesProfileLayout);
        tableProductSalesReadings.setStretchAllColumns(true);

        // Runs after every table and section is bound, since the publish methods write to them.
        getClientRecords(mLineListingSurvey.client_id);


    }
    /**
     * Loads, builds and publishes all five reports for one client in a fixed order.
     * bpDMServiceList feeds both the blood pressure and diabetes reports, and wellnessServiceList
     * feeds those two and the anemia report.
     */
    public void getClientRecords(String client_id){

        DBAdapter mDBAdapter = new DBAdapter(this);
        // Open must come before the five queries; Close follows them, so the report builders work
        // only on the lists already in memory.
        mDBAdapter.Open();

        ArrayList<BpdmService> bpDMServiceList;
        ArrayList<WellnessService> wellnessServiceList;
        ArrayList<AnemiaService> anemiaServiceList;
        ArrayList<PoshanService> poshanServiceList;
        ArrayList<ProductSales> productSalesList;

        bpDMServiceList = mDBAdapter.getBPDMRecordsForClient(client_id);
        wellnessServiceList = mDBAdapter.getWellnessRecordsForClient(client_id);
        anemiaServiceList = mDBAdapter.getAnemiaRecordsForClient(client_id);
        poshanServiceList = mDBAdapter.getPoshanRecordsForClient(client_id);
        productSalesList = mDBAdapter.getProductSalesRecordsForClient(client_id);

        mDBAdapter.Close();

        ArrayList<ClientBPReportRecord> bpReportList = getBPReport(bpDMServiceList, wellnessServiceList);
        ArrayList<ClientDMReportRecord> dmReportList = getDMReport(bpDMServiceList, wellnessServiceList);
        ArrayList<ClientAnemiaReportRecord> anemiaReportList = getAnemiaReport(anemiaServiceList, wellnessServiceList);
        ArrayList<ClientPoshanReportRecord> poshanReportList = getPoshanReport(poshanServiceList);
        ArrayList<ClientProductSalesReportRecord> productSalesReportList = getProductSalesReport(productSalesList);

        // Each publish call touches only its own table and section, so the order of these calls
        // does not change the result.
        publishBPReport(bpReportList);
        publishDMReport(dmReportList);
        publishAnemiaReport(anemiaReportList);
        publishPoshanReport(poshanReportList);
        publishProductSalesReport(productSalesReportList);
    }

    /**
     * Same pattern as the other publish methods, but with three columns: the null fourth tag
     * leaves out the fourth cell in every row.
     */
    private void publishProductSalesReport(ArrayList<ClientProductSalesReportRecord> productSalesReportList) {

        if(productSalesReportList.size() == 0){
            productSalesProfileLayout.setVisibility(View.GONE);
            return;
        }
        else{
            productSalesProfileLayout.setVisibility(View.VISIBLE);
        }
        // Clearing first keeps a repeated publish from stacking a second header and duplicate
        // rows.
        tableProductSalesReadings.removeAllViews();
        addTableRow(getString(R.string.date_profile), getString(R.string.total_amount),
                getString(R.string.total_margin), null, tableProductSalesReadings, "#D0D3D4");
        for ( ClientProductSalesReportRecord record: productSalesReportList ) {
            addTableRow(record.sale_date, record.totalSaleAmount,
                    record.totalMarginAmount, null, tableProductSalesReadings, "#e0fde0");
        }

    }

    /**
     * Three-column table of visit date, z-score and malnutrition status; the fourth tag is null.
     */
    private void publishPoshanReport(ArrayList<ClientPoshanReportRecord> poshanReportList) {

        if(poshanReportList.size() == 0){
            poshanProfileLayout.setVisibility(View.GONE);
            return;
        }
        else{
            poshanProfileLayout.setVisibility(View.VISIBLE);
        }
        poshanTableLayout.removeAllViews();
        addTableRow(getString(R.string.date_profile), getString(R.string.zscore),
                getString(R.string.malnurish_profile), null, poshanTableLayout, "#D0D3D4");
        for ( ClientPoshanReportRecord record: poshanReportList ) {
            addTableRow(record.visit_date, record.zscore,
                    record.malnurish, null, poshanTableLayout, "#e0fde0");
        }
    }

    /**
     * Four-column table; the hemoglobin and anemic columns come straight from the anemia report
     * strings.
     */
    private void publishAnemiaReport(ArrayList<ClientAnemiaReportRecord> anemiaReportList) {

        if(anemiaReportList.size() == 0){
            anemiaProfileLayout.setVisibility(View.GONE);
            return;
        }
        else{
            anemiaProfileLayout.setVisibility(View.VISIBLE);
        }
        anemiaTableLayout.removeAllViews();
        addTableRow(getString(R.string.date_profile), getString(R.string.service_type_profile),
                getString(R.string.hb_profile), getString(R.string.anemic_profile), anemiaTableLayout, "#D0D3D4");
        for ( ClientAnemiaReportRecord record: anemiaReportList ) {
            addTableRow(record.visit_date, record.service_type,
                    record.hb_level, record.is_anemic, anemiaTableLayout, "#e0fde0");
        }
    }

    /**
     * Four-column table; the second reading column holds the PPBS value or, when that is zero, the
     * random sugar value chosen in getDMReport.
     */
    private void publishDMReport(ArrayList<ClientDMReportRecord> dmReportList) {

        if(dmReportList.size() == 0){
            dmProfileLayout.setVisibility(View.GONE);
            return;
        }
        else{
            dmProfileLayout.setVisibility(View.VISIBLE);
        }
        dmTableLayout.removeAllViews();
        addTableRow(getString(R.string.date_profile), getString(R.string.service_type_profile),
                getString(R.string.fbs_profile), getString(R.string.ppbs_profile), dmTableLayout, "#D0D3D4");
        for ( ClientDMReportRecord record: dmReportList ) {
            addTableRow(record.visit_date, record.service_type,
                    record.fbs, record.ppbs, dmTableLayout, "#e0fde0");
        }
    }

    /**
     * Hides the section and returns when the report is empty. Otherwise it shows the section,
     * clears the table, and adds a header row in the header color followed by one row per record
     * in the row color, in the order the report was sorted.
     */
    private void publishBPReport(ArrayList<ClientBPReportRecord> bpReportList) {

        if(bpReportList.size() == 0){
            bpProfileLayout.setVisibility(View.GONE);
            return;
        }
        else{
            bpProfileLayout.setVisibility(View.VISIBLE);
        }
        bpTableLayout.removeAllViews();
        addTableRow(getString(R.string.date_profile), getString(R.string.service_type_profile),
                getString(R.string.weight_profile), getString(R.string.bp_profile), bpTableLayout, "#D0D3D4");
        for ( ClientBPReportRecord record: bpReportList ) {
            addTableRow(record.visit_date, record.service_type,
                    record.weight, record.bp, bpTableLayout, "#e0fde0");
        }
    }



    // The first cell is shown as a display date unless it is the header label
    private void addTableRow(String tag1,
                             String tag2, String tag3, String tag4, TableLayout tableLayout, String color) {

        // tag1 must be non-null, because equals is called on it. A data value whose text matched
        // the header label would also stay unconverted.
        TextView tvTag1 = getHeaderFieldView(!tag1.equals(getString(R.string.date_profile))?Utils.convertServerDateToDisplayFormat(tag1):tag1, color);
        TextView tvTag2 = getHeaderFieldView(tag2, color);
        TextView tvTag3 = getHeaderFieldView(tag3, color);
        // Stays null for three-column tables, so the row then gets only three cells.
        TextView tvTag4 = null;
        if (tag4 != null)
            tvTag4 = getHeaderFieldView(tag4, color);

        TableRow row = new TableRow(this);
        // The same params are set on the row and passed again to addView. The 1-pixel side and
        // 2-pixel top and bottom margins leave small gaps between rows.
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(1, 2, 1, 2);
        row.setPadding(0, 0, 0, 0);
        row.setLayoutParams(lp);
        row.addView(tvTag1);
        row.addView(tvTag2);
        row.addView(tvTag3);
        if (tag4 != null)
            row.addView(tvTag4);
        tableLayout.addView(row, lp);
    }

    /**
     * Appends a 1-pixel-high row with one cell spanning four columns to the blood pressure table
     * only, whichever report is being built.
     */
    private void addSeparatorRow() {
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(15, 0, 15, 0);
        row.setLayoutParams(lp);

        TextView tvTag1 = new TextView(this);
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // A span of 4 stretches the single cell across all four columns of the table.
        lp2.span = 4;
        tvTag1.setLayoutParams(lp2);
        tvTag1.setBackgroundColor(Color.parseColor("#d9d9d9"));
        tvTag1.setHeight(1);
        row.addView(tvTag1);

        bpTableLayout.addView(row, lp);
    }

    /**
     * Builds every cell, header and data alike, with the same look; only the text and background
     * color differ. Color.parseColor throws IllegalArgumentException for a color string it cannot
     * parse.
     */
    private TextView getHeaderFieldView(String value, String color) {
        TextView tagView = new TextView(this);
        tagView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        tagView.setGravity(Gravity.LEFT);
        tagView.setPadding(0,5,0,5);
        tagView.setText(value); // Sets the values for the display field
        tagView.setBackgroundColor(Color.parseColor(color));
        // COMPLEX_UNIT_PX sets the size in raw pixels, so it is not scaled by screen density or
        // the user's font size setting.
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
        return tagView;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Opens the profile editor with the current client; it takes a View so it can serve as a click
     * handler.
     */
    public void updateProfile(View view) {
        Intent i = new Intent(this, UpdateProfileActivity.class);
        i.putExtra("Client_Record",mLineListingSurvey);
        // The request code is matched in onActivityResult.
        startActivityForResult(i, Utils.REQUEST_EXIT);
    }

    /**
     * Only rows with a nonzero systolic average are kept; zero is taken as no reading. Rows are
     * labelled "BP" or "Wellness" by their source list, and the reading is joined as
     * systolic/diastolic, so 120 and 80 give "120/80".
     */
    public ArrayList<ClientBPReportRecord> getBPReport (ArrayList<BpdmService> bpDMServiceList, ArrayList<WellnessService> wellnessServiceList) {
        ArrayList<ClientBPReportRecord> bpReportList = new ArrayList<ClientBPReportRecord>();
        for(int i=0; i<bpDMServiceList.size(); i++) {
            BpdmService service = bpDMServiceList.get(i);
            if(service.bp_avg_sys != 0) {
                ClientBPReportRecord record = new ClientBPReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "BP";
                record.weight = String.valueOf(service.weight);
                record.bp = service.bp_avg_sys + "/" + service.bp_avg_dia;
                bpReportList.add(record);
            }
        }
        for(int i=0; i<wellnessServiceList.size(); i++) {
            WellnessService service = wellnessServiceList.get(i);
            if(service.bp_avg_sys != 0) {
                ClientBPReportRecord record = new ClientBPReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "Wellness";
                record.weight = String.valueOf(service.weight);
                record.bp = service.bp_avg_sys + "/" + service.bp_avg_dia;
                bpReportList.add(record);
            }

        }
        // Collections.sort is stable, so two rows with the same date keep their insertion order,
        // with the "BP" row before the "Wellness" row.
        Collections.sort(bpReportList);
        return bpReportList;
    }

    /**
     * A row is kept when any of its fasting, PPBS or random sugar levels is nonzero. A zero
     * fasting level shows as an empty string. The second column takes PPBS first and falls back to
     * random sugar, so PPBS 0 with random 140 gives "140", PPBS 160 with random 140 gives "160",
     * and both zero give "".
     */
    public ArrayList<ClientDMReportRecord> getDMReport (ArrayList<BpdmService> bpDMServiceList, ArrayList<WellnessService> wellnessServiceList) {
        ArrayList<ClientDMReportRecord> dmReportList = new ArrayList<ClientDMReportRecord>();
        for(int i=0; i<bpDMServiceList.size(); i++) {
            BpdmService service = bpDMServiceList.get(i);
            if(service.fbs_level != 0 || service.ppbs_level != 0 || service.random_sugar_level!=0) {
                ClientDMReportRecord record = new ClientDMReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "DM";
                record.fbs = service.fbs_level == 0? "":String.valueOf(service.fbs_level);
                if(service.ppbs_level == 0 && service.random_sugar_level==0) {
                    record.ppbs="";
                }
                else if(service.ppbs_level == 0) {
                    record.ppbs = String.valueOf(service.random_sugar_level);
                }
                else {
                    record.ppbs = String.valueOf(service.ppbs_level);
                }

                dmReportList.add(record);
            }
        }
        for(int i=0; i<wellnessServiceList.size(); i++) {
            WellnessService service = wellnessServiceList.get(i);
            if(service.fbs_level != 0 || service.ppbs_level != 0 || service.random_sugar_level!=0) {
                ClientDMReportRecord record = new ClientDMReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "Wellness";
                record.fbs = service.fbs_level == 0? "":String.valueOf(service.fbs_level);
                if(service.ppbs_level == 0 && service.random_sugar_level==0) {
                    record.ppbs="";
                }
                else if(service.ppbs_level == 0) {
                    record.ppbs = String.valueOf(service.random_sugar_level);
                }
                else {
                    record.ppbs = String.valueOf(service.ppbs_level);
                }
                dmReportList.add(record);
            }

        }
        Collections.sort(dmReportList);
        // Writes each sorted row to the debug log as date, type and both readings.
        for(int i=0;i<dmReportList.size();i++)
            Log.d("DMDMDMDMDMDM", dmReportList.get(i).visit_date + " " + dmReportList.get(i).service_type + " " +dmReportList.get(i).fbs + " " + dmReportList.get(i).ppbs);
        return dmReportList;
    }

    /**
     * A hemoglobin level of zero counts as no test and is skipped; is_anemic is copied as the
     * source string without being checked.
     */
    public ArrayList<ClientAnemiaReportRecord> getAnemiaReport (ArrayList<AnemiaService> anemiaServiceList, ArrayList<WellnessService> wellnessServiceList) {
        ArrayList<ClientAnemiaReportRecord> anemiaReportList = new ArrayList<ClientAnemiaReportRecord>();
        for(int i=0; i<anemiaServiceList.size(); i++) {
            AnemiaService service = anemiaServiceList.get(i);
            if(service.hb_level != 0) {
                ClientAnemiaReportRecord record = new ClientAnemiaReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "Anemia";
                record.hb_level = String.valueOf(service.hb_level);
                record.is_anemic = service.is_anemic;
                anemiaReportList.add(record);
            }
        }
        for(int i=0; i<wellnessServiceList.size(); i++) {
            WellnessService service = wellnessServiceList.get(i);
            if(service.hb_level != 0) {
                ClientAnemiaReportRecord record = new ClientAnemiaReportRecord();
                record.visit_date = service.visit_date;
                record.service_type = "Wellness";
                record.hb_level = String.valueOf(service.hb_level);
                record.is_anemic = service.is_anemic;
                anemiaReportList.add(record);
            }
        }
        // Newest first, with Anemia rows before Wellness rows when dates are equal, because the
        // sort is stable.
        Collections.sort(anemiaReportList);
        for(int i=0;i<anemiaReportList.size();i++)
            Log.d("AnemiaAnemia", anemiaReportList.get(i).visit_date + " " + anemiaReportList.get(i).service_type + " " + anemiaReportList.get(i).hb_level + " " +anemiaReportList.get(i).is_anemic);
        return anemiaReportList;
    }

    /**
     * Unlike the other builders, every nutrition row is kept with no zero filter, so a zero
     * z-score still appears as a row.
     */
    public ArrayList<ClientPoshanReportRecord> getPoshanReport (ArrayList<PoshanService> poshanServiceList) {
        ArrayList<ClientPoshanReportRecord> poshanReportList = new ArrayList<ClientPoshanReportRecord>();
        for(int i=0; i<poshanServiceList.size(); i++) {
            PoshanService service = poshanServiceList.get(i);
            ClientPoshanReportRecord record = new ClientPoshanReportRecord();
            record.visit_date = service.visit_date;
            record.zscore = String.valueOf(service.z_score);
            record.malnurish= service.malnutrition_status;
            poshanReportList.add(record);
        }
        Collections.sort(poshanReportList);
        for(int i=0;i<poshanReportList.size();i++)
            Log.d("PoshanPoshan", poshanReportList.get(i).visit_date + " " + poshanReportList.get(i).zscore + " " + poshanReportList.get(i).malnurish);
        return poshanReportList;
    }

    /**
     * Keeps every sale row, converting both amounts with String.valueOf, then sorts by sale date.
     */
    public ArrayList<ClientProductSalesReportRecord> getProductSalesReport (ArrayList<ProductSales> productSalesList) {
        ArrayList<ClientProductSalesReportRecord> productSalesReportList = new ArrayList<ClientProductSalesReportRecord>();
        for(int i=0; i<productSalesList.size(); i++) {
            ProductSales sale = productSalesList.get(i);
            ClientProductSalesReportRecord record = new ClientProductSalesReportRecord();
            record.sale_date = sale.saleDate;
            record.totalSaleAmount = String.valueOf(sale.totalSaleAmount);
            record.totalMarginAmount = String.valueOf(sale.totalMarginAmount);
            productSalesReportList.add(record);
        }
        Collections.sort(productSalesReportList);
        for(int i=0;i<productSalesReportList.size();i++)
            Log.d("SalesSales", productSalesReportList.get(i).sale_date + " " + productSalesReportList.get(i).totalSaleAmount + " " + productSalesReportList.get(i).totalMarginAmount);
        return productSalesReportList;
    }

    /**
     * On RESULT_OK from the editor started with REQUEST_EXIT, this screen passes RESULT_OK to its
     * own caller and finishes instead of keeping the profile loaded in onCreate. Any other result
     * leaves it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Utils.REQUEST_EXIT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK, null);
                finish();
            }
        }
    }

    // Report records sort newest date first
    public class ClientBPReportRecord implements Comparable<ClientBPReportRecord>{
        /**
         * Every report record type keeps all values as display strings, and the date goes through
         * display conversion only when the row is added.
         */
        String visit_date;
        String service_type;
        String weight;
        String bp;
        public int compareTo(@NonNull ClientBPReportRecord other) {
                // Reversing the operands gives descending order. The comparison is by string, so
                // it follows time only when dates are stored in a form that sorts lexically, such
                // as yyyy-MM-dd, and visit_date must be non-null on both sides.
                return other.visit_date.compareTo(this.visit_date);
        }
    }
    /**
     * Row of the diabetes table: date, source label, fasting value and PPBS or random sugar value.
     */
    public class ClientDMReportRecord implements Comparable<ClientDMReportRecord>{
        String visit_date;
        String service_type;
        String fbs;
        String ppbs;
        public int compareTo(@NonNull ClientDMReportRecord other) {
            return other.visit_date.compareTo(this.visit_date);
        }
    }
    /**
     * Row of the anemia table: date, source label, hemoglobin text and anemic flag text.
     */
    public class ClientAnemiaReportRecord implements Comparable<ClientAnemiaReportRecord>{
        String visit_date;
        String service_type;
        String hb_level;
        String is_anemic;
        public int compareTo(@NonNull ClientAnemiaReportRecord other) {
            return other.visit_date.compareTo(this.visit_date);
        }
    }
    /**
     * Row of the nutrition table: date, z-score text and malnutrition status.
     */
    public class ClientPoshanReportRecord implements Comparable<ClientPoshanReportRecord>{
        String visit_date;
        String zscore;
        String malnurish;
        public int compareTo(@NonNull ClientPoshanReportRecord other) {
            return other.visit_date.compareTo(this.visit_date);
        }
    }

    /**
     * Row of the product sales table; it is ordered by sale_date rather than visit_date.
     */
    public class ClientProductSalesReportRecord implements Comparable<ClientProductSalesReportRecord>{
        String sale_date;
        String totalSaleAmount;
        String totalMarginAmount;
        public int compareTo(@NonNull ClientProductSalesReportRecord other) {
            return other.sale_date.compareTo(this.sale_date);
        }
    }

}

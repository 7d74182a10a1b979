/*
 * Shows a searchable list of line-listing records for the service named in the
 * "Initiating_Activity" extra, loaded once with an age value picked for that service. A tap sends
 * the record to that service's screen, but Anemia and Poshan clients must first pass a visit-date
 * check. In "linelisting" mode a floating button adds a family, and an empty list goes straight to
 * adding one and closes this screen. Each child screen is started with Utils.REQUEST_EXIT, so a
 * RESULT_OK coming back also closes this list and passes RESULT_OK to its caller.
 */
package net.quadavo.linelisting;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadavo.R;
import net.quadavo.anemia.AnemiaActivity;
import net.quadavo.anemia.AnemiaService;
import net.quadavo.bpdm.BpdmActivity;
import net.quadavo.clientprofile.ClientProfileActivity;
import net.quadavo.db.DBAdapter;
import net.quadavo.poshan.PoshanActivity;
import net.quadavo.productsales.ProductListActivity;
import net.quadavo.utils.Utils;
import net.quadavo.wellness.WellnessActivity;

public class LinelistingList extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener  {

    /**
     * Service name taken from the launching intent; it picks the age filter, the title, the
     * adapter style, whether the add button shows, and where a tapped record is sent.
     */
    String serviceRequest="";
    /**
     * Full, unfiltered list loaded once in onCreate; onQueryTextChange gives it back to the
     * adapter before every filter, so each search starts from all records.
     */
    ArrayList<LineListingSurvey> mClientList;
    ListView listview;
    TextView inputSearch;
    LinelistAdapter mClientListAdapter;
    MenuItem searchMenuItem;
    SearchView searchView;
    /**
     * Record tapped most recently; it is passed on to the service screen.
     */
    LineListingSurvey mLineListingSurvey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linelistinglist);

        serviceRequest = getIntent().getStringExtra("Initiating_Activity");

        //get client list from db. For some services, only clients within specified age limits are targetted.
        int targetted_clients_age = getRequestAge(serviceRequest);
        // The database is opened only for this one load and closed right after; the list is not
        // reloaded while the screen stays open.
        DBAdapter mDbAdapter = new DBAdapter(this);
        mDbAdapter.Open();
        mClientList = mDbAdapter.getAllLinelistingRecord(targetted_clients_age);
        mDbAdapter.Close();
        listview = (ListView) findViewById(R.id.linelistinglist_view);
        inputSearch = (TextView)findViewById(R.id.inputSearch);

        //For "Add New Family" services, set floating button to + so new family can be added
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        String listViewTitle = getString(R.string.clients);
        // The add button is hidden by default, and only the "linelisting" mode shows it, with the
        // title switched to families.
        fab.setVisibility(View.GONE);

        if (serviceRequest.equals("linelisting")) {
            fab.setVisibility(View.VISIBLE);
            listViewTitle = getString(R.string.families);
        }

        //If no clients exist, start Linelisting workflow -- add a new client/family
        if (mClientList.size() == 0 && serviceRequest.equals("linelisting")) {
           // numFlag 0 makes the helper finish this list before launching, so with no families the
           // user goes straight to the add screen and never sees an empty list.
           startLinelistActivityWithContext("Add_New_Family", null, 0);
        }
        else {
            Utils.setActionBar(this, listViewTitle);

            if (serviceRequest.equals("linelisting")) {
                mClientListAdapter = new LinelistAdapter(this, mClientList, "family");

            }
            else
                mClientListAdapter = new LinelistAdapter(this, mClientList);

            listview.setAdapter(mClientListAdapter);
            // ListView's own type-to-filter is turned off, because filtering comes from the search
            // view through onQueryTextChange.
            listview.setTextFilterEnabled(false);
            listview.setOnItemClickListener(this);

            //on click of + button, add new family starts linelisting activity in workflow mode
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // numFlag 1 keeps this list open under the add screen, so onActivityResult can
                    // close it when that screen returns RESULT_OK.
                    startLinelistActivityWithContext("Add_New_Family", null, 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView)searchMenuItem.getActionView();

        // Searchable info is attached only when the search service is available; the query
        // listener is set either way, so live filtering still works.
        if (null !=searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item comes from the adapter, which may hold a filtered subset, so the
        // position is not used to index mClientList directly.
        mLineListingSurvey = (LineListingSurvey) parent.getItemAtPosition(position);

        startServiceActivity(mLineListingSurvey);

    }

    /**
     * Every branch passes the record as "Client_Record" and uses request code Utils.REQUEST_EXIT, which
     * onActivityResult checks. Anemia and Poshan can refuse the client, and then nothing is
     * launched. An unknown service does nothing.
     */
    public void startServiceActivity(LineListingSurvey mLineListingSurvey) {
        Intent intent;
        switch (serviceRequest) {
            case  "linelisting":
                // Line-listing goes through the helper, which sends the record under the
                // "Add_New_Client" key and keeps this list running.
                startLinelistActivityWithContext("Add_New_Client",mLineListingSurvey, 1);
                break;

            case  "Profile":
                intent = new Intent(this, ClientProfileActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
            case  "Wellness":
                intent = new Intent(this, WellnessActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
            case  "Product_Sales":
                intent = new Intent(this, ProductListActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
            case  "BPDM":
                intent = new Intent(this, BpdmActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
            case  "Anemia":
                if (!validateAnemiaClient(mLineListingSurvey))
                    return;
                intent = new Intent(this, AnemiaActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
            case  "Poshan":
                if (!validatePoshanClient(mLineListingSurvey))
                    return;
                intent = new Intent(this, PoshanActivity.class);
                intent.putExtra("Client_Record", mLineListingSurvey);
                startActivityForResult(intent, Utils.REQUEST_EXIT);
                break;
        }
    }

    /**
     * Blocks a new Poshan visit while the stored latest visit date is today or later. The dates
     * are compared as strings, so both must use the same fixed-width, year-first server format for
     * the order to be right. A null or empty date means there was no earlier visit, and the client
     * is allowed.
     */
    private boolean validatePoshanClient(LineListingSurvey mLineListingSurvey) {
        //check if latest visit is later than today's date, if not valid
        DBAdapter mDbadapter = new DBAdapter(this);
        mDbadapter.Open();
        String latest_visit = mDbadapter.latestPoshanDateForClient(mLineListingSurvey.client_id);
        mDbadapter.Close();

        if (latest_visit != null) {
            if (!latest_visit.equals("")) {
                if (latest_visit.compareTo(Utils.getCurrentDateForServer()) >= 0) {
                    Utils.showToast(this, getString(R.string.poshan_next_visit_err));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Any value other than an empty string, the all-zero date text or the literal "null" counts as
     * a recorded closure date.
     */
    private boolean isCaseClosed(String closure_date) {
        return (!closure_date.equals("") &&  !closure_date.equals("0000-00-00") &&  !closure_date.equals("null"));

    }

    /**
     * Checks are done in order: a closed case is refused without a database lookup; a client with
     * no anemia records is allowed as a first visit; otherwise the latest next_visit_date across
     * all records must be before today. The toast then shows the date that blocks the visit.
     */
    private boolean validateAnemiaClient(LineListingSurvey mLineListingSurvey) {
        if (isCaseClosed(mLineListingSurvey.anemia_case_closure_date)) {
            Utils.showToast(this, getString(R.string.case_closed));
            return false;
        }

        DBAdapter mDbadapter = new DBAdapter(this);
        mDbadapter.Open();
        ArrayList<AnemiaService>  mAnemiaService  = mDbadapter.getAnemiaRecordsForClient(mLineListingSurvey.client_id);
        mDbadapter.Close();
        //If its first time, then no need to check.
        if (mAnemiaService.size() == 0)  //no records
            return true;

        //Find last visit, more than today's date, not valid
        String latest_visit = "2000-01-01";
        // The seed date in latest_visit is a floor: the loop keeps the largest next_visit_date by
        // string order, and any record below the seed is ignored.
        for (AnemiaService as: mAnemiaService) {
            String next_visit_date = as.next_visit_date;
            if (next_visit_date.compareTo(latest_visit) > 0)
                latest_visit = next_visit_date;
        }
        if (latest_visit.compareTo(Utils.getCurrentDateForServer())>= 0) {
            Utils.showToast(this, getString(R.string.next_visit_date_err) + " " + latest_visit);
            return false;
        }
        return true;
    }

    /**
     * Any open search is collapsed and its query cleared before leaving, so the list is unfiltered
     * when the user returns. The record goes only with "Add_New_Client", under that same key.
     * numFlag 0 finishes this list before the launch; any other value keeps it open to receive the
     * result.
     */
    private void startLinelistActivityWithContext(String requestType, LineListingSurvey mLineListingSurvey, int numFlag) {
        if (null != searchView) {
            if (searchView.isShown()) {
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        }
        Intent intent = new Intent(this, LinelistingActivity.class);
        intent.putExtra("Client_or_Family", requestType);
        if (requestType.equals("Add_New_Client"))
            intent.putExtra(requestType, mLineListingSurvey);
        if (numFlag == 0)
            this.finish();

        startActivityForResult(intent, Utils.REQUEST_EXIT);
    }


    /**
     * Each service maps to an age constant from Utils. Only linelisting, Poshan and BPDM have
     * their own value; every other service, Anemia included, gets Utils.ALL_AGE.
     */
    private int getRequestAge(String service) {
        int targetted_age = Utils.ALL_AGE; // by default its 0 for all the clients

        switch (service) {
            case "linelisting":
                targetted_age = Utils.LINELIST_AGE;
                break;
            case "Poshan":
                targetted_age = Utils.POSHAN_AGE;
                break;
            case "BPDM":
                targetted_age = Utils.BPDM_AGE;
                break;
            default: targetted_age = Utils.ALL_AGE;
        }
        return  targetted_age;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Resetting the adapter to the full list before filtering means that deleting characters
     * widens the results again instead of narrowing a list that was already filtered.
     */
    @Override
    public boolean onQueryTextChange(String text) {
        mClientListAdapter.setClientList(mClientList);
        mClientListAdapter.getFilter().filter(text);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from a screen started with REQUEST_EXIT closes this list. The same
        // result is passed upward, so one finished service can unwind several screens. Any other
        // result leaves the list showing.
        if (requestCode == Utils.REQUEST_EXIT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }
}

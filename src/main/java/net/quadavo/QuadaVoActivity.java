/*
 * Home screen shown after login. Each image button either opens a module list, opens the reports
 * screen, or starts a full resync. Module buttons go through startMayaActivity, which checks local
 * table counts and then launches LinelistingList with the module name and a result request code,
 * so a RESULT_OK reply closes this screen too. The sync button clears local tables and starts a
 * chain of server downloads: each finished table arrives as a COM.MAYA.MIGRATION.VALID broadcast,
 * and the receiver requests the next table and updates the shared progress dialog until the last
 * table dismisses it.
 */
package net.quadavo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import net.quadavo.db.DBAdapter;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LinelistingList;
import net.quadavo.reports.HNRevenueActivity;
import net.quadavo.sfqueue.SFQueuePresenter;
import net.quadavo.sfqueue.ServerGetRequests;
import net.quadavo.utils.Utils;

public class QuadaVoActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton btnlinelisting,btnanemia,btnposhan,btnproduct,btnreports, btnbpdm, btnwellness, btnsync, btnclients;
    /**
     * The receiver and its filter are built once in onCreate, but the receiver is registered only
     * between onStart and onStop.
     */
    ReceiveIsValidMigration mMigrationStatus;
    IntentFilter filter;
    /**
     * Created by startMigrateData and then used by the migration receiver to show progress and to
     * close at the end or on error; it is null until the first sync starts.
     */
    ProgressDialog mProgressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadavo);
        // The action bar is hidden only when the theme provides one; getSupportActionBar returns
        // null otherwise.
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        btnlinelisting = (ImageButton) findViewById(R.id.btnlinelisting);
        btnlinelisting.setOnClickListener(this);

        btnanemia = (ImageButton)findViewById(R.id.btnanemia);
        btnanemia.setOnClickListener(this);

        btnposhan = (ImageButton)findViewById(R.id.btnposhan);
        btnposhan.setOnClickListener(this);

        btnreports = (ImageButton)findViewById(R.id.btnreports);
        btnreports.setOnClickListener(this);

        btnproduct = (ImageButton) findViewById(R.id.btnproduct);
        btnproduct.setOnClickListener(this);

        btnbpdm = (ImageButton)findViewById(R.id.btnbpdm);
        btnbpdm.setOnClickListener(this);

        btnwellness = (ImageButton)findViewById(R.id.btnwellness);
        btnwellness.setOnClickListener(this);

        btnsync = (ImageButton)findViewById(R.id.btnsync);
        btnsync.setOnClickListener(this);

        btnclients = (ImageButton)findViewById(R.id.btnclients);
        btnclients.setOnClickListener(this);

        filter = new IntentFilter("COM.MAYA.MIGRATION.VALID");
        mMigrationStatus = new ReceiveIsValidMigration();

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Each module button passes a screen name and a record type constant. The name decides
            // which count checks apply in startMayaActivity and is forwarded to LinelistingList.
            case R.id.btnlinelisting:
                startMayaActivity("linelisting", Utils.LINELIST_AGE);
                break;
            case R.id.btnanemia:
                startMayaActivity("Anemia", Utils.ALL_AGE);
                break;
            case R.id.btnposhan:
                startMayaActivity("Poshan", Utils.POSHAN_AGE);
                break;
            case R.id.btnreports:
                // Reports open directly, with no count checks and no result request, so returning
                // from them never finishes this screen.
                startActivity(new Intent(QuadaVoActivity.this,HNRevenueActivity.class));
                break;
            case R.id.btnproduct:
                startMayaActivity("Product_Sales", Utils.ALL_AGE);
                break;
            case R.id.btnbpdm:
                startMayaActivity("BPDM", Utils.BPDM_AGE);
                break;
            case R.id.btnwellness:
                startMayaActivity("Wellness", Utils.ALL_AGE);
                break;
            case R.id.btnsync:
                migrateData();
                break;
            case R.id.btnclients:
                startMayaActivity("Profile", Utils.ALL_AGE);
                break;
            default:
                break;

        }
    }
    private void startMayaActivity(String className, int recordType){
        DBAdapter adapter = new DBAdapter(this);
        adapter.Open();
        // The client count is the number of line-listing records matching recordType, for example
        // Utils.BPDM_AGE for the BPDM screen.
        long clientCount = adapter.getAllLinelistingRecord(recordType).size(); // 0 or more records
        long productCount = adapter.getRecordCount("product_catalog");
        long serviceCount = adapter.getRecordCount("services");
        adapter.close();
        // Checks run in order and the first failing one wins: the product catalogue is checked
        // only for Product_Sales, services only for the four service screens, then clients for
        // every screen but linelisting. For example, BPDM with 5 services and 0 matching clients
        // shows zero_clients, while Product_Sales with 0 products shows zero_products even if
        // clients exist.
        if(productCount == 0 && className.equals("Product_Sales")){
            Utils.showToast(this, getString(R.string.zero_products));
        }else if(serviceCount == 0 && (className.equals("Anemia")||className.equals("Poshan")||className.equals("BPDM")||className.equals("Wellness"))) {
            Utils.showToast(this, getString(R.string.zero_services));
        }else if(clientCount == 0 && !className.equals("linelisting")){
            Utils.showToast(this, getString(R.string.zero_clients));
        }else{
            // The Initiating_Activity extra tells LinelistingList which module opened it;
            // REQUEST_EXIT is matched again in onActivityResult.
            Intent linelistintent = new Intent(QuadaVoActivity.this,LinelistingList.class);
            linelistintent.putExtra("Initiating_Activity",className);
            startActivityForResult(linelistintent, Utils.REQUEST_EXIT);

        }
    }
    /**
     * A confirmation is asked only when product_catalog, services or linelist already hold rows;
     * an empty database syncs straight away.
     */
    private void migrateData(){
        /*
        * 1. If SFQ empty then proceed to migrate data from server to local database.
        * 2. If proceed then ask the user if he is sure to sync the data.
        * 3. If sync then clear all the table and migrate data
        *
        *
        * */


        SFQueuePresenter sfqPresenter = new SFQueuePresenter(this);
        long sfqCount = sfqPresenter.getSFQRecordCount();

        // Any queued record stops the sync here with a toast, and nothing is deleted or requested.
        if( sfqCount > 0){
            Utils.showToast(this, getString(R.string.sfq_not_empty));
        }else{
            // check the database table count if its yes then show the message to clear the table
            DBAdapter adapter = new DBAdapter(QuadaVoActivity.this);
            adapter.Open();
            long product_Count = adapter.getRecordCount("product_catalog");
            long service_Count = adapter.getRecordCount("services");
            long linelist_Count = adapter.getRecordCount("linelist");
            adapter.close();

            if(product_Count>0 || service_Count>0 || linelist_Count>0){
                // show the confirm dialog if required
                new AlertDialog.Builder(this)
                        .setMessage(this.getString(R.string.sync_sure))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startMigrateData();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            } else{
                startMigrateData();
            }
        }
    }

    /**
     * The progress dialog is shown before the tables are cleared. Only product_catalog is
     * requested here; every later table is requested by the migration receiver when the previous
     * table's broadcast arrives, so the chain advances only while that receiver is registered.
     */
    private void startMigrateData(){
        // show the progress dialog for the migration of data
        mProgressDialog = new ProgressDialog(QuadaVoActivity.this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setProgress(0);
        mProgressDialog.show();


        // truncate all the tables before migrating the data
        DBAdapter adapter = new DBAdapter(QuadaVoActivity.this);
        adapter.Open();
        adapter.deleteAllTables();
        adapter.close();

        // 1. make server call for table product catalog
        ServerGetRequests serverGetRequests = new ServerGetRequests(QuadaVoActivity.this);
        serverGetRequests.getJSONObjectFromServer("product_catalog");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering with Utils.BROADCAST_PERMISSION means only senders holding that permission
        // reach the receiver.
        registerReceiver(mMigrationStatus,filter,Utils.BROADCAST_PERMISSION,null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mMigrationStatus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LinelistingList launches use REQUEST_EXIT. A RESULT_OK reply closes the home screen
        // as well, and any other result keeps it open.
        if(requestCode == Utils.REQUEST_EXIT){
            if(resultCode==RESULT_OK){
                // finish the activity on result ok from line listing activity
                finish();
            }
        }
    }


    /**
     * Advances the sync one table per broadcast, in this order: product_catalog, services,
     * z_score, linelist, bpdm, wellness, anemia, poshan, product_sale. A missing error extra, a
     * null record name, or an error text other than "false" ends the chain and dismisses the
     * dialog.
     */
    private class ReceiveIsValidMigration extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
            The broadcast carries an "error" flag and the name of the table just synced ("record").
            Each synced table triggers the request for the next one.
            * */
            Bundle bundle = intent.getExtras();
            // A missing bundle or missing error extra is treated as a failure: the dialog is
            // dismissed with no message.
            if (bundle != null && bundle.getString("error") != null) {
                // get the errors from the server and display the messages
                String errors = bundle.getString("error");
                // "false" means the named table was synced. Any other string is taken as the
                // server's error text and shown as a toast in the else branch.
                if(errors == null || errors.equals("false")){
                    String table = bundle.getString("record");
                    if(table != null) {
                        ServerGetRequests serverGetRequests = new ServerGetRequests(context);
                        switch (table) {
                            case "product_catalog":
                                serverGetRequests.getJSONObjectFromServer("services");
                                // The dialog message names the table that just finished and is set
                                // after the next request is issued. For example, when
                                // product_catalog arrives, services is requested and product_sync
                                // is shown.
                                mProgressDialog.setMessage(context.getString(R.string.product_sync));
                                break;
                            case "services":
                                serverGetRequests.getJSONObjectFromServer("z_score");
                                mProgressDialog.setMessage(context.getString(R.string.service_sync));
                                break;
                            case "z_score":
                                // From linelist onward, requests carry the login id that
                                // LoginActivity saved at sign-in, so these tables are fetched for
                                // the current user.
                                String loginId = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("linelist",loginId);
                                mProgressDialog.setMessage(context.getString(R.string.zscore_sync));
                                break;
                            case "linelist":
                                String cha = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("bpdm",cha);
                                mProgressDialog.setMessage(context.getString(R.string.linelisting_sync));
                                break;
                            case "bpdm":
                                cha = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("wellness",cha);
                                mProgressDialog.setMessage(context.getString(R.string.bpdm_sync));
                                break;
                            case "wellness":
                                cha = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("anemia",cha);
                                mProgressDialog.setMessage(context.getString(R.string.wellness_sync));
                                break;
                            case "anemia":
                                cha = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("poshan",cha);
                                mProgressDialog.setMessage(context.getString(R.string.anemia_sync));
                                break;
                            case "poshan":
                                cha = SharedPref.get_CurrentUserLoginId(QuadaVoActivity.this);
                                serverGetRequests.getJSONObjectFromServer("product_sale",cha);
                                mProgressDialog.setMessage(context.getString(R.string.poshan_sync));
                                break;
                            // product_sale is the last step: no further request is made, the
                            // dialog closes and a completion toast is shown.
                            case "product_sale":
                                mProgressDialog.setMessage(context.getString(R.string.sale_sync));
                                // stop the dialog
                                mProgressDialog.dismiss();
                                Utils.showToast(context, context.getString(R.string.syncDataCompleted));
                                break;
                            // An unrecognised table name makes no request and leaves the dialog
                            // showing.
                            default:
                                break;
                        }
                    }else{
                        mProgressDialog.dismiss();
                    }
                }else{
                    mProgressDialog.dismiss();
                    Utils.showToast(context, errors);
                }
            }else{
                mProgressDialog.dismiss();
            }
        }//onReceive
    }
}//class

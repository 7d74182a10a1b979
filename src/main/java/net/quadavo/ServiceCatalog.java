package net.quadavo;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.quadavo.db.DBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the server's service catalogue into the local services table and back into objects.
 * insertServiceCatalog turns each JSON entry into a column map through prepareServiceMap and
 * inserts it. getService and getServiceRecord build ServiceCatalog objects from stored rows.
 */
public class ServiceCatalog implements Serializable {
    public String marginPerService;
    String serviceId;
    public String serviceFee;
    int isActive;
    String TAG = "Service Catalog";

    /**
     * All four values are read with getString, so a missing key throws JSONException and numbers
     * arrive in their string form.
     */
    public Map<String, Object> prepareServiceMap(JSONObject serviceObject) throws JSONException {
        Map<String, Object> serviceRecord = new HashMap<>();
        serviceRecord.put("serviceId", serviceObject.getString("serviceId"));
        serviceRecord.put("serviceFee", serviceObject.getString("serviceFee"));
        serviceRecord.put("marginPerService", serviceObject.getString("marginPerService"));
        serviceRecord.put("isActive", serviceObject.getString("isActive"));
        return serviceRecord;
    }
    /**
     * Expects the entries under "servicecatalog"; an empty array inserts nothing. A JSONException
     * from any entry is rethrown to the caller, after the adapter has been closed in finally.
     */
    public void insertServiceCatalog(Context context, JSONObject response) throws JSONException {
        DBAdapter adapter = new DBAdapter(context);
        adapter.Open();

        Log.d(TAG, response.toString());
        JSONArray servicesJSONArray;
        try {
            servicesJSONArray = response.getJSONArray("servicecatalog");
            Map<String, Object> jsonObjectSMap;
            Log.d(TAG, servicesJSONArray.toString());

            for(int i=0; i<servicesJSONArray.length(); i++){
                JSONObject jsonObject = servicesJSONArray.getJSONObject(i);
                jsonObjectSMap =prepareServiceMap(jsonObject);
                Log.d(TAG, jsonObjectSMap.toString());
                adapter.insertRecordInDB(jsonObjectSMap, "services");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            adapter.Close();
        }

    }
    public ServiceCatalog getService(Context context, String serviceId){

        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();
        ServiceCatalog service  = dbAdapter.getService(serviceId);
        dbAdapter.Close();
        return service;
    }
    /**
     * Reads only the cursor's current row, so the caller must position the cursor first;
     * getColumnIndex returns -1 for a column the row lacks.
     */
    public ServiceCatalog getServiceRecord(Cursor cursor){
        ServiceCatalog s = new ServiceCatalog();
        s.serviceId = cursor.getString(cursor.getColumnIndex("serviceId"));
        s.serviceFee = cursor.getString(cursor.getColumnIndex("serviceFee"));
        s.marginPerService = cursor.getString(cursor.getColumnIndex("marginPerService"));
        s.isActive = cursor.getInt(cursor.getColumnIndex("isActive"));

        return s;
    }
}

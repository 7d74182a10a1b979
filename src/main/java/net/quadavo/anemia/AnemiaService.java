/*
 * Holds one anemia visit and converts it between a column map, a database cursor row and migration
 * JSON. prepareAnemiaServiceMap is the shared step: the activity fills the fields and calls it,
 * and prepareAnemiaForMigration fills a fresh instance from JSON before calling it.
 * insertAnemiaServiceRecord writes the map to the "anemia" table, updates the client's line list
 * entry, then passes a JSON copy with the case closure date to insertRecordInSFQ.
 * insertAnemiaTable repeats the insert for each element of a JSON array.
 */
package net.quadavo.anemia;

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

public class AnemiaService implements Serializable {
    private String TAG = AnemiaService.class.getSimpleName();
    int id;
    public String visit_date;
    String location;
    double service_fees;
    double marginOnFees;
    double weight;
    int height;
    public double hb_level;
    public String next_visit_date;
    String doctor_referral;
    public String is_anemic;
    public String client_id;
    String hnId;

    /**
     * Null string fields are left out, but numeric fields are always put in, so an unset weight
     * appears as 0.0 and an unset height as 0.
     */
    public Map<String, Object> prepareAnemiaServiceMap(){
        Map <String, Object> map = new HashMap<>();
        if(visit_date != null)
            map.put("visit_date", visit_date);

        if(location != null)
            map.put("location", location);

        map.put("service_fees", service_fees);
        map.put("marginOnFees", marginOnFees);
        map.put("weight", weight);
        map.put("height", height);
        map.put("hb_level",hb_level);

        if(next_visit_date != null)
            map.put("next_visit_date", next_visit_date);

        if(doctor_referral != null)
            map.put("doctor_referral", doctor_referral);

        if(is_anemic != null)
            map.put("is_anemic", is_anemic);

        if(client_id != null)
            map.put("client_id", client_id);

        if(hnId != null)
            map.put("hnId", hnId);

        return map;
    }

    /**
     * The map must hold client_id, weight and height, because toString is called on each of them.
     * The caller's map is changed in place.
     */
    public void insertAnemiaServiceRecord(Context context, String caseClosureDate, Map<String, Object> map){
        DBAdapter mDBAdapter = new DBAdapter(context);
        mDBAdapter.Open();
        mDBAdapter.insertRecordInDB(map, "anemia");
        mDBAdapter.updateServiceParamsInLinelist(map.get("client_id").toString(), map.get("weight").toString(), map.get("height").toString(), "anemia_case_closure_date", caseClosureDate);
        //Adding case closure date in MAP params for server insertion
        map.put("anemia_case_closure_date", caseClosureDate);
        mDBAdapter.insertRecordInSFQ(new JSONObject(map).toString(), "anemia/create.php", "POST");
        mDBAdapter.Close();
    }

    /**
     * Reads only the cursor's current row without moving it; id is left at its default.
     */
    public AnemiaService getAnemiaService(Cursor c){
        AnemiaService anemiaService = new AnemiaService();
        anemiaService.visit_date =  c.getString(c.getColumnIndex("visit_date"));
        anemiaService.location = c.getString(c.getColumnIndex("location"));
        anemiaService.service_fees = c.getDouble(c.getColumnIndex("service_fees"));
        anemiaService.marginOnFees = c.getDouble(c.getColumnIndex("marginOnFees"));
        anemiaService.weight = c.getDouble(c.getColumnIndex("weight"));
        anemiaService.height = c.getInt(c.getColumnIndex("height"));
        anemiaService.hb_level = c.getDouble(c.getColumnIndex("hb_level"));
        anemiaService.next_visit_date = c.getString(c.getColumnIndex("next_visit_date"));
        anemiaService.doctor_referral = c.getString(c.getColumnIndex("doctor_referral"));
        anemiaService.is_anemic = c.getString(c.getColumnIndex("is_anemic"));
        anemiaService.hnId = c.getString(c.getColumnIndex("hnId"));
        anemiaService.client_id = c.getString(c.getColumnIndex("client_id"));
        return anemiaService;
    }

    // Data Migration
    public void insertAnemiaTable(Context context, JSONObject jsonObject) throws JSONException {
        // Opened before the try block, so the finally block can always close it.
        DBAdapter db = new DBAdapter(context);
        db.Open();
        // A JSONException stops the loop and reaches the caller, which reports the sync as failed.
        // Rows inserted before it stay in the table, and the database is closed either way.
        try{
            JSONArray jsonArray = jsonObject.getJSONArray("anemia");
            Log.d(TAG, jsonArray.toString());
            for(int i =0; i < jsonArray.length(); i++){
                JSONObject anemia = jsonArray.getJSONObject(i);
                Map<String, Object> map = prepareAnemiaForMigration(anemia);
                // Each element is converted and inserted on its own, with no batching.
                db.insertRecordInDB(map, "anemia");
            }
        }catch (JSONException e){
            e.printStackTrace();
            throw e;
        }finally {
            db.Close();
        }
    }

    /**
     * Every getter throws JSONException when a key is missing, which ends the whole migration
     * loop and fails the sync.
     */
    private Map<String, Object> prepareAnemiaForMigration(JSONObject anemia) throws JSONException{
        // A new instance is used so this object's own fields are not changed by the migration.
        AnemiaService mAnemiaService = new AnemiaService();
        mAnemiaService.service_fees = anemia.getDouble("service_fees");
        mAnemiaService.marginOnFees = anemia.getDouble("marginOnFees");
        mAnemiaService.visit_date = anemia.getString("visit_date");
        mAnemiaService.location = anemia.getString("location");
        mAnemiaService.weight = anemia.getDouble("weight");
        mAnemiaService.height = anemia.getInt("height");
        mAnemiaService.next_visit_date = anemia.getString("next_visit_date");
        mAnemiaService.doctor_referral = anemia.getString("doctor_referral");
        mAnemiaService.hb_level = anemia.getDouble("hb_level");
        mAnemiaService.client_id = anemia.getString("client_id");
        mAnemiaService.is_anemic = anemia.getString("is_anemic");
        mAnemiaService.hnId = anemia.getString("hnId");

        return mAnemiaService.prepareAnemiaServiceMap();
    }
}

/*
 * Holds one nutrition service visit for a client and moves it between three forms: a key-value map
 * for the local poshan table, a JSON record, and a database cursor row. A new visit goes through
 * preparePoshanServiceMap and then insertPoshanServiceRecord. That method writes the row, updates
 * the client's line-list entry, and hands a JSON copy with the next deworming date to
 * insertRecordInSFQ for poshan/create.php. insertPoshanTable loads a downloaded "poshan" array,
 * turning each record into a map through preparePoshanForMigration. getPoshanService builds a
 * fresh object from the current cursor row.
 */
package net.quadavo.poshan;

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

public class PoshanService implements Serializable
{

    double service_fees;
    double marginOnFees;
    public   String visit_date;
    String location;
    int height;
    double weight;

    public String malnutrition_status;
    String deworming;
    String child_illness;
    String other_illness;
    int age_months;
    public int z_score;
    public String client_id;
    String hnId;
    int id;
    int feeds_per_day;

    private String TAG = "PoshanService";

    /**
     * Builds the column map from this object's fields. The seven numeric fields are always put,
     * and are zero when unset. Each String field is left out when null, so its key is absent
     * rather than mapped to null. Example: an object with only client_id set yields eight entries,
     * the seven numbers plus client_id.
     */
    public Map<String, Object> preparePoshanServiceMap()
    {
        Map<String, Object> mPoshanMap = new HashMap<String, Object>();

        if(visit_date!=null) mPoshanMap.put("visit_date",this.visit_date);
        if(location!=null) mPoshanMap.put("location",this.location);
        mPoshanMap.put("service_fees",this.service_fees);
        mPoshanMap.put("marginOnFees",this.marginOnFees);
        mPoshanMap.put("weight",this.weight);
        mPoshanMap.put("height",this.height);
        mPoshanMap.put("age_months",this.age_months);
        mPoshanMap.put("z_score",this.z_score);
        mPoshanMap.put("feeds_per_day",this.feeds_per_day);
        if(malnutrition_status!=null) mPoshanMap.put("malnutrition_status",this.malnutrition_status);
        if(deworming!=null) mPoshanMap.put("deworming",this.deworming);
        if(child_illness!=null) mPoshanMap.put("child_illness",this.child_illness);
        if(other_illness!=null) mPoshanMap.put("other_illness",this.other_illness);
        if(client_id!=null) mPoshanMap.put("client_id",this.client_id);
        if(hnId!=null) mPoshanMap.put("hnId",this.hnId);

        return mPoshanMap;
    }

    /**
     * The map must hold client_id, or toString() on the missing value throws NullPointerException;
     * weight and height are always present when the map comes from preparePoshanServiceMap. The
     * steps run in order: the local poshan insert, then the line-list update of weight, height and
     * next_deworming_date for that client, then the JSON hand-off. The caller's map is changed,
     * because next_deworming_date is added to it.
     */
    public void insertPoshanServiceRecord(Context context, String nextDewormingDate, Map<String,Object> poshanServiceMap )
    {
        DBAdapter mDbAdapter = new DBAdapter(context);
        mDbAdapter.Open();
        mDbAdapter.insertRecordInDB(poshanServiceMap, "poshan");
        mDbAdapter.updateServiceParamsInLinelist(                                            poshanServiceMap.get("client_id").toString(),
                                                                                                poshanServiceMap.get("weight").toString(),
                                                                                                poshanServiceMap.get("height").toString(),
                                                                                                "next_deworming_date",
                                                                                                nextDewormingDate);

        // The key is added after the local insert, so the poshan row is written without it while
        // the JSON sent for poshan/create.php carries it.
        poshanServiceMap.put("next_deworming_date",nextDewormingDate);
        JSONObject sfqObject   = new JSONObject(poshanServiceMap);
        mDbAdapter.insertRecordInSFQ(sfqObject.toString(),"poshan/create.php","POST");

        mDbAdapter.Close();
    }

    /**
     * Reads the array under "poshan" and inserts one poshan row per element. A missing key or
     * wrong type in any record throws JSONException, which is logged and rethrown. Rows inserted
     * before it stay, and the finally block still closes the adapter.
     */
    public void insertPoshanTable(Context context, JSONObject payload) throws JSONException
    {
        DBAdapter mDbAdapter = new DBAdapter(context);
        mDbAdapter.Open();
        try
        {
            JSONArray poshan_table = payload.getJSONArray("poshan");
            Log.d(TAG,poshan_table.toString());
            for(int i=0;i<poshan_table.length();i++)
            {
                JSONObject record = poshan_table.getJSONObject(i);
                Map<String,Object> entry = preparePoshanForMigration(record);
                mDbAdapter.insertRecordInDB(entry,"poshan");

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            mDbAdapter.Close();
        }

    }

    /**
     * Copies a JSON record into a new PoshanService, leaving this one untouched, and reuses
     * preparePoshanServiceMap so migrated rows get the same keys as new visits. All fifteen keys
     * are required. getInt truncates a fractional value, so a height of 92.7 becomes 92.
     */
    private Map<String, Object> preparePoshanForMigration(JSONObject record) throws JSONException
    {
        PoshanService mPoshanService = new PoshanService();
        mPoshanService.service_fees = record.getDouble("service_fees");
        mPoshanService.marginOnFees = record.getDouble("marginOnFees");
        mPoshanService.visit_date = record.getString("visit_date");
        mPoshanService.location = record.getString("location");
        mPoshanService.weight = record.getDouble("weight");
        mPoshanService.height = record.getInt("height");
        mPoshanService.malnutrition_status = record.getString("malnutrition_status");
        mPoshanService.deworming = record.getString("deworming");
        mPoshanService.child_illness = record.getString("child_illness");
        mPoshanService.other_illness = record.getString("other_illness");
        mPoshanService.age_months = record.getInt("age_months");
        mPoshanService.z_score = record.getInt("z_score");
        mPoshanService.feeds_per_day = record.getInt("feeds_per_day");
        mPoshanService.client_id = record.getString("client_id");
        mPoshanService.hnId = record.getString("hnId");

        Map<String, Object> poshanServiceRecord = mPoshanService.preparePoshanServiceMap();


        return poshanServiceRecord;
    }


    /**
     * Reads the row the cursor currently points at; the caller positions and closes the cursor.
     * Returns a new object and leaves this one unchanged.
     */
    public PoshanService getPoshanService(Cursor cursor)
    {
        PoshanService mPoshanService = new PoshanService();

        mPoshanService.service_fees = cursor.getDouble(cursor.getColumnIndex("service_fees"));
        mPoshanService.marginOnFees = cursor.getDouble(cursor.getColumnIndex("marginOnFees"));
        mPoshanService.visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
        mPoshanService.location = cursor.getString(cursor.getColumnIndex("location"));
        mPoshanService.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
        mPoshanService.height = cursor.getInt(cursor.getColumnIndex("height"));
        mPoshanService.malnutrition_status = cursor.getString(cursor.getColumnIndex("malnutrition_status"));
        mPoshanService.deworming = cursor.getString(cursor.getColumnIndex("deworming"));
        mPoshanService.child_illness = cursor.getString(cursor.getColumnIndex("child_illness"));
        mPoshanService.other_illness = cursor.getString(cursor.getColumnIndex("other_illness"));
        mPoshanService.age_months = cursor.getInt(cursor.getColumnIndex("age_months"));
        mPoshanService.z_score = cursor.getInt(cursor.getColumnIndex("z_score"));
        mPoshanService.feeds_per_day = cursor.getInt(cursor.getColumnIndex("feeds_per_day"));
        mPoshanService.client_id = cursor.getString(cursor.getColumnIndex("client_id"));
        mPoshanService.hnId = cursor.getString(cursor.getColumnIndex("hnId"));

        return mPoshanService;
    }

}

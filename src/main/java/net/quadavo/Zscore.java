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
 * Holds one row of weight thresholds for a month and gender and grades a weight against it.
 * insertZscoreTable loads the server's z_score array into the z_score table, and getZscoreRecord
 * fetches the row for a gender and age. setZscore fills the fields from a cursor row.
 * calculateStandardDeviation and then getWeightForAgeStatus turn a weight into a band and a label;
 * both read the fields, so setZscore must have run on the same object first.
 */
public class Zscore implements Serializable {
    private int month;
    private String gender;
    private double sd3neg, sd2neg, sd1neg, sd0, sd1pos, sd2pos, sd3pos;
    private String TAG = "Z Score";

    /**
     * Every column is copied as a string, and a missing key throws JSONException.
     */
    private Map<String, Object> prepareZscoreMap(JSONObject zscoreObject) throws JSONException {
        Map<String, Object> zscoreRecord = new HashMap<>();

        zscoreRecord.put("month", zscoreObject.getString("month"));
        zscoreRecord.put("gender", zscoreObject.getString("gender"));
        zscoreRecord.put("sd3neg", zscoreObject.getString("sd3neg"));
        zscoreRecord.put("sd2neg", zscoreObject.getString("sd2neg"));
        zscoreRecord.put("sd1neg", zscoreObject.getString("sd1neg"));
        zscoreRecord.put("sd0", zscoreObject.getString("sd0"));
        zscoreRecord.put("sd1pos", zscoreObject.getString("sd1pos"));
        zscoreRecord.put("sd2pos", zscoreObject.getString("sd2pos"));
        zscoreRecord.put("sd3pos", zscoreObject.getString("sd3pos"));

        return zscoreRecord;
    }

    /**
     * Rows come from the "z_score" array. A bad entry rethrows JSONException after the adapter has
     * been closed in finally.
     */
    public void insertZscoreTable(Context context, JSONObject response) throws JSONException {
        DBAdapter adapter = new DBAdapter(context);
        adapter.Open();

        Log.d(TAG, response.toString());
        JSONArray zScoreJSONArray;
        try {
            zScoreJSONArray = response.getJSONArray("z_score");
            Map<String, Object> jsonObjectSMap;
            Log.d(TAG, zScoreJSONArray.toString());

            for(int i=0; i<zScoreJSONArray.length(); i++){
                JSONObject jsonObject = zScoreJSONArray.getJSONObject(i);
                jsonObjectSMap =prepareZscoreMap(jsonObject);
                adapter.insertRecordInDB(jsonObjectSMap, "z_score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            adapter.Close();
        }

    }

    /**
     * Returns the object built by the adapter, not this one, so this instance's fields stay
     * unchanged.
     */
    public Zscore getZscoreRecord(Context context,  String gender, int ageInMonth) {
        Zscore zscore;
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();
        zscore = dbAdapter.getZscoreRecord(gender, ageInMonth);
        dbAdapter.Close();
        return zscore;
    }

    public void setZscore(Cursor rc){
        month = rc.getInt(rc.getColumnIndex("month"));
        gender = rc.getString(rc.getColumnIndex("gender"));
        sd3neg = rc.getDouble(rc.getColumnIndex("sd3neg"));
        sd2neg = rc.getDouble(rc.getColumnIndex("sd2neg"));
        sd1neg = rc.getDouble(rc.getColumnIndex("sd1neg"));
        sd0 = rc.getDouble(rc.getColumnIndex("sd0"));
        sd1pos = rc.getDouble(rc.getColumnIndex("sd1pos"));
        sd2pos = rc.getDouble(rc.getColumnIndex("sd2pos"));
        sd3pos = rc.getDouble(rc.getColumnIndex("sd3pos"));
    }

    /**
     * The lower bands are tested first, then the upper ones from the outside in. With sd3neg 7.0,
     * sd2neg 7.8, sd1neg 8.6 and sd1pos 10.5, a weight of 7.5 passes 7.0 but is below 7.8, giving
     * -2, and 9.0 passes every lower test and is not above 10.5, giving 0. A weight exactly on a
     * threshold lands in the band nearer the middle, and anything from sd1neg up to sd1pos
     * inclusive gives 0.
     */
    public int calculateStandardDeviation(double weight){
        int SD;
        if(weight < sd3neg)
            SD = -3;
        else if(weight < sd2neg)
            SD = -2;
        else if(weight < sd1neg)
            SD = -1;
        else if(weight > sd3pos)
            SD = 3;
        else if(weight > sd2pos)
            SD = 2;
        else if(weight > sd1pos)
            SD = 1;
        else
            SD = 0;
        return SD;
    }
    /**
     * -1, 0 and 1 all keep Normal Development. -2 and -3 map to malnutrition grades 1 and 2, 2
     * maps to Overweight and 3 to Obesity. Any value outside -3 to 3 gives an empty string.
     */
    public String getWeightForAgeStatus(int SD){
        String status="Normal Development";
        switch(SD){
            case 0:
            case -1:
            case 1:
                break;
            case -2:
                status = "Malnutrition Grade 1";
                break;
            case -3:
                status = "Malnutrition Grade 2";
                break;
            case 2:
                status = "Overweight";
                break;
            case 3:
                status ="Obesity";
                break;
            default:
                status= "";
                break;

        }
        return status;
    }

}

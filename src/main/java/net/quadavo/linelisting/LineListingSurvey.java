/*
 * Models one linelist row and converts it between forms. The prepare methods turn fields into maps
 * keyed by the linelist column names from DBHelper, getLineListRecord builds an object from a
 * cursor row, and insertLineListingTable copies a JSON linelist array into the table. DBAdapter
 * performs the actual inserts and updates. updateClientProfile applies a change locally and then
 * queues the same values as JSON in the store-and-forward table.
 */
package net.quadavo.linelisting;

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
 * An object of LineListingSurvey represents an individual client record
 */
public class LineListingSurvey implements Serializable{

    private static final String TAG = "LineListingSurvey";
    String line_listing_date;
    public String village_name;
    String household_number;
    String family_name;
    String family_id;
    public String firstname;
    public String lastname;
    public double age_years;
    public String age_dob;
    public String sex;
    public String phone;
    String hypertensive;
    String diabetic;
    public String client_id;
    /**
     * Raw image bytes, stored in and read from the BLOB photo column.
     */
    public byte[] photo;
    int isActive;
    public double weight;
    public int height;
    String hnid;
    String anemia_case_closure_date;
    public String next_deworming_date;
    // other illnesses

    public String family_illness;
    public String smoke_alcohol;
    public String immunization_birth;
    public String medication;


    //default constructor
    public LineListingSurvey(){

    }

    /** prepare a map to save new linelist record **/
    public Map<String, Object> prepareLinelistingMap() {

        // Null strings are left out, so an insert leaves those columns unset; primitive fields are
        // always added, so numbers that were never assigned go in as 0.
        Map<String,Object> objectMap = new HashMap<>();

        if(family_name!= null)
            objectMap.put("family_name",family_name);

        if(family_id!= null)
            objectMap.put("family_id",family_id);

        if(household_number!= null)
            objectMap.put("household_number",household_number);

        if(village_name!= null)
            objectMap.put("village_name",village_name);

        if(firstname!= null)
            objectMap.put("firstname",firstname);

        if(lastname!= null)
            objectMap.put("lastname",lastname);

        // age_years, isActive, weight and height are primitives and cannot be null. For a new
        // object with only firstname set, the map is {firstname, age_years=0.0, isActive=0,
        // weight=0.0, height=0}.
        objectMap.put("age_years",age_years);

        if(age_dob!=null)
            objectMap.put("age_dob",age_dob);

        if(sex!=null)
            objectMap.put("sex",sex);

        if(phone!=null)
            objectMap.put("phone",phone);

        if(line_listing_date!=null)
            objectMap.put("line_listing_date",line_listing_date);

        if(client_id!=null)
            objectMap.put("client_id",client_id);

        if(hypertensive!= null)
            objectMap.put("hypertensive",hypertensive);

        if(diabetic!=null)
            objectMap.put("diabetic",diabetic);

        if(photo!=null)
            objectMap.put("photo",photo);

            objectMap.put("isActive",isActive);

        objectMap.put("weight",weight);
        objectMap.put("height",height);

        if(hnid!=null)
            objectMap.put("hnid",hnid);

        if(anemia_case_closure_date!=null)
            objectMap.put("anemia_case_closure_date",anemia_case_closure_date);

        if(next_deworming_date!=null)
            objectMap.put("next_deworming_date",next_deworming_date);

        if(family_illness!=null)
            objectMap.put("family_illness",family_illness);

        if(smoke_alcohol!=null)
            objectMap.put("smoke_alcohol",smoke_alcohol);

        if(immunization_birth!=null)
            objectMap.put("immunization_birth",immunization_birth);

        if(medication!=null)
            objectMap.put("medication",medication);

        return objectMap;

    }

    /**prepares a map on hand to update weight and height for wellness model**/
    public Map<String, Object> prepareWellnessParamsMapforLinelist() {

        Map<String,Object> objectMap = new HashMap<>();

        // weight and height are always included, so an update with this map overwrites both
        // columns, with 0 if they were never set; the four text fields are included only when
        // non-null.
        objectMap.put("weight",weight);
        objectMap.put("height",height);

        if(family_illness!=null)
            objectMap.put("family_illness",family_illness);

        if(smoke_alcohol!=null)
            objectMap.put("smoke_alcohol",smoke_alcohol);

        if(immunization_birth!=null)
            objectMap.put("immunization_birth",immunization_birth);

        if(medication!=null)
            objectMap.put("medication",medication);

        return objectMap;

    }

    //to get linelist record
    public LineListingSurvey getLineListRecord(Cursor cursor) {

        // Fills a new object and leaves this one untouched, so it can be called on any instance.
        // The cursor must already be positioned on a row and contain every column named here.
        LineListingSurvey lineListing = new LineListingSurvey();
        lineListing.family_name = cursor.getString(cursor.getColumnIndex("family_name"));
        lineListing.family_id = cursor.getString(cursor.getColumnIndex("family_id"));
        lineListing.household_number = cursor.getString(cursor.getColumnIndex("household_number"));
        lineListing.village_name = cursor.getString(cursor.getColumnIndex("village_name"));
        lineListing.firstname = cursor.getString(cursor.getColumnIndex("firstname"));
        lineListing.lastname = cursor.getString(cursor.getColumnIndex("lastname"));
        lineListing.age_years = cursor.getDouble(cursor.getColumnIndex("age_years"));
        lineListing.age_dob = cursor.getString(cursor.getColumnIndex("age_dob"));
        lineListing.sex = cursor.getString(cursor.getColumnIndex("sex"));
        lineListing.phone = cursor.getString(cursor.getColumnIndex("phone"));
        lineListing.line_listing_date = cursor.getString(cursor.getColumnIndex("line_listing_date"));
        lineListing.client_id = cursor.getString(cursor.getColumnIndex("client_id"));
        lineListing.hypertensive = cursor.getString(cursor.getColumnIndex("hypertensive"));
        lineListing.diabetic = cursor.getString(cursor.getColumnIndex("diabetic"));
        lineListing.photo = cursor.getBlob(cursor.getColumnIndex("photo"));
        lineListing.isActive = cursor.getInt(cursor.getColumnIndex("isActive"));

        lineListing.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
        lineListing.height = cursor.getInt(cursor.getColumnIndex("height"));
        lineListing.hnid = cursor.getString(cursor.getColumnIndex("hnid"));
        lineListing.anemia_case_closure_date = cursor.getString(cursor.getColumnIndex("anemia_case_closure_date"));
        lineListing.next_deworming_date = cursor.getString(cursor.getColumnIndex("next_deworming_date"));
        lineListing.family_illness= cursor.getString(cursor.getColumnIndex("family_illness"));
        lineListing.smoke_alcohol = cursor.getString(cursor.getColumnIndex("smoke_alcohol"));
        lineListing.immunization_birth = cursor.getString(cursor.getColumnIndex("immunization_birth"));
        lineListing.medication = cursor.getString(cursor.getColumnIndex("medication"));


        return lineListing;
    }


    /**
     * Utility function for migration of data
     */
    public void insertLineListingTable(Context context, JSONObject responce) throws JSONException {
        // Opens its own adapter for the whole import and closes it after the loop, both on success
        // and after a JSONException, which reaches the caller and fails the sync.
        DBAdapter mDBAdapter = new DBAdapter(context);
        mDBAdapter.Open();


        try{
            // getJSONArray throws JSONException when the response has no linelist array, so
            // nothing is inserted in that case.
            JSONArray jArray = responce.getJSONArray("linelist");
            // Logs the whole array, every record included, at debug level.
            Log.d(TAG,jArray.toString());
            // Records are inserted one at a time in array order. If element i fails to parse, rows
            // 0 to i-1 are already written and are not removed here.
            for(int i=0;i<jArray.length();i++){

                JSONObject jsonObject=jArray.getJSONObject(i);
                //create a map and prepare a linelistmap
                mDBAdapter.insertRecordInDB(prepareLLMapForMigration(jsonObject),"linelist");
            }
        }catch (JSONException je){
            je.printStackTrace();
            // Rethrown unchanged after the trace is printed, so the caller still receives the
            // original exception.
            throw je;
        }finally {
            mDBAdapter.Close();
        }

    }

    /**
     * Unlike prepareLinelistingMap, every key is required here: getString, getInt and getDouble
     * each throw JSONException when a key is absent, which stops the whole import.
     */
    private Map<String, Object> prepareLLMapForMigration(JSONObject jsonObject) throws JSONException{

        Map<String,Object> objectMap = new HashMap<>();

        objectMap.put("family_name",jsonObject.getString("family_name"));
        objectMap.put("family_id",jsonObject.getString("family_id"));
        objectMap.put("household_number",jsonObject.getString("household_number"));
        objectMap.put("village_name",jsonObject.getString("village_name"));
        objectMap.put("firstname",jsonObject.getString("firstname"));
        objectMap.put("lastname",jsonObject.getString("lastname"));
        objectMap.put("age_years",jsonObject.getDouble("age_years"));
        objectMap.put("age_dob",jsonObject.getString("age_dob"));
        objectMap.put("sex",jsonObject.getString("sex"));


        String mobile = jsonObject.getString("phone");
        // An empty phone is replaced by this fixed ten-digit number, so the stored phone is never
        // empty.
        if(mobile==null||mobile.equals("")) mobile="1234567890";
        objectMap.put("phone",mobile);

        objectMap.put("line_listing_date",jsonObject.getString("line_listing_date"));
        objectMap.put("client_id",jsonObject.getString("client_id"));
        objectMap.put("hypertensive",jsonObject.getString("hypertensive"));
        objectMap.put("diabetic",jsonObject.getString("diabetic"));

        String photo = jsonObject.getString("photo");
        // An empty photo becomes null; any other value is put in the map as the JSON string
        // itself, not as decoded bytes.
        if(photo==null||photo.equals("")) photo=null;
        objectMap.put("photo",photo);


        // org.json's getInt and getDouble also accept numeric strings and convert them.
        objectMap.put("isActive",jsonObject.getInt("isActive"));
        objectMap.put("hnid",jsonObject.getString("hnid"));
        objectMap.put("weight",jsonObject.getDouble("weight"));
        objectMap.put("height",jsonObject.getInt("height"));
        objectMap.put("anemia_case_closure_date",jsonObject.getString("anemia_case_closure_date"));
        objectMap.put("next_deworming_date",jsonObject.getString("next_deworming_date"));
        objectMap.put("family_illness",jsonObject.getString("family_illness"));
        objectMap.put("smoke_alcohol",jsonObject.getString("smoke_alcohol"));
        objectMap.put("immunization_birth",jsonObject.getString("immunization_birth"));
        objectMap.put("medication",jsonObject.getString("medication"));



        return objectMap;
    }

    /** created to update phone and photo in client profile **/
    public Map<String, Object> prepareUpdateMapforClientProfile(String mPhoneno, byte [] imageBytes) {
        // Only non-null arguments become entries; with both arguments null, the map is empty.
        Map<String,Object> objectMap = new HashMap<>();


        if(imageBytes!= null)
            objectMap.put("photo",imageBytes);

        if(mPhoneno!= null)
            objectMap.put("phone",mPhoneno);

        return objectMap;

    }

    /** updates the client profile locally and queues the change for the server **/

    public void updateClientProfile(Context context, String mclientid, Map<String, Object> objectMap) {
        DBAdapter mDBAdapter = new DBAdapter(context);
        mDBAdapter.Open();

        //update database
        mDBAdapter.updateServiceParamsInLinelist(mclientid,objectMap);
        // client_id is added only after the local update, so the update's values do not include
        // the key column, while the queued JSON still carries it. This also changes the map the
        // caller passed in.
        objectMap.put("client_id",mclientid);
        // For example, a phone-only change gives objectMap {phone, client_id}, which serializes to
        // a JSON object with those two keys.
        JSONObject updateJson = new JSONObject(objectMap);
        // The record goes into storeforwardqueue with a relative path and POST, filling that
        // table's serveruri and rest_method columns.
        mDBAdapter.insertRecordInSFQ(updateJson.toString(), "linelist/update.php", "POST");



        // Closed only after both the update and the queue insert, so the two steps share one open
        // adapter.
        mDBAdapter.Close();


    }
}

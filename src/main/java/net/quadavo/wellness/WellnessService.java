/*
 * Holds one wellness visit record (fees, body measurements, blood pressure, sugar and hemoglobin
 * readings, ids) and converts it between field form, a String-keyed map, JSON and database rows.
 * prepareWellnessServiceMap is the shared step that turns fields into the map that DBAdapter
 * inserts. insertWellnessServiceRecord stores a locally entered map, updates the client's line
 * list and queues a merged JSON copy for POST. insertWellnessTable instead loads rows from a JSON
 * batch through prepareWellnessForMigration. getWellnessService reads one cursor row back into a
 * new object, and each database method opens its own DBAdapter before any adapter call.
 */
package net.quadavo.wellness;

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

@SuppressWarnings("ALL")
public class WellnessService implements Serializable{
	public String service_type;
	public double service_fees;
	public double marginOnFees;
	/**
	 * id is set nowhere here and is not put in the map, so inserted rows never carry it from this
	 * object.
	 */
	int id;
	public String visit_date;
	String location;
	public double weight;
	public int height;
	public int hip_circumference;
	int waist_circumference;
	public int bp_avg_sys;
	public int bp_avg_dia;
	String type_of_sugar_test;
	public int fbs_level;
	public int ppbs_level;
	public int random_sugar_level;
	String doctor_referral;
	public double hb_level;
	public String client_id;
	public String is_anemic;
	public String hnId;
	private String TAG = "WellnessService";

	/**
	 * A null String field is left out as a key instead of being stored as null, while the twelve
	 * numeric fields are always put, boxed as Double or Integer, so an unset number goes in as 0
	 * or 0.0; for example, a fresh object with only client_id "C1" yields 13 entries.
	 */
	public Map<String, Object> prepareWellnessServiceMap(){

		Map<String, Object> wellnessServiceMap = new HashMap<String, Object>();

		if(service_type!=null)
			wellnessServiceMap.put("service_type",service_type);

		if(visit_date!=null)
			wellnessServiceMap.put("visit_date", visit_date);

		if(location!=null)
			wellnessServiceMap.put("location",location);

		wellnessServiceMap.put("service_fees", service_fees);
		wellnessServiceMap.put("marginOnFees", marginOnFees);
		wellnessServiceMap.put("weight", weight);
		wellnessServiceMap.put("height",height);
		wellnessServiceMap.put("hip_circumference",hip_circumference);
		wellnessServiceMap.put("waist_circumference", waist_circumference);
		wellnessServiceMap.put("bp_avg_sys",bp_avg_sys);
		wellnessServiceMap.put("bp_avg_dia", bp_avg_dia);
		wellnessServiceMap.put("fbs_level", fbs_level);
		wellnessServiceMap.put("ppbs_level",ppbs_level);
		wellnessServiceMap.put("random_sugar_level",random_sugar_level);
		wellnessServiceMap.put("hb_level",hb_level);

		if(type_of_sugar_test!=null)
			wellnessServiceMap.put("type_of_sugar_test", type_of_sugar_test);

		if(doctor_referral!=null)
			wellnessServiceMap.put("doctor_referral",doctor_referral);

		if(is_anemic!=null)
			wellnessServiceMap.put("is_anemic",is_anemic);

		if(client_id!=null)
			wellnessServiceMap.put("client_id",client_id);

		if(hnId!=null)
			wellnessServiceMap.put("hnId",hnId);

		return wellnessServiceMap;
	}

	/**
	 * Uses no fields of this object, only the two maps; wellnessServiceMap must contain client_id,
	 * otherwise toString throws NullPointerException after the wellness row has already been
	 * inserted.
	 */
	public void insertWellnessServiceRecord(Context context, Map<String, Object> wellnessServiceMap, Map<String,Object> servicePramsToUpdate){

		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.Open();

		dbAdapter.insertRecordInDB(wellnessServiceMap, "wellness");

		// The line list is updated only with servicePramsToUpdate, keyed by the client id taken
		// from the wellness map.
		dbAdapter.updateServiceParamsInLinelist(wellnessServiceMap.get("client_id").toString(),servicePramsToUpdate);

		// Copying keeps the caller's map unchanged, and because putAll runs second, a key present
		// in both maps takes the value from servicePramsToUpdate.
		Map<String, Object> mapWithAllDataToUpdate = new HashMap<>(wellnessServiceMap);
		mapWithAllDataToUpdate.putAll(servicePramsToUpdate);
		String sfq_json = new JSONObject(mapWithAllDataToUpdate).toString();
		// The queued record carries the merged JSON together with the endpoint path and HTTP
		// method, so the local insert and the outgoing request share the same data.
		dbAdapter.insertRecordInSFQ(sfq_json, "wellness/create.php","POST");
		// Close is reached only if every earlier call returns normally; there is no finally here.
		dbAdapter.Close();
	}

	/**
	 * Expects a shape like {"wellness":[{...},{...}]}; an empty array opens the adapter, logs
	 * "[]", inserts nothing and closes.
	 */
	public void insertWellnessTable(Context context, JSONObject jsonObject) throws JSONException {

		Map<String, Object> wellnessServiceMap;
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.Open();

		JSONArray wellnessArray;
		// Any JSONException ends the whole batch and reaches the caller, which reports the sync as
		// failed. Rows inserted before the failing element stay in the table. If "wellness" itself
		// is missing, nothing is inserted. Close is still reached.
		try {
			wellnessArray = jsonObject.getJSONArray("wellness");
			// Logs the full incoming array at debug level before any insert.
			Log.d(TAG,wellnessArray.toString());
			int len = wellnessArray.length();
			for(int i=0;i<len;i++) {
				JSONObject wellnessObject = wellnessArray.getJSONObject(i);
				// Each element is parsed completely before its insert, so an element missing any
				// key fails without writing a partial row for itself.
				wellnessServiceMap = prepareWellnessForMigration(wellnessObject);
				dbAdapter.insertRecordInDB(wellnessServiceMap,"wellness");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} finally {
			dbAdapter.Close();
		}
	}


	/**
	 * Each key is read with a strict getter that throws JSONException when the key is absent or
	 * not convertible, and getInt truncates a fractional number, so a height of 170.6 becomes 170.
	 * A new instance is filled so this object's own fields stay untouched, and the result goes
	 * through the same map builder as local entries.
	 */
	private Map<String, Object> prepareWellnessForMigration(JSONObject wellnessTempJObj) throws JSONException {

		WellnessService migratedWellnessService = new WellnessService();

		migratedWellnessService.service_type = wellnessTempJObj.getString("service_type");
		migratedWellnessService.service_fees = wellnessTempJObj.getDouble("service_fees");
		migratedWellnessService.marginOnFees = wellnessTempJObj.getDouble("marginOnFees");
		migratedWellnessService.visit_date = wellnessTempJObj.getString("visit_date");
		migratedWellnessService.location = wellnessTempJObj.getString("location");
		migratedWellnessService.weight = wellnessTempJObj.getDouble("weight");
		migratedWellnessService.height = wellnessTempJObj.getInt("height");
		migratedWellnessService.hip_circumference = wellnessTempJObj.getInt("hip_circumference");
		migratedWellnessService.waist_circumference = wellnessTempJObj.getInt("waist_circumference");
		migratedWellnessService.bp_avg_sys = wellnessTempJObj.getInt("bp_avg_sys");
		migratedWellnessService.bp_avg_dia = wellnessTempJObj.getInt("bp_avg_dia");
		migratedWellnessService.type_of_sugar_test = wellnessTempJObj.getString("type_of_sugar_test");
		migratedWellnessService.fbs_level = wellnessTempJObj.getInt("fbs_level");
		migratedWellnessService.ppbs_level = wellnessTempJObj.getInt("ppbs_level");
		migratedWellnessService.random_sugar_level = wellnessTempJObj.getInt("random_sugar_level");
		migratedWellnessService.doctor_referral = wellnessTempJObj.getString("doctor_referral");
		migratedWellnessService.hb_level = wellnessTempJObj.getDouble("hb_level");
		migratedWellnessService.client_id = wellnessTempJObj.getString("client_id");
		migratedWellnessService.is_anemic = wellnessTempJObj.getString("is_anemic");
		migratedWellnessService.hnId = wellnessTempJObj.getString("hnId");

		return migratedWellnessService.prepareWellnessServiceMap();
	}

	/**
	 * Reads only the row the cursor currently points at and never moves it, so the caller must
	 * position and iterate the cursor. A missing column gives index -1 from getColumnIndex, and
	 * the read that follows fails; id is left unset.
	 */
	public WellnessService getWellnessService(Cursor wellnessServiceCur){

		WellnessService currentWellnessService = new WellnessService();

		currentWellnessService.service_type = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("service_type"));
		currentWellnessService.service_fees = wellnessServiceCur.getDouble(wellnessServiceCur.getColumnIndex("service_fees"));
		currentWellnessService.marginOnFees = wellnessServiceCur.getDouble(wellnessServiceCur.getColumnIndex("marginOnFees"));
		currentWellnessService.visit_date = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("visit_date"));
		currentWellnessService.location = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("location"));
		currentWellnessService.weight = wellnessServiceCur.getDouble(wellnessServiceCur.getColumnIndex("weight"));
		currentWellnessService.height = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("height"));
		currentWellnessService.hip_circumference = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("hip_circumference"));
		currentWellnessService.waist_circumference = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("waist_circumference"));
		currentWellnessService.bp_avg_sys = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("bp_avg_sys"));
		currentWellnessService.bp_avg_dia = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("bp_avg_dia"));
		currentWellnessService.type_of_sugar_test = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("type_of_sugar_test"));
		currentWellnessService.fbs_level = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("fbs_level"));
		currentWellnessService.ppbs_level = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("ppbs_level"));
		currentWellnessService.random_sugar_level = wellnessServiceCur.getInt(wellnessServiceCur.getColumnIndex("random_sugar_level"));
		currentWellnessService.doctor_referral = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("doctor_referral"));
		currentWellnessService.hb_level = wellnessServiceCur.getDouble(wellnessServiceCur.getColumnIndex("hb_level"));
		currentWellnessService.client_id = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("client_id"));
		currentWellnessService.is_anemic = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("is_anemic"));
		currentWellnessService.hnId = wellnessServiceCur.getString(wellnessServiceCur.getColumnIndex("hnId"));

		return currentWellnessService;
	}
}

/*
 * Holds one service visit record of fees, body measurements, blood pressure and sugar test levels,
 * and moves it between a field object, a key/value map, the local database and an upload queue.
 * prepareBPDMServiceMap turns the fields into the map that insertBPDMServiceRecord writes to the
 * "bpdm" table and also queues as JSON for a POST to "bpdm/create.php". insertBPDMTable goes the
 * other way: it turns each element of a server response's "bpdm" array into a field object, then
 * into the same map, and inserts it locally. getBpdmService reads a cursor row back into a new
 * object.
 */
package net.quadavo.bpdm;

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

public class BpdmService implements Serializable {

	int id ;

	public String service_type ;
	public String visit_date ;
	public String location ;
	public double service_fees ;
	public double marginOnFees ;
	public double weight ;
	public int height ;
	public String type_of_sugar_test ;
	public int hip_circumference ;
	public int waist_circumference ;
	public int bp_avg_sys ;
	public int bp_avg_dia ;
	public int fbs_level ;
	public int ppbs_level;
	public int random_sugar_level ;
	public String next_followup_date;
	public String doctor_referral ;
	public String hnId;
	public String client_id ;

	private String TAG = "BpdmService";

	/**
	 * String fields are added only when non-null, so a null string leaves its key absent rather
	 * than mapped to null. The eleven numeric fields are always added, boxed, and are 0 if never
	 * set. For example, a new object with only client_id set yields twelve entries: the eleven
	 * numbers plus client_id.
	 */
	public Map<String, Object> prepareBPDMServiceMap() {
		Map<String, Object> bpdmMap = new HashMap<>();

		if(service_type != null) bpdmMap.put("service_type", service_type);
		if(visit_date != null) bpdmMap.put("visit_date", visit_date);
		if(location != null) bpdmMap.put("location", location);

		bpdmMap.put("service_fees", service_fees);
		bpdmMap.put("marginOnFees", marginOnFees);
		bpdmMap.put("weight", weight);
		bpdmMap.put("height", height);
		bpdmMap.put("hip_circumference", hip_circumference);
		bpdmMap.put("waist_circumference", waist_circumference);
		bpdmMap.put("bp_avg_sys", bp_avg_sys);
		bpdmMap.put("bp_avg_dia", bp_avg_dia);
		bpdmMap.put("fbs_level", fbs_level);
		bpdmMap.put("ppbs_level", ppbs_level);
		bpdmMap.put("random_sugar_level", random_sugar_level);

		if(type_of_sugar_test != null) bpdmMap.put("type_of_sugar_test", type_of_sugar_test);
		if(doctor_referral != null) bpdmMap.put("doctor_referral", doctor_referral);
		if(next_followup_date != null) bpdmMap.put("next_followup_date", next_followup_date);
		if(client_id != null) bpdmMap.put("client_id", client_id);
		if(hnId != null) bpdmMap.put("hnId", hnId);

		return bpdmMap;

	}

	/**
	 * The map must contain client_id, weight and height. A missing key makes get return null, and
	 * toString then throws before the queue entry is written. The steps run in order: the row goes
	 * into "bpdm" first, then the client's weight and height are copied into the line list, and
	 * only then is the upload queued.
	 */
	public void insertBPDMServiceRecord(Context context, Map<String, Object> bpdmServiceMap) {

		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.Open();
		dbAdapter.insertRecordInDB(bpdmServiceMap, "bpdm");

		dbAdapter.updateServiceParamsInLinelist(bpdmServiceMap.get("client_id").toString(),
				bpdmServiceMap.get("weight").toString(),
				bpdmServiceMap.get("height").toString(),
				null, null);

		// Serializing the same map gives the queued payload the same keys and values as the row
		// just inserted.
		String bpdmServiceJsonString = new JSONObject(bpdmServiceMap).toString();
		dbAdapter.insertRecordInSFQ(bpdmServiceJsonString, "bpdm/create.php", "POST");
		dbAdapter.Close();
	}

	/**
	 * The response must hold a "bpdm" array, or getJSONArray throws a JSONException. Each element
	 * is inserted with the same call that local saves use, but nothing is queued for upload and
	 * the line list is not updated.
	 */
	public void insertBPDMTable(Context context, JSONObject responseJObject) throws JSONException {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.Open();
		// A JSONException on any element ends the loop and reaches the caller, which reports the
		// sync as failed. Rows before it stay inserted, and the adapter is still closed.
		try {
			JSONArray array = responseJObject.getJSONArray("bpdm");
			Log.d(TAG, array.toString());
			int arrLen = array.length();
			for (int i = 0; i < arrLen ; i++){
				dbAdapter.insertRecordInDB(prepareBpdmMapForMigration(array.getJSONObject(i)), "bpdm");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} finally {
			dbAdapter.Close();
		}
	}

	/**
	 * The strict getters require all nineteen keys, so a single missing key fails the whole
	 * element. A fractional number read with getInt is truncated; for example, a height of 165.8
	 * becomes 165. Building a throwaway object and reusing prepareBPDMServiceMap gives migrated
	 * rows the same keys and null handling as rows entered locally.
	 */
	private Map<String, Object> prepareBpdmMapForMigration(JSONObject jsonObject) throws JSONException {
		BpdmService bpdmService = new BpdmService();
		bpdmService.service_type = jsonObject.getString("service_type");
		bpdmService.service_fees = jsonObject.getDouble("service_fees");
		bpdmService.marginOnFees = jsonObject.getDouble("marginOnFees");
		bpdmService.visit_date = jsonObject.getString("visit_date");
		bpdmService.location = jsonObject.getString("location");
		bpdmService.weight = jsonObject.getDouble("weight");
		bpdmService.height = jsonObject.getInt("height");
		bpdmService.hip_circumference = jsonObject.getInt("hip_circumference");
		bpdmService.waist_circumference = jsonObject.getInt("waist_circumference");
		bpdmService.bp_avg_sys = jsonObject.getInt("bp_avg_sys");
		bpdmService.bp_avg_dia = jsonObject.getInt("bp_avg_dia");
		bpdmService.type_of_sugar_test = jsonObject.getString("type_of_sugar_test");
		bpdmService.fbs_level = jsonObject.getInt("fbs_level");
		bpdmService.ppbs_level = jsonObject.getInt("ppbs_level");
		bpdmService.random_sugar_level = jsonObject.getInt("random_sugar_level");
		bpdmService.doctor_referral = jsonObject.getString("doctor_referral");
		bpdmService.next_followup_date = jsonObject.getString("next_followup_date");
		bpdmService.client_id = jsonObject.getString("client_id");
		bpdmService.hnId = jsonObject.getString("hnId");

		return bpdmService.prepareBPDMServiceMap();
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must first move it to a row from a
	 * query that selected every column named here. The method ignores this object's own fields and
	 * returns a new instance.
	 */
	public BpdmService getBpdmService(Cursor cursor) {

		BpdmService bpdmService = new BpdmService();

		bpdmService.service_type = cursor.getString(cursor.getColumnIndex("service_type"));
		bpdmService.visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
		bpdmService.location = cursor.getString(cursor.getColumnIndex("location"));
		bpdmService.service_fees = cursor.getDouble(cursor.getColumnIndex("service_fees"));
		bpdmService.marginOnFees = cursor.getDouble(cursor.getColumnIndex("marginOnFees"));
		bpdmService.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
		bpdmService.height = cursor.getInt(cursor.getColumnIndex("height"));
		bpdmService.type_of_sugar_test = cursor.getString(cursor.getColumnIndex("type_of_sugar_test"));
		bpdmService.hip_circumference = cursor.getInt(cursor.getColumnIndex("hip_circumference"));
		bpdmService.waist_circumference = cursor.getInt(cursor.getColumnIndex("waist_circumference"));
		bpdmService.bp_avg_sys = cursor.getInt(cursor.getColumnIndex("bp_avg_sys"));
		bpdmService.bp_avg_dia = cursor.getInt(cursor.getColumnIndex("bp_avg_dia"));
		bpdmService.fbs_level = cursor.getInt(cursor.getColumnIndex("fbs_level"));
		bpdmService.ppbs_level = cursor.getInt(cursor.getColumnIndex("ppbs_level"));
		bpdmService.random_sugar_level = cursor.getInt(cursor.getColumnIndex("random_sugar_level"));
		bpdmService.next_followup_date = cursor.getString(cursor.getColumnIndex("next_followup_date"));
		bpdmService.doctor_referral = cursor.getString(cursor.getColumnIndex("doctor_referral"));
		bpdmService.hnId = cursor.getString(cursor.getColumnIndex("hnId"));
		bpdmService.client_id = cursor.getString(cursor.getColumnIndex("client_id"));


		return bpdmService;
	}


}

/*
 * Takes a server JSON response and writes its contents into the local database.
 * insertJSONRecordInDB parses the response's statusMessage field as a JSON object and hands it to
 * the inserter for the named table. insertJSONDataInDB instead checks a typed password against the
 * response's password field. On a match it stores one user row and then one village row per entry
 * of listVillages, each through its own open-insert-close DBAdapter session. User fields are read
 * through getUserParameter, which turns missing ones into empty strings.
 */
package net.quadavo.syncdata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quadavo.R;
import net.quadavo.ServiceCatalog;
import net.quadavo.Zscore;
import net.quadavo.anemia.AnemiaService;
import net.quadavo.bpdm.BpdmService;
import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.poshan.PoshanService;
import net.quadavo.productsales.ProductCatalog;
import net.quadavo.productsales.ProductSales;
import net.quadavo.utils.Utils;
import net.quadavo.wellness.WellnessService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncData {

    private static final String TAG = "SyncData";
    private static final String STATUS_MSG = "statusMessage";
    private JSONObject mDataObj;
    private Context mContext;

    /**
     * Neither argument is checked here; mDataObj is only read later, by each insert method.
     */
    public SyncData(Context context, JSONObject dataObject) {
        mContext = context;
        mDataObj = dataObject;
    }

    public void insertJSONRecordInDB(String tableName) throws JSONException {
        // Parsed before the switch, so a missing or non-object statusMessage throws JSONException
        // even for a table name that no case handles.
        JSONObject jObject = new JSONObject(mDataObj.getString(STATUS_MSG));
        switch (tableName) {
            // Unrecognised table names are ignored without error.
            default:
                break;
            case "services":
                ServiceCatalog serviceCatalog = new ServiceCatalog();
                serviceCatalog.insertServiceCatalog(mContext, jObject);
                break;
            case "product_catalog":
                ProductCatalog productCatalog = new ProductCatalog();
                productCatalog.insertProductCatalog(mContext, jObject);
                break;
            case "z_score":
                Zscore zscore = new Zscore();
                zscore.insertZscoreTable(mContext, jObject);
                break;
            case "linelist":
                LineListingSurvey lls = new LineListingSurvey();
                lls.insertLineListingTable(mContext, jObject);
                break;
            case "bpdm":
                BpdmService bpdmService = new BpdmService();
                bpdmService.insertBPDMTable(mContext, jObject);
                break;
            case "wellness":
                WellnessService wellnessService = new WellnessService();
                wellnessService.insertWellnessTable(mContext, jObject);
                break;
            case "anemia":
                AnemiaService anemiaService = new AnemiaService();
                anemiaService.insertAnemiaTable(mContext, jObject);
                break;
            case "poshan":
                PoshanService poshanService = new PoshanService();
                poshanService.insertPoshanTable(mContext, jObject);
                break;
            case "product_sale":
                ProductSales productSales = new ProductSales(mContext);
                productSales.syncProductSalesTable(jObject);
                break;
        }
    }

    public void insertJSONDataInDB(String passWord) {
        String savedPass = "";
        try {
            // If the field is missing, the exception is swallowed and savedPass stays empty.
            savedPass = mDataObj.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // passWord must not be null. On a mismatch nothing is written and only a toast is shown.
        if (passWord.equals(savedPass)) {
            //insert the user table data
            Utils.sendAffirmativeConfirmation(mContext, "COM.MAYA.USER.VALID");

            // The user row is written before the villages, and each call opens and closes its own
            // adapter.
            insertUserRecord(prepareUserMap());
            insertHNVillages();

            // only the field names are logged, the data holds the password
            Log.d(TAG, String.valueOf(mDataObj.names()));
        } else {
            Utils.showToast(mContext, mContext.getString(R.string.wrong_password));
        }
    }

    private void insertUserRecord(Map<String, Object> userDataMap) {
        DBAdapter adapter = new DBAdapter(mContext);
        adapter.Open();
        adapter.insertRecordInDB(userDataMap, "user");
        adapter.Close();
    }

    private void insertHNVillages() {
        DBAdapter adapter = new DBAdapter(mContext);
        adapter.Open();

        // One map is reused for every village; all three keys are overwritten before each insert,
        // so no value carries over from the previous entry.
        Map<String, Object> villageMap = new HashMap<>();
        JSONArray villageArr;
        try {
            villageArr = mDataObj.getJSONArray("listVillages");
            Log.d(TAG, villageArr.toString());

            JSONObject villageObj;
            for (int i = 0, arrLen = villageArr.length(); i < arrLen; i++) {
                villageObj = villageArr.getJSONObject(i);
                Log.d(TAG, villageObj.toString());
                villageMap.put("villageId", villageObj.getString("villageId"));
                villageMap.put("villageName", villageObj.getString("villageName"));
                // Each village row is tied to the user ID from the same response, looked up again
                // on every iteration.
                villageMap.put("hnId", getUserParameter("userid"));
                adapter.insertRecordInDB(villageMap, "village");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.Close();
    }

    private Map<String, Object> prepareUserMap() {
        Map<String, Object> userDataMap = new HashMap<>();
        userDataMap.put("userid", getUserParameter("userid"));
        userDataMap.put("userName", getUserParameter("userName"));
        userDataMap.put("userType", getUserParameter("userType"));
        // The stored password is the result of hashing the user ID together with the response's
        // password, not the password itself.
        userDataMap.put("password", Utils.hashPassword(getUserParameter("userid"), getUserParameter("password")));
        userDataMap.put("village", getUserParameter("village"));
        userDataMap.put("district", getUserParameter("district"));
        userDataMap.put("state", getUserParameter("state"));
        userDataMap.put("pincode", getUserParameter("pincode"));
        userDataMap.put("mobileNumber", getUserParameter("mobileNumber"));
        userDataMap.put("familyIdCounter", getUserParameter("familyIdCounter"));
        userDataMap.put("clientIdCounter", getUserParameter("clientIdCounter"));
        userDataMap.put("salesIdCounter", getUserParameter("salesIdCounter"));
        userDataMap.put("isActive", getUserParameter("isActive"));
        return userDataMap;

    }

    /**
     * Returns an empty string when the field is absent; for example, a response without pincode
     * stores an empty pincode.
     */
    private String getUserParameter(String parameterName) {
        String paramValue = "";
        try {
            paramValue = mDataObj.getString(parameterName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramValue;
    }

}

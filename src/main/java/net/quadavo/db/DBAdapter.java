package net.quadavo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quadavo.ServiceCatalog;
import net.quadavo.Zscore;
import net.quadavo.anemia.AnemiaService;
import net.quadavo.bpdm.BpdmService;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.poshan.PoshanService;
import net.quadavo.productsales.ProductCatalog;
import net.quadavo.productsales.ProductSales;
import net.quadavo.sfqueue.StoreAndForwardQueueBean;
import net.quadavo.utils.Utils;
import net.quadavo.wellness.WellnessService;

/**
 * Handle all database operations, be it read, write, delete, update.
 * 
 */
public class DBAdapter extends net.quadavo.db.DBHelper {
	Context mContext = null;
	SQLiteDatabase database;
	DBHelper dbHelper;

	/**
	 * Constructor. Create an object of DBHelper with application context
	 * Required to create instances of DBAdapter
	 * 
	 * @param context
	 */
	public DBAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Open a handle to the DB. DBHelper is a singleton that handles access to one single
	 * object of sqlite DB. getWritable .. will always return a connection
	 * 
	 * @return DBAdapter
	 */
	public DBAdapter Open() {
		this.dbHelper = dbHelper.getInstance(this.mContext);
		this.database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close handle to the DB. DBHelper is a singleton that handles access to one single
	 * object of sqlite DB. close will close the connection
	 * 
	 */
	public void Close() {
		dbHelper.close();
	}

	/**
	 * Insert a record built from the given map into the given table. Reopens the DB once if the handle is closed.
	 * 
	 * @param contentValues
	 * @param tablename
	 * @return
	 */
	public long insertRecordInDB(Map<String, Object> contentValues, String tablename) {
		ContentValues values = ContentValuesForDB.createContentValues(contentValues);

		try {
			return database.insert(tablename, null, values);
		} catch (IllegalStateException e) {
			Open();
			return database.insert(tablename, null, values);
		}
	}

	// LINE LIST CALLS
	/**
	 * This method is to get line list records of the current user from sqlite DB and pass it as ArrayList<LineListingSurvey>, filtered by
	 * FilterType
	 * 
	 * @return
	 */
	public ArrayList<LineListingSurvey> getAllLinelistingRecord(int FilterType) {
		ArrayList<LineListingSurvey> survey_arr = new ArrayList<LineListingSurvey>();
		String[] columns = null;
		String where = "(hnid = ? AND age_years > ? )";
		String groupby = null;
		String having = null;
		String orderby = null;
		String limit = null;
		
		// 0 = age above 0, 8 = age below 8, 21 = age above 21, -1 = all records grouped by family; the filter value is the age bound
		switch (FilterType) {
			case Utils.ALL_AGE:
				where = "(hnid = ? AND age_years > ? )";
				break;
			case Utils.POSHAN_AGE:
				where = "(hnid = ? AND age_years < ? )";
				break;
			case Utils.BPDM_AGE:
				where = "(hnid = ? AND age_years > ? )";
				break;
			case Utils.LINELIST_AGE:
				//All records case
				where = "(hnid = ? AND age_years > ? )";
				
				//Adding groupby for all records case only
				groupby = net.quadavo.db.DBConstants.LINELIST_FAMILYID;
				
				having = "MIN(replace(client_id, rtrim(client_id, replace(client_id, ' ', '')), ''))";
				orderby = net.quadavo.db.DBConstants.LINELIST_CLIENTID;
				
				FilterType = Utils.ALL_AGE;
				break;
			default:
				where = "";
				break;
		}

		String[] whereArgs = { SharedPref.get_CurrentUserLoginId(mContext), String.valueOf(FilterType) };
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_LINELIST, columns, where, whereArgs, groupby, having, orderby, limit);
		
		while (cursor.moveToNext()) {
			survey_arr.add(new LineListingSurvey().getLineListRecord(cursor));
		}
		cursor.close();
		return survey_arr;
	}

	/**
	 * This method is to handle all updates to Linelist table at HN end. Update weight and height of client, and, if extraColumn is not
	 * null, also set extraColumn to extraValue.
	 * 
	 * @param clientId
	 * @param weight
	 * @param height
	 * @param extraColumn
	 * @param extraValue
	 * @return
	 */
	public long updateServiceParamsInLinelist(String clientId, String weight, String height, String extraColumn, String extraValue) {
		ContentValues values = new ContentValues();
		values.put("weight", weight);
		values.put("height", height);
		if (extraColumn != null)
			values.put(extraColumn, extraValue);

		String where = "( client_id = ? )";
		String[] whereArgs = { clientId };

		return database.update(DBConstants.TABLE_LINELIST, values, where, whereArgs);
	}

	/**
	 * This method is to handle all updates to Linelist table at HN end, with the values given in the map
	 * 
	 * @param clientId
	 * @param columnValues
	 * @return
	 */
	public long updateServiceParamsInLinelist(String clientId, Map<String, Object> columnValues) {
		ContentValues values = ContentValuesForDB.createContentValues(columnValues);

		String where = "( client_id = ? )";
		String[] whereArgs = { clientId };

		return database.update(DBConstants.TABLE_LINELIST, values, where, whereArgs);
	}

	// Storeforwardqueue database API below

	/**
	 * Create a new SFQ record
	 * 
	 * @param jsonObjectData
	 *            json records to be handled
	 * @param serveruri
	 *            server end point where in record is to be sent
	 * @param rest_method
	 *            POST or GET The http method for the http request
	 * @return
	 */
	public long insertRecordInSFQ(String jsonObjectData, String serveruri, String rest_method) {
		ContentValues values = new ContentValues();
		values.put(net.quadavo.db.DBConstants.KEY_jsonobjectdata, jsonObjectData);
		values.put(net.quadavo.db.DBConstants.KEY_serveruri, serveruri);
		values.put(net.quadavo.db.DBConstants.KEY_rest_method, rest_method);
		return database.insert(net.quadavo.db.DBConstants.TABLE_SFQ, null, values);
	}

	/**
	 * Fetch all the records from SFQ table. Can be used to manage / review content of SFQ
	 * 
	 * @return
	 * @throws SQLException
	 */
	public ArrayList<StoreAndForwardQueueBean> fetchAlldatafromqueue() throws SQLException {
		ArrayList<StoreAndForwardQueueBean> sarray = new ArrayList<StoreAndForwardQueueBean>();
		String orderby = "sfqrecordID ASC";
		Cursor cursor = database.query(false, net.quadavo.db.DBConstants.TABLE_SFQ, new String[] { DBConstants.KEY_ROW_ID,
				DBConstants.KEY_jsonobjectdata, DBConstants.KEY_serveruri, DBConstants.KEY_rest_method }, null, null, null, null, orderby, null);
		StoreAndForwardQueueBean savedBean = new StoreAndForwardQueueBean();
		while (cursor.moveToNext()) {

			sarray.add(savedBean.getBeanFromDBofStoreAndForwardQueue(cursor, null));

		}
		cursor.close();
		return sarray;
	}

	/**
	 * This is the database API to fetch the next record to be handled by communication manager
	 * 
	 * @return hashmap of the values of one record
	 * @throws SQLException
	 */
	public HashMap fetchdatafromqueue() throws SQLException {
		HashMap data = new HashMap();
		String orderby = "sfqrecordID ASC";
		String limit = "1";
		Cursor cursor = database.query(false, net.quadavo.db.DBConstants.TABLE_SFQ, new String[] { DBConstants.KEY_ROW_ID,
				DBConstants.KEY_jsonobjectdata, DBConstants.KEY_serveruri, DBConstants.KEY_rest_method }, null, null, null, null, orderby, limit);

		if (cursor.moveToNext()) {

			int recordID = cursor.getColumnIndex(net.quadavo.db.DBConstants.KEY_ROW_ID);
			int jsonstring = cursor.getColumnIndex(net.quadavo.db.DBConstants.KEY_jsonobjectdata);
			int serveruri = cursor.getColumnIndex(net.quadavo.db.DBConstants.KEY_serveruri);
			int rest_method = cursor.getColumnIndex(net.quadavo.db.DBConstants.KEY_rest_method);
			
			data.put("ID", cursor.getString(recordID));
			data.put("jsonstring", cursor.getString(jsonstring));
			data.put("serveruri", cursor.getString(serveruri));
			data.put("rest_method", cursor.getString(rest_method));

		}
		cursor.close();
		return data;
	}

	/**
	 * Number of records in the SFQ table
	 * 
	 * @return
	 */
	public long getSFQRecordCount() {
		return DatabaseUtils.queryNumEntries(database, DBConstants.TABLE_SFQ);
	}

	/**
	 * This is to delete a record from SFQ table, once CM sucessuffly sends a record to server
	 * 
	 * @param recordID
	 * @return
	 */
	public long delete_recordfromSFQ(String recordID) {
		try {
			return database.delete(DBConstants.TABLE_SFQ, net.quadavo.db.DBConstants.KEY_ROW_ID + "=?", new String[] { recordID });
		} catch (IllegalStateException e) {
			Open();
			return database.delete(DBConstants.TABLE_SFQ, net.quadavo.db.DBConstants.KEY_ROW_ID + "=?", new String[] { recordID });
		}
	}
	
	/**
    *  Delete all the SFQ records from the table, it an 'ALL DELETE' call  
    */
	public void delete_allRecordfromSFQ() {
		database.delete(DBConstants.TABLE_SFQ, null, null);
    }


	// TABLE user create update calls below here

	/**
	 * This method is to check if a user is already present in the DB, and if yes, whether the password matches. Status values:
	 * 1 = not present, 2 = present but wrong password, 3 = present with matching password
	 * 
	 * @param userid
	 * @param password
	 * @return
	 */

	public int checkIfUserPresentInDB(String userid, String password) {
		
		int return_status = Utils.USER_NOT_PRESENT;
		
		String where = "(userid = ? )";
		String[] whereArgs = { userid };
		
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_USER, null, where, whereArgs,
											null /*groupby*/, null /*having*/, null /*orderby*/,null /*limit*/);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				if ((cursor.getString(cursor.getColumnIndex(net.quadavo.db.DBConstants.USER_ID))).equals(userid)) {
					String stored = cursor.getString(cursor.getColumnIndex("password"));
					String hash = Utils.hashPassword(userid, password);
					if (stored.equals(hash)) {
						return_status = Utils.USER_VALID;
					} else if (stored.equals(password)) {
						// a row kept before passwords were hashed: it gets the hash now
						ContentValues hashed = new ContentValues();
						hashed.put("password", hash);
						database.update(DBConstants.TABLE_USER, hashed, where, whereArgs);
						return_status = Utils.USER_VALID;
					} else {
						return_status = Utils.USER_NOT_VALID;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return return_status;
	}

	/**
	 * Retrive counter values for family and client from DB, and pass it to calling method

	 * @param userid
	 * @return
	 */
	public List<Integer> getUserCounters(String userid) {
		List<Integer> list = new ArrayList<Integer>();
		String[] columns = { DBConstants.USER_FAMILY_COUNTER, DBConstants.USER_CLIENT_COUNTER };
		String where = "( userid = ? )";
		String[] whereArgs = { userid };
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_USER, columns, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(cursor.getColumnIndex(columns[0])));
			list.add(cursor.getInt(cursor.getColumnIndex(columns[1])));
		}
		cursor.close();
		return list;
	}

	/**
	 * update family and client Id counter of the user
	 * 
	 * @param list
	 * @param userid
	 * @return
	 */
	public long updateUserCounters(List<Integer> list, String userid) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.USER_FAMILY_COUNTER, list.get(0));
		values.put(DBConstants.USER_CLIENT_COUNTER, list.get(1));

		String where = "( userid = ? )";
		String[] whereArgs = { userid };

		return database.update(DBConstants.TABLE_USER, values, where, whereArgs);
	}

	// TABLE village read call below here
	/**
	 * This retrieves all the village associated with the HN listed in table, based on HNID
	 * 
	 * @param hnid
	 * @return
	 */
	public ArrayList<String> getVillageList(String hnid) {
		ArrayList<String> VillageList = new ArrayList<String>();
		String[] columns = { "villageName" };

		String where = "( hnId = ? )";
		String[] whereArgs = { hnid };

		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_VILLAGE, columns, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			VillageList.add(cursor.getString(cursor.getColumnIndex(columns[0])));
		}
		cursor.close();
		return VillageList;
	}

	// Table product_catalog read call below here
	/**
	 * This is the API to read the table on HN where ina ll the products and prices are listed.
	 * 
	 * @return
	 */
	public ArrayList<ProductCatalog> getProductCatalog() {
		ArrayList<ProductCatalog> catalog = new ArrayList<ProductCatalog>();

		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_PRODUCT_CATALOG, null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			catalog.add(new ProductCatalog().getProduct(cursor));
		}
		cursor.close();
		return catalog;
	}

	/**
	 * get sales counter for use at HN end in creation on ProductSales SOld bean
	 * 
	 * @param userId
	 * @return
	 */
	public int getSalesCounters(String userId) {
		int salesCounter = 0;
		String[] columns = { DBConstants.USER_SALES_COUNTER };
		String where = "( userid = ? )";
		String[] whereArgs = { userId };
		Cursor sales_cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_USER, columns, where, whereArgs, null, null, null, null);
		while (sales_cursor.moveToNext()) {
			salesCounter = sales_cursor.getInt(sales_cursor.getColumnIndex(columns[0]));
		}
		sales_cursor.close();
		return salesCounter;
	}

	/**
	 * Update sales counter of the user
	 * 
	 * @param salescount
	 * @param userId
	 * @return
	 */
	public long updateSalesCounter(int salescount, String userId) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.USER_SALES_COUNTER, salescount);
		String where = "( userid = ? )";
		String[] whereArgs = { userId };

		return database.update(DBConstants.TABLE_USER, values, where, whereArgs);
	}
	
	// Tabel services read and write / insert calls below here
	/**
	 * Read a services record, and packs it in service catalogue, and then sends it to calling method
	 * @param serviceid
	 * @return
	 */
	public ServiceCatalog getService(String serviceid) {

		ServiceCatalog service = new ServiceCatalog();
		String where = "( serviceId = ? )";
		String[] whereArgs = { serviceid };

		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_SERVICES, null, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			service = service.getServiceRecord(cursor);
		}
		cursor.close();
		return service;
	}

	
	
	// Table anemia  read calls below here

	/**
	 * Read anemia records, and pack is in anemia beam for a clinet. Each client can have many records
	 * 
	 * @param clientId
	 * @return
	 */
	public ArrayList<AnemiaService> getAnemiaRecordsForClient(String clientId) {

		ArrayList<AnemiaService> list = new ArrayList<AnemiaService>();

		String where = "(client_id = ? )";
		String[] whereArgs = { clientId };

		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_ANEMIA, null, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new AnemiaService().getAnemiaService(cursor));
		}
		cursor.close();
		return list;
	}

	// Table z_score  read calls below here

	/**
	 * This is to fetch zscore data, based on a gender and month
	 * 
	 * @param gender
	 * @param month
	 * @return
	 */
	public Zscore getZscoreRecord(String gender, int month) {
		Zscore zscore = new Zscore();

		String where = "( gender = ? and month = ? )";
		String[] whereArgs = { gender, String.valueOf(month) };

		Cursor cursor = database.query(false, net.quadavo.db.DBConstants.TABLE_ZSCORE, null, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			zscore.setZscore(cursor);
		}
		cursor.close();

		return zscore;
	}

	
	// Table poshan  read  calls below here

	/**
	 * This method is to get last available visit date of a poshan visit for a given client id
	 * 
	 * @param clientID
	 * @return
	 */
	public String latestPoshanDateForClient(String clientID) {
		String latestclientvisit = "";

		String querytxt = "SELECT MAX(visit_date) as visit_date FROM poshan where " + " client_id = ?" + " limit 1";

		Cursor cursor = database.rawQuery(querytxt, new String[] { String.valueOf(clientID) });

		if (cursor.moveToFirst()) {
			latestclientvisit = cursor.getString(cursor.getColumnIndex(net.quadavo.db.DBConstants.VISIT_DATE));
		}
		cursor.close();
		return latestclientvisit;
	}
	
	
	// Table bpdm  read  calls below here
	/**
	 * get bpdm records, to show on view screen. Limited to 10 records
	 * 
	 * @param clientId
	 * @return
	 */
	public ArrayList<BpdmService> getBPDMRecordsForClient(String clientId) {

		ArrayList<BpdmService> list = new ArrayList<BpdmService>();

		String where = "(client_id = ? )";
		String[] whereArgs = { clientId };
		String orderBy = net.quadavo.db.DBConstants.VISIT_DATE + " ASC";
		String limit = "10";
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_BPDM, null, where, whereArgs, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			list.add(new BpdmService().getBpdmService(cursor));
		}
		cursor.close();
		return list;
	}
	
	
	
	// Table wellness  read  calls below here
	/**
	 * get wellness records, to show on view screen. Limited to 10 records
	 * 
	 * @param clientId
	 * @return
	 */
	public ArrayList<WellnessService> getWellnessRecordsForClient(String clientId) {

		ArrayList<WellnessService> list = new ArrayList<WellnessService>();

		String where = "(client_id = ? )";
		String[] whereArgs = { clientId };
		String orderBy = net.quadavo.db.DBConstants.VISIT_DATE + " ASC";
		String limit = "10";
		
		Cursor cursorWellness = database.query(true, net.quadavo.db.DBConstants.TABLE_WELLNESS, null, where, whereArgs, null, null, orderBy, limit);
		while (cursorWellness.moveToNext()) {
			list.add(new WellnessService().getWellnessService(cursorWellness));
		}
		cursorWellness.close();
		return list;
	}
	
	
	// Table poshan  read  calls below here
	/**
	 * get poshan records, to show on view screen. Limited to 10 records
	 * 
	 * @param clientId
	 * @return
	 */
	public ArrayList<PoshanService> getPoshanRecordsForClient(String clientId) {

		ArrayList<PoshanService> list = new ArrayList<PoshanService>();

		String where = "(client_id = ? )";
		String[] whereArgs = { clientId };
		String orderBy = net.quadavo.db.DBConstants.VISIT_DATE + " ASC";
		String limit = "10";
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_POSHAN, null, where, whereArgs, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			list.add(new PoshanService().getPoshanService(cursor));
		}
		cursor.close();
		return list;
	}

	

	// TABLE product_sale read call below here
	/**
	 * This call extracts 10 sales records for the client
	 * 
	 * @param clientId
	 * @return
	 */
	public ArrayList<ProductSales> getProductSalesRecordsForClient(String clientId) {

		ArrayList<ProductSales> list = new ArrayList<ProductSales>();

		String where = "(clientId = ? )";
		String[] whereArgs = { clientId };
		String orderBy = net.quadavo.db.DBConstants.SALE_DATE + " ASC";
		String limit = "10";
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_PRODUCT_SALE, null, where, whereArgs, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			list.add(new ProductSales().getSaleOrder(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Delete all records from the data tables. The SFQ, user and village tables are kept.
	 */
	public void deleteAllTables() {
		// delete the following tables
		database.delete(net.quadavo.db.DBConstants.TABLE_LINELIST, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_PRODUCT_CATALOG, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_PRODUCT_SALE, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_SALE_ITEM, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_SERVICES, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_BPDM, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_WELLNESS, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_ANEMIA, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_POSHAN, null, null);
		database.delete(net.quadavo.db.DBConstants.TABLE_ZSCORE, null, null);
	}

	/**
	 * Provide a generilsied way to get count for any tableName passed to the API. 
	 * @param tablename
	 * @return
	 */
	public long getRecordCount(String tablename) {
		return DatabaseUtils.queryNumEntries(database, tablename);
	}

	/**
	 * Custom query - fire a query on the table, to fetch user name and district for the user logging in
	 * @param userid
	 * @return
	 */
	public List<String> getUserDetails(String userid) {
		List<String> list = new ArrayList<String>();
		String[] columns = { DBConstants.USERNAME, DBConstants.DISTRICT };
		String where = "( userid = ? )";
		String[] whereArgs = { userid };
		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_USER, columns, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex(columns[0])));
			list.add(cursor.getString(cursor.getColumnIndex(columns[1])));
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * Calculate daily / monthly sales revenue for each HN and for each service. Based on if two dates are passed or only one is passed, you can
	 * get monthly or cay based revenue.
	 * 
	 * @param hnid
	 * @param startDate
	 * @param endDate
	 * @param tablename
	 * @return
	 */
	public List<Double> getHNRevenueForService(String hnid, String startDate, String endDate, String tablename) {
		List<Double> list = new ArrayList<Double>();
		String[] columns = { "SUM(" + DBConstants.SERVICE_FEES + ")", "SUM(" + DBConstants.MARGIN_FEES + ")" };
		String where = "";
		int dategaprange = 2;
		if (endDate == null) {
			where = where + "( hnId = ? and visit_date = ? )";
			dategaprange = 2;
		}

		else {
			where = where + "( hnId = ? and visit_date >= ? and visit_date <= ?)";
			dategaprange = 3;
		}
		String[] whereArgs = new String[dategaprange];
		whereArgs[0] = hnid;
		whereArgs[1] = startDate;
		if (endDate != null)
			whereArgs[2] = endDate;

		Cursor cursor = database.query(true, tablename, columns, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getDouble(cursor.getColumnIndex(columns[0])));
			list.add(cursor.getDouble(cursor.getColumnIndex(columns[1])));
		}
		cursor.close();
		return list;
	}

	/**
	 * Calculate daily / monthly sales revenue for each HN for each product sale order. Based on if two dates are passed or only olne date is
	 * passed, you can get monthly or cay based revenue.
	 * 
	 * @param hnid
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<Double> getHNRevenueForProduct(String hnid, String startDate, String endDate) {
		List<Double> list = new ArrayList<Double>();
		String[] columns = { "SUM(" + DBConstants.PRODUCT_SALE_AMOUNT + ")", "SUM(" + DBConstants.PRODUCT_MARGIN_AMOUNT + ")" };
		String where = "";
		int dategaprange = 2;
		if (endDate == null) {
			where = where + "( hnId = ? and saleDate = ? )";
			dategaprange = 2;
		}

		else {
			where = where + "( hnId = ? and saleDate >= ? and saleDate <= ?)";
			dategaprange = 3;
		}
		String[] whereArgs = new String[dategaprange];
		whereArgs[0] = hnid;
		whereArgs[1] = startDate;
		if (endDate != null)
			whereArgs[2] = endDate;

		Cursor cursor = database.query(true, net.quadavo.db.DBConstants.TABLE_PRODUCT_SALE, columns, where, whereArgs, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getDouble(cursor.getColumnIndex(columns[0])));
			list.add(cursor.getDouble(cursor.getColumnIndex(columns[1])));
		}
		cursor.close();
		return list;
	}

	
}

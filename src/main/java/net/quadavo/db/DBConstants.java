/*
 * Holds the table and column names DBAdapter writes into its SQL, so each string must match the
 * real name in the database; no logic runs here.
 */
package net.quadavo.db;

/**
 * Define all Database constants
 * 
 */
public final class DBConstants {

	public static final String MAYA_URL_Hardcoded = "http://clinic-server.example/app/";

	// Table names
	public static final String TABLE_USER = "user";
	/**
	 * Store-and-forward queue: DBAdapter adds outgoing JSON with its endpoint and HTTP method, and
	 * reads rows back in ascending KEY_ROW_ID order.
	 */
	public static final String TABLE_SFQ = "storeforwardqueue";
	public static final String TABLE_LINELIST = "linelist";
	public static final String TABLE_BPDM = "bpdm";
	public static final String TABLE_WELLNESS = "wellness";
	public static final String TABLE_SERVICES = "services";
	public static final String TABLE_ANEMIA = "anemia";
	public static final String TABLE_POSHAN = "poshan";
	/**
	 * deleteAllTables clears this and the other data tables but keeps user, village and
	 * storeforwardqueue.
	 */
	public static final String TABLE_ZSCORE = "z_score";
	public static final String TABLE_PRODUCT_CATALOG = "product_catalog";
	public static final String TABLE_PRODUCT_SALE = "product_sale";
	public static final String TABLE_VILLAGE = "village";
	public static final String TABLE_SALE_ITEM = "product_sale_item";
	
	// Table StoreForwardQueue Table column names
	public static final String KEY_ROW_ID = "sfqrecordID";
	/**
	 * fetchdatafromqueue hands these back under the keys ID, jsonstring, serveruri and
	 * rest_method.
	 */
	public static final String KEY_jsonobjectdata = "jsonobjectdata";
	public static final String KEY_serveruri = "serveruri";
	public static final String KEY_rest_method = "rest_method";
	
	//Table user column names
	public static final String USER_ID = "userid";
	/**
	 * DBAdapter reads and overwrites these counters whole, storing whatever value it is given and
	 * doing no incrementing itself.
	 */
	public static final String USER_SALES_COUNTER = "salesIdCounter";
	public static final String USER_FAMILY_COUNTER = "familyIdCounter";
	public static final String USER_CLIENT_COUNTER = "clientIdCounter";
	public static final String USERNAME = "userName";
	public static final String DISTRICT = "district";

	// Table LineList String Constants
	public static final String LINELIST_FAMILYID = "family_id";
	public static final String LINELIST_CLIENTID = "client_id";
	public static final String LINELIST_CASE_CLOSE = "anemia_case_closure_date";
	public static final String LINELIST_NEXT_DEWORMING = "next_deworming_date";
	public static final String LINELIST_WEIGHT = "weight";
	public static final String LINELIST_HEIGHT= "height";
	
	// Table  Service List column names
	public static final String SERVICEID = "serviceId";
	public static final String SERVICEFEE = "serviceFee";
	/**
	 * Summed by getHNRevenueForService, which returns the service-fee sum and then the margin sum.
	 */
	public static final String SERVICE_FEES = "service_fees";
	public static final String MARGIN_FEES = "marginOnFees";
	public static final String VISIT_DATE = "visit_date";
	
	// Table Product Sales Table column names
	public static final String PRODUCT_SALE_AMOUNT = "totalSaleAmount";
	/**
	 * Summed with PRODUCT_SALE_AMOUNT over rows whose SALE_DATE equals one date or lies in an
	 * inclusive range.
	 */
	public static final String PRODUCT_MARGIN_AMOUNT = "totalMarginAmount";
	public static final String SALE_DATE = "saleDate";

}

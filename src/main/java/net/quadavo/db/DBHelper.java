/*
 * Creates and rebuilds the local SQLite schema. A shared helper opens the database at version 1,
 * and Android's SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when
 * the stored version is lower than the one passed to the constructor. Each table's DDL is a string
 * constant. onCreate executes all thirteen, and onUpgrade drops the same thirteen by name and then
 * calls onCreate, so a table added to one list must also be added to the other.
 */
package net.quadavo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Single shared helper for the "quadavo" database at schema version 1. Tables are only created
 * or rebuilt through onCreate and onUpgrade below.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Set by getInstance on first use and reused for the rest of the process; it holds the
     * application context rather than the caller's context.
     */
    private static DBHelper mInstance = null;


    /**
     * File name passed to SQLiteOpenHelper; with no path, the helper opens it in the app's private
     * database directory.
     */
    private static final String DATABASE_NAME ="quadavo";

    /**
     * Column types follow SQLite's substring affinity rules: LONGBLOB is stored as BLOB,
     * TINYINT(1) as INTEGER, double as REAL and DATE as NUMERIC. id, declared integer primary key,
     * is the table's rowid alias.
     */
    private static final String SQL_TABLE_LINELIST = "create table linelist " +
            "(id integer primary key not null, family_name text, family_id text, household_number text, village_name text, " +
            "firstname text, lastname text, age_years double, age_dob text, sex text, phone text, line_listing_date text, client_id text, " +
            "hypertensive text, diabetic text, photo LONGBLOB, isActive TINYINT(1), weight double, height integer, hnid text, " +
            "anemia_case_closure_date DATE, next_deworming_date DATE, family_illness text, smoke_alcohol text, immunization_birth text, medication text )";

 /**
  * userid is a text primary key with no automatic value, so each insert must supply a distinct id.
  */
 private static final String SQL_TABLE_USER = "Create table user " +
        "(userid text primary key not null,userName text, userType text, password text, village text, district text, state text, pincode text, mobileNumber text, familyIdCounter integer, " +
        "clientIdCounter integer, salesIdCounter integer, isActive  TINYINT(1))";


    private static final String SQL_TABLE_VILLAGE = "create table village " +
            "(villageId integer primary key not null,villageName text, hnId text )";


    /**
     * Like user, product_catalog, services and product_sale use text primary keys that the
     * inserting code must supply.
     */
    private static final String SQL_TABLE_PRODUCT_CATALOG = "create table product_catalog" +
            "(productId text primary key not null, productName text, companyName   text, pricePerUnit double, marginPerUnit double, isActive TINYINT(1),photo LONGBLOB )";


    private static final String SQL_TABLE_SERVICES = "create table services" +
            "(serviceId text primary key not null, serviceFee double, marginPerService double, isActive TINYINT(1))";



    private static final String SQL_TABLE_PRODUCT_SALE = "create table product_sale" +
            "(saleId text primary key not null, hnId text, clientId text, saleDate text, totalSaleAmount double, totalMarginAmount double )";


    /**
     * productSaleItemId is an integer rowid key. saleId and productId are plain text columns with
     * no foreign-key constraint tying them to product_sale or product_catalog.
     */
    private static final String SQL_TABLE_PRODUCT_SALE_ITEM = "create table product_sale_item" +
            "(productSaleItemId integer primary key not null, saleId text, productId text, productQuantity   integer, pricePerUnit   double, marginPerUnit   double )";

    private static final String SQL_TABLE_ANEMIA = "create table anemia" +
            "(id integer primary key not null, visit_date DATE, location    text, service_fees double, marginOnFees double, " +
            "weight double, height integer, hb_level double, next_visit_date DATE," +
            "doctor_referral text, is_anemic text, client_id text, hnId text )";

    private static final String SQL_TABLE_POSHAN = "create table poshan" +
            "(id integer primary key not null, visit_date DATE, location    text, service_fees double, marginOnFees double, " +
            "weight double, height integer, " +
            "age_months integer, z_score integer, malnutrition_status text, feeds_per_day integer, deworming text, " +
            "child_illness text, other_illness text, client_id text, hnId text )";

    /**
     * z_score has no primary key, so the schema does not reject two rows for the same month and
     * gender.
     */
    private static final String SQL_TABLE_ZSCORE = "create table z_score" +
            "(month integer, gender text, sd3neg   double, sd2neg double, sd1neg double, sd0 double, " +
            "sd1pos double, sd2pos double, sd3pos double )";

    private static final String SQL_TABLE_BPDM = "create table bpdm" +
            "(id integer primary key not null, service_type text, service_fees double, marginOnFees double, visit_date DATE, location text, " +
            "weight double, height integer, " +
            "hip_circumference integer, waist_circumference integer, " +
            "bp_avg_sys integer, bp_avg_dia integer, type_of_sugar_test text, fbs_level integer, ppbs_level integer, " +
            "random_sugar_level integer, doctor_referral text, next_followup_date DATE, client_id text, hnId text )";


    //wellness models
    private static final String SQL_TABLE_WELLNESS = "create table wellness" +
            "(id integer primary key not null, service_type text, service_fees integer, marginOnFees double, visit_date DATE, location text, " +
            "weight double, height integer, hip_circumference integer, waist_circumference integer, bp_avg_sys integer, " +
            "bp_avg_dia integer, type_of_sugar_test text, fbs_level integer, ppbs_level integer, random_sugar_level integer, " +
            "hb_level double, is_anemic text, doctor_referral text, " +
            "client_id text, hnId text )";

    /**
     * Table for storeforwardqueue
     * <p>The sfqrecordID will be a sequential number helpful for sorting and to insert/delete</p>
     * <p>jsonobjectdata will be the string data which will be converted to JSON and submitted to server if online</p>
     * <p>serveruri will the server URL to post the jsonobjectdata is online</p>
     * <p>rest_method is one of the POST/GET etc to submit the jsonobjectdata to serveruri</p>
     */
    private static final String SQL_TABLE__Store_Forward_Queue = "create table storeforwardqueue" +
            "(sfqrecordID integer primary key, jsonobjectdata text," +
            "serveruri text,rest_method text)";

    /**
     * Returns the shared helper, building it on the first call from ctx's application context; on
     * later calls ctx is not used.
     */
    public static DBHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DBHelper(Context context) {
        // SQLiteOpenHelper compares this version number with the one stored in the file, so
        // raising it makes the next open run onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Runs once, when the database file is first created. SQLiteOpenHelper wraps this call in a
     * transaction and records version 1 only if every statement here succeeds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_TABLE_USER);
        db.execSQL(SQL_TABLE_LINELIST);
        db.execSQL(SQL_TABLE_VILLAGE);
        db.execSQL(SQL_TABLE_PRODUCT_CATALOG);
        db.execSQL(SQL_TABLE_SERVICES);
        db.execSQL(SQL_TABLE_PRODUCT_SALE);
        db.execSQL(SQL_TABLE_PRODUCT_SALE_ITEM);
        db.execSQL(SQL_TABLE_ANEMIA);
        db.execSQL(SQL_TABLE_POSHAN);
        db.execSQL(SQL_TABLE_ZSCORE);
        db.execSQL(SQL_TABLE_BPDM);
        db.execSQL(SQL_TABLE_WELLNESS);
        db.execSQL(SQL_TABLE__Store_Forward_Queue);

    }

    /**
     * Drops all thirteen tables and rebuilds them empty, whatever oldVersion and newVersion are,
     * so any upgrade loses every stored row, including records waiting in storeforwardqueue.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps a drop from failing when a table is absent, so the rebuild also works on
        // a partial schema.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS linelist");
        db.execSQL("DROP TABLE IF EXISTS village");
        db.execSQL("DROP TABLE IF EXISTS product_catalog");
        db.execSQL("DROP TABLE IF EXISTS services");
        db.execSQL("DROP TABLE IF EXISTS product_sale");
        db.execSQL("DROP TABLE IF EXISTS product_sale_item");
        db.execSQL("DROP TABLE IF EXISTS anemia");
        db.execSQL("DROP TABLE IF EXISTS poshan");
        db.execSQL("DROP TABLE IF EXISTS z_score");
        db.execSQL("DROP TABLE IF EXISTS bpdm");
        db.execSQL("DROP TABLE IF EXISTS wellness");
        db.execSQL("DROP TABLE IF EXISTS storeforwardqueue");

        // Rebuilds through onCreate so the schema after an upgrade matches the schema of a fresh
        // install.
        onCreate(db);
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version" + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
    }

}

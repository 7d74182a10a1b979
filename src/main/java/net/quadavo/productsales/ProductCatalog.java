package net.quadavo.productsales;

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
 * One catalog product. unitsSold holds the quantity typed into the product list and is never
 * written to product_catalog.
 */
public class ProductCatalog implements Serializable
{
    String productId;
    String productName;
    String companyName;
    double pricePerUnit;
    double marginPerUnit;
    int isActive;
    byte[] photo;

    //Not stored in the DB
    String unitsSold = "0";
    String TAG = "Product Catalog";

    /*
        prepareProductMap : prepares a product map from an entry in the product catalog json
        Input  : A JsonObject product entry in the catalog
        Output : A Map object such that field names match table columns
     */
    public Map<String, Object> prepareProductMap(JSONObject product) throws JSONException
    {
        Map<String, Object> mProductMap = new HashMap<String, Object>();
        // Every value, including price, margin, isActive and photo, is read with getString and
        // stored as text. photo is kept as Base64 text, which ProductListAdapter decodes.
        mProductMap.put("productId", product.getString("productId"));
        mProductMap.put("productName", product.getString("productName"));
        mProductMap.put("companyName", product.getString("companyName"));
        mProductMap.put("pricePerUnit", product.getString("pricePerUnit"));
        mProductMap.put("marginPerUnit", product.getString("marginPerUnit"));
        mProductMap.put("isActive", product.getString("isActive"));
        mProductMap.put("photo", product.getString("photo"));
        return mProductMap;
    }



    /*
        insertProductCatalog: Inserts products into product_catalog table
     */
    public void insertProductCatalog(Context context, JSONObject payload) throws JSONException
    {
        DBAdapter mDbAdapter = new DBAdapter(context);
        mDbAdapter.Open();
        try {
            // Expects the products under "catalog". A JSONException stops the loop and fails the
            // sync: rows already inserted stay, and the adapter is still closed.
            JSONArray product_array = payload.getJSONArray("catalog");
            Map<String, Object> product;

            //Parsing json object
            product = new HashMap<String, Object>();
            Log.d(TAG, product_array.toString());
            for (int i = 0; i < product_array.length(); i++) {
                JSONObject child = product_array.getJSONObject(i);

                // Each entry gets a fresh map, so no values carry over from the previous product.
                product = prepareProductMap(child);
                Log.d(TAG, product.toString());
                mDbAdapter.insertRecordInDB(product, "product_catalog");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            mDbAdapter.Close();
        }
    }


    /*
        getProduct: Returns a ProductCatalog like object from the product_catalog table entry
        Input: Cursor entry into table
        Output   : ProductCatalog like object ( warning unitsSold not populated )
     */
    public  ProductCatalog getProduct(Cursor cursor)
    {
        // isActive is not read and stays 0. unitsSold keeps its "0" default.
        ProductCatalog mproduct = new ProductCatalog();
        mproduct.productId = cursor.getString(cursor.getColumnIndex("productId"));
        mproduct.productName = cursor.getString(cursor.getColumnIndex("productName"));
        mproduct.companyName = cursor.getString(cursor.getColumnIndex("companyName"));
        mproduct.pricePerUnit= cursor.getDouble(cursor.getColumnIndex("pricePerUnit"));
        mproduct.marginPerUnit  = cursor.getDouble(cursor.getColumnIndex("marginPerUnit"));
        mproduct.photo = cursor.getBlob(cursor.getColumnIndex("photo"));
        return mproduct;
    }

}

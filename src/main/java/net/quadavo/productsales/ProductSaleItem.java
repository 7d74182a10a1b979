/*
 * Turns a product from the cart into a product_sale_item row for a given sale, and loads
 * downloaded sale items into that table. prepareSaleItemMap reads the wrapped product, so only
 * objects built with the two-argument constructor can use it. syncSaleItemsTable works from its
 * JSON argument alone.
 */
package net.quadavo.productsales;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.quadavo.db.DBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSaleItem implements Serializable
{
    //Preknown
    private Context mContext;
    private ProductCatalog mProduct;
    private static final String TAG = "Product Sale item";

    //from table
    String saleId;
    String productId;
    int productQuantity;
    double pricePerUnit;
    double marginPerUnit;

    /*
        Constructor: product sale item for the given product
     */
    public ProductSaleItem(Context context, ProductCatalog product)
    {
        mContext = context;
        mProduct = product;

    }

    public ProductSaleItem(Context context)
    {
        mContext = context;
    }

    /**
     * Takes price and margin from the product. Integer.valueOf parses unitsSold, so "3" becomes 3,
     * while "" or "2.5" throws NumberFormatException.
     */
    public Map<String, Object> prepareSaleItemMap(String saleId)
    {
        Map<String, Object> mSaleMap = new HashMap<String, Object>();
        mSaleMap.put("saleId", saleId);
        mSaleMap.put("productId", mProduct.productId);
        mSaleMap.put("productQuantity", Integer.valueOf(mProduct.unitsSold));
        mSaleMap.put("pricePerUnit", mProduct.pricePerUnit);
        mSaleMap.put("marginPerUnit", mProduct.marginPerUnit);
        return mSaleMap;
    }

    /**
     * The caller opens and closes mDbAdapter. A JSONException stops the loop and reaches the
     * caller, and rows already inserted stay.
     */
    public void syncSaleItemsTable(JSONArray sale_items_array, DBAdapter mDbAdapter) throws JSONException
    {
        try {
            // One map serves every element. Each pass overwrites all five keys before inserting,
            // so no value carries over from the previous element. Values are stored as the strings
            // getString returns, numbers included.
            Map<String, Object> sale_item = new HashMap<String, Object>();
            //Parsing the json
            Log.d(TAG, sale_items_array.toString());
            for (int i = 0; i < sale_items_array.length(); i++)
            {
                JSONObject sale_item_entry = sale_items_array.getJSONObject(i);

                sale_item.put("saleId", sale_item_entry.getString("saleId"));
                sale_item.put("productId", sale_item_entry.getString("productId"));
                sale_item.put("productQuantity", sale_item_entry.getString("productQuantity"));
                sale_item.put("pricePerUnit", sale_item_entry.getString("pricePerUnit"));
                sale_item.put("marginPerUnit", sale_item_entry.getString("marginPerUnit"));
                mDbAdapter.insertRecordInDB(sale_item,"product_sale_item");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

}

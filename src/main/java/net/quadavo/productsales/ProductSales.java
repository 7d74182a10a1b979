/*
 * Records a completed cart sale locally and loads sales from server data. The three-argument
 * constructor supplies the context, cart and client. insertSalesRecordInDB then works in this
 * order: setSaleRecordParameters computes the header fields, prepareProductSalesMap copies them
 * into a map, one header row and one item row per cart entry are written, the per-user sales
 * counter is updated, and a JSON copy of the whole order goes to insertRecordInSFQ.
 * syncProductSalesTable fills the same two tables from a server response. getSaleOrder turns a
 * cursor row back into a header-only instance.
 */
package net.quadavo.productsales;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quadavo.db.DBAdapter;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSales implements Serializable {

    private static final String TAG = "Product Sales";

    ArrayList<ProductCatalog> mCartList;
    Context mContext;
    DBAdapter dbAdapter;

    String saleId;
    String hnId;
    public String saleDate;
    public double totalSaleAmount;
    public double totalMarginAmount;
    String clientId;
    int salesCounter;
    LineListingSurvey mClient;

    /**
     * Only this constructor creates dbAdapter and sets the cart and client, so
     * insertSalesRecordInDB needs an instance built this way.
     */
    public ProductSales(Context context, ArrayList<ProductCatalog> cartList, LineListingSurvey client){
        mContext = context;
        mCartList = cartList;
        mClient = client;
        dbAdapter = new DBAdapter(mContext);
    }

    public ProductSales(){
    }

    public ProductSales(Context context){
        mContext = context;
    }


    /**
     * The adapter is opened before setSaleRecordParameters because that step reads the stored
     * counter through it. Exceptions inside the try are printed and dropped, so Close still runs,
     * but rows already inserted stay.
     */
    public void insertSalesRecordInDB(){
        dbAdapter.Open();
        setSaleRecordParameters();

        try {

            Map<String, Object> salesMap;
            // Must come after setSaleRecordParameters, since the map copies the fields it sets.
            salesMap = prepareProductSalesMap();
            // The header row is written while the map holds only its six header keys; the item
            // maps and the counter are added afterwards for the JSON copy.
            dbAdapter.insertRecordInDB(salesMap, "product_sale");

            for(int i=0; i<mCartList.size(); i++){
                ProductSaleItem saleItem = new ProductSaleItem(mContext, mCartList.get(i));
                Map<String, Object> saleOrderItem = saleItem.prepareSaleItemMap(saleId);
                dbAdapter.insertRecordInDB(saleOrderItem, "product_sale_item");
                // Item maps go under the keys "0", "1", and so on in cart order, so the JSON
                // payload nests every item inside the header object.
                salesMap.put(String.valueOf(i), saleOrderItem);
            }
            // The new counter is stored only after all rows are written, so the next sale by this
            // user gets the next number.
            dbAdapter.updateSalesCounter(salesCounter, hnId);

            salesMap.put("salesIdCounter", salesCounter);

            JSONObject SalesOrderJS = new JSONObject(salesMap);
            dbAdapter.insertRecordInSFQ(SalesOrderJS.toString(), "product_sale/create.php", "POST");


        }catch (Exception ex){
            ex.printStackTrace();
        }

        dbAdapter.Close();
    }


    /**
     * Sale ids join the client id and a counter kept per logged-in user: with client_id "C7" and a
     * stored counter of 3, salesCounter is 4 and saleId is "C7 4". Totals add price and margin
     * times quantity: 2 units at 10.0 with margin 1.5 plus 1 unit at 5.0 with margin 0.5 give 25.0
     * and 3.5. An empty cart gives 0 for both.
     */
    private void setSaleRecordParameters() {
        hnId = SharedPref.get_CurrentUserLoginId(mContext);
        salesCounter = dbAdapter.getSalesCounters(hnId) + 1;
        clientId = mClient.client_id;
        saleId = clientId + " " + salesCounter;
        saleDate = Utils.getCurrentDate();
        double totalsaleAmount = 0;
        double totalmarginAmount = 0;

        for(int i =0; i< mCartList.size(); i++) {
            // unitsSold is text that must parse as an int. Otherwise Integer.valueOf throws
            // NumberFormatException, which leaves insertSalesRecordInDB because this step runs
            // before its try.
            int qty = Integer.valueOf(mCartList.get(i).unitsSold);
            double price = mCartList.get(i).pricePerUnit;
            double margin = mCartList.get(i).marginPerUnit;


            totalsaleAmount = totalsaleAmount + (price * qty);
            totalmarginAmount = totalmarginAmount + (margin * qty);

        }

        this.totalSaleAmount = totalsaleAmount;
        this.totalMarginAmount = totalmarginAmount;

    }


    public Map<String, Object> prepareProductSalesMap() {

        Map<String, Object> salesMap = new HashMap<>();

        salesMap.put("saleId",saleId);
        salesMap.put("hnId", hnId);
        salesMap.put("clientId",clientId);
        salesMap.put("saleDate",saleDate);
        salesMap.put("totalSaleAmount",totalSaleAmount);
        salesMap.put("totalMarginAmount", totalMarginAmount);

        return salesMap;

    }


    /**
     * Expects a "productsale" array, where each entry has header strings and a "productItems"
     * array. A JSONException stops the loop and reaches the caller, but records already inserted
     * remain.
     */
    public void syncProductSalesTable(JSONObject response) throws JSONException {

        Map<String,Object> salesMap;

        DBAdapter dbHelper = new DBAdapter(mContext);
        dbHelper.Open();

        /* insert data into sales table */
        try {

            JSONArray productSale = response.getJSONArray("productsale");
            // One map is reused for every record, and its six keys are overwritten on each pass
            // before the insert. Amounts are stored as the strings read from the JSON.
            salesMap = new HashMap<>();
            Log.d(TAG,productSale.toString());
            int saleLength = productSale.length();
            for (int i = 0; i < saleLength; i++) {

                JSONObject saleRecord = productSale.getJSONObject(i);

                salesMap.put("saleId", saleRecord.getString("saleId"));
                salesMap.put("hnId", saleRecord.getString("hnId"));
                salesMap.put("clientId", saleRecord.getString("clientId"));
                salesMap.put("saleDate", saleRecord.getString("saleDate"));
                salesMap.put("totalSaleAmount", saleRecord.getString("totalSaleAmount"));
                salesMap.put("totalMarginAmount", saleRecord.getString("totalMarginAmount"));

                dbHelper.insertRecordInDB(salesMap, "product_sale");

                /* insert data in product_sale_item table */
                JSONArray saleItem = saleRecord.getJSONArray("productItems");
                // Each record's items are written through the same open dbHelper, which the
                // finally block closes.
                ProductSaleItem productSaleItem = new ProductSaleItem(mContext);
                productSaleItem.syncSaleItemsTable(saleItem, dbHelper);
            }

        }
        catch(JSONException e){
            e.printStackTrace();
            // The exception is rethrown after logging so the caller learns the sync stopped
            // partway.
            throw e;
        }
        finally {
            dbHelper.Close();
        }

    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. The result has no context, cart or adapter, so it can be displayed but not passed to
     * insertSalesRecordInDB.
     */
    public ProductSales getSaleOrder(Cursor newCursor) {

        ProductSales productSale = new ProductSales();

        productSale.saleId = newCursor.getString(newCursor.getColumnIndex("saleId"));
        productSale.hnId = newCursor.getString(newCursor.getColumnIndex("hnId"));
        productSale.saleDate = newCursor.getString(newCursor.getColumnIndex("saleDate"));
        productSale.saleId = newCursor.getString(newCursor.getColumnIndex("saleId"));
        productSale.totalSaleAmount = newCursor.getDouble(newCursor.getColumnIndex("totalSaleAmount"));
        productSale.totalMarginAmount = newCursor.getDouble(newCursor.getColumnIndex("totalMarginAmount"));

        return productSale;
    }
}

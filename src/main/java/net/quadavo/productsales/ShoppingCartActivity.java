/*
 * Shows the cart passed in by the launching screen and turns it into a saved sale. onCreate reads
 * the cart and client from the intent extras, adds a header with the client name and the totals
 * from displayOrderTotal, and lists the items through ShoppingCartAdapter. The order button saves
 * the sale with ProductSales and texts the client a summary. After the dialog is confirmed, it
 * returns RESULT_OK and opens the main screen.
 */
package net.quadavo.productsales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

public class ShoppingCartActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listview;
    TextView cartClientName,cartTotal;
    Button btnCartOrder;
    ShoppingCartAdapter mShoppingCartAdapter;
    ArrayList<ProductCatalog> mCartList;
    ProductSales saleOrder ;
    LineListingSurvey client ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        listview = (ListView) findViewById(R.id.cartlist_view);
        btnCartOrder = (Button) findViewById(R.id.cartOrderSubmit);

        Utils.setActionBar(this,getString(R.string.shopCart));

        Intent i = getIntent();
        // Both extras must be present, because displayOrderTotal and the button handler use the
        // cart and client without null checks.
        mCartList = (ArrayList<ProductCatalog>) i.getSerializableExtra("shopping_cart");
        client = (LineListingSurvey)i.getSerializableExtra("Client_Record");

        mShoppingCartAdapter = new ShoppingCartAdapter(this,mCartList);

        // Header with client name and cart total
        ViewGroup cartHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.cart_header, listview, false);
        cartClientName = (TextView)cartHeader.findViewById(R.id.cartClientName);
        cartTotal = (TextView)cartHeader.findViewById(R.id.cartTotal);

        // Safe to call before the header is attached, because the header's text views exist as
        // soon as it is inflated.
        displayOrderTotal();

        // The header is added before setAdapter, and it shifts ListView positions by one relative
        // to adapter positions.
        listview.addHeaderView(cartHeader);

        // Assign adapter to ListView
        listview.setAdapter(mShoppingCartAdapter);

        btnCartOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saleOrder = new ProductSales(v.getContext(),mCartList,client);
                // Must finish before the message is built, since the message reads the
                // totalSaleAmount and saleDate this call sets.
                saleOrder.insertSalesRecordInDB();

                String salesRecordMessage = "Greetings from QuadaVo, " +
                        client.firstname +" " + client.lastname +
                        ". Your Order total is: Rs " + saleOrder.totalSaleAmount + " on date: " +
                        Utils.convertServerDateToDisplayFormat(saleOrder.saleDate);
                Utils.sendSMSMessage(ShoppingCartActivity.this, client.phone, salesRecordMessage);

                // The dialog is not cancelable, so only OK closes it and leaves the screen.
                new AlertDialog.Builder(v.getContext())
                        .setMessage(getString(R.string.sales_record_submit))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //send result as RESULT_OK with no data
                                setResult(RESULT_OK,null);
                                // The activity then finishes and opens the main screen.
                                finish();

                                Intent intent = new Intent(ShoppingCartActivity.this, QuadaVoActivity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        });


    }

    /**
     * Adds up quantity and price over the cart: 2 units at 10.0 and 1 unit at 5.0 give totalItems
     * 3 and totalPrice 25.0. The result shows as "3 <items> | <price> ₹ 25.0", with both labels
     * taken from string resources. Each unitsSold must parse as an int.
     */
    public void displayOrderTotal() {

        double totalPrice = 0.0;
        int totalItems = 0;
        for(int i =0; i< mCartList.size(); i++) {
            String qty = mCartList.get(i).unitsSold;
            double price = mCartList.get(i).pricePerUnit;
            int intQty = Integer.valueOf(qty);

            totalPrice = totalPrice + (price * intQty);
            totalItems = totalItems + intQty;

        }

        String clientName = client.firstname + " " + client.lastname;
        String cartTotalString = totalItems + " " + getString(R.string.items) + " | " + getString(R.string.price) + " \u20B9 " + totalPrice;

        cartClientName.setText(clientName);
        cartTotal.setText(cartTotalString);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //nothing as there are no clicks on list
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The action-bar up arrow acts like Back, and returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}

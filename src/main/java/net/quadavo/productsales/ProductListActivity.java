/*
 * Shows the product catalog read from the local database so a shopkeeper can set quantities and
 * build an order. The same ProductCatalog objects sit in mProductList and in ProductListAdapter,
 * whose number pickers write each quantity into unitsSold. Because of this, reviewOrderCart sees
 * quantities entered even while a search filter hides rows. Products with a positive quantity go
 * to ShoppingCartActivity together with the client record this activity was started with. When the
 * cart returns RESULT_OK, this activity finishes with RESULT_OK as well.
 */
package net.quadavo.productsales;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.quadavo.R;
import net.quadavo.db.DBAdapter;
import net.quadavo.utils.Utils;

/**
 * An activity representing a list of Products. It presents a list of product cards
 * that a shop keeper can add to his/her shopping cart to create a product sale object.
 */
public class ProductListActivity extends AppCompatActivity
            implements SearchView.OnQueryTextListener,AdapterView.OnItemClickListener
{
    ListView listview;
    Button btnProductOrder;
    ProductCatalog mProductCatalog;

    ProductListAdapter mProductListAdapter;
    ArrayList<ProductCatalog> mProductList;

    SearchView searchView;
    MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);

        listview = (ListView) findViewById(R.id.productlist_view);
        btnProductOrder = (Button) findViewById(R.id.productOrderSubmit);

        // The catalog is read once here; later searches only filter this list.
        DBAdapter mDbAdapter = new DBAdapter(this);
        mDbAdapter.Open();
        mProductList = mDbAdapter.getProductCatalog();
        mDbAdapter.Close();
        Utils.setActionBar(this,getString(R.string.products));

        mProductListAdapter = new ProductListAdapter(this,mProductList);
        listview.setAdapter(mProductListAdapter);

        listview.setTextFilterEnabled(false);
        listview.setOnItemClickListener(ProductListActivity.this);
        //go to shopping cart activity
        btnProductOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reviewOrderCart();
            }
        });
    }

    /**
     * Keeps only products whose unitsSold parses to a number above zero: "2" is kept, while "0"
     * and "" are skipped. The empty check comes first, so Double.valueOf never sees an empty
     * string.
     */
    public void reviewOrderCart()
    {
        //Get all the products which have non zero unitsSold
        ArrayList<ProductCatalog> mCart = new ArrayList<>();

        for(int i = 0;i<mProductList.size();i++)
        {
            ProductCatalog mCartProduct = mProductList.get(i);
            String unitsSold = mCartProduct.unitsSold;
            if(!unitsSold.equals("") && Double.valueOf(unitsSold)> 0 )
            {
                mCart.add(mCartProduct);
            }
        }


        if(mCart.size() == 0)
        {
            Utils.showToast(this,getString(R.string.cart_empty));
        }
        else
        {

            // searchView is null until onCreateOptionsMenu has run. Clearing the query passes an
            // empty string through onQueryTextChange, which restores the full list for when the
            // user comes back.
            if(searchView!=null &&searchView.isShown() )
            {
                searchMenuItem.collapseActionView();
                searchView.setQuery("",false);
            }

            Intent i = new Intent(ProductListActivity.this, ShoppingCartActivity.class);
            // Forwards the incoming client record unchanged; it is null if the starting intent
            // carried none.
            i.putExtra("Client_Record",getIntent().getSerializableExtra("Client_Record"));

            i.putExtra("shopping_cart",mCart);
            // The request code must match the check in onActivityResult.
            startActivityForResult(i, Utils.REQUEST_EXIT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id)
    {
        // Only records the last clicked product; quantities are changed through the row's number
        // picker.
        mProductCatalog =   (ProductCatalog) listView.getItemAtPosition(position);
    }

    /**
     * Sets searchMenuItem and searchView, which reviewOrderCart uses. The searchable info is set
     * only when the search service is available, but query changes always reach this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
         searchMenuItem = menu.findItem(R.id.search);
         searchView = (SearchView) searchMenuItem.getActionView();
        if (searchManager != null)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returns false so SearchView runs its default submit handling; filtering already happens
        // on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {

        // setProductList hands the adapter all products, which each search starts from. The
        // filtered result replaces the shown list later, as filter() runs asynchronously.
        mProductListAdapter.setProductList(mProductList);
        mProductListAdapter.getFilter().filter(query);
        return true;
    }
    /**
     * Makes the action bar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the cart's success back to this activity's caller and closes the product list as
        // well.
        if(requestCode == Utils.REQUEST_EXIT && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK, null);
            finish();
        }

    }


}

/*
 * Backs the product list with two lists: productList is what rows show, and allProducts is what
 * each search scans. ProductFilter matches product names case-insensitively off the UI thread, and
 * publishResults swaps productList and redraws. getView binds rows through a ViewHolder. It
 * attaches a text watcher to each row's NumberPicker that writes the typed quantity back into the
 * shown product's unitsSold, using the row position stored as the picker's tag.
 */
package net.quadavo.productsales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadavo.R;
import net.quadavo.utils.NumberPicker;

public class ProductListAdapter extends BaseAdapter implements Filterable
{
    private Context mContext;
    private ArrayList<ProductCatalog> productList;
    /** The whole list, which each search filters. */
    private ArrayList<ProductCatalog> allProducts;
    private ProductFilter mProductFilter;

    /**
     * Both lists start as the same list, so nothing is filtered until a search publishes. The
     * filter is created here rather than on first use.
     */
    public ProductListAdapter(Context context, ArrayList<ProductCatalog> products)
    {
        this.mContext = context;
        productList = products;
        allProducts = products;
        getFilter();
    }

    /**
     * The list that searches run over. What is shown changes when the filter publishes.
     */
    public void setProductList(ArrayList<ProductCatalog> products)
    {
        allProducts =products;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int i) {
        return productList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids change when the filter changes the shown list.
        return i;
    }

    /*
    // Returns the current filter
     */
    public Filter getFilter()
    {
        if (mProductFilter == null)
        {
            mProductFilter = new ProductFilter();
        }

        return mProductFilter;
    }

    /**
     * Set to the position of the row bound most recently.
     */
    int listPosititon;

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        listPosititon = position;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder mHolder;

        // A new row gets its views and watcher once; a recycled row reuses the ViewHolder kept in
        // its tag.
        if (view == null)
        {
            view = inflater.inflate(R.layout.product_item, null);
            mHolder = new ViewHolder();
            mHolder.productName = (TextView) view.findViewById(R.id.listview_product_name);
            mHolder.pricePerUnit = (TextView) view.findViewById(R.id.listview_pricePerUnit);
            mHolder.productPhoto = (ImageView) view.findViewById(R.id.listview_product_image);
            mHolder.unitsSold   = (NumberPicker) view.findViewById((R.id.unitsSold));

            final  ViewHolder viewHolder  = mHolder;
            mHolder.unitsSold.valueText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Reads the position this recycled view shows now, which the bind below
                    // refreshes before it sets the text.
                    int positionToUpdate = (int) viewHolder.unitsSold.getTag();
                    productList.get(positionToUpdate).unitsSold = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            view.setTag(mHolder);
            view.setTag(R.id.listview_product_name, mHolder.productName);
            view.setTag(R.id.listview_pricePerUnit, mHolder.pricePerUnit);
            view.setTag(R.id.unitsSold, mHolder.unitsSold);
        }
        else
        {
            mHolder = (ViewHolder) view.getTag();
        }
        // Must come before setting the picker text below. That setText fires the watcher, and with
        // the old tag a recycled row would write the new product's quantity into the product it
        // showed before.
        mHolder.unitsSold.setTag(position);
        ProductCatalog mproduct = productList.get(position);
        mHolder.productName.setText(mproduct.productName);
        mHolder.pricePerUnit.setText(String.valueOf(mproduct.pricePerUnit));
        if(mproduct.photo != null) {
            // The stored photo bytes are Base64 text, decoded to image bytes before BitmapFactory
            // reads them; a product without a photo gets the default drawable.
            byte[] photo = Base64.decode(mproduct.photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            mHolder.productPhoto.setImageBitmap(bitmap);
        } else {
            mHolder.productPhoto.setImageResource(R.drawable.profile_pc);
        }
        // A null quantity is shown as "0", which the watcher then writes back into unitsSold.
        if(mproduct.unitsSold !=null)
        {
            mHolder.unitsSold.valueText.setText(mproduct.unitsSold);
        }
        else
        {
            mHolder.unitsSold.valueText.setText("0");
        }

        // Alternates row colors: positions 0, 1 and 2 give rowcolor, rowcolorwhite and rowcolor.
        if (position == 0) {
            view.setBackgroundResource(R.color.rowcolor);
        } else {
            switch (position % 2) {
                case 1:
                    view.setBackgroundResource(R.color.rowcolorwhite);
                    break;
                case 0:
                    view.setBackgroundResource(R.color.rowcolor);
                    break;
            }
        }
        return view;
    }



    /**
     * The Class ViewHolder contains instances of the design Views inside
     * a single List row that shows a single Product
     */
    private class ViewHolder
    {
        TextView productName;
        TextView pricePerUnit;
        ImageView productPhoto;
        NumberPicker unitsSold;
    }

    /*
        ProductFilter : Class whose objects shall be used in searches over this list
     */
    private class ProductFilter extends Filter
    {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring match on productName. A null or empty query returns the
            // whole list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ProductCatalog> filterList = new ArrayList<ProductCatalog>();
                for (ProductCatalog p : allProducts)
                {
                    if (p.productName.toLowerCase().contains(constraint.toString().toLowerCase()))
                    {
                        filterList.add(p);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }
            else
            {
                results.count = allProducts.size();
                results.values = allProducts;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Replaces the displayed list. Later filters still search the whole list.
            productList = (ArrayList<ProductCatalog>) results.values;
            // Redraws the rows so getCount and getView use the new list.
            notifyDataSetChanged();
        }
    }


}

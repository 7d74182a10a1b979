/*
 * Binds the cart's ProductCatalog entries to ListView rows. getView inflates a row only when no
 * recycled view is given and caches its child views in a ViewHolder stored as the row's tag. On
 * every call it refills the name, unit price, quantity, subtotal, photo and background, because a
 * recycled row keeps whatever its last binding set.
 */
package net.quadavo.productsales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadavo.R;

public class ShoppingCartAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProductCatalog> cartList;

    public ShoppingCartAdapter(Context context, ArrayList<ProductCatalog> products) {
        mContext = context;
        cartList = products;
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Object getItem(int i) {
        return cartList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every branch below sets both the photo and the background, so a recycled row never shows
     * values from its previous position.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.cart_item, null);
            holder = new ViewHolder();
            holder.productName = (TextView)convertView.findViewById(R.id.cart_product_name);
            holder.pricePerUnit = (TextView)convertView.findViewById(R.id.cart_pricePerUnit);
            holder.productPhoto = (ImageView)convertView.findViewById(R.id.cart_product_image);
            holder.quantity = (TextView)convertView.findViewById(R.id.cart_quantity);
            holder.subTotal = (TextView)convertView.findViewById(R.id.cart_subTotal);

            convertView.setTag(holder);

        }
        else
            holder = (ViewHolder)convertView.getTag();


        ProductCatalog product = cartList.get(pos);

        holder.productName.setText(product.productName);
        holder.pricePerUnit.setText(String.valueOf(product.pricePerUnit));
        holder.quantity.setText(product.unitsSold);

        // The subtotal is price times the parsed quantity: 2.5 per unit with unitsSold "3" gives
        // 7.5. A non-numeric quantity makes parseDouble throw.
        double subTotal = product.pricePerUnit * Double.parseDouble(product.unitsSold);
        holder.subTotal.setText(String.valueOf(subTotal));

        if(product.photo != null){
            // The photo is Base64 text, decoded to bytes and then to a bitmap; a null photo falls
            // back to a fixed drawable.
            byte[] decodeImage = Base64.decode(product.photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeImage, 0, decodeImage.length);
            holder.productPhoto.setImageBitmap(bitmap);
        }
        else
            holder.productPhoto.setImageResource(R.drawable.profile_pc);

        // Even positions, 0 included, get rowcolor and odd ones get rowcolorwhite, so rows 0, 1
        // and 2 show rowcolor, rowcolorwhite and rowcolor.
        if(pos == 0)
            convertView.setBackgroundResource(R.color.rowcolor);
        else
        {
            if(pos % 2==1)
                convertView.setBackgroundResource(R.color.rowcolorwhite);
            else if(pos % 2==0)
                convertView.setBackgroundResource(R.color.rowcolor);
        }

        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs only when that row is first inflated.
     */
    private class ViewHolder {
        TextView productName;
        TextView pricePerUnit;
        ImageView productPhoto;
        TextView quantity;
        TextView subTotal;
    }
}

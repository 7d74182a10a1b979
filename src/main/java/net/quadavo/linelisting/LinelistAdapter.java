/*
 * Feeds a ListView with LineListingSurvey rows and lets typed text narrow them. Two lists are
 * kept: allClients is what each search runs over, and clientList is what getCount, getItem and
 * getView read. ClientFilter builds the matching list in performFiltering, which Filter runs off
 * the UI thread, then publishResults swaps it into clientList and tells the view to redraw.
 * mFamily switches both the search text and the row display between family names and person names.
 */
package net.quadavo.linelisting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadavo.R;
import net.quadavo.utils.Utils;

public class LinelistAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * Starts as the same list object as allClients and is replaced by each published filter
     * result.
     */
    private ArrayList<LineListingSurvey> clientList;
    /** The whole list, which each search filters; clientList is the part shown. */
    private ArrayList<LineListingSurvey> allClients;
    private ClientFilter mClientFilter;
    /**
     * When equal to "family", rows show and match on family_name and leave age blank; any other
     * value uses first and last name.
     */
    private String mFamily;

    public LinelistAdapter(Context context, ArrayList<LineListingSurvey> list) {
        mContext = context;
        clientList = list;
        allClients = list;
        mFamily = "";
        // Creates the single ClientFilter now, so every later getFilter call returns that same
        // instance.
        getFilter();
    }

    public LinelistAdapter(Context context, ArrayList<LineListingSurvey> clients, String family) {
        mContext = context;
        clientList = clients;
        allClients = clients;
        mFamily = family;
        getFilter();
    }

    /** The list that searches run over; what is shown changes when the filter publishes. */
    public void setClientList(ArrayList<LineListingSurvey> list) {
        allClients = list;
    }

    @Override
    public int getCount() {
        return clientList.size();
    }

    @Override
    public Object getItem(int pos) {
        return clientList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position in the current filtered list, so the same item can get a
        // different id after a search.
        return pos;
    }

    @Override
    public Filter getFilter() {
        if(mClientFilter==null)
            mClientFilter = new ClientFilter();
        return mClientFilter;
    }

    // holds the row view's child references
    private class ViewHolder {
        TextView clientName;
        TextView village;
        TextView phone;
        TextView age;
        ImageView clientPhoto;
    }

    // Defines the text typed by the user as the filter and sets the filtered list to the adapter's data set
    private class ClientFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A null or empty constraint returns the whole list.
            if(constraint != null && constraint.length() > 0) {

                ArrayList<LineListingSurvey> filteredItems = new ArrayList<>();

                // Each item becomes one lowercase string of name, village and phone joined by
                // spaces, and is kept if it contains the lowercased constraint anywhere. For
                // example, a person Ana Diaz in Kofi with phone 555 gives "ana diaz kofi 555", so
                // typing "DIAZ K" matches across name and village.
                for(LineListingSurvey item: allClients) {
                    String name;
                    if(mFamily.equals("family"))
                        name = item.family_name.toLowerCase();
                    else
                        name = item.firstname.toLowerCase()+" "+item.lastname.toLowerCase();
                    String v = item.village_name.toLowerCase();
                    // Phone is not lowercased; its letters, if any, match only a lowercase search.
                    String ph = item.phone;
                    String searchText = name+" "+v+" "+ph;
                    if(searchText.contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            } else {
                filterResults.count = allClients.size();
                // Publishes the allClients object itself, so clientList and allClients point to
                // one list again.
                filterResults.values = allClients;
            }

            return filterResults;
        }

        // Sets the filtered list as the adapter's data set and notifies the adapter.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values holds the ArrayList set in performFiltering, which is why this cast holds.
            clientList = (ArrayList<LineListingSurvey>) results.values;
            notifyDataSetChanged();
        }
    }

    // builds one row of the listview from the listview item layout
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // holds the data of one object in listview
        LineListingSurvey single_client_info;

        // A recycled row already carries its ViewHolder in its tag, so the child lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item, null, false);
            holder = new ViewHolder();
            holder.clientName = (TextView) convertView.findViewById(R.id.listview_client_name);
            holder.village = (TextView) convertView.findViewById(R.id.listview_village);
            holder.phone = (TextView) convertView.findViewById(R.id.listview_phone);
            holder.age = (TextView) convertView.findViewById(R.id.listview_age);
            holder.clientPhoto = (ImageView) convertView.findViewById(R.id.listview_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        single_client_info = clientList.get(pos);

        String name;
        if(mFamily.equals("family"))
            name = single_client_info.family_name;
        else
            name = single_client_info.firstname+" "+single_client_info.lastname;

        holder.clientName.setText(name);
        holder.village.setText(single_client_info.village_name);
        holder.phone.setText(single_client_info.phone);

        String age;
        if(mFamily.equals("family"))
            age = "";
        else
            age = String.valueOf(single_client_info.age_years);

        holder.age.setText(age);

        // A row with no photo gets the default drawable, which also clears any image left on a
        // recycled row.
        if (single_client_info.photo!=null) {
            holder.clientPhoto.setImageBitmap(Utils.imageBitmap(single_client_info.photo));
        } else {
            holder.clientPhoto.setImageResource(R.drawable.profile_pc);
        }

        // The listener is set again on each bind so pos always matches the item now in this row.
        // It forwards to the ListView's item click with id 0, so parent must be a ListView.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, pos, 0);
            }
        });

        // Rows alternate colors: position 0 and other even positions get rowcolor, and odd ones
        // get rowcolorwhite. For example, position 3 gives 3 % 2 = 1, so it is white.
        if (pos == 0) {
            convertView.setBackgroundResource(R.color.rowcolor);
        } else {
            int tmp = pos % 2;
            if (tmp == 1) {
                convertView.setBackgroundResource(R.color.rowcolorwhite);
            } else if (tmp == 0) {
                convertView.setBackgroundResource(R.color.rowcolor);
            }
        }

        return convertView;
    }

}

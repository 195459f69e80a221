/*
 * Feeds a ListView from a list of location maps. Each row reuses or inflates row_location and
 * shows a flag drawable found by country code next to the text "Country (state)". For example,
 * vpn_country "DE" with vpn_state "Berlin" gives flag_de and "Germany (Berlin)".
 */
package com.dorvatia.orvpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, String>> locations;

    public LocationsAdapter(Context context, ArrayList<HashMap<String, String>> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_location, parent, false);
        String country = locations.get(position).get("vpn_country");
        // getIdentifier returns 0 when the package has no flag_<code> drawable, and Glide then
        // shows the error icon. A map without vpn_country throws on toLowerCase.
        int resID = context.getResources().getIdentifier("flag_" + country.toLowerCase(), "drawable", Config.BUNDLE_ID);
        Glide.with(context).load(resID).fitCenter().error(android.R.drawable.arrow_up_float).into((ImageView) row.findViewById(R.id.img_row_flag));
        ((TextView) row.findViewById(R.id.txt_row_location)).setText(CountryCodes.getCountryNameByCode(country) + " (" + locations.get(position).get("vpn_state") + ")");
        return row;
    }
}

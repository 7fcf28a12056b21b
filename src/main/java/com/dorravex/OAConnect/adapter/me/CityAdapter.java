/*
 * Lists cities by their area name in a single-text row, reusing rows through a holder kept in the
 * view tag.
 */
package com.dorravex.OAConnect.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.dbn_area_Model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The empty default is overwritten by the constructor, so cities holds whatever list the
     * caller passes in.
     */
    private List<dbn_area_Model> cities = new ArrayList<>();

    public CityAdapter(Context context, List<dbn_area_Model> areaList){
        this.context = context;
        this.cities = areaList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in a new city list by reference and redraws the rows.
     */
    public void setCities(List<dbn_area_Model> areaList){
        this.cities = areaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CityViewHolder();

            convertView = inflater.inflate(R.layout.province_item, null);

            viewHolder.nameView = convertView.findViewById(R.id.txtName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }

        // Each row shows only the model's area name; getItem returns the full model for click
        // handling.
        dbn_area_Model cityModel = cities.get(position);

        viewHolder.nameView.setText(cityModel.getarea_name());

        return convertView;
    }

    static class CityViewHolder {
        TextView nameView;
    }
}

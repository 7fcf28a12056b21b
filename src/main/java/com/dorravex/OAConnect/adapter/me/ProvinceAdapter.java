/*
 * Lists provinces by their area name in a single-text row, reusing rows through a holder kept in
 * the view tag.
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
public class ProvinceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The empty default is overwritten by the constructor, so provinces holds the list the caller
     * passes in.
     */
    private List<dbn_area_Model> provinces = new ArrayList<>();

    public ProvinceAdapter(Context context, List<dbn_area_Model> areaList){
        this.context = context;
        this.provinces = areaList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in a new province list by reference and redraws the rows.
     */
    public void setProvinces(List<dbn_area_Model> areaList){
        this.provinces = areaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return this.provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProvinceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProvinceViewHolder();

            convertView = inflater.inflate(R.layout.province_item, null);

            viewHolder.nameView = convertView.findViewById(R.id.txtName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProvinceViewHolder) convertView.getTag();
        }

        // Each row shows only the model's area name; getItem returns the full model so the caller
        // can use its other fields.
        dbn_area_Model province = provinces.get(position);

        viewHolder.nameView.setText(province.getarea_name());

        return convertView;
    }

    static class ProvinceViewHolder {
        TextView nameView;
    }
}

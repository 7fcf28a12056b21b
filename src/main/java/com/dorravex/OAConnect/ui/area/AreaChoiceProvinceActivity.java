/*
 * Offers a drill-down picker of areas from AreaManager: provinces first, then the chosen
 * province's cities, then a city's districts, all in one list, and returns the picked area to the
 * caller. The path list is the shared state. showLevel builds the rows for the last entry of path,
 * onAreaClick either pushes onto path or ends with returnArea, and onBackPressed pops it. A
 * clicked item's rank is the path size plus one. With level 2, a province that has cities opens
 * them and a city click returns; level 3 opens one step deeper.
 */
package com.dorravex.OAConnect.ui.area;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.ProvinceAdapter;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择：省 → 市 → 区县，逐级在同一个列表里展开。Extra "level" is the deepest rank offered
 * (2 = city, the default; 3 = district); "source" names the caller. The choice comes back with
 * result code 10101: areaID, areaName, areaFullName, axis, lat, lng and zoom.
 */
public class AreaChoiceProvinceActivity extends BaseActivity {
    private static final String WHOLE_COUNTRY = "全国";

    private ListView listView;
    private ProvinceAdapter adapter;
    /**
     * Rows now on screen, including any leading whole entry; replaced on each showLevel so that
     * click positions index straight into it.
     */
    private List<dbn_area_Model> areas = new ArrayList<>();
    /**
     * The areas opened so far, top level first; empty while the provinces show.
     */
    private List<dbn_area_Model> path = new ArrayList<>();
    private String source;
    /**
     * Deepest rank a click may reach: a click whose rank is at or above it returns at once instead
     * of opening children.
     */
    private int maxLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province);
        initTitleBar(getString(R.string.me_choose_province), null);
        source = getIntent().getStringExtra("source");
        maxLevel = getIntent().getIntExtra("level", 2);
        listView = (ListView) findViewById(R.id.lsvProvince);
        adapter = new ProvinceAdapter(this, areas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAreaClick(areas.get(position));
            }
        });
        showLevel();
    }

    /**
     * Lists the children of the last opened area, or the provinces. Callers other than the
     * profile get a first entry that stands for the whole parent (全国 / 全省 / 全市).
     */
    private void showLevel() {
        AreaManager manager = AreaManager.create(mContext);
        List<dbn_area_Model> list;
        String wholeName;
        if (path.isEmpty()) {
            list = manager.getProvinces();
            wholeName = WHOLE_COUNTRY;
            bar_title.setText(R.string.me_choose_province);
        } else {
            dbn_area_Model parent = path.get(path.size() - 1);
            // With one opened area, the province's cities are listed; with two, the last city's
            // districts are listed, both looked up by the parent's axis.
            list = path.size() == 1 ? manager.getCities(parent.getaxis()) : manager.getDistricts(parent.getaxis());
            // The whole entry reads 全市 when the parent's getMunicipalityType is 1 or when
            // districts are showing; otherwise it reads 全省.
            wholeName = manager.getMunicipalityType(parent.getarea_name()) == 1 || path.size() > 1 ? "全市" : "全省";
            bar_title.setText(parent.getarea_name());
        }
        // A missing or empty source gets no whole entry, the same as the profile caller.
        if (!TextUtils.isEmpty(source) && !"Me_UserInfo_V2".equals(source)) {
            // At the top the whole entry is a blank model with id 0. Below the top it is a copy of
            // the parent, so it carries the parent's id, axis and map position under the whole
            // label and the rank marker "whole".
            dbn_area_Model whole = path.isEmpty() ? new dbn_area_Model() : copyOf(path.get(path.size() - 1));
            if (path.isEmpty()) {
                whole.setarea_id(0);
            }
            whole.setarea_name(wholeName);
            whole.setrank("whole");
            // Inserting at index 0 needs the list returned by AreaManager to accept additions.
            list.add(0, whole);
        }
        // The field is swapped together with the adapter's data, so the click listener's positions
        // index the same rows.
        areas = list;
        adapter.setProvinces(areas);
        listView.setSelection(0);
    }

    /**
     * Copies only the id, axis and map position; showLevel sets the name and rank afterwards.
     */
    private dbn_area_Model copyOf(dbn_area_Model model) {
        dbn_area_Model copy = new dbn_area_Model();
        copy.setarea_id(model.getarea_id());
        copy.setaxis(model.getaxis());
        copy.setArea_lat(model.getArea_lat());
        copy.setArea_lng(model.getArea_lng());
        copy.setArea_zoom(model.getArea_zoom());
        return copy;
    }

    private void onAreaClick(dbn_area_Model area) {
        if ("whole".equals(area.getrank())) {
            // Returns the real parent rather than the displayed copy, or at the top the id-0
            // entry, which returnArea maps to 全国.
            returnArea(path.isEmpty() ? area : path.get(path.size() - 1));
            return;
        }
        AreaManager manager = AreaManager.create(mContext);
        int rank = path.size() + 1;
        // Provinces are checked for cities; cities and deeper ranks are checked for districts.
        boolean hasChildren = rank == 1 ? manager.hasCities(area.getaxis()) : manager.hasDistricts(area.getaxis());
        if (rank >= maxLevel || !hasChildren) {
            returnArea(area);
        } else {
            path.add(area);
            showLevel();
        }
    }

    private void returnArea(dbn_area_Model area) {
        Intent intent = new Intent();
        String areaId = String.valueOf(area.getarea_id());
        intent.putExtra("areaID", areaId);
        // Id 0 stands for the whole country: both the name and the full name are 全国, and no
        // full-name lookup runs.
        intent.putExtra("areaName", area.getarea_id() == 0 ? WHOLE_COUNTRY : area.getarea_name());
        intent.putExtra("areaFullName", area.getarea_id() == 0 ? WHOLE_COUNTRY
                : AreaManager.create(mContext).getFullAreaName(areaId).trim());
        intent.putExtra("axis", area.getaxis());
        intent.putExtra("lat", area.getArea_lat());
        intent.putExtra("lng", area.getArea_lng());
        intent.putExtra("zoom", area.getArea_zoom());
        setResult(10101, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 返回上一级
        if (!path.isEmpty()) {
            // Drops the deepest opened area and redraws its parent's level; only at the province
            // level does back close the screen, with no result set.
            path.remove(path.size() - 1);
            showLevel();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Builds a two-level area picker popup: a left list of provinces from AreaManager and a right list
 * holding the cities of whichever province is tapped. show() must run its setup steps in order,
 * since the first list needs the loaded provinces and loadCities toggles views that initView
 * creates. A province tap either fills the right list or, when it yields no rows, reports the
 * province itself. A city tap always reports its row. isMapMode drops the nationwide and
 * whole-province header rows, and selectedName carries the tapped province name into loadCities.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.server.ZntServerPopupAdapter;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaPopupWindow extends PopupWindow {

    private Context context;
    private LayoutInflater inflater; // 加载xml图形
    /**
     * Rows of the right list, each with "title" and "model"; replaced on each province tap so
     * positions match the adapter's items.
     */
    private List<Map<String, Object>> cities;
    /**
     * Rows of the left list, each with "title", "model" and "axis", the last passed to getCityList
     * when the row is tapped.
     */
    private List<Map<String, Object>> provinces;

    private boolean isMapMode = false;
    /**
     * Name of the last tapped province, read by loadCities to pick the header row's label.
     */
    private String selectedName = "";

    private View contentView;
    private TextView currentText;
    private ListView firstListView, secondListView;
    private ZntServerPopupAdapter firstAdapter;
    private ZntServerPopupAdapter secondAdapter;
    private LinearLayout listLayout;
    private OnAreaSelectedListener listener;

    /**
     * Only stores arguments; nothing is inflated until show() runs, so the view fields stay null
     * before then.
     */
    public AreaPopupWindow(final Context mContext, boolean isMap) {
        super();
        context = mContext;
        isMapMode = isMap;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void initView() {
        // Inflated fresh on each call, so every show() builds new views and listeners.
        contentView = inflater.inflate(R.layout.zntserver_znt_list_item_popup, null);
        firstListView = (ListView) contentView.findViewById(R.id.first_listview);
        secondListView = (ListView) contentView.findViewById(R.id.second_listview);
        listLayout = (LinearLayout) contentView.findViewById(R.id.layout);
        currentText = (TextView) contentView.findViewById(R.id.text);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.DropMenuAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }

    public void show(View v) {
        initView();
        loadProvinces();
        setupFirstList();
        setupSecondList();
        bindListeners();
        // Shifts the popup left by calculateWidth and back right by 52dp; on a 1080-pixel-wide
        // screen that is -640 plus dp2px(52), or -484 if that is 156 pixels.
        showAsDropDown(v, -calculateWidth() + DeviceUtil.dp2px(52), 0);
    }

    private void loadProvinces() {
        provinces = new ArrayList<>();
        // Outside map mode a nationwide row with area id 0 and axis "0" comes first, so left
        // position 0 is that row, not a province.
        if (!isMapMode) {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", "全国");
            map1.put("axis", "0");
            dbn_area_Model quanguo = new dbn_area_Model();
            quanguo.setarea_id(0);
            quanguo.setarea_name("全国");
            map1.put("model", quanguo);
            provinces.add(map1);
        }
        List<dbn_area_Model> ProvinceList = AreaManager.create(context).getProvinces();
        for (int i = 0; i < ProvinceList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", ProvinceList.get(i).getarea_name());
            map.put("model", ProvinceList.get(i));
            map.put("axis", ProvinceList.get(i).getaxis());
            provinces.add(map);
        }
    }

    /**
     * Returns the right-list rows for one province; outside map mode it also shows the right list
     * when children exist and listLayout when none do.
     */
    private List<Map<String, Object>> loadCities(String axis, dbn_area_Model model) {
        List<Map<String, Object>> child_list = new ArrayList<Map<String, Object>>();
        List<dbn_area_Model> CityList = AreaManager.create(context).getCityList("" + model.getarea_id(), axis);
        if (!isMapMode) {
            // A header row pointing at the parent model goes first, so picking it reports the
            // whole province; for a municipality type other than 1 or 2 it gets no "title" entry.
            if (CityList.size() > 0) {
                secondListView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                Map<String, Object> map1 = new HashMap<String, Object>();
                if (AreaManager.create(context).getMunicipalityType(selectedName) == 2) {
                    map1.put("title", "全省");
                } else if (AreaManager.create(context).getMunicipalityType(selectedName) == 1) {
                    map1.put("title", "全市");
                }
                map1.put("model", model);
                child_list.add(map1);
            } else {
                secondListView.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        }
        // In map mode only these city rows are returned, so a province without cities yields an
        // empty list.
        for (int i = 0; i < CityList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", CityList.get(i).getarea_name());
            map.put("model", CityList.get(i));
            child_list.add(map);
        }
        return child_list;
    }

    private void setupFirstList() {
        firstListView.setSelection(0);
        firstListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        firstAdapter = new ZntServerPopupAdapter(context, provinces, 1);
        firstListView.setAdapter(firstAdapter);
    }

    /**
     * The right list starts empty until a province is tapped.
     */
    private void setupSecondList() {
        cities = new ArrayList<>();
        secondAdapter = new ZntServerPopupAdapter(context, cities, 2);
        secondListView.setAdapter(secondAdapter);
        secondAdapter.setItems(cities);
    }

    private void bindListeners() {
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                firstAdapter.setSelectedPosition(position);
                firstAdapter.notifyDataSetChanged();
                if (provinces.size() > position) {
                    Map<String, Object> mapObj = provinces.get(position);
                    // selectedName must be set before loadCities, which reads it to label the
                    // header row.
                    selectedName = ((dbn_area_Model) mapObj.get("model")).getarea_name();
                    List<Map<String, Object>> childlist = loadCities(mapObj.get("axis").toString(), (dbn_area_Model) mapObj.get("model"));
                    // cities and the adapter's items are replaced together, keeping
                    // cities.get(position) in the second handler aligned with the screen.
                    if (childlist != null && childlist.size() > 0) {
                        cities = childlist;
                        secondAdapter.setItems(childlist);
                        secondListView.setSelection(0);
                        MyLogUtil.i("=============setSelection");
                    } else {
                        if (listener != null) {
                            listener.onAreaSelected(mapObj);
                        }
                        currentText.setText("当前选择的是" + ((dbn_area_Model) mapObj.get("model")).getarea_name());
                    }
                }
            }
        });

        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Neither click handler dismisses the popup, so it stays open after a choice.
                secondAdapter.setSelectedPosition(position);
                secondAdapter.notifyDataSetChanged();
                Map<String, Object> mapObj = cities.get(position);
                if (listener != null) {
                    listener.onAreaSelected(mapObj);
                }
            }
        });

    }

    /**
     * Both branches return half the screen width plus 100 pixels, e.g. 1080 gives 640; it only
     * feeds the offset in show(), as the window width is WRAP_CONTENT.
     */
    public int calculateWidth() {
        if (DeviceUtil.getScreenWidth() > 500) {
            return DeviceUtil.getScreenWidth() / 2 + 100;
        } else {
            return DeviceUtil.getScreenWidth() / 2 + 100;
        }
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnAreaSelectedListener {
        public void onAreaSelected(Map<String, Object> selected);
    }


    /**
     * Both overloads recompute the height from the anchor before showing, replacing initView's
     * height on Android N and later.
     */
    @Override
    public void showAsDropDown(View anchor) {
        adjustHeight(anchor);
        super.showAsDropDown(anchor);
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        adjustHeight(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }


    /**
     * On API 24 and up, the height becomes the distance from the anchor's visible bottom to the
     * display bottom; a 1920-pixel display with an anchor ending at 300 gives 1620.
     */
    private void adjustHeight(View anchor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
    }


}

/*
 * Shows one list of service types for typeId, read from ServiceTypeCache and headed by an
 * all-types row, and reports the tapped row's map to a listener. show() inflates the views, builds
 * the rows, attaches the adapter and listeners, then drops the window below the anchor. setupList
 * needs typeItems and bindListeners needs contentView, so that order matters. Item taps only
 * notify; a tap on the content view itself closes the window.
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.server.ZntServerPopupAdapter;
import com.dorravex.OAConnect.manager.bll.server.ServiceTypeCache;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务式样选择
 */
public class ServerTypePopupWindow extends PopupWindow {

    private Context context;
    /**
     * Key passed to getItemsByType to choose which items are listed.
     */
    private int typeId;
    private LayoutInflater inflater; // 加载xml图形
    private List<Map<String, Object>> typeItems;
    View contentView;

    ListView listView;
    ZntServerPopupAdapter typeAdapter;
    OnTypeSelectedListener listener;

    public ServerTypePopupWindow(final Context mContext, int type) {
        super();
        context = mContext;
        typeId = type;
        MyLogUtil.i("zntserver-list-PopMenu-typeId:" + type);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void initView() {
        contentView = inflater.inflate(R.layout.zntserver_znt_list_item_type_popup, null);
        listView = (ListView) contentView.findViewById(R.id.first_listview);
        setContentView(contentView);
        setWidth(calculateWidth());
        // MATCH_PARENT holds only below Android N; on N and later adjustHeight replaces it when
        // shown.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.DropMenuAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }

    public void show(View v) {
        initView();
        loadTypes();
        setupList();
        bindListeners();
        showAsDropDown(v, -calculateWidth() + DeviceUtil.dp2px(52), 0);
    }

    /**
     * The "全部" row always comes first, with an empty-string id, so position 0 never maps to a
     * cached item.
     */
    private void loadTypes() {
        ZntServerTypeItemModel all_model = new ZntServerTypeItemModel();
        all_model.setLabel("全部");
        all_model.setId("");

        typeItems = new ArrayList<Map<String, Object>>();
        {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", all_model.getLabel());
            map1.put("model", all_model);
            typeItems.add(map1);
        }

        List<ZntServerTypeItemModel> ItemsList = ServiceTypeCache.getInstance().getItemsByType(typeId);
        // A null list from the cache leaves only the all-types row.
        if (ItemsList != null) {
            for (int i = 0; i < ItemsList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", ItemsList.get(i).getTitle());
                map.put("model", ItemsList.get(i));
                typeItems.add(map);
            }
        }
    }

    private void setupList() {
        listView.setSelection(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter gets typeItems itself, so the click handler can look rows up by the same
        // position.
        typeAdapter = new ZntServerPopupAdapter(context, typeItems, 2);
        listView.setAdapter(typeAdapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does not dismiss; the popup stays open until the content view is tapped or it is
                // otherwise closed.
                Map<String, Object> mapObj = typeItems.get(position);
                if (listener != null) {
                    listener.onTypeSelected(mapObj);
                }
            }
        });

        // A click on the root view that no child consumed dismisses the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnTypeSelectedListener {
        public void onTypeSelected(Map<String, Object> selected);
    }

    /**
     * Both branches return the full screen width, e.g. 1080; show() offsets left by it minus 52dp,
     * giving -924 at 3 pixels per dp.
     */
    public int calculateWidth() {
        if (DeviceUtil.getScreenWidth() > 500) {
            return DeviceUtil.getScreenWidth() / 1;
        } else {
            return DeviceUtil.getScreenWidth() / 1;
        }
    }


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
     * On API 24 and up, sizes the window from the anchor's visible bottom to the display bottom,
     * e.g. 1920 minus 300 gives 1620.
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

/*
 * Shows a full-width popup list whose height wraps its rows, and reports which row was tapped.
 * Rows appear only after setAdapter, and the listener is optional. On each tap the adapter, if
 * set, marks that row selected. The listener, if set, then gets the position, and the popup closes
 * itself.
 */
package com.dorravex.OAConnect.ui.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.pig.PigSpinnerAdapter;

/**
 * 下拉选择弹窗：点一项后把位置交给监听器并关闭
 */
public class SpinnerPopupWindow extends PopupWindow {

    private ListView listView;
    private PigSpinnerAdapter adapter;
    private PigSpinnerAdapter.OnPositionClickListener positionClickListener;

    public SpinnerPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.map_pig_spinner_popup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is visible behind the rows.
        setBackgroundDrawable(new ColorDrawable(0));
        listView = (ListView) view.findViewById(R.id.lv_pig_spinner);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.setSelected(position);
                }
                if (positionClickListener != null) {
                    positionClickListener.onPositionClick(position);
                }
                // Dismissal comes last, so the listener runs while the popup is still showing.
                dismiss();
            }
        });
    }

    public void setAdapter(PigSpinnerAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setOnPositionClickListener(PigSpinnerAdapter.OnPositionClickListener listener) {
        this.positionClickListener = listener;
    }
}

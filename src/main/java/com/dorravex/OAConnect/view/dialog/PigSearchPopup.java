/*
 * Drop-down list of pig search results shown below an anchor view. Calls must follow an order: the
 * constructor makes the adapter and a header view, initView then inflates the popup, sizes it and
 * finds the list and clear views, and only after that may setItemClickListener, the header methods
 * or the show methods be used, since they all touch those views. Title taps from the adapter and
 * taps on the clear view are passed on to one ItemClickListener.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.pig.PigSearchAdapter;
import com.dorravex.OAConnect.model.pig.PigSearchModel;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.List;

public class PigSearchPopup extends PopupWindow {

    ListView listView;
    TextView clearView;
    Context context;
    PigSearchAdapter adapter;
    /**
     * Unit label handed to the adapter; only showWithKeyword replaces this default.
     */
    String unit = "头";
    View headerView;

    public PigSearchPopup(Context mContext) {
        super(mContext);
        context = mContext;
        adapter = new PigSearchAdapter(mContext);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.map_pig_search_header_dialog, null);
    }

    public void initView() {
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.map_pig_search_dailog, null);
        //设置弹出窗体的View
        this.setContentView(viewDialog);
        //设置弹出窗体的宽
        this.setWidth(getPopupWidth());
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.DropMenuAnimation);

        // Color value 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        listView = viewDialog.findViewById(R.id.map_pig_search_listView);
        clearView = viewDialog.findViewById(R.id.map_pig_search_clear);

    }

    public ListView getListView() {
        return listView;
    }

    public void refreshHeader() {
        // Removing first keeps the header from being added twice when this is called more than
        // once.
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView);
    }

    public void removeHeader() {
        listView.removeHeaderView(headerView);
    }

    public interface ItemClickListener {
        void onItemClick(String title);

        void onClear();
    }

    private List<PigSearchModel> searchResults;

    public void showWithKeyword(View parent, List<PigSearchModel> searchList, String keyword, String unit) {
        this.unit = unit;
        searchResults = searchList;
        listView.setAdapter(adapter);
        adapter.setData(searchList, keyword, unit);
        showAsDropDown(parent);
        // The clear view is hidden for keyword results; showWithUnit leaves its visibility as it
        // was.
        clearView.setVisibility(View.GONE);
    }

    public void showWithUnit(View parent, List<PigSearchModel> searchList, String unit) {
        searchResults = searchList;
        listView.setAdapter(adapter);
        adapter.setData(searchList, unit);
        showAsDropDown(parent);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
        MyLogUtil.i("adapter------------------item_click-->");
        // Each call rebinds both listeners; they read itemClickListener at tap time, so after a
        // null listener a title tap only logs and a clear tap does nothing.
        bindListeners();
    }


    private void bindListeners() {
        adapter.setTitleSelectListener(new PigSearchAdapter.TitleSelectListener() {
            @Override
            public void onTitleSelected(String title) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(title);
                    MyLogUtil.i("adapter------------------>" + title);

                } else {
                    MyLogUtil.i("adapter------------------> is null");

                }
            }
        });


        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClear();
                }
            }
        });


    }


    /**
     * 计算列表宽度
     */
    public int getPopupWidth() {
        // Both branches give half the screen width, e.g. a 1080 px wide screen gives 540.
        return DeviceUtil.getScreenWidth() > 500 ? DeviceUtil.getScreenWidth() / 2 : DeviceUtil.getScreenWidth() / 2;
    }

}

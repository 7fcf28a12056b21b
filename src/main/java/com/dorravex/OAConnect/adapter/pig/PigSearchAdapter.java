/*
 * Lists search suggestions or results, each row showing a title and a count followed by the
 * caller's unit, and colors the first occurrence of the keyword in each title with the theme
 * color. The list, keyword and unit live in fields that setData replaces before calling
 * notifyDataSetChanged; getView reads them on every bind. Tapping a row hands the model's raw
 * title to the listener.
 */
package com.dorravex.OAConnect.adapter.pig;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.pig.PigSearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易地图搜索提示/结果：名称和数量（单位为头或种），结果中的关键字高亮。
 * Tapping a row hands its title to the TitleSelectListener.
 */
public class PigSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount works before any setData.
     */
    private List<PigSearchModel> searchList = new ArrayList<>();
    private String keyword = "";
    private String unit = "";
    private TitleSelectListener titleSelectListener;

    public PigSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PigSearchModel> list, String keyword, String unit) {
        // A null keyword is stored as "", which turns highlighting off; the two-argument setData
        // leaves the previous keyword in place.
        this.keyword = keyword == null ? "" : keyword;
        setData(list, unit);
    }

    public void setData(List<PigSearchModel> list, String unit) {
        this.searchList = list == null ? new ArrayList<PigSearchModel>() : list;
        this.unit = unit;
        notifyDataSetChanged();
    }

    public void setTitleSelectListener(TitleSelectListener listener) {
        this.titleSelectListener = listener;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is used, so the two views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pig_search, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_pig_search_title);
        TextView countText = (TextView) convertView.findViewById(R.id.tv_pig_search_count);
        final PigSearchModel model = searchList.get(position);
        // A null title is shown as empty text.
        String title = model.title == null ? "" : model.title;
        // indexOf is case-sensitive and finds only the first match; for example, title "pork pig"
        // with keyword "pig" gives start 5 and colors characters 5 to 8.
        int start = TextUtils.isEmpty(keyword) ? -1 : title.indexOf(keyword);
        if (start >= 0) {
            SpannableString span = new SpannableString(title);
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme)),
                    start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(span);
        } else {
            titleText.setText(title);
        }
        // Example: count "12" with unit U shows "12U"; an empty count shows nothing rather than
        // the unit alone.
        countText.setText(TextUtils.isEmpty(model.count) ? "" : model.count + unit);
        // The listener is set again on every bind, because a recycled row must report the model of
        // its new position; it passes model.title, which can be null, not the display string.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleSelectListener != null) {
                    titleSelectListener.onTitleSelected(model.title);
                }
            }
        });
        return convertView;
    }

    /**
     * 选中一条提示
     */
    public interface TitleSelectListener {
        void onTitleSelected(String title);
    }
}

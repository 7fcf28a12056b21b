/*
 * Lists map navigation choices in a dialog with an optional title, and forwards row taps to a
 * caller's listener before closing. An inner adapter renders each entry from the shared navInfos
 * field, which updateData can swap. A separate listener, set with setItemButtonListener, receives
 * taps on a row's action text.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.map.MapNavigationListModel;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.List;

public class MapNavigationDialog extends BaseDialog {

    private ListView listView;
    private List<MapNavigationListModel> navInfos;

    MapNavigationAdapter adapter;
    MapNavigationItemListener itemClickListener;

    public MapNavigationDialog(Context ctx, String titleStr, List<MapNavigationListModel> infos,final AdapterView.OnItemClickListener mOnItemClickListener) {
        super(ctx);

        contentView = inflater.inflate(R.layout.dialog_list, null);

        TextView title = (TextView) contentView.findViewById(R.id.title);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout);
        // An empty or null title hides the whole title bar rather than showing a blank title.
        if (TextUtils.isEmpty(titleStr)) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }

        navInfos = infos;

        adapter = new MapNavigationAdapter();
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs first and then the dialog closes, so every row tap
                // ends the dialog.
                mOnItemClickListener.onItemClick(parent,view,position,id);
                dismiss();
            }
        });
    }


    /**
     * 更新数据
     *
     * @param infos
     */
    public void updateData(List<MapNavigationListModel> infos) {
        // Only the field reference changes; the adapter reads navInfos on every call, so notifying
        // it makes the list redraw from the new data.
        navInfos = infos;
        adapter.notifyDataSetChanged();
    }


    public ListView getListView() {
        return listView;
    }



    private class MapNavigationAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled: a new row looks up its views once and caches them in a ViewHolder
            // tag, and a reused row reads them back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_map_item, null);

                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.dialog_list_map_item_title);
                viewHolder.downloadText = (TextView) convertView.findViewById(R.id.dialog_list_map_item_download);
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.dialog_list_map_item_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleText.setText(navInfos.get(position).getTitle());
            // The action text shows only when the entry has button text. Otherwise it is set GONE,
            // because a recycled row may still show it from an earlier entry.
            if (StringUtil.notEmpty(navInfos.get(position).getBtn_txt())) {
                viewHolder.downloadText.setText(navInfos.get(position).getBtn_txt());
                viewHolder.downloadText.setVisibility(View.VISIBLE);
            }else {
                viewHolder.downloadText.setVisibility(View.GONE);
            }

            // The handler is attached when a row is bound, so rows drawn before
            // setItemButtonListener is called get none until they are bound again.
            if(itemClickListener != null) {
                viewHolder.downloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is looked up by position at tap time, from whatever list
                        // navInfos holds then.
                        itemClickListener.onClick(navInfos.get(position));
                    }
                });
            }
            // getIcon is used directly as a drawable resource id.
            viewHolder.iconImage.setImageResource(navInfos.get(position).getIcon());

            return convertView;
        }


        @Override
        public int getCount() {
            return navInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return navInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView titleText;
            TextView downloadText;
            ImageView iconImage;
        }

    }

    /**
     * Item按钮点击事件监听
     */
    public interface MapNavigationItemListener {
        void onClick(MapNavigationListModel itemModel);
    }
    public void setItemButtonListener(MapNavigationItemListener listItemButtonListener) {
        this.itemClickListener = listItemButtonListener;
    }
}

/*
 * Grid adapter for the note editor. It shows photo thumbnails with delete buttons and a trailing
 * add cell, or one video cover with no add cell. It reads the caller's list by reference and
 * redraws after updateData. Delete taps report the cell position through OnDeleteListener, and the
 * owner removes the entry itself.
 */
package com.dorravex.OAConnect.ui.note.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class NoteImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> dataList;
    private boolean isVideoType;
    private OnDeleteListener listener; //设置监听事件
    /**
     * Cell side in pixels: the stored integer under "a1" minus 60dp, divided by four. It is
     * computed once, when the class loads, and reused for every cell.
     */
    private static final int itemSize = (ShareUtilMain.getInt("a1", 0) - DeviceUtil.dp2px(60.0F)) / 4;

    public NoteImageAdapter(Context context, List<String> list, boolean isVideoType) {
        this.context = context;
        dataList = list;
        this.isVideoType = isVideoType;
    }

    public void updateData(List<String> listData, boolean isVideoType) {
        dataList = listData;
        this.isVideoType = isVideoType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list, or a single video, gives one cell. Otherwise photos get one extra
        // add cell until there are nine. For example, 3 photos give 4 cells and 9 photos give 9.
        return (dataList != null && dataList.size() > 0) && (dataList.size() != 1 || !isVideoType) ? (dataList.size() < 9 ? dataList.size() + 1 : dataList.size()) : 1;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every cell. Positions with no data entry, such as the
        // trailing add cell, keep this add layout.
        View add_View = View.inflate(context, R.layout.item_gv_add_note, null);
        if (dataList != null && dataList.size() != 0) {
            if (dataList.size() == 1 && isVideoType) { //视频备忘录
                add_View = View.inflate(context, R.layout.item_gv_add_note_video, null);
                ImageView image = (ImageView) add_View.findViewById(R.id.add_note_video_iv);
                bindItem(image, position, add_View);
            } else if (position < dataList.size()) { //图片备忘录
                add_View = View.inflate(context, R.layout.item_gv_add_note_image, null);
                ImageView image = (ImageView) add_View.findViewById(R.id.add_note_iv);
                bindItem(image, position, add_View);
            }
        }
        add_View.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        return add_View;
    }

    private void bindItem(ImageView image, final int position, View convertView) {
        ImageView delete_note_ib = (ImageView) convertView.findViewById(R.id.delete_note_ib);
        delete_note_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnDeleteListener must be called before any delete tap, since the listener is
                // used here without a check.
                listener.onDelete(position);
            }
        });

        String path = dataList.get(position);
        if (!TextUtils.isEmpty(path)) {
            // Paths containing "http", such as an uploaded video cover, load as remote images.
            // Anything else loads as a local file, center-cropped.
            if(path.contains("http")) //是链接
                GlideUtils.loadImageNoPlaceholder(path, image);
            else
                GlideUtils.loadImageWithPathAndCenterCrop(path, image);
        }
    }


    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        // 返回删除的点击事件
        void onDelete(int position);
    }
}

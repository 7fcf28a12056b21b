/*
 * Supplies one page of an emoji picker grid: the constructor copies the slice of
 * ChatUtil.EMOJI_ARRAY for page mIndex and appends a delete button, and getView shows each
 * drawable id in a fixed 54dp square cell tagged with that id.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private List<Integer> emojiIds;
    private LayoutInflater inflater;

    public EmojiGridAdapter(Context mContext, int mIndex, final int APP_PAGE_SIZE) {
        inflater = LayoutInflater.from(mContext);

        emojiIds = new ArrayList<Integer>();
        // Example: page size 20, page 1 and 30 emoji gives indices 20 to 29, ten icons; a page
        // past the array's end gets none.
        int startIndex = mIndex * APP_PAGE_SIZE;
        int endIndex = startIndex + APP_PAGE_SIZE;
        for (; startIndex < ChatUtil.EMOJI_ARRAY.size() && startIndex < endIndex; startIndex++) {
            emojiIds.add(ChatUtil.EMOJI_ARRAY.get(startIndex));
        }

        // The delete button is always last, so a page holds at most APP_PAGE_SIZE + 1 items.
        emojiIds.add(R.drawable.chat_face_del_btn);//添加删除按钮
    }

    @Override
    public int getCount() {

        return emojiIds.size();
    }

    @Override
    public Object getItem(int position) {

        return emojiIds.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.chat_face_grid_item, null);
        ImageView imgView = (ImageView) layout.findViewById(R.id.image);
        imgView.setImageResource(emojiIds.get(position));

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(DeviceUtil.dp2px(54), DeviceUtil.dp2px(54));
        layout.setLayoutParams(params);
        // The tag carries the drawable id, which code holding only the view can compare with
        // chat_face_del_btn.
        layout.setTag(emojiIds.get(position));

        return layout;
    }

}

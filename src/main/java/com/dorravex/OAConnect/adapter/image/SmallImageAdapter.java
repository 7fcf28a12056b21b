/*
 * Shows post image thumbnails as square, centre-cropped cells of columnWidth. The count follows
 * smallImages, while each cell prefers the postImages entry at the same index. It falls back to
 * the smallImages entry when that one is empty, then appends a fixed query suffix before loading.
 * Every call builds a new ImageView.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class SmallImageAdapter extends BaseAdapter {

    private Context context;
    private int columnWidth;

    private List<String> postImages;
    private List<String> smallImages;

    public SmallImageAdapter(Context context, int columnWidth, List<String> postImagelists, List<String> smallImagelists) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.postImages = postImagelists;
        this.smallImages = smallImagelists;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        // The count comes from smallImages, so postImages needs at least as many entries for
        // getView's index lookup.
        return smallImages == null ? 0 : smallImages.size();
    }

    @Override
    public Object getItem(int position) {
        return smallImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        AbsListView.LayoutParams rParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
        imageView.setLayoutParams(rParams);

        // If postImages holds an empty string at this index, the smallImages entry at the same
        // index is used instead.
        String url = postImages.get(position);
        if (TextUtils.isEmpty(url)) {
            url = smallImages.get(position);
        }

        // The suffix is appended to whichever URL was chosen above.
        GlideUtils.loadImage(url + "?imageView2/0/w/360", imageView);
        return imageView;
    }

}

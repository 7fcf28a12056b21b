/*
 * Backs a grid of picked image paths that ends with an "add" cell while fewer than maxImageCount
 * images are present. getCount and getItemViewType decide whether a position is an image or the
 * add cell. getView reuses rows through ImageGridViewHolder, and bindItem sizes each cell from
 * itemSize and fills it. Tapping a cell's delete icon removes that path from the images list and
 * calls notifyDataSetChanged, so the grid redraws with one fewer entry. The adapter changes the
 * list object passed to the constructor, so anyone holding that list sees the removal.
 */
package com.dorravex.OAConnect.adapter.appraise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> images;

    private int maxImageCount;
    private int rowImageCount;
    private int itemSize;

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    public ImageGridAdapter(Context context, List<String> images, int maxImageCount, int rowImageCount) {
        this.context = context;
        this.images = images;
        this.maxImageCount = maxImageCount;
        this.rowImageCount = rowImageCount;
        // itemSize takes the integer read from ShareUtilMain under "a1" (0 if absent), subtracts
        // 60dp and splits the rest among rowImageCount columns with integer division. For example,
        // if the stored value is 1080 and 60dp is 180 px, 900 over 4 columns gives 225 px;
        // rowImageCount must not be zero.
        this.itemSize = (ShareUtilMain.getInt("a1", 0) - DeviceUtil.dp2px(60.0F)) / rowImageCount;
    }

    @Override
    public int getCount() {
        // With no images the grid still shows one add cell.
        if (images == null || images.size() <= 0) return 1;
        // Below the cap, one trailing add cell is appended: with a cap of 9, three images give 4
        // cells, and nine images give 9 cells with no add cell.
        return images.size() < maxImageCount ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle image cells and add cells separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the last image index is the add cell.
        if (images == null || images.size() <= 0 || position >= images.size()) {
            return TYPE_ADD;
        }
        return TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appraise_image_item, null);
            holder = new ImageGridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }

        // The listener is rebound on every call because a recycled view may have held a different
        // position.
        bindRemoveListener(holder, position);
        bindItem(holder, position);

        return convertView;
    }

    /**
     * Keeps the position from bind time; a click removes that index from images and redraws the
     * grid.
     */
    class RemoveImageClickListener implements View.OnClickListener {

        private int position;

        RemoveImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            images.remove(position);
            notifyDataSetChanged();
        }
    }


    private void bindRemoveListener(ImageGridViewHolder holder, int position) {
        holder.deleteIcon.setOnClickListener(new RemoveImageClickListener(position));
    }

    public void bindItem(ImageGridViewHolder holder, int position) {
        // The outer cell is itemSize square, and the inner image is 10dp smaller with 10dp top and
        // right margins, leaving a 10dp band on those two sides.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemSize, itemSize);
        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(itemSize - DeviceUtil.dp2px(10.0F), itemSize - DeviceUtil.dp2px(10.0F));
        mParam.topMargin = DeviceUtil.dp2px(10.0F);
        mParam.rightMargin = DeviceUtil.dp2px(10.0F);
        holder.container.setLayoutParams(param);
        holder.image.setLayoutParams(mParam);

        // An empty list shows only the add drawable, with the delete icon hidden.
        if (images == null || images.size() <= 0) {
            holder.image.setImageResource(R.drawable.post_addimage);
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        } else {
            // Positions inside the list show the image with a visible delete icon; positions past
            // it show the add drawable with the delete icon hidden.
            if (position < images.size()) {
                int type = getItemViewType(position);
                if (type == TYPE_IMAGE) {
                    loadImage(holder.image, images.get(position));
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.image.setImageResource(R.drawable.post_addimage);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadImage(ImageView view, String path) {
        // Null or empty paths load nothing.
        if (TextUtils.isEmpty(path)) return;
        // Loads at the inner image size, so the decoded bitmap matches the size shown.
        GlideUtils.loadImageWithPathAndCenterCrop(path, itemSize - DeviceUtil.dp2px(10.0F), itemSize - DeviceUtil.dp2px(10.0F), view);
    }

    /**
     * Caches the three views found once for each inflated row.
     */
    static class ImageGridViewHolder {

        RelativeLayout container;
        ImageView image;
        ImageView deleteIcon;

        public ImageGridViewHolder(View view) {
            container = (RelativeLayout) view.findViewById(R.id.rl_item);
            image = (ImageView) view.findViewById(R.id.iv_image);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_selector);
        }
    }
}

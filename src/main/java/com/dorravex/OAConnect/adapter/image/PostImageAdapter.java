/*
 * Shows up to nine images for a post, plus a trailing add cell while fewer than nine are present.
 * Paths containing "http" load as remote URLs, and other paths load as local files. When
 * showDelete is set, each image cell gets a delete icon whose click hands that path to the
 * OnImageDeleteListener. The adapter never changes the list itself, so any removal is up to the
 * listener.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

/**
 * Post image adapter
 */
public class PostImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> imagePaths;
    private boolean showDelete;
    private OnImageDeleteListener deleteListener;

    public PostImageAdapter(Context context, List<String> imagePaths, boolean showDelete) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        // With no paths the grid shows a single add cell.
        if (imagePaths == null || imagePaths.size() <= 0)
            return 1;

        // Four paths give 5 cells with a trailing add cell; nine paths give 9 cells and no add
        // cell.
        return imagePaths.size() < 9 ? imagePaths.size() + 1 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view, so no state from an earlier position carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.post_image_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.post_image);
        ImageView delete = (ImageView) view.findViewById(R.id.post_delete_image);
        if (imagePaths == null || imagePaths.size() <= 0) {
            image.setImageResource(R.drawable.post_addimage);
        } else {
            if (position < imagePaths.size()) {
                loadImage(image, imagePaths.get(position));
                // The delete icon appears only on image cells, and only when showDelete was set.
                if (showDelete) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path is read at click time from the current list, using the
                            // captured position.
                            String imageUrl = imagePaths.get(position);
                            deleteListener.onDelete(imageUrl);
                        }
                    });
                }
            } else {
                image.setImageResource(R.drawable.post_addimage);
            }
        }


        return view;
    }

    private void loadImage(ImageView view, String path) {
        if (TextUtils.isEmpty(path)) return;
        // Any path with "http" anywhere in it goes to the URL loader; everything else is treated
        // as a file path.
        if (path.contains("http")) {
            GlideUtils.loadImageWithCenterCrop(path, view);
        } else {
            GlideUtils.loadImageWithPathAndCenterCrop(path, view);
        }
    }

    /**
     * This listener receives the tapped image's path from each delete icon.
     */
    public void setDeleteListener(OnImageDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnImageDeleteListener {
        void onDelete(String imagePath);
    }
}

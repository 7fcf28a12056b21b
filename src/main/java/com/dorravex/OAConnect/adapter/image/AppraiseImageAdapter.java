/*
 * Shows appraise thumbnails from smallImages as square cells of columnWidth. When there are more
 * than three images, the third cell overlays the total image count. A new view is inflated on
 * every getView call, so nothing carries over between positions. postImages is stored, but only
 * smallImages drives the count and the loading.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class AppraiseImageAdapter extends BaseAdapter {

    private Context context;
    private int columnWidth;
    private int imageTotal;

    private List<String> postImages;
    private List<String> smallImages;

    public AppraiseImageAdapter(Context context, int imageTotal, int columnWidth, List<String> postImagelists, List<String> smallImagelists) {
        this.context = context;
        this.imageTotal = imageTotal;
        this.columnWidth = columnWidth;
        this.postImages = postImagelists;
        this.smallImages = smallImagelists;
    }

    /**
     * The new width applies only to cells built afterwards; no refresh is triggered here.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        // A null thumbnail list yields an empty grid.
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
        View view = LayoutInflater.from(context).inflate(R.layout.appraise_image, null);
        ImageView appraiseImage = (ImageView) view.findViewById(R.id.iv_appraise_image);
        TextView appraiseImageTotal = (TextView) view.findViewById(R.id.tv_appraise_image_total);

        // The cast relies on the image's layout params being FrameLayout params; setting width and
        // height to columnWidth makes the cell square.
        FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) appraiseImage.getLayoutParams();
        fParams.width = columnWidth;
        fParams.height = columnWidth;
        appraiseImage.setLayoutParams(fParams);

        GlideUtils.loadImage(smallImages.get(position), appraiseImage);

        // With 5 images, the cell at index 2 shows "5"; with 3 or fewer images no count is shown.
        if (imageTotal > 3 && position == 2) {
            appraiseImageTotal.setText("" + imageTotal);
            appraiseImageTotal.setVisibility(View.VISIBLE);
        }

        return view;
    }

}

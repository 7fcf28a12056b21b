/*
 * Shows a list of image strings as ViewPager pages, each inflated from chat_big_pic_show_item with
 * a PinchZoom image and a percent label that is kept hidden. Every page loads its image at the
 * screen's pixel size, through a path load or a url load with a placeholder, depending on
 * RegexURLUtil.IsHttp. Taps, long presses and each page creation go to the optional ActionListener
 * from setActionListener; when no listener is set they do nothing. The page view itself serves as
 * the pager's key object, so isViewFromObject compares by identity and destroyItem removes that
 * view.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.control.PinchZoom;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

/**
 * 看大图的分页适配器：本地路径直接加载，网络地址先显示占位图。单击关闭，长按请求菜单。
 */
public class ImageShowBigPagerAdapter extends PagerAdapter {

    private List<String> images;
    private Context context;
    private LayoutInflater inflater;
    private ActionListener actionListener;
    /**
     * Width and height are read once in the constructor and used as the target size of every load;
     * they are not read again later.
     */
    private int imageWidth;
    private int imageHeight;

    public interface ActionListener {
        /**
         * 图片加载后
         */
        void onImageAction();

        /**
         * 单击图片
         */
        void onCloseRequested();

        /**
         * 长按图片
         */
        void onMenuRequested();
    }

    public ImageShowBigPagerAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.imageHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the view returned by instantiateItem, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.chat_big_pic_show_item, container, false);
        PinchZoom imageView = (PinchZoom) imageLayout.findViewById(R.id.image);
        // The PinchZoom is given the pager only when the container really is a ViewPager, so the
        // cast cannot fail.
        if (container instanceof android.support.v4.view.ViewPager) {
            imageView.setViewPager((android.support.v4.view.ViewPager) container);
        }
        TextView txtPercent = (TextView) imageLayout.findViewById(R.id.txtPercent);
        txtPercent.setVisibility(View.GONE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCloseRequested();
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMenuRequested();
                }
                // Returning true consumes the long press, so no click, and so no close request,
                // follows it.
                return true;
            }
        });

        String imgUrl = images.get(position);
        // Strings that IsHttp rejects are treated as local paths and loaded without a placeholder;
        // network urls show image_defalut_big while they load.
        if (!RegexURLUtil.IsHttp(imgUrl)) {
            GlideUtils.loadImageWithPath(imgUrl, imageWidth, imageHeight, imageView);
        } else {
            GlideUtils.loadImage(imgUrl, R.drawable.image_defalut_big, imageWidth, imageHeight, imageView);
        }
        if (actionListener != null) {
            // Fires each time a page is built, which includes pages the ViewPager builds before
            // they are shown, and right after the load starts rather than when it ends.
            actionListener.onImageAction();
        }
        // The same view is added and returned, which the identity check in isViewFromObject needs.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

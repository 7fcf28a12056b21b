/*
 * Compound view that inflates view_videoplay_image into itself and shows a background image with a
 * play layout over it. Each of the three constructors stores the context and runs initView, which
 * binds the child layouts and the image. setPlayBackImage then loads a picture through GlideUtils
 * with a default drawable and makes the play layout visible.
 */
package com.dorravex.OAConnect.view.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class VideoPlayImage extends RelativeLayout {
    ImageView playIcon;
    ImageView backImage;
    LayoutInflater inflater;
    Context context;
    View rootView;
    RelativeLayout playLayout;
    RelativeLayout startLayout;


    public VideoPlayImage(Context mCtx) {
        super(mCtx);
        this.context = mCtx;
        initView();
    }

    public VideoPlayImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VideoPlayImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout to this RelativeLayout, so
        // rootView is this view itself and the lookups below search its children.
        rootView = inflater.inflate(R.layout.view_videoplay_image, this);
        playLayout = (RelativeLayout) rootView.findViewById(R.id.view_video_play_layout);
        startLayout = (RelativeLayout) rootView.findViewById(R.id.view_video_play_start_layout);
        backImage = (ImageView) rootView.findViewById(R.id.view_video_play_backage_image);
    }

    public void setPlayBackImage(String backImagePath) {
        if (backImagePath.toLowerCase().contains("file") || backImagePath.toLowerCase().contains("http")) {
            GlideUtils.loadImage(backImagePath, R.drawable.collection_image_defalut, backImage);
        } else {
            GlideUtils.loadImage("file://" + backImagePath, R.drawable.collection_image_defalut, backImage);
        }
        // The play layout is shown whichever branch loaded the image.
        playLayout.setVisibility(VISIBLE);
    }


}

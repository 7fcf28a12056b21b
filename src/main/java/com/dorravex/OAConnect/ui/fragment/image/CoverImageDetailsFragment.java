/*
 * Shows one cover image passed in the arguments under "COVER_IMAGE_INFO" with its title, price and
 * status, and lets the user set it as the cover. The button either posts request 2 at once or, for
 * a priced image in status 0, asks for confirmation and posts request 1; networkCallBack chains a
 * successful request 1 into request 2. When request 2 succeeds, the bitmap that Glide delivered is
 * saved to the cover path, a type 1 MsgEvent is posted on EventBus and the fragment closes. The
 * view is built and bound only once, and later calls reuse it.
 */
package com.dorravex.OAConnect.ui.fragment.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.image.CoverImageInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class CoverImageDetailsFragment extends BaseNetworkFragment {

    private static final String TAG = CoverImageDetailsFragment.class.getSimpleName();

    private ImageView coverImageView;

    private TextView titleView;

    private TextView priceView;

    private TextView statusView;

    private Button setButton;

    private CoverImageInfo coverImageInfo;

    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflation, listener setup and data binding run only while the inherited view is null, so
        // a returning fragment keeps its bound views and loaded bitmap instead of requesting the
        // image again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_cover_image_details, container, false);
            initTitleBarBtn(getString(R.string.cover_image_details_title), "");
            initViews();
            initListeners();
            bindData();
        }
        breakParent();
        return view;
    }

    private void initViews() {
        coverImageView = (ImageView) view.findViewById(R.id.iv_cover_image_details);
        titleView = (TextView) view.findViewById(R.id.tv_cover_image_detalis_title);
        priceView = (TextView) view.findViewById(R.id.tv_cover_image_detalis_price);
        statusView = (TextView) view.findViewById(R.id.tv_cover_image_detalis_status);
        setButton = (Button) view.findViewById(R.id.bt_cover_image_detalis_set);

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) coverImageView.getLayoutParams();
        lParams.width = DeviceUtil.getScreenWidth();
        // Height is kept at 400/750 of the width, multiplying before dividing so integer division
        // loses little; a 1080 px wide screen gives 1080 * 400 / 750 = 576 px.
        lParams.height = DeviceUtil.getScreenWidth() * 400 / 750;
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverImageView.setLayoutParams(lParams);
    }

    private void initListeners() {
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decision table: status 0 with price 0 sets the cover directly, status 0 with a
                // price asks first and exchanges, status 1 sets directly, and any other status
                // does nothing (status 2 also has its button disabled by bindData).
                if (coverImageInfo != null) {
                    if (coverImageInfo.getStatus() == 0) {
                        if (coverImageInfo.getPrice() == 0) {
                            setAsCover();
                        } else {
                            // The price is formatted into the warning text. The callback only
                            // starts the exchange; setting the cover then waits for request 1 to
                            // succeed in networkCallBack.
                            DialogHelper.showChoice(mContext,
                                    String.format(getString(R.string.cover_image_exchange_integral_warning), coverImageInfo.getPrice()),
                                    R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            exchangeIntegral();
                                        }
                                    });
                        }
                    } else if (coverImageInfo.getStatus() == 1) {
                        setAsCover();
                    }
                }
            }
        });
    }

    private void bindData() {
        if (getArguments() != null) {
            // If the argument is missing, coverImageInfo stays null, nothing is shown and the
            // click listener ignores presses.
            coverImageInfo = (CoverImageInfo) getArguments().getSerializable("COVER_IMAGE_INFO");
            if (coverImageInfo != null) {
                if (!TextUtils.isEmpty(coverImageInfo.getImageUrl())) {
                    // The bitmap field is filled only when Glide delivers the image, and it is
                    // this bitmap that networkCallBack saves after request 2 succeeds.
                    GlideUtils.loadImageWithTarget(getContext(), coverImageInfo.getImageUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showBitmap(resource,glideAnimation);
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            coverImageView.setImageBitmap(resource);
                            bitmap = resource;
                        }
                    });
                }
                titleView.setText(coverImageInfo.getTitle());
                // A price of 0 shows the free label; otherwise the number is followed by the
                // suffix string, so a price of 50 shows "50" plus that suffix.
                if (coverImageInfo.getPrice() == 0) {
                    priceView.setText(getString(R.string.set_service_project_price_free));
                } else {
                    priceView.setText(coverImageInfo.getPrice() + getString(R.string.cover_image_exchange_integral));
                }
                // Status 0 leaves statusView as the layout has it, status 1 sets a label only for
                // priced images, and status 2 restyles and disables the button so no request can
                // start.
                switch (coverImageInfo.getStatus()) {
                    case 1:
                        if (coverImageInfo.getPrice() > 0) {
                            statusView.setText(getString(R.string.cover_image_status_has_exchange));
                        }
                        break;
                    case 2:
                        statusView.setText(getString(R.string.cover_image_status_in_use));
                        setButton.setBackground(getResources().getDrawable(R.drawable.btn_industry_select_white));
                        setButton.setTextColor(getResources().getColor(R.color.cl_gray2));
                        setButton.setText(getString(R.string.cover_image_details_has_set));
                        setButton.setEnabled(false);
                        break;
                }
            }
        }
    }

    private void exchangeIntegral() {
        String progressDesc = getString(R.string.save_image_progress_warning) + "uncancel";
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", coverImageInfo.getId());
        // Request code 1 selects the first branch of networkCallBack, where success goes straight
        // on to setAsCover.
        httpPost(1, progressDesc, ResponseParser.buildRequest("027001", 1, attrsObj, null));
        MyLogUtil.i(TAG + "-CoverImage-Exchange-Integral:" + ResponseParser.buildRequest("027001", 1, attrsObj, null).toString());
    }

    private void setAsCover() {
        String progressDesc = getString(R.string.save_image_progress_warning) + "uncancel";
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", coverImageInfo.getId());
        // Request code 2 selects the branch that saves the bitmap and closes the fragment.
        httpPost(2, progressDesc, ResponseParser.buildRequest("027003", 1, attrsObj, null));
        MyLogUtil.i(TAG + "-CoverImage-Set:" + ResponseParser.buildRequest("027003", 1, attrsObj, null).toString());
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Request 1 never ends the flow by itself: on success it sends request 2, and on failure
        // only the server message is shown.
        if (message.requestCode == 1) {
            if (message.response.code == 0) {
                setAsCover();
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        } else if (message.requestCode == 2) {
            if (message.response.code == 0) {
                // The image is saved to the cover path, and a type 1 MsgEvent with empty content
                // is posted. CoverImageFragment finishes on any type 1 event whose content is not
                // "CoverImageFragment", so this also closes the list screen.
                String toPath = ImageUtil.getCoverImagePath();
                ImageCutUtil.saveCropImage(bitmap, toPath);
                EventBus.getDefault().post(new MsgEvent(toPath, "", new Date(), 1));
                ToastUtil.showToastLong(getString(R.string.cover_image_set_success_warning));
                finishFragment();
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        }
    }
}

/*
 * Shows saved collection entries in a list with two row layouts chosen by collectType: entries of
 * type 4 use the message layout and all others use the general layout. For each row getView reuses
 * the recycled view's holder when one is passed, decodes the entry's data string through
 * CollectionParser into a CollectionModel, and then shows or hides the parts of the row that the
 * decoded content needs. Both layouts show the source name, a relative date and a circular avatar
 * with a default drawable.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.json.CollectionParser;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    private Context context;
    private List<CollectionModel> items;

    public CollectionAdapter(Context mContext, List<CollectionModel> mList) {
        this.context = mContext;
        this.items = mList;
    }

    /**
     * Replaces the list reference only; the list shows the new entries once notifyDataSetChanged
     * is called.
     */
    public void setItems(List<CollectionModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two layouts the list keeps separate recycling pools, so a convertView handed to
        // getView always matches the view type of that position; this is what lets the holder
        // casts below succeed.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: collectType 4 gives view type 1 (message layout); collectType 1, 2 or any other
        // value gives view type 0 (general layout). Returned values must stay below
        // getViewTypeCount.
        return items.get(position).collectType == 4 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 0) {
            ItemViewHolder vh;
            // A new row is inflated and its views looked up once; the holder is stored as the tag
            // so later reuse skips findViewById.
            if (convertView == null) {
                vh = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.collect_item, null);

                vh.nameText = (TextView) convertView.findViewById(R.id.txtName);
                vh.avatar = (ImageView) convertView.findViewById(R.id.icon);
                vh.dateText = (TextView) convertView.findViewById(R.id.txtDate);
                vh.primaryText = (TextView) convertView.findViewById(R.id.text1);
                vh.secondaryText = (TextView) convertView.findViewById(R.id.text2);
                vh.contentImage = (ImageView) convertView.findViewById(R.id.image);
                vh.contentText = (TextView) convertView.findViewById(R.id.txtContent);
                vh.thumbImage = (ImageView) convertView.findViewById(R.id.imageview);//网址缩略图
                vh.commonLayout = (LinearLayout) convertView.findViewById(R.id.common_layout);
                vh.urlLayout = (LinearLayout) convertView.findViewById(R.id.url_layout);

                convertView.setTag(vh);
            } else {
                vh = (ItemViewHolder) convertView.getTag();
            }

            // The entry's raw data is decoded according to its collectType; the result supplies
            // the image URL, texts and site URL used below.
            CollectionModel model = CollectionParser.getInstance().parseCollection(items.get(position).collectType, items.get(position).data);

            vh.nameText.setText(items.get(position).originName);
            // datetime is parsed with Long.parseLong, so a value that is not a whole number throws
            // NumberFormatException out of getView; it is compared with System.currentTimeMillis()
            // to get the displayed text.
            vh.dateText.setText(DateUtil.dateCollectNoteCompare(Long.parseLong(items.get(position).datetime), System.currentTimeMillis()));

            // Every branch below sets the visibility of urlLayout, commonLayout and the optional
            // views, because a recycled row may still show the parts of whichever entry it held
            // before.
            if (items.get(position).collectType == 1) {//网址收藏类型

                // A web-link entry with no siteUrl is shown like a plain entry: text and optional
                // image in the common layout, with the second text line hidden.
                if (TextUtils.isEmpty(model.siteUrl)) {//判断是否有跳转地址

                    vh.urlLayout.setVisibility(View.GONE);
                    vh.commonLayout.setVisibility(View.VISIBLE);
                    vh.secondaryText.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(model.imgUrl)) {
                        vh.contentImage.setVisibility(View.GONE);
                    } else {
                        GlideUtils.loadImageWithCenterCrop(model.imgUrl, Utils.dip2px(context, 55), Utils.dip2px(context, 55), vh.contentImage);
                        vh.contentImage.setVisibility(View.VISIBLE);
                    }
                    vh.primaryText.setText(SmileyParser.getInstance().addSmileySpansCricle(model.content1.trim()));

                } else {
                    // With a siteUrl the link layout replaces the common layout, showing the text
                    // and a 55dp center-cropped thumbnail of imgUrl.
                    vh.urlLayout.setVisibility(View.VISIBLE);
                    vh.commonLayout.setVisibility(View.GONE);

                    vh.contentText.setText(SmileyParser.getInstance().addSmileySpansCricle(model.content1.trim()));
                    GlideUtils.loadImageWithCenterCrop(model.imgUrl, Utils.dip2px(context, 55f), Utils.dip2px(context, 55f), vh.thumbImage);
                }

            } else {
                vh.urlLayout.setVisibility(View.GONE);
                vh.commonLayout.setVisibility(View.VISIBLE);

                // The content image is hidden when imgUrl is empty and otherwise loaded
                // center-cropped at 55dp by 55dp and made visible again.
                if (TextUtils.isEmpty(model.imgUrl)) {
                    vh.contentImage.setVisibility(View.GONE);
                } else {
                    GlideUtils.loadImageWithCenterCrop(model.imgUrl, Utils.dip2px(context, 55f), Utils.dip2px(context, 55f), vh.contentImage);
                    vh.contentImage.setVisibility(View.VISIBLE);
                }

                vh.primaryText.setText(SmileyParser.getInstance().addSmileySpansCricle(model.content1.trim()));
                // The second line is made visible again because the link branch may have hidden it
                // on this recycled view.
                vh.secondaryText.setVisibility(View.VISIBLE);
                vh.secondaryText.setText(SmileyParser.getInstance().addSmileySpansCricle(model.content2.trim()));
            }

            // With no origin image the avatar is reset to the default drawable, which also clears
            // any picture left from a recycled row.
            if (!TextUtils.isEmpty(items.get(position).originImg)) {
                GlideUtils.loadCircleImage(items.get(position).originImg, R.drawable.me_default_icon, Utils.dip2px(context, 30), Utils.dip2px(context, 30), vh.avatar);
            } else {
                vh.avatar.setImageResource(R.drawable.me_default_icon);
            }

        } else {
            MyLogUtil.i("CollectionAdapter---" + items.get(position).originImg + "----" + items.get(position).data);
            MsgViewHolder mh;
            if (convertView == null) {
                mh = new MsgViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.collect_msg_item, null);

                mh.nameText = (TextView) convertView.findViewById(R.id.txtName);
                mh.icon = (ImageView) convertView.findViewById(R.id.icon);
                mh.dateText = (TextView) convertView.findViewById(R.id.txtDate);
                mh.msgLayout = (LinearLayout) convertView.findViewById(R.id.msg_layout);
                mh.msgImage = (ImageView) convertView.findViewById(R.id.msg_image);
                mh.msgText = (TextView) convertView.findViewById(R.id.msg_text);
                mh.primaryText = (TextView) convertView.findViewById(R.id.text1);
                mh.secondaryText = (TextView) convertView.findViewById(R.id.text2);
                mh.typeIcon = (ImageView) convertView.findViewById(R.id.imageview);
                mh.videoLayout = (RelativeLayout) convertView.findViewById(R.id.msg_video_layout);
                mh.videoImage = (RoundedImageView) convertView.findViewById(R.id.msg_video_image);
                mh.videoTime = (TextView) convertView.findViewById(R.id.msg_video_time);

                convertView.setTag(mh);
            } else {
                mh = (MsgViewHolder) convertView.getTag();
            }

            mh.nameText.setText(items.get(position).originName);
            mh.dateText.setText(DateUtil.dateCollectNoteCompare(Long.parseLong(items.get(position).datetime), System.currentTimeMillis()));

            // The avatar in this layout is 45dp rather than the 30dp used in the general layout.
            if (!TextUtils.isEmpty(items.get(position).originImg)) {
                GlideUtils.loadCircleImage(items.get(position).originImg, R.drawable.me_default_icon, Utils.dip2px(context, 45f), Utils.dip2px(context, 45f), mh.icon);
            } else {
                mh.icon.setImageResource(R.drawable.me_default_icon);
            }

            // Decoded with type 4 explicitly; this branch is reached only for entries whose
            // collectType is 4, so the result matches passing it.
            CollectionModel msgModel = CollectionParser.getInstance().parseCollection(4, items.get(position).data);

            // msgType picks the content: 1 text, 2 voice, 3 image, 4 location, 5 short video. Each
            // of these cases sets the visibility of msgLayout, msgImage, msgText and videoLayout;
            // any other value leaves them as the recycled row had them.
            switch (msgModel.msgType) {
                case 1:// 消息类型是文本
                    mh.msgLayout.setVisibility(View.GONE);
                    mh.msgImage.setVisibility(View.GONE);
                    mh.msgText.setVisibility(View.VISIBLE);
                    mh.msgText.setText(SmileyParser.getInstance().addSmileySpansCricle(msgModel.text.trim()));
                    mh.videoLayout.setVisibility(View.GONE);

                    break;
                case 2:// 消息类型是语音
                    mh.msgLayout.setVisibility(View.VISIBLE);
                    mh.msgImage.setVisibility(View.GONE);
                    mh.msgText.setVisibility(View.GONE);
                    // Voice entries reuse the icon row: a fixed label, the duration with a seconds
                    // suffix in the second line, and a play icon.
                    mh.primaryText.setText("语音");
                    mh.secondaryText.setVisibility(View.VISIBLE);
                    mh.secondaryText.setText(msgModel.time + "秒");
                    mh.videoLayout.setVisibility(View.GONE);
                    mh.typeIcon.setImageResource(R.drawable.collection_audio_play);
                    break;
                case 3:// 消息类型是图片
                    mh.msgLayout.setVisibility(View.GONE);
                    mh.msgImage.setVisibility(View.VISIBLE);
                    mh.msgText.setVisibility(View.GONE);
                    mh.videoLayout.setVisibility(View.GONE);
                    // An empty url falls back to the default collection image rather than leaving
                    // the previous row's picture.
                    if (!TextUtils.isEmpty(msgModel.url)) {
                        GlideUtils.loadImageWithCenterCrop(msgModel.url, R.drawable.collection_image_defalut, mh.msgImage);
                    } else {
                        mh.msgImage.setImageResource(R.drawable.collection_image_defalut);
                    }
                    break;
                case 4:// 消息类型是定位
                    mh.msgLayout.setVisibility(View.VISIBLE);
                    mh.msgImage.setVisibility(View.GONE);
                    mh.msgText.setVisibility(View.GONE);
                    mh.primaryText.setText(msgModel.address);
                    mh.secondaryText.setVisibility(View.GONE);
                    mh.typeIcon.setImageResource(R.drawable.collection_location_icon);
                    mh.videoLayout.setVisibility(View.GONE);
                    break;
                case 5://消息类型是小视频
                    MyLogUtil.i("------msgModel.msgType:" + msgModel.msgType);
                    mh.videoLayout.setVisibility(View.VISIBLE);
                    mh.msgLayout.setVisibility(View.GONE);
                    mh.msgImage.setVisibility(View.GONE);
                    mh.msgText.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(msgModel.preImg)) {
                        GlideUtils.loadImage(msgModel.preImg, mh.videoImage);
                    } else {
                        mh.videoImage.setImageResource(R.drawable.collection_image_defalut);
                    }
                    try {
                        // The time string is shown as minutes and seconds with a leading zero for
                        // single digits: "7" becomes "0:07" and "42" becomes "0:42".
                        if (Integer.parseInt(msgModel.time) < 10) {
                            mh.videoTime.setText("0:0" + msgModel.time);
                        } else {
                            mh.videoTime.setText("0:" + msgModel.time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Holds the views of the general layout so a recycled row skips findViewById.
     */
    class ItemViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView avatar;
        TextView primaryText;
        TextView secondaryText;
        ImageView contentImage;
        TextView contentText;
        ImageView thumbImage;
        LinearLayout commonLayout;
        LinearLayout urlLayout;
    }

    class MsgViewHolder {
        TextView nameText;
        TextView dateText;
        LinearLayout msgLayout;
        ImageView msgImage;
        ImageView icon;
        ImageView typeIcon;
        TextView msgText;
        TextView primaryText;
        TextView secondaryText;
        RelativeLayout videoLayout;
        RoundedImageView videoImage;
        TextView videoTime;
    }
}

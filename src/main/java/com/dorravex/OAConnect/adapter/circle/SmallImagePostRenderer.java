/*
 * Builds or reuses a compact row with a small cover picture for a post of any type. When the post
 * has images, the numeric post type decides how the title and type badge are set, in a reduced
 * form of the per-type renderers, and the first image is loaded as a 114 by 75 dp centre-cropped
 * cover. Without images, the content is parsed as a shared link, and its summary and icon fill the
 * title and picture. Every image load here targets the holder's avatarView, which is pointed at
 * the small cover image when the row is inflated.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.manager.circle.parser.CircleNoteUrlParser;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.circle_note_url_model;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import org.json.JSONException;

/**
 * 小图帖子 绑定视图
 */
public class SmallImagePostRenderer extends PostViewBinder implements ItemViewFactory {

    SmallImagePostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建小图帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        PostViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_ordinary_post_small_image, null);
            holder = new PostViewHolder(view);
            // This runs only at inflation, before the holder goes into the tag, so recycled rows
            // keep this mapping. It means loads through avatarView land in
            // iv_ordinary_post_small_image.
            holder.avatarView = (ImageView)view.findViewById(R.id.iv_ordinary_post_small_image);
            view.setTag(holder);
        } else {
            holder = (PostViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindSmallImagePost(holder, model, circleId, position);
        return view;
    }

    /**
     * 绑定小图帖子 展示内容
     */
    private void bindSmallImagePost(PostViewHolder holder, circle_list_model model, String circleId,int position) {
        bindPost(holder, model, circleId);

        // Only JSONException is caught. It is printed, and the rest of the binding is skipped,
        // leaving whatever was set before the failure. A type string that is not an integer raises
        // NumberFormatException, which this method does not catch.
        try {
            if (model.getPostImageList().size() > 0) {
                // The case numbers line up with the adapter's style cases, judging by the
                // renderers those cases create, for example 2 for disease posts and 6 for
                // technology posts.
                int type = Integer.parseInt(model.getType());
                switch (type) {
                    case 1://普通
                        // This uses the same title fallback as OrdinaryPostRenderer: title, then
                        // summary, then the image-share string. The parse result is not
                        // reassigned, so the getters read this instance.
                        OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
                        ordinaryPostInfo.getPostJsonObject(model.getContent());
                        if (model.getJing()) {
                            if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                                setIndentedTitle(holder.titleView, ordinaryPostInfo.getTitle());
                            }else if (!TextUtils.isEmpty(ordinaryPostInfo.getSummary())) {
                                setIndentedTitle(holder.titleView,ordinaryPostInfo.getSummary());
                            } else{
                                setIndentedTitle(holder.titleView, context.getString(R.string.circle_image_share_title));
                            }

                        } else {
                            if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                                holder.titleView.setText(ordinaryPostInfo.getTitle());
                            }else if (!TextUtils.isEmpty(ordinaryPostInfo.getSummary())) {
                                holder.titleView.setText(ordinaryPostInfo.getSummary());
                            }else{
                                holder.titleView.setText(context.getString(R.string.circle_image_share_title));
                            }
                        }
                        break;
                    case 2://病猪
                        PigDiseasePostInfo pigDiseaseInfo = new PigDiseasePostInfo();
                        pigDiseaseInfo = pigDiseaseInfo.getPostJsonObject(model.getContent());
                        if (model.getJing()) {
                            // As in PigDiseasePostRenderer, toString keeps only the text, for
                            // example "【early】cough", without the grey colour.
                            setIndentedTitle(holder.titleView, Html.fromHtml("【" + pigDiseaseInfo.getSickPhaseTitle() + "】" + "<font color=\"#666666\">" + pigDiseaseInfo.getSummary() + "</font>").toString());
                        } else {
                            holder.titleView.setText(Html.fromHtml("【" + pigDiseaseInfo.getSickPhaseTitle() + "】" + "<font color=\"#666666\">" + pigDiseaseInfo.getSummary() + "</font>").toString());
                        }
                        holder.typeView.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
                        break;
                    case 4:
                        //购买帖子展示 公共部分无其它展示
                        holder.typeView.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
                        break;
                    case 5:
                        //供应帖子展示 公共部分无其它展示
                        holder.typeView.setBackgroundResource(R.drawable.circle_supply_post_type_bg);
                        break;
                    case 3://询价
                        // Inquiry and technology posts are both parsed with InquiryPostInfo and
                        // show its title even when it is empty. Only the badge drawable differs
                        // between them.
                        InquiryPostInfo inquiryPostInfo = new InquiryPostInfo();
                        inquiryPostInfo = inquiryPostInfo.getPostJsonObject(model.getContent());
                        if (model.getJing()) {
                            setIndentedTitle(holder.titleView, inquiryPostInfo.getTitle());
                        } else {
                            holder.titleView.setText(inquiryPostInfo.getTitle());
                        }
                        holder.typeView.setBackgroundResource(R.drawable.circle_inquiry_post_type_bg);
                        break;
                    case 6://技术
                        InquiryPostInfo technologyPostInfo = new InquiryPostInfo();
                        technologyPostInfo = technologyPostInfo.getPostJsonObject(model.getContent());
                        if (model.getJing()) {
                            setIndentedTitle(holder.titleView, technologyPostInfo.getTitle());
                        } else {
                            holder.titleView.setText(technologyPostInfo.getTitle());
                        }
                        holder.typeView.setBackgroundResource(R.drawable.circle_technology_post_type_bg);
                        break;
                    case 8://招聘
                        //招聘 公共部分无其它展示
                        holder.typeView.setBackgroundResource(R.drawable.circle_recruit_post_type_bg);
                        break;
                    case 7://求职
                        //求职 公共部分无其它展示
                        holder.typeView.setBackgroundResource(R.drawable.circle_job_post_type_bg);
                        break;
                    default:
                        // An unknown type changes neither the title nor the badge, but the cover
                        // image below is still loaded.
                        break;
                }

                // The size check above guarantees index 0 exists.
                String coverUrl = model.getPostImageList().get(0);
                if (!TextUtils.isEmpty(coverUrl)) {
                    // The resize query is appended to the stored URL, and the image is fitted into
                    // 114 by 75 dp converted to pixels. An empty first URL skips the load, so the
                    // image view keeps what a recycled row last showed.
                    GlideUtils.loadImageWithCenterCrop(coverUrl + "?imageView2/0/w/228", DeviceUtil.dp2px(114), DeviceUtil.dp2px(75), holder.avatarView);
                }
            } else {
                // With no images, the content is read as a shared link. An empty share summary
                // leaves the title untouched, while the share icon is loaded whether or not it is
                // empty.
                circle_note_url_model urlModel = CircleNoteUrlParser.getInstance().parseNoteUrl(model.getContent());
                if (!TextUtils.isEmpty(urlModel.getShareSummary())) {
                    if (model.getJing()) {
                        setIndentedTitle(holder.titleView, StringUtil.stringFilter(urlModel.getShareSummary()));
                    } else {
                        holder.titleView.setText(StringUtil.stringFilter(urlModel.getShareSummary()));
                    }
                }
                GlideUtils.loadImageWithCenterCrop(urlModel.getShareIcon(), DeviceUtil.dp2px(114), DeviceUtil.dp2px(75), holder.avatarView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

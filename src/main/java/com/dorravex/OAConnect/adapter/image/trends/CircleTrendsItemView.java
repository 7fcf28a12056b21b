/*
 * Builds one circle trends row. It inflates or reuses the row view with a TrendsViewHolder, lets
 * the base class fill the header, then fills the comment text and a preview area from the model.
 * The preview shows, in this order of preference, a share summary, an image thumbnail, the post
 * text, or nothing. All steps after the header run in one try block, so an exception is printed
 * and the row is returned partly filled.
 */
package com.dorravex.OAConnect.adapter.image.trends;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.factory.TrendsViewFactory;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.EllipsizeTextView;

public class CircleTrendsItemView extends BaseCircleItemView implements TrendsViewFactory{
	

    /**
     * Stores the context in the base class field used by the header click handlers and the dp
     * conversions.
     */
    public CircleTrendsItemView(Context context) {
        this. context=context;
    }

    public static CircleTrendsItemView newInstance(Context context) {
        return new CircleTrendsItemView(context);
    }

    
    
    @Override
    public View createTrendsView(View convertView, circle_trends_list_model model) {
        TrendsViewHolder holder = null;
        if (convertView == null) {
            // Inflates with the application-wide context rather than the constructor's context.
            convertView = LayoutInflater.from(GlobalApplication.globalContext).inflate(R.layout.circle_trends_list_item, null);
            holder = new TrendsViewHolder();
            initViewHolder( convertView,holder);
            holder.contentText = (EllipsizeTextView) convertView.findViewById(R.id.circle_list_item_url_textView_content);
            holder.summaryText = (EllipsizeTextView) convertView.findViewById(R.id.circle_list_item_url_summary_textview);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.circle_list_item_url_icon_imageView1);
            holder.summaryImage = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
        	holder = (TrendsViewHolder) convertView.getTag();
        }
        // fillViewHolder returns the holder it was given, so the cast yields the same
        // TrendsViewHolder.
        holder=(TrendsViewHolder)fillViewHolder( holder, model);
        try{
        	   String strContent=model.getCmtCont();
        	   // An empty comment hides the text and shows summaryImage. Otherwise the text is
        	   // shown, capped at six lines, with smiley spans and link handling applied.
        	   if(TextUtils.isEmpty(strContent)){
        		    holder.contentText.setVisibility(View.GONE);
        		    holder.summaryImage.setVisibility(View.VISIBLE);
        	   }else {
        		    holder.contentText.setVisibility(View.VISIBLE);
        		    holder.contentText.setMaxLines(6);
        		    holder.summaryImage.setVisibility(View.GONE);
        		    holder.contentText.setText(SmileyParser.getInstance().addSmileySpans2(strContent));
        		    ChatUtil.setLinktfyCircle(holder.contentText, false,model.getFromArchiveId(),model.getFromName(),model.getFromHeadIcon(),model.getPostId(),false);
			    }
        	 
        	   ViewGroup.LayoutParams para;
               para = holder.coverImage.getLayoutParams();
               // Layout params can be null before the view is attached. The fallback, match-parent
               // width and wrap-content height, matters only in the image branch, which overwrites
               // both sizes.
               if (para == null) {
               para = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               }
        	   // Branch order: a non-empty share summary wins; otherwise a postImg other than
        	   // "test" shows a 60dp thumbnail; otherwise non-empty post text becomes the summary;
        	   // otherwise both views are hidden. For example, summary "", postImg "test" and
        	   // postCont "hi" take the third branch. Each branch sets the visibility of both
        	   // coverImage and summaryText, so recycled rows are reset.
        	   if(!model.getShareSummary().equals("")){   //转发
        		   holder.summaryText.setText(model.getShareSummary());  
        		   holder.summaryText.setVisibility(View.VISIBLE);
        		   holder.summaryText.setMaxLines(4);
        		   holder.coverImage.setVisibility(View.GONE);
        	   }else if(!model.getPostImg().equals("test")){            //发消息带图
        		   GlideUtils.loadImageWithCenterCrop(model.getPostImg(), DeviceUtil.dp2px(60.0f), DeviceUtil.dp2px(60.0f), holder.coverImage);
       			   ChatUtil.setLinktfyCircle(holder.summaryText, false,model.getFromArchiveId(),model.getFromName(),model.getFromHeadIcon(),model.getPostId(),false);
       			   // The thumbnail view is sized to 60dp, converted to pixels, to match the 60dp
       			   // Glide request.
       			   para.width = Utils.dip2px(context, 60.0f);
                   para.height = Utils.dip2px(context, 60.0f);
                   holder.coverImage.setLayoutParams(para);
                   holder.coverImage.setVisibility(View.VISIBLE);
                   holder.summaryText.setVisibility(View.GONE);
        	   }else if(model.getPostImg().equals("test")&&!model.getPostCont().equals("")){  //纯消息
        		   holder.coverImage.setVisibility(View.GONE);
            	   holder.summaryText.setText(model.getPostCont());
            	   holder.summaryText.setVisibility(View.VISIBLE);
            	   holder.summaryText.setMaxLines(4);
            	   ChatUtil.setLinktfyCircle(holder.summaryText, false,model.getFromArchiveId(),model.getFromName(),model.getFromHeadIcon(),model.getPostId(),false);
        	   }else{
        		   holder.coverImage.setVisibility(View.GONE);
        		   holder.summaryText.setVisibility(View.GONE);
        	   }
        }catch(Exception e){
			e.printStackTrace();
		}
        return convertView;
    }
    

}

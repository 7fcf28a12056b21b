/*
 * Adds the body views of a circle trends row to the shared header views of
 * BaseCircleMessageDynamicViewHolder. CircleTrendsItemView fills it once per inflated row and
 * keeps it in the view tag.
 */
package com.dorravex.OAConnect.adapter.image.trends;

import android.widget.ImageView;

import com.dorravex.OAConnect.model.circle.viewholder.BaseCircleMessageDynamicViewHolder;
import com.dorravex.OAConnect.view.EllipsizeTextView;

public class TrendsViewHolder extends BaseCircleMessageDynamicViewHolder{
	 /**文本内容*/
	 public EllipsizeTextView contentText;
	 /**文本简介*/
	 public EllipsizeTextView summaryText;
	 /**封面图片*/
     public ImageView  coverImage;
     /**简介图片*/
     public ImageView summaryImage;
}

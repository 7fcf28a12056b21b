/*
 * Groups public references to the views of a chat row: text, avatar, image, progress, location,
 * label, web and video parts. Nothing here assigns them, so each starts null until it is set
 * elsewhere and must be null-checked for rows that don't use it.
 */
package com.dorravex.OAConnect.model;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.ui.control.CircleImageView;
import com.dorravex.OAConnect.view.textview.JustifyTextView;
import com.dorravex.OAConnect.view.video.view.VideoPlayImage;

import java.io.Serializable;

/**
 * 聊天 适配视图model
 */
public final class ChatViewHolder implements Serializable
{
	private static final long serialVersionUID = 4477541735015230410L;
	public ImageView avatar;/* 当前显示名片用户头像 */
	public TextView title;/* 当前会话用户 */
	/**
	 * A CircleImageView kept alongside the plain ImageView avatar above; which one a row fills is
	 * decided outside this class.
	 */
	public CircleImageView CircleAvatar;
	public TextView content;
	public TextView txtTime;/* 当前会话时间 */
	public TextView sendError;
	public ProgressBar notifBar;
	public TextView nickname;/* 消息中昵称 */
	public ImageView img;// 聊天
	public ImageView image_Content;
	public ImageView pk;
	public LinearLayout cha_img_linear;/* 聊天相片 */
	public LinearLayout videoLinear;/* 聊天视频 */
	public TextView cha_name;/* 聊天名片 */
	public LinearLayout chatting_location_panel;/* 位置信息 */
	public TextView chatting_location_title;/* 位置信息 标题 */
	public TextView chatting_location_info;/* 位置信息 地址 */
	
	public JustifyTextView autoTv;// 平衡文
	public WebView webView;
	public TextView lable_title;/* 标题 */
	public TextView lable_type;/* 类型 */
	public TextView bottomLine;
	public TextView bottomLineTitle;
	public LinearLayout chatting_click_area;
	
	public VideoPlayImage videoPlayImg;/* 聊天视频图片 */
	public TextView video_timer;/* 聊天视频时间 */
	public RelativeLayout chat_video_layout;/* 聊天视频layout */
	public TextView video_size;/* 文件大小 */
	
}

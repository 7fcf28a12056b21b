/*
 * Event for changes to a circle post. It carries whichever of these its constructor takes: the
 * post model, a review, a reply id and text, a list position, the source screen and the action
 * kind. Each of the four constructors leaves the remaining fields null, or 0 for postion. A
 * receiver uses source to find the screen concerned and dataType to find the action before reading
 * other fields.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;

import java.util.Date;

public class CircleNoteMsgEvent extends MsgEvent{
	public circle_list_model model;
	public PostReviewInfo reviewInfo;
	public String id;
	public String replyContent;
	public CircleNoteSource source;
	public CircleDataType dataType;//操作数据的类型
	public int postion = 0;
	public CircleNoteMsgEvent(String mid, String content, Date datetime,
							  int type) {
		super(mid, content, datetime, type);
	}

	/**
	 * For actions on a review, this sets position, review, source and kind, and leaves id and
	 * replyContent null.
	 */
	public CircleNoteMsgEvent(String mid, String content, Date datetime,
							  int type, int position, PostReviewInfo reviewInfo, CircleNoteSource source, CircleDataType dataType) {
		super(mid, content, datetime, type);
		this.postion = position;
		this.reviewInfo = reviewInfo;
		this.source = source;
		this.dataType = dataType;
	}

	public CircleNoteMsgEvent(String mid, String content, Date datetime,
							  int type, int position, String id, String replyContent, CircleNoteSource source, CircleDataType dataType) {
		super(mid, content, datetime, type);
		this.postion = position;
		this.id = id;
		this.replyContent = replyContent;
		this.source = source;
		this.dataType = dataType;
	}

	/**
	 * For a whole post, this sets only model and source; dataType stays null and postion stays 0.
	 */
	public CircleNoteMsgEvent(String mid, String content, Date datetime,
							  int type, circle_list_model model,CircleNoteSource source) {
		super(mid, content, datetime, type);
		this.model = model;
		this.source = source;
	}
	public enum CircleDataType {
		Observation,Support,Delete;

	}
	public  enum CircleNoteSource {
		CircleDetails,//圈子详情
		CircleMyListFragment,//我的圈子列表
		CirclePostList,//同圈子下的列表
		CircleFragmentMyList,//同圈子 我的列表 --> mainactivity
		CircleJobPost,//兼职标题下的列表
		CircleRecruitPost,//招聘标题下的列表
		CirclePost,//圈子主页面
		CircleReviewDetails,//同圈子详情
		CircleFriendList,//同圈子的客户下的列表
		CircleMyIndustryLabel,//同圈子我的所属行业下的广场和产业动态的列表
		CircleTrends,//介绍详情中列表
		NxinChatMessagePacketReceiveNotify,//聊天中列表
		CircleSupplyPost,//供应标题下的列表
		MyCircleListFragment,//我的圈子发布的动态列表刷新，供应，求购
		CreamPostListFragment
	}
}

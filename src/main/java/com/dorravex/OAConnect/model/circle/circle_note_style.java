package com.dorravex.OAConnect.model.circle;

/*
 * 圈子动态样式
 */
public class circle_note_style {
	/**
	 * One more than the highest style value (9), so an array sized by it can be indexed directly
	 * by style.
	 */
	public static final int style_size=10;
	public static final int normal=1;//普通动态样式
	public static final int PigDisease=2;//猪病快讯
	public static final int Inquiry=3;//询价
	public static final int Buy=4;//购买
	public static final int Supply=5;//供应
	public static final int Technology=6;//技术
	public static final int Job=7;//工作
	public static final int Recruit=8;//招聘
	public static final int url=9;//网页
}

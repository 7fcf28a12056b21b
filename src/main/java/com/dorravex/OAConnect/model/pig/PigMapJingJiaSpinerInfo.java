/*
 * Pairs the text a bidding filter shows with the value it submits.
 */
package com.dorravex.OAConnect.model.pig;

/**
 * 竞价筛选项：显示文字和提交的值。
 */
public class PigMapJingJiaSpinerInfo {

	public String text;
	public String value;
}

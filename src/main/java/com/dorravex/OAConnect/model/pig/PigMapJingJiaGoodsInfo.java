/*
 * Holds one bidding goods entry in public string fields, with no behaviour, checks or parsing of
 * its own.
 */
package com.dorravex.OAConnect.model.pig;

/**
 * 竞价商品列表项。Fields stay null until assigned.
 */
public class PigMapJingJiaGoodsInfo {

	public String goodsId;
	public String goodsName;
	public String goodsImg;
	public String manuName;
	public String address;
	public String goodsNum;
	public String weight;
	public String price;
	public String sellDate;
	public String status;
}

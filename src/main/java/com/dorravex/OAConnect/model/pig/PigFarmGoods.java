package com.dorravex.OAConnect.model.pig;

/**
 * 猪场的一件商品。source "7" marks goods whose auction failed (流拍).
 */
public class PigFarmGoods {

	public String goodsId;
	public String goodsName;
	public String goodsNum;
	public String weight;
	public String price;
	public String sellDate;
	public String source;
}

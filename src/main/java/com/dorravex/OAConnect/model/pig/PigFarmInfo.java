package com.dorravex.OAConnect.model.pig;

import java.util.ArrayList;
import java.util.List;

/**
 * 猪场信息（交易地图底部弹框）。authSign "1" is a person, "2" a company; goods_url opens the
 * farm's full goods list.
 */
public class PigFarmInfo {

	public String manuId;
	public String shopId;
	public String shopName;
	public String manuName;
	public String authSign = "";
	public String goods_url;
	public List<PigFarmGoods> framGoodsList = new ArrayList<PigFarmGoods>();
}

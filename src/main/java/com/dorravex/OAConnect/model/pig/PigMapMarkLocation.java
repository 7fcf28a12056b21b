package com.dorravex.OAConnect.model.pig;

/**
 * 交易地图上的一个标注。A farm marker carries manuId (and goodsId when it sells goods); a marker
 * without manuId stands for an area (areaId) and zoom is the map level to open it at.
 * Coordinates are decimal degrees as text. Fields stay null until assigned.
 */
public class PigMapMarkLocation {

	public String addrLat;
	public String addrLon;
	public String manuId;
	public String goodsId;
	public String areaId;
	public String zoom;
	public String title;
	public String count;
}

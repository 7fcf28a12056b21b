/*
 * Plain holder of eight public string fields, all null until callers assign them.
 */
package com.dorravex.OAConnect.model;

public class PigInfoModel {


	public PigInfoModel(){}

	public String color;
	public String type;
	public String tips;
	public String date;
	public String url;
	public String area;
	public String data;
	public String unit;
}

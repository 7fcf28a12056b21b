/*
 * Builds the two JSON parts of a nearby map search from values set through the setters. getAttre
 * carries the type filter, zoom level, the user's own position and an optional numeric sex.
 * getDomains carries three map points. Mylocation_latlng must be set before getAttre, and center,
 * northeast and southwest must be set before getDomains, because each is read without a null
 * check.
 */
package com.dorravex.OAConnect.model.server.function;

import com.amap.api.maps.model.LatLng;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ZntServerFunctionNearbySearch{
	
    private String    type;
    private String    subtype;
    /**
     * Stays 0 unless setZoomLevel is called, and getAttre always sends it.
     */
    private double    zoomLevel    = 0; 
    private LatLng    Mylocation_latlng ;
    private LatLng    center_latlng ;
    private LatLng    northeast_latlng ;
    private LatLng    southwest_latlng ;
    private String sex			   = "" ;
    private String rCode		   = "" ;
    private int version			   = 1 ;
    
    public ZntServerFunctionNearbySearch(String rCode) {
    	this.rCode = rCode ;
	}
    
    
    public int getVersion() {
		return version;
	}


	public void setVersion(int version) {
		this.version = version;
	}


	public void setType(String type)
    {
        this.type = type;
    }
   
    public void setZoomLevel(double zoomLevel)
    {
        this.zoomLevel = zoomLevel;
    }
    
    public void setMylocation_latlng(LatLng mylocation_latlng)
    {
        Mylocation_latlng = mylocation_latlng;
    }
    
    public void setSex(String sex)
    {
        this.sex = sex;
    }
    
    public void setCenter_latlng(LatLng center_latlng)
    {
        this.center_latlng = center_latlng;
    }
    
    public void setNortheast_latlng(LatLng northeast_latlng)
    {
        this.northeast_latlng = northeast_latlng;
    }
    
    public void setSouthwest_latlng(LatLng southwest_latlng)
    {
        this.southwest_latlng = southwest_latlng;
    }


	public JsonObject getAttre(){
		JsonObject attre = new JsonObject() ;
		// type and subtype are only written when StringUtil.notEmpty accepts them, so an unset
		// filter leaves its key out entirely.
		if(StringUtil.notEmpty(type)){
			attre.addProperty("type", type) ;
		}
		if(StringUtil.notEmpty(subtype)){
			attre.addProperty("subtype", subtype) ;
		}
		
		// The zoom level goes out as a JSON number, while the coordinates below are turned into
		// strings by concatenation; for example, latitude 39.9 is sent as "39.9".
		attre.addProperty("zoomLevel", zoomLevel) ;
		
		attre.addProperty("longitude", Mylocation_latlng.longitude + "") ;
		attre.addProperty("latitude", Mylocation_latlng.latitude + "") ;
		// sex is sent as an integer, so "1" becomes 1; a value that does not parse, such as "m",
		// throws NumberFormatException, which is printed, and the key is omitted while the rest of
		// the object is still returned.
		try {
				if(StringUtil.notEmpty(sex)){
					attre.addProperty("sex", Integer.parseInt(sex));
				}
		} catch (Exception ext) {
			ext.printStackTrace() ;
		}
		return attre ;
	}
	
	/**
	 * Returns {"point": [...]} with three unlabeled entries in the fixed order center, northeast,
	 * southwest, so only their order tells them apart.
	 */
	public JsonObject getDomains(){
		JsonObject domains = new JsonObject() ;
		JsonArray domains_list = new JsonArray() ;
		
		JsonObject domains_list_center_latlng = new JsonObject() ;
		domains_list_center_latlng.addProperty("longitude", center_latlng.longitude + "");
		domains_list_center_latlng.addProperty("latitude", center_latlng.latitude + "");
		domains_list.add(domains_list_center_latlng) ;
		
		// This second entry holds the northeast corner.
		JsonObject domains_list_left_latlng = new JsonObject() ;
		domains_list_left_latlng.addProperty("longitude", northeast_latlng.longitude + "");
		domains_list_left_latlng.addProperty("latitude", northeast_latlng.latitude + "");
		domains_list.add(domains_list_left_latlng) ;
		
		JsonObject domains_list_right_latlng = new JsonObject() ;
		domains_list_right_latlng.addProperty("longitude", southwest_latlng.longitude + "");
		domains_list_right_latlng.addProperty("latitude", southwest_latlng.latitude + "");
		domains_list.add(domains_list_right_latlng) ;
		
		domains.add("point", domains_list) ;
		
		return domains ;
	}
}

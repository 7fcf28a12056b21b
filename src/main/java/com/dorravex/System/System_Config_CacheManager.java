/*
 * Holds a static map from System_Name to System_Config_Model in front of System_ConfigManager. The
 * map is filled by InitData from getListAll, by put calls from save_System_Config, and by lookups
 * that miss and then read the database. DeleteSystem_Config_Model removes one name from both the
 * map and the table, then reloads.
 */
package com.dorravex.System;

import android.content.Context;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.util.HashMap;
import java.util.List;

public class System_Config_CacheManager {
	
	static private System_Config_CacheManager System_Config_CacheManager_dal = null;
	private static HashMap<String, System_Config_Model> System_Config_Cache=null;
	private String LoginJID = "";
	Context mCtx ;
	
	public System_Config_CacheManager() {
		mCtx = GlobalApplication.globalContext;
		System_Config_Cache = new HashMap<String, System_Config_Model>();
		
	}
	
	public static System_Config_CacheManager getInstance() {
		if (System_Config_CacheManager_dal == null) {
			System_Config_CacheManager_dal = new System_Config_CacheManager();
		}
		return System_Config_CacheManager_dal;
	}

	public void InitData() {
		try {
			List<System_Config_Model> System_Config_Model_List = System_ConfigManager.getInstance().getListAll();
			for (int i = 0; i < System_Config_Model_List.size(); i++) {
				System_Config_Model model = System_Config_Model_List.get(i);
				System_Config_Cache.put(model.getSystem_Name(), model);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}
	
	public void put( System_Config_Model System_Config_Model)
	{
		System_Config_Cache.put(System_Config_Model.getSystem_Name(),System_Config_Model);
	}

	public System_Config_Model getSystem_Config_Model(
			String System_Name) {
		System_Config_Model model = null;
		// An empty map triggers a full reload. Once any entry is stored, including a null from a
		// miss, this branch is skipped.
		if (System_Config_Cache.size() <= 0) {
			InitData();
		}
		model = System_Config_Cache.get(System_Name);
		// A null database result is still stored. That does not stop the same name being queried
		// again next time, because get returns null for it too.
		if (model == null) {
				model = System_ConfigManager
						.getInstance().getModel(System_Name);
				System_Config_Cache.put(System_Name,
						model);
		}
		return model;
	}
	

	public void DeleteSystem_Config_Model(String from,String to,String publicid,String source,String MsgType){
		
		// For Chat messages the removed name is the peer: to when source is "0", otherwise from.
		// Any other MsgType removes publicid.
		if (MsgType.equals(ChatAccountType.Chat.toString())) {
			if (source.equals("0")) {
				System_Config_Cache.remove(to);
				System_ConfigManager
						.getInstance().delSystem_Name(to);
			} else {
				System_Config_Cache.remove(from);
				System_ConfigManager
						.getInstance().delSystem_Name(from);
			} 
		} else {
			System_Config_Cache.remove(publicid);
			System_ConfigManager.getInstance()
					.delSystem_Name(publicid);
		}

		InitData();
	}
		
	

}

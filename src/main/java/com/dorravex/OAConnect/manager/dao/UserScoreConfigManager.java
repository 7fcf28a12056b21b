/*
 * Stores the user's score as a System_Config_Model named "MeUserScore" through the inherited
 * config manager. saveScore puts the score in System_Value and the URL in System_Enable, and
 * loadScore returns the stored model.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.Context;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

public class UserScoreConfigManager extends System_ConfigManager {
	private String configName;

	public UserScoreConfigManager(Context context) {
		super(context);
		configName = "MeUserScore";
	}

	public void saveScore(String MeUserScore,String url) {
		System_Config_Model model = new System_Config_Model();
		model.System_Name = configName;
		model.System_Type = "me";
		model.System_Value = MeUserScore;
		model.System_Enable = url;
		save_System_Config(model);
	}
	
	
	public System_Config_Model loadScore() {
		System_Config_Model retModel =  getModel(configName);
		// When nothing is stored, a new empty model is returned instead of null.
		if (retModel == null) {
			retModel = new System_Config_Model();			
		}
		return retModel;
		
	}

}

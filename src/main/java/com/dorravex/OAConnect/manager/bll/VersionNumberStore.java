/*
 * Reads and writes a numeric version per key through VersionDAO; getVersionNumber takes the latest
 * saved record for the key and returns 0 when none exists, while setVersionNumber saves a new
 * record.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.model.Version_Model;

public class VersionNumberStore {
	public static long getVersionNumber(String version_key){
		long version_number = 0l;
		
		Version_Model version_model = VersionDAO.getInstance().findLatestByName(version_key);
		if(version_model != null)
			version_number = version_model.getversion_number();
		
		return version_number;
	}
	
	public static void setVersionNumber(String version_key, long newVersionNumber) {
		Version_Model version_model = new Version_Model();
		version_model.setversion_name(version_key);
		version_model.setversion_number(newVersionNumber);
		
		VersionDAO.getInstance().save(version_model);
	}
}

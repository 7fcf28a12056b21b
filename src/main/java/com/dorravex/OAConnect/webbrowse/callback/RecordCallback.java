/*
 * Callbacks for keyed records plus a cache clear; saveRecord takes type before value, while
 * updateRecord takes value before type.
 */
package com.dorravex.OAConnect.webbrowse.callback;

public interface RecordCallback {

	void clearCache();

	void saveRecord(String key, String type, String value);

	void deleteRecord(String key);

	void updateRecord(String key, String value, String type);
	
	void removeRecord(String key);
}

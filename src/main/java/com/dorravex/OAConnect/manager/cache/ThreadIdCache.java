/*
 * Tracks a set of ID strings in a static HashSet shared by all instances. Adding an ID already
 * present or removing one that is absent changes nothing, and containsId returns false when the
 * set is empty.
 */
package com.dorravex.OAConnect.manager.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * 存放动态ID
 */
public class ThreadIdCache {
	static ThreadIdCache instance;

	private static Set<String> ids;

	public static ThreadIdCache getInstance() {
		if (instance == null)
			instance = new ThreadIdCache();
		return instance;
	}

	/**
	 * Each construction replaces the shared set with an empty one.
	 */
	public ThreadIdCache() {
		initIds();
	}

	private void initIds() {
		ids = new HashSet<String>();
	}

	/**
	 * 添加id
	 */
	public void addId(String threndsID) {
		if (ids == null)
			initIds();
		ids.add(threndsID);
	}

	/**
	 * 根据id删除一个
	 * 
	 * @param circleid
	 */
	public void removeId(String circleid) {
		if (ids == null)
			initIds();
		ids.remove(circleid);
	}

	/**
	 * 是否包含id
	 * 
	 * @param threndsID
	 * @return
	 */
	public boolean containsId(String threndsID) {
		if (ids != null && ids.size() > 0)
			return ids.contains(threndsID);
		else
			return false;
	}

	/**
	 * 清空
	 */
	public void clearIds() {
		if (ids != null) {
			ids.clear();
		}
	}

}

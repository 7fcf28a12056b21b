/*
 * Queries the dbn_area table, where each row has a rank (1, 2 or 3 in these queries) and an axis
 * string of area ids separated by $. Child lookups match the parent's axis followed by $ as a LIKE
 * prefix together with the child rank. parseCursor turns each row into a dbn_area_Model and adds a
 * map zoom derived from rank. The BaseTableDao hooks toContentValues, fromCursor and queryOne
 * route to this class's typed methods. The name builders split an area's axis into ids, look each
 * id up again with findById and join the readable names.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AreaManager extends BaseTableDao {

	/**
	 * Used only to create further AreaManager instances in the name and municipality helpers.
	 */
	private final Context mContext;

	/**
	 * The cast throws ClassCastException for any model other than dbn_area_Model.
	 */
	@Override
	protected ContentValues toContentValues(Object model) {
		return toContentValues((dbn_area_Model) model);
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return parseCursor(cursor);
	}

	@Override
	public Object queryOne(String id) {
		return findById(id);
	}

	public AreaManager(Context context) {
		super("dbn_area");
		mContext = context;
	}

	public static AreaManager create(Context context) {
		return new AreaManager(context);
	}

	@Override
	public String getPrimaryKeyColumn() {
		return "area_id";
	}

	protected ContentValues toContentValues(dbn_area_Model model) {
		ContentValues values = new ContentValues();
		values.put("area_id", model.area_id);
		values.put("parent_id", model.parent_id);
		values.put("area_code", model.area_code);
		values.put("area_name", model.area_name);
		values.put("area_full_code", model.area_full_code);
		values.put("axis", model.axis);
		values.put("rank", model.rank);
		return values;

	}

	protected dbn_area_Model parseCursor(Cursor cursor) {
		dbn_area_Model model = new dbn_area_Model();
		model.setarea_id(cursor.getInt(cursor.getColumnIndex("area_id")));
		model.setparent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
		model.setarea_code(cursor.getString(cursor.getColumnIndex("area_code")));
		model.setarea_name(cursor.getString(cursor.getColumnIndex("area_name")));
		model.setarea_full_code(cursor.getString(cursor.getColumnIndex("area_full_code")));

		model.setaxis(cursor.getString(cursor.getColumnIndex("axis")));
		model.setrank(cursor.getString(cursor.getColumnIndex("rank")));

		// latitude and longitude are read from the row, although toContentValues does not write
		// them.
		model.setArea_lat(cursor.getString(cursor.getColumnIndex("latitude")));
		model.setArea_lng(cursor.getString(cursor.getColumnIndex("longitude")));
		// A rank of "1" gives zoom 7, and every other rank gives 10. A null rank column makes
		// equals throw.
		if (model.getrank().equals("1"))
			model.setArea_zoom("7");
		else
			model.setArea_zoom("10");
		return model;
	}


	public List<dbn_area_Model> getProvinces() {
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public dbn_area_Model toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
		}, "select * from dbn_area where rank=? order by area_code   ", new String[] { "1" });
	}

	public List<dbn_area_Model> getCities(String axis) {

		// A blank axis returns an empty list without querying, since the pattern would otherwise
		// be just "$%".
		if (StringUtil.empty(axis)) {
			return new ArrayList<dbn_area_Model>();
		}
		// The pattern axis + "$%" matches rows whose axis starts with the given axis followed by
		// $. For axis "1$5" it matches "1$5$12" but not "1$50".
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public dbn_area_Model toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
		}, "select * from dbn_area  where axis like ? and  rank=? order by area_code   ", new String[] { axis + "$%", "2" });
	}

	public boolean hasCities(String axis) {
		int number = 0;
		boolean boolValue = false;
		if (!StringUtil.empty(axis)) {

			// Counts rank 2 rows under the axis prefix; a blank axis skips the query and returns
			// false.
			number = DbAccess.getInstance().queryInt("select count(*)  from dbn_area where  axis like ?  and  rank=? ", new String[] { axis + "$%", "2" });
		}
		if (number > 0)
			boolValue = true;
		return boolValue;
	}
	
	/**
	 * 去市辖区
	 * 
	 * @param axis
	 * @return
	 */
	public List<dbn_area_Model> getDistricts(String axis) {
		if (StringUtil.empty(axis)) {
			return new ArrayList<dbn_area_Model>();
		}

		// Same prefix match at rank 3, but rows named exactly 市辖区 are excluded.
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public dbn_area_Model toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
		}, "select * from dbn_area  where axis like ?  and  rank=? and area_name!='市辖区'  order by area_code   ", new String[] { axis + "$%", "3" });
	}

	public boolean hasDistricts(String axis) {
		int number = 0;
		boolean boolValue = false;
		if (!StringUtil.empty(axis)) {

			// Counts rank 3 rows without the 市辖区 name filter, so it can return true while
			// getDistricts returns an empty list.
			number = DbAccess.getInstance().queryInt("select count(*)  from dbn_area where  axis like ?  and  rank=? ", new String[] { axis + "$%", "3" });
		}
		if (number > 0)
			boolValue = true;
		return boolValue;
	}

	/**
	 * 根据ID取领域对象
	 * 
	 * @param AreaID
	 * @return
	 */
	public dbn_area_Model findById(String AreaID) {
		// Matches on area_id and returns the first row, or null when none exists.
		List<dbn_area_Model> list = null;
		String strfield = "area_id=?";
		String[] strfieldvaluelist = new String[] { AreaID + "" };
		list = queryAreas(strfield, strfieldvaluelist, "area_id");
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public List<dbn_area_Model> queryAreas(String strField, String[] strFieldValueList, String order) {
		// Null strField or order throws on equals, empty ones drop their clause, and any given
		// order sorts descending.
		String sql = "select * from dbn_area " + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : "order by  " + order + " desc");
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public dbn_area_Model toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
		}, sql, strFieldValueList);

	}

	/**
	 * 根据ID获取地区完整名称
	 * 
	 * @param AreaID
	 * @return
	 */
	public String getFullAreaName(String AreaID) {
		String AreaName = "";
		// A new AreaManager is built for each lookup; all of them query through the same DbAccess
		// singleton.
		dbn_area_Model cArea_model = AreaManager.create(mContext).findById(AreaID);
		if (null != cArea_model) {
			try {
				String axiss = cArea_model.getaxis();
				// Decodes the axis, then treats $ and | alike as separators, so "1$5$12" splits
				// into "1", "5", "12". A leading separator yields an empty first part, which is
				// why empty ids are skipped.
				axiss = URLDecoder.decode(axiss);
				axiss = axiss.replace("$", "|");
				String[] axisList = axiss.split("\\|");

				// With three or more parts, each id's name is appended with a trailing space
				// unless it contains 直辖, 市辖区 or 县. With fewer parts, the area's own name is used.
				// An id with no row makes findById return null, and the resulting exception is
				// caught, keeping the names gathered so far.
				if (axisList.length > 2) {
					for (String areaID : axisList) {
						if (StringUtil.notEmpty(areaID)) {
							dbn_area_Model pArea_model = AreaManager.create(mContext).findById(areaID);
							if (!(pArea_model.getarea_name().contains("直辖") || pArea_model.getarea_name().contains("市辖区") || pArea_model.getarea_name().contains("县"))) {
								AreaName += pArea_model.getarea_name() + " ";
							}
						}

					}
				} else {
					AreaName = cArea_model.getarea_name();
				}

			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
		// An unknown id, or a failure before any name was added, falls back to 全国.
		if (StringUtil.empty(AreaName)) {
			AreaName = "全国";
		}
		return AreaName;
	}
	
	/**
	 * 根据ID获取地区完整名称
	 * 
	 * @param AreaID
	 * @return
	 */
	public String getDisplayAreaName(String AreaID) {
		// Follows the same steps as getFullAreaName and gives the same result for the same id.
		String AreaName = "";
		dbn_area_Model cArea_model = AreaManager.create(mContext).findById(AreaID);
		if (null != cArea_model) {
			try {
				String axiss = cArea_model.getaxis();
				axiss = URLDecoder.decode(axiss);
				axiss = axiss.replace("$", "|");
				String[] axisList = axiss.split("\\|");
				
				if (axisList.length > 2) {
					for (String areaID : axisList) {
						if (StringUtil.notEmpty(areaID)) {
							dbn_area_Model pArea_model = AreaManager.create(mContext).findById(areaID);
							if (!(pArea_model.getarea_name().contains("直辖") || pArea_model.getarea_name().contains("市辖区") || pArea_model.getarea_name().contains("县"))) {
								AreaName += pArea_model.getarea_name() + " ";
							}
						}
						
					}
				} else {
					AreaName = cArea_model.getarea_name();
				}
				
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
		if (StringUtil.empty(AreaName)) {
			AreaName = "全国";
		}
		return AreaName;
	}
	/**
	 * Runs the full row query rather than a count; true when any row has that area_id.
	 */
	public Boolean exists(String id) {
		List<dbn_area_Model> list = null;
		String strfield = "area_id=?";
		String[] strfieldvaluelist = new String[] { id + "" };
		list = queryAreas(strfield, strfieldvaluelist, "area_id");
		return list.size() > 0;
	}

	/**
	 * Returns 0 for null or empty text, 1 when the text contains any of the four names checked
	 * here, and 2 otherwise.
	 */
	public int getMunicipalityType(String string) {
		if (TextUtils.isEmpty(string))
			return 0;
		if (string.contains("北京") || string.contains("上海") || string.contains("天津") || string.contains("重庆"))
			return 1;
		else
			return 2;
	}

	/**
	 * Applies the same name test to the stored area_name, but an unknown id gives 0 instead of
	 * throwing.
	 */
	public int getMunicipalityTypeById(String areaId) {
		dbn_area_Model cArea_model = AreaManager.create(mContext).findById(areaId);
		int isFlag = 0;
		if (null != cArea_model) {
			if (cArea_model.getarea_name().contains("北京") || cArea_model.getarea_name().contains("上海") || cArea_model.getarea_name().contains("天津") || cArea_model.getarea_name().contains("重庆")) {
				isFlag = 1;
			} else {
				isFlag = 2;
			}
		}
		return isFlag;
	}

	public List<dbn_area_Model> getCityList(String provinceAreaId, String axis) {
		List<dbn_area_Model> cityList;

		// For type 1 areas, the rank 3 rows under the axis are listed; for all others, the rank 2
		// rows.
		if (getMunicipalityTypeById(provinceAreaId) == 1) {
			cityList = getDistricts(axis);

		} else {
			cityList = getCities(axis);
		}
		// Each entry whose name contains 直辖 is replaced by its own rank 3 rows. Those rows are
		// appended at the end, the entry is removed, and i steps back so the element shifted into
		// slot i is not skipped. The appended rows are scanned in turn later.
		for (int i = 0; i < cityList.size(); i++) {
			dbn_area_Model model = cityList.get(i);
			if (model.getarea_name().contains("直辖")) {
				cityList.addAll(getDistricts(model.getaxis()));
				cityList.remove(i);
				i--;
			}
		}
		return cityList;
	}

}

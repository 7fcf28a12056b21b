/*
 * Maps rows of the dbn_contacts SQLite table to Contacts_Model objects and back, and keeps
 * ContactsCache in step with writes. Single-row writes go through buildContentValues and DbAccess,
 * then re-cache the model by jid. Deletes reload or clear the cache. Batch writes run raw
 * statements inside a DbAccess transaction and touch the cache only when the transaction reports
 * success. Reads build SQL text, often narrowed by joinedClause, and turn each cursor row into a
 * model through toModel inside an anonymous RowMapper. save also pushes the remark name to
 * GroupMemberDao and posts ContactsEvent and ChatMessageEvent on the default EventBus before it
 * writes the row.
 */
package com.dorravex.OAConnect.manager.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.data.db.DbAccess.RowMapper;
import com.dorravex.OAConnect.data.db.DbAccess.TransactionCallback;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.ContactsEvent;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人节点数据访问层
 */
public class ContactsDao extends BaseTableDao {

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused after
	 * that.
	 */
	private static ContactsDao instance = null;

	/**
	 * BaseTableDao hook that casts obj to Contacts_Model, so passing any other type throws
	 * ClassCastException.
	 */
	@Override
	protected ContentValues toContentValues(Object obj) {
		return buildContentValues((Contacts_Model) obj);
	}

	/**
	 * BaseTableDao hook that reads the cursor's current row through toModel.
	 */
	@Override
	protected Object fromCursor(Cursor cursor) {
		return toModel(cursor);
	}

	/**
	 * The key is treated as a jid, not as the archiveId primary key. When no row matches, the
	 * result is an empty Contacts_Model rather than null.
	 */
	@Override
	public Object queryOne(String key) {
		return findByJidExact(key);
	}

	/**
	 * SQL fragment for rows whose contacts_isJoined holds the text '1'. The leading and trailing
	 * spaces let it be concatenated between other fragments without adding spacing.
	 */
	private String joinedClause = " contacts_isJoined='1' ";

	/**
	 * Starts with " and", so it can only follow another condition. The "is null" test is needed
	 * because in SQL a comparison of NULL with != gives NULL, not true, and untagged rows would
	 * otherwise be dropped.
	 */
	private String excludeCompanyClause = " and (contacts_tag is null or contacts_tag != '公司客户') ";

	/**
	 * Read once in the constructor, so it holds the login config as it was when the singleton was
	 * built. deleteByArchiveIds uses its JID as the other party when deleting chats.
	 */
	private LoginConfig loginConfig;
	
	public ContactsDao(){
		// Table name that getTableName returns for the inherited and local queries.
		super("dbn_contacts");
		loginConfig = LoginConfigStore.load();
	}

	@Override
	public String getPrimaryKeyColumn() {
		// archiveId, not contacts_id, is the key BaseTableDao works with.
		return "contacts_archiveId";
	}
	
	public static ContactsDao getInstance() {
		if (instance == null) {
			instance = new ContactsDao();
		}
		return instance;
	}

	/**
	 * Upsert keyed by archiveId. The cache, the group-member remark and both events are handled
	 * before the database write, so they happen even when the write changes nothing. Returns
	 * insertReplace's result for a new archiveId, otherwise the model's contacts_id, or -1 when
	 * the update touched no row.
	 */
	public long save(Contacts_Model contacts_model) {
		cacheModel(contacts_model);
		GroupMemberDao.getInstance().updateRemarkName(contacts_model.getJid(),
				contacts_model.getRemarkName());
		EventBus.getDefault().post(
				new ContactsEvent(contacts_model.getArchiveId(), "", new Date(), 2, contacts_model));

		EventBus.getDefault().post(new ChatMessageEvent("", "", new Date(), ChatMessageEvent.TYPE_RefreshChatRoomMember));

		ContentValues cvals;
		// 判断联系人是否存在，存在，更新操作，不存在，添加操作
		long contacts_id = -1;
		// The existence test goes through findWhere with a bound archiveId, which reads the full
		// matching rows just to count them.
		if (!existsByArchiveId(contacts_model.getArchiveId())) {
			cvals = new ContentValues();
			cvals = buildContentValues(contacts_model);
			contacts_id = DbAccess.getInstance().insertReplace(getTableName(),
					cvals);
		} else {
			// updateByArchiveId caches the model again on success, so on this path the model is
			// put into the cache twice.
			contacts_id = updateByArchiveId(contacts_model);
		}
		return contacts_id;
	}

	/**
	 * A failure in the cache is caught and printed, so the database write that follows still
	 * happens.
	 */
	private void cacheModel(Contacts_Model contacts_model) {
		try {
			ContactsCache.getInstance().putByJid(contacts_model.getJid(), contacts_model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on contacts_id and writes every column from buildContentValues. It returns the
	 * model's contacts_id and re-caches the model only when at least one row changed, otherwise
	 * -1.
	 */
	public long updateByContactsId(Contacts_Model contacts_model) {
		ContentValues cvals = new ContentValues();
		long result = -1;
		cvals = buildContentValues(contacts_model);
		int rows = DbAccess
				.getInstance()
				.updateRows(
						"dbn_contacts",
						cvals,
						"contacts_id='" + contacts_model.getContacts_id()
								+ "'", null);
		if (rows > 0) {
			result = contacts_model.getContacts_id();
			cacheModel(contacts_model);
		}
		return result;
	}

	/**
	 * 添加节点
	 */
	public long insert(Contacts_Model contacts_model) {
		ContentValues cvals = new ContentValues();
		long contacts_id = -1;
		cvals = buildContentValues(contacts_model);
		contacts_id = DbAccess.getInstance().insertReplace(getTableName(), cvals);
		return contacts_id;
	}

	/**
	 * 根据联系人ID修改节点
	 */
	public long updateByArchiveId(Contacts_Model contacts_model) {
		long result = -1;
		MyLogUtil.d(getClassName()+"----updateByArchiveId---archiveId:"+contacts_model.getArchiveId());
		boolean updated = updateById(contacts_model, contacts_model.getArchiveId());
		if (updated) {
			cacheModel(contacts_model);
			result = contacts_model.getContacts_id();
		}
		return result;
	}

	// 根据archiveId修改节点
	public long updateWhereArchiveId(Contacts_Model contacts_model) {
		ContentValues cvals = new ContentValues();
		long result = -1;
		cvals = buildContentValues(contacts_model);
		int rows = DbAccess
				.getInstance()
				.updateRows(
						"dbn_contacts",
						cvals,
						"contacts_archiveId='"
								+ contacts_model.getArchiveId() + "'", null);
		if (rows > 0) {
			result = contacts_model.getContacts_id();
			cacheModel(contacts_model);
		}
		return result;
	}

	// 更改状态标签
	public long updateJoinState(Contacts_Model contacts_model) {
		ContentValues cvals = new ContentValues();
		long result = -1;
		cvals.put("contacts_tag", contacts_model.getTag());
		cvals.put("contacts_isJoined", contacts_model.getIsJoined());
		int rows = DbAccess.getInstance().updateRows("dbn_contacts", cvals,
				"contacts_archiveId=" + contacts_model.getArchiveId(), null);
		if (rows > 0) {
			result = contacts_model.getContacts_id();
			cacheModel(contacts_model);
		}
		return result;
	}

	/**
	 * Exact-match delete on contacts_tag. ContactsCache.loadAll then rebuilds the cache, because
	 * the deleted jids are not known here.
	 */
	public void deleteByTag(String tag) {
		DbAccess.getInstance().deleteByField(getTableName(), "contacts_tag", tag);
		ContactsCache.getInstance().loadAll();
	}

	/**
	 * "like '%tag'" matches tags that end with the given text. For example, tag "vip" matches both
	 * "vip" and "oldvip". Join state is not filtered.
	 */
	public List<Contacts_Model> findByTag(String tag) {
		String sql = "select * from dbn_contacts where contacts_tag like '%"
				+ tag + "' order by contacts_Pinying  " + "asc";
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

	/**
	 * jid is bound as a parameter. On success the flag is set on the model already held in
	 * ContactsCache, instead of rereading the row, and that model is stored again.
	 */
	public long updateJoined(String jid, String isJoined) {
		ContentValues cvals = new ContentValues();
		cvals.put("contacts_isJoined", isJoined);
		long result = DbAccess.getInstance().updateRows("dbn_contacts", cvals,
				"contacts_jid=?", new String[] { jid });
		if(result > 0){
			Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
			contacts_model.setIsJoined(isJoined);
			cacheModel(contacts_model);
		}
		return result;
	}

	/**
	 * 根据联系人id删除节点
	 * 
	 * @param contantsId
	 */
	public void deleteByContactsId(String contantsId) {
		DbAccess.getInstance().deleteByField(getTableName(), "contacts_id", contantsId);
		ContactsCache.getInstance().loadAll();
	}

	/**
	 * 根据jid删除节点
	 */
	public void deleteByJid(String jid) {
		DbAccess.getInstance().deleteByField(getTableName(), "contacts_jid", jid);
		ContactsCache.getInstance().loadAll();
	}

	// 通过archiveId删除联系人
	public void deleteByArchiveId(String archiveId) {
		DbAccess.getInstance().execute(buildDeleteSql(archiveId));
		ContactsCache.getInstance().loadAll();
		//将本地联系人改为删除状态
		PhoneContactsDao.getInstance().updateState(archiveId, 2);
	}

	/**
	 * 根据archiveId生成删除联系人的sql语句
	 * 
	 * @param archiveId
	 */
	public String buildDeleteSql(String archiveId) {
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(getTableName()).append(" where  ").append("contacts_archiveId")
				.append("='").append(archiveId).append("' ");
		return sql.toString();
	}

	@Override
	public void deleteAll() {
		DbAccess.getInstance().execute("delete from dbn_contacts");
		ContactsCache.getInstance().clear();
	}

	/**
	 * 根据发送者删除记录
	 * 
	 * @param fromUser
	 */
	public int deleteByFromUser(String fromUser) {
		return !StringUtil.empty(fromUser) ? DbAccess.getInstance().deleteWhere(
				getTableName(), "msg_from=?", new String[] { "" + fromUser }) : 0;
	}

	/**
	 * Full column set for single-row writes; contacts_id is not written here. The jid goes through
	 * StringUtil.Replace_Clent_Source, as toModel does on read, so stored and loaded jids are in
	 * the same form.
	 */
	protected ContentValues buildContentValues(Contacts_Model contacts_model) {
		ContentValues cvals = new ContentValues();
		cvals.put("contacts_userName", contacts_model.getRealName());
		cvals.put("contacts_jid",StringUtil.Replace_Clent_Source(contacts_model.getJid()));
		cvals.put("contacts_headico", contacts_model.getHeadIcon());
		cvals.put("contacts_mainUrl", contacts_model.getMainUrl());
		cvals.put("contacts_companyname", contacts_model.getEnterpriseName());
		cvals.put("contacts_departmentName", contacts_model.getDepartmentName());
		cvals.put("contacts_postName", contacts_model.getPostionName());
		cvals.put("contacts_Email", contacts_model.getEmail());
		cvals.put("contacts_Phone", contacts_model.getMobilePhone());
		cvals.put("contacts_type", contacts_model.getUserType());
		cvals.put("contacts_state", contacts_model.getcontacts_state());
		cvals.put("contacts_Pinying", contacts_model.getFullSpell());
		cvals.put("contacts_loginname", contacts_model.getLoginName());
		cvals.put("contacts_customerName", contacts_model.getCustomerName());
		cvals.put("contacts_areaName", contacts_model.getAreaName());
		cvals.put("contacts_archiveId", contacts_model.getArchiveId());
		cvals.put("contacts_archiveId_key", contacts_model.getcontacts_archiveId_key());
		cvals.put("contacts_customerId", contacts_model.getCustomerId());
		cvals.put("contacts_customerId_key", contacts_model.getCustomerId_key());
		cvals.put("contacts_AliasName", contacts_model.getRemarkName());
		cvals.put("contacts_Sex", contacts_model.getSex());
		cvals.put("contacts_AreaID", contacts_model.getAreaId());
		cvals.put("contacts_isInfo", contacts_model.getIsPublic());
		cvals.put("contacts_nickName", contacts_model.getNickName());
		cvals.put("contacts_isJoined", contacts_model.getIsJoined());
		cvals.put("contacts_netSwitch", contacts_model.getNetSwitch());
		cvals.put("contacts_backgroundImg", contacts_model.getBackgroundImg());
		cvals.put("contacts_authentication", contacts_model.getAuthentication());
		cvals.put("contacts_tag", contacts_model.getTag());

		return cvals;
	}

	/**
	 * Returns null, not an empty list, when userName is empty. Rows are ordered by msg_time,
	 * newest first, and the offset and count are bound as strings in SQLite's "limit offset,
	 * count" form.
	 */
	public List<Contacts_Model> findPage(String userName, int pageNum,
			int pageSize) {

		List<Contacts_Model> result = null;
		if (StringUtil.empty(userName)) {
			return result;
		}
		result = new ArrayList<Contacts_Model>();
		// The offset skips the earlier pages. For example, page 3 with size 20 gives offset 40, so
		// rows 41 to 60 come back; page 1 gives offset 0.
		int pageIndex = (pageNum - 1) * pageSize;
		result = DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		},
				"select * from dbn_contacts"
						+ " where "
						+ "contacts_userName"
						+ "=? and "+joinedClause+"order by "
						+ "msg_time" + " desc limit ? , ? ", new String[] {
						"" + userName, "" + pageIndex, "" + pageSize });

		return result;
	}

	/**
	 * Joined contacts with a non-empty archiveId, ordered by pinyin ascending. Rows with a NULL
	 * archiveId are left out too, since NULL != '' is not true.
	 */
	public List<Contacts_Model> findWithArchiveId() {
		String sql = "select * from dbn_contacts"
				+ " where contacts_archiveId!='' and "+joinedClause+" order by contacts_Pinying  "
				+ "asc";
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

	/**
	 * Every row, joined or not, ordered by pinyin ascending.
	 */
	public List<Contacts_Model> findAll() {
		String sql = "select * from dbn_contacts " + " order by "
				+ "contacts_Pinying  " + "asc";
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

	/**
	 * Joined contacts with a non-empty jid, minus those whose tag equals the value in
	 * excludeCompanyClause, ordered by pinyin ascending.
	 */
	public List<Contacts_Model> findJoinedContacts() {
		String sql = "select * from dbn_contacts"
				+ " where contacts_jid!='' and "+joinedClause+excludeCompanyClause+" order by contacts_Pinying  "
				+ "asc";
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}
	
	/**
	 * isPhoneALL picks exact phone matching over prefix matching in buildKeywordClause. "where
	 * 1=1" is there so the keyword clause, which starts with " and", can follow directly.
	 */
	public List<Contacts_Model> search(String search_value, boolean isPhoneALL) {
		String wherecon = buildKeywordClause(search_value, isPhoneALL);

		String sql = "select * from dbn_contacts where 1=1 " + wherecon
				+ " and " + joinedClause + "  order by "
				+ "contacts_Pinying  " + "asc";
		MyLogUtil.i(sql);
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

	/**
	 * A Pinyin of "#" selects rows with an empty pinyin; any other value is used as a prefix. This
	 * variant also drops rows whose contacts_state is '2' and sorts descending.
	 */
	public List<Contacts_Model> searchByPinyin(String search_value, String Pinyin) {
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		String strPinyin;
		if (Pinyin.trim().equals("#")) {
			strPinyin = " and  contacts_Pinying=''";
		} else {
			strPinyin = " and contacts_Pinying like'" + Pinyin
					+ "%'";
		}

		String wherecon = buildDefaultKeywordClause(search_value);
		String sql = "select * from dbn_contacts where 1=1 " + wherecon
				+ strPinyin + "  and contacts_state!='2' and "+joinedClause +" order by "
				+ "contacts_Pinying  " + "desc";
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

	/**
	 * Same as searchByPinyin, except that it requires a non-empty jid instead of excluding state
	 * '2'. Any exception is caught and the method then returns null.
	 */
	public List<Contacts_Model> searchByPinyinOrNull(String search_value, String Pinyin) {
		List<Contacts_Model> result = null;
		new ArrayList<Contacts_Model>();
		try {
			String strPinyin;
			if (Pinyin.trim().equals("#")) {
				strPinyin = " and contacts_Pinying=''";
			} else {
				strPinyin = " and contacts_Pinying like'" + Pinyin
						+ "%'";
			}

			String wherecon = buildDefaultKeywordClause(search_value);
			String sql = "select * from dbn_contacts where 1=1 "
					+ wherecon + strPinyin + "     and contacts_jid!='' and "+joinedClause +" order by "
					+ "contacts_Pinying  " + "desc";
			result = DbAccess.getInstance().queryList(new RowMapper() {
				@Override
				public Object mapRow(Cursor cursor) {
					return mapCursor(cursor);
				}

				public Contacts_Model mapCursor(Cursor cursor) {
					return toModel(cursor);
				}
			}, sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据关键字、拼音和类型查询联系人
	 */
	public List<Contacts_Model> searchByPinyinAndType(String search_value,
			String Pinyin, String contacts_type) {
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		try {
			String strcontacts_type = "";
			if (!contacts_type.equals("")) {
				strcontacts_type = " and contacts_type in("
						+ contacts_type + ") and " +joinedClause;
			}
			String strPinyin;
			if (Pinyin.trim().equals("#")) {
				strPinyin = " and contacts_Pinying=''";
			} else {
				strPinyin = " and contacts_Pinying like'" + Pinyin
						+ "%'";
			}

			String wherecon = buildDefaultKeywordClause(search_value);
			String sql = "select * from dbn_contacts where 1=1 "
					+ wherecon + strPinyin + "    " + strcontacts_type
					+ "  order by " + "contacts_Pinying  " + "desc";
			result = DbAccess.getInstance().queryList(new RowMapper() {
				@Override
				public Object mapRow(Cursor cursor) {
					return mapCursor(cursor);
				}

				public Contacts_Model mapCursor(Cursor cursor) {
					return toModel(cursor);
				}
			}, sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pinyin prefix match on joined contacts, sorted descending.
	 */
	public List<Contacts_Model> findByPinyinPrefix(String search_value) {
		String sql = "select * from dbn_contacts where contacts_Pinying"
				+ " like'" + search_value + "%' and "+joinedClause+" order by contacts_Pinying  " + "desc";
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}
	
	/**
	 * "#" selects joined contacts with an empty pinyin or one whose first character is not in the
	 * lowercase list. The in() comparison is case-sensitive, so "Zhang" falls under "#". Any other
	 * value is a prefix match that also requires a non-empty pinyin.
	 */
	public List<Contacts_Model> findNonAlphabetic(String search_value){
		String contacts_Pinying = "";
		if (search_value.trim().equals("#")) {
			contacts_Pinying = "(contacts_Pinying='' or (contacts_Pinying!='' and substr(contacts_Pinying,1,1) not in('a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z')))";
		} else {
			contacts_Pinying = "contacts_Pinying like'" + search_value
					+ "%' and contacts_Pinying!=''";
		}
		String sql = "select * from dbn_contacts where " + contacts_Pinying + " and contacts_jid!='' and "+joinedClause +" order by "
				+ "contacts_Pinying  " + "asc";
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}
	
	/**
	 * 根据拼音和类型搜索联系人
	 */
	public List<Contacts_Model> findByPinyinAndType(String search_value,
			String contacts_type) {
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		String strcontacts_type = "";
		if (!contacts_type.equals("")) {
			strcontacts_type = " and contacts_type in("
					+ contacts_type + ") and "+joinedClause;
		}
		String strcontacts_Pinying;
		if (search_value.trim().equals("#")) {
			strcontacts_Pinying = "   contacts_Pinying=''";
		} else {
			strcontacts_Pinying = "   contacts_Pinying like'"
					+ search_value + "%'";
		}
		String sql = "select * from dbn_contacts where "
				+ strcontacts_Pinying + " " + strcontacts_type
				+ " order by " + "contacts_Pinying  " + "desc";
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, null);
	}

    public int countJoined(){
        // Counts joined rows. The null cast selects the String[] overload of queryInt.
        return DbAccess.getInstance().queryInt("select count(*)  from dbn_contacts where " + joinedClause, (String[])null);
    }

	/**
	 * 查询联系人
	 */
	public List<Contacts_Model> findWhere(String strField,
			String[] strFieldValueList, String order) {
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		String _order = order.trim().equals("") ? "" : " order by  " + order
				+ " desc";
		String _strField = strField.trim().equals("") ? "" : " where  "
				+ strField;

		String sql = "select * from dbn_contacts " + _strField + _order;
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, sql, strFieldValueList);
	}

	/**
	 * 根据jid查询联系人数据
	 * 
	 * @param contacts_jid
	 * @return
	 */
	public Contacts_Model findByJidExact(String contacts_jid) {
		List<Contacts_Model> result = DbAccess.getInstance().queryList(
				new RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return mapCursor(cursor);
					}

					public Contacts_Model mapCursor(Cursor cursor) {
						return toModel(cursor);
					}
				},
				"select * from dbn_contacts where contacts_jid='"
						+ contacts_jid + "'", null);
		return result.size() > 0 ? result.get(0) : new Contacts_Model();
	}

	/**
	 * 根据archiveId查询联系人数据
	 * 
	 * @param contacts_archiveId
	 * @return
	 */
	public Contacts_Model findByArchiveId(String contacts_archiveId) {
		List<Contacts_Model> result = DbAccess.getInstance().queryList(
				new RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return mapCursor(cursor);
					}

					public Contacts_Model mapCursor(Cursor cursor) {
						return toModel(cursor);
					}
				},
				"select * from dbn_contacts where contacts_archiveId"
						+ "='" + contacts_archiveId + "'", null);
		return result.size() > 0 ? result.get(0) : null;
	}



	/**
	 *
	 * 根据phone查询对象
	 *
	 * @param phone
	 * @return
	 */
	public Contacts_Model findByPhone(String phone) {
		List<Contacts_Model> result = DbAccess.getInstance().queryList(
				new RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return mapCursor(cursor);
					}

					public Contacts_Model mapCursor(Cursor cursor) {
						return toModel(cursor);
					}
				},
				"select * from dbn_contacts where contacts_Phone"
						+ " = '" + phone + "'", null);
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * 用JID判断是否存在该联系人
	 */
	public Boolean existsByJid(String contacts_jid) {
		Boolean result = false;
		String strfield = "contacts_jid=?";
		String[] strfieldvaluelist = { "" + contacts_jid };
		if (findWhere(strfield, strfieldvaluelist, "").size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 用archiveId判断是否存在该联系人
	 */
	public Boolean existsByArchiveId(String contacts_archiveId) {
		Boolean result = false;
		String strfield = " contacts_archiveId=?";
		String[] strfieldvaluelist = { "" + contacts_archiveId };
		if (findWhere(strfield, strfieldvaluelist, "").size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 根据archiveId和joined标识判断该联系人存在并且已加入联系人
	 */
	public Boolean existsJoinedByArchiveId(String archiveId) {
		Boolean result = false;
		String strfield = " contacts_archiveId=? and " + joinedClause;
		String[] strfieldvaluelist = { archiveId };
		if (findWhere(strfield, strfieldvaluelist, "").size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 用JID和archiveId判断是否存在该联系人
	 */
	public Boolean existsByJidAndArchiveId(String contacts_jid,
			String contacts_archiveId) {
		Boolean result = false;
		String strfield = "contacts_jid=? and contacts_archiveId=?";
		String[] strfieldvaluelist = { "" + contacts_jid, "" + contacts_archiveId };
		if (findWhere(strfield, strfieldvaluelist, "").size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 通过archiveId查询jid
	 */
	public String getJidByArchiveId(String contacts_archiveId) {
		String strfield = " contacts_archiveId=?";
		String[] strfieldvaluelist = { "" + contacts_archiveId };
		List<Contacts_Model> list = findWhere(strfield, strfieldvaluelist, "");
		if (list.size() == 0) {
			return "";
		}
		return list.get(0).getJid();
	}

	/**
	 * Used by saveAll so that null fields are stored as "". replaceAll uses String.valueOf
	 * instead, which stores the text "null".
	 */
	private static String nullToEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Returns false without writing when the list is empty or Utils.getDataBaseName() is empty.
	 * Otherwise all models are written in one transaction, and the cache is updated only when that
	 * transaction reports success.
	 */
	public boolean saveAll(final List<Contacts_Model> models) {
		boolean isbool = false;
		if (models.size() > 0 && !Utils.getDataBaseName().equals("")) {
			isbool = DbAccess.getInstance().runInTransaction(
					new TransactionCallback() {
						@Override
						public void run(SQLiteDatabase db) {
							for (Contacts_Model model : models) {
								// SQLite's REPLACE deletes a row that conflicts on a unique
								// constraint and inserts a new one. Columns not listed here, such
								// as contacts_Email or contacts_isJoined, then take their column
								// defaults rather than keeping their old values.
								String sql = "Replace  INTO  dbn_contacts (contacts_jid,contacts_userName,contacts_headico,contacts_Pinying,contacts_type,contacts_archiveId,contacts_AliasName,contacts_nickName,contacts_Phone,contacts_authentication,contacts_loginname,contacts_tag,contacts_isInfo) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
								db.execSQL(sql, new Object[] {
										nullToEmpty(model.getJid()),
										nullToEmpty(model.getRealName()),
										nullToEmpty(model.getHeadIcon()),
										nullToEmpty(model.getFullSpell()),
										nullToEmpty(model.getUserType()),
										nullToEmpty(model.getArchiveId()),
										nullToEmpty(model.getRemarkName()),
										nullToEmpty(model.getNickName()),
										nullToEmpty(model.getMobilePhone()),
										nullToEmpty(model.getAuthentication()),
										nullToEmpty(model.getLoginName()),
										nullToEmpty(model.getTag()),
										nullToEmpty(model.getIsPublic()) });
							}

						}
					});

			if (isbool) {
				for (Contacts_Model model : models) {
					ContactsCache.getInstance().putByJid(model.getJid(), model);
				}
			}

		}
		return isbool;
	}

	/**
	 * 更新本地联系人列表（服务端）
	 * 
	 * @param ContactsUserInfoList
	 * @return
	 */
	public boolean replaceAll(final List<Contacts_Model> ContactsUserInfoList) {
		boolean isbool = false;
		if (ContactsUserInfoList.size() > 0
				&& !Utils.getDataBaseName().equals("")) {
			isbool = DbAccess.getInstance().runInTransaction(
					new TransactionCallback() {
						@Override
						public void run(SQLiteDatabase db) {

							if (ContactsUserInfoList.size() > 0) {
								for (Contacts_Model model : ContactsUserInfoList) {
									deleteByArchiveId(model.getArchiveId());
								}
							}

							for (Contacts_Model model : ContactsUserInfoList) {

								try {
									// Eleven columns, without loginname or tag, so replaced rows
									// lose those values. A failing row is caught on its own, so
									// the remaining rows are still written.
									String sql = "Replace  INTO  dbn_contacts (contacts_jid,contacts_userName,contacts_headico,contacts_Pinying,contacts_type,contacts_archiveId,contacts_AliasName,contacts_nickName,contacts_Phone,contacts_isInfo,contacts_authentication) VALUES (?,?,?,?,?,?,?,?,?,?,?);";
									db.execSQL(sql, new Object[] {
											String.valueOf(model.getJid()),
											String.valueOf(model.getRealName()),
											String.valueOf(model.getHeadIcon()),
											String.valueOf(model.getFullSpell()),
											String.valueOf(model.getUserType()),
											String.valueOf(model.getArchiveId()),
											String.valueOf(model.getRemarkName()),
											String.valueOf(model.getNickName()),
											String.valueOf(model.getMobilePhone()),
											String.valueOf(model.getIsPublic()),
											String.valueOf(model.getAuthentication()) });

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
					});

			if (isbool) {
				for (Contacts_Model model : ContactsUserInfoList) {
					ContactsCache.getInstance().removeByJid(model.getJid());
				}
			}

		}
		return isbool;
	}

	/**
	 * 删除本地通讯录(state状态为2)
	 * 
	 * @param ContactsUserInfoList
	 * @return
	 */

	public boolean deleteByArchiveIds(
			final List<Contacts_Model> ContactsUserInfoList) {
		boolean isbool = false;
		if (ContactsUserInfoList.size() > 0
				&& !Utils.getDataBaseName().equals("")) {
			try {

				for (Contacts_Model model : ContactsUserInfoList) {
					// With an archiveId but no jid, the jid is read from the stored row, for
					// example archiveId "A1" with jid "". Otherwise the model's own jid is used
					// directly.
					if (!model.getArchiveId().equals("")
							&& model.getJid().equals("")) {
						Contacts_Model temp_model = getInstance()
								.findByArchiveId(
										model.getArchiveId());
						if (temp_model != null) {
							ContactsCache.getInstance().removeByJid(
									temp_model.getJid());
							ChatMessageListDao.getInstance().deleteChatByUsers(
									temp_model.getJid(),loginConfig.getJID());
						}
					} else {
						ContactsCache.getInstance().removeByJid(
								model.getJid());
						ChatMessageListDao.getInstance().deleteChatByUsers(
								model.getJid(),loginConfig.getJID());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			isbool = DbAccess.getInstance().runInTransaction(
					new TransactionCallback() {
						@Override
						public void run(SQLiteDatabase db) {
							String sql = "DELETE FROM   dbn_contacts"
									+ " where contacts_archiveId=?";
							// The statement is compiled once and reused for each model. Android's
							// bindString rejects null, so every model needs a non-null archiveId.
							SQLiteStatement stmt = db.compileStatement(sql);

							for (Contacts_Model model : ContactsUserInfoList) {
								stmt.bindString(1, model.getArchiveId());
								stmt.execute();
								stmt.clearBindings();
							}
                            for (Contacts_Model model : ContactsUserInfoList) {
                                // After the rows are gone, each matching phone contact is set to
                                // state 2, as deleteByArchiveId does for a single id.
                                PhoneContactsDao.getInstance().updateState(model.getArchiveId(), 2);
                            }
						}
					});
		}
		return isbool;
	}
	
	/**
	 * 根据标签查询联系人
	 */
	public List<Contacts_Model> findByLabel(String LableID) {

		String SQL = "select b2.* from DBN_Contacts_Link_Lable b1 inner join "
				+ "dbn_contacts b2 on  b1."
				+ "Contacts_Link_Lable_ContantArchiveId=b2."
				+ "contacts_archiveId where  b1."
				+ "Contacts_Link_Lable_LableCode=? order by b2."
				+ "contacts_Pinying asc";
		List<Contacts_Model> result = new ArrayList<Contacts_Model>();
		return DbAccess.getInstance().queryList(new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Contacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		}, SQL, new String[] { LableID });
	}
	
	/**
	 * Reads a single cursor row into a new model. The jid is normalised the same way as in
	 * buildContentValues. A missing column in the first group throws out of this method, because
	 * getColumnIndex gives -1.
	 */
	protected Contacts_Model toModel(Cursor cursor) {
		Contacts_Model mod = new Contacts_Model();
		mod.setContacts_id(cursor.getInt(cursor.getColumnIndex("contacts_id")));
		mod.setRealName(cursor.getString(
				cursor.getColumnIndex("contacts_userName")));
		mod.setJid(StringUtil.Replace_Clent_Source(cursor.getString(
				cursor.getColumnIndex("contacts_jid"))));
		mod.setHeadIcon(cursor.getString(
				cursor.getColumnIndex("contacts_headico")));
		mod.setMainUrl(cursor.getString(
				cursor.getColumnIndex("contacts_mainUrl")));
		mod.setEnterpriseName(cursor.getString(
				cursor.getColumnIndex("contacts_companyname")));
		mod.setDepartmentName(cursor.getString(cursor
				.getColumnIndex("contacts_departmentName")));
		mod.setPostionName(cursor.getString(
				cursor.getColumnIndex("contacts_postName")));
		mod.setEmail(cursor.getString(
				cursor.getColumnIndex("contacts_Email")));
		mod.setMobilePhone(cursor.getString(
				cursor.getColumnIndex("contacts_Phone")));
		mod.setUserType(cursor.getString(
				cursor.getColumnIndex("contacts_type")));
		mod.setcontacts_state(cursor.getString(
				cursor.getColumnIndex("contacts_state")));
		mod.setFullSpell(cursor.getString(
				cursor.getColumnIndex("contacts_Pinying")));
		mod.setLoginName(cursor.getString(
				cursor.getColumnIndex("contacts_loginname")));
		mod.setCustomerName(cursor.getString(
				cursor.getColumnIndex("contacts_customerName")));
		mod.setAreaName(cursor.getString(
				cursor.getColumnIndex("contacts_areaName")));
		mod.setArchiveId(cursor.getString(
				cursor.getColumnIndex("contacts_archiveId")));
		mod.setcontacts_archiveId_key(cursor.getString(cursor
				.getColumnIndex("contacts_archiveId_key")));
		mod.setCustomerId(cursor.getString(
				cursor.getColumnIndex("contacts_customerId")));
		mod.setCustomerId_key(cursor.getString(cursor
				.getColumnIndex("contacts_customerId_key")));
		// The reads in this block share one catch. When any of them throws, the fields after it
		// stay unset, and the partly filled model is still returned.
		try {
			mod.setRemarkName(cursor.getString(
					cursor.getColumnIndex("contacts_AliasName")));
			mod.setSex(cursor.getString(
					cursor.getColumnIndex("contacts_Sex")));
			mod.setAreaId(cursor.getString(
					cursor.getColumnIndex("contacts_AreaID")));
			mod.setIsPublic(cursor.getString(
					cursor.getColumnIndex("contacts_isInfo")));

			mod.setNickName(cursor.getString(
					cursor.getColumnIndex("contacts_nickName")));

			// The display name is the remark name when it is non-empty; otherwise it is the
			// nickname.
			if (!mod.getRemarkName().equals("")) {
				mod.setContacts_showName(mod.getRemarkName());
			} else {
				mod.setContacts_showName(mod.getNickName());
			}
			mod.setIsJoined(cursor.getString(
					cursor.getColumnIndex("contacts_isJoined")));
			mod.setBackgroundImg(cursor.getString(cursor
					.getColumnIndex("contacts_backgroundImg")));

			mod.setNetSwitch(cursor.getString(
					cursor.getColumnIndex("contacts_netSwitch")));

			mod.setAuthentication(cursor.getString(cursor
					.getColumnIndex("contacts_authentication")));

			mod.setTag(cursor.getString(
					cursor.getColumnIndex("contacts_tag")));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mod;
	}

	// 组装查询条件
	private String buildDefaultKeywordClause(String search_value) {
		return buildKeywordClause(search_value, false);
	}

	// 组装查询条件
	private String buildKeywordClause(String search_value, boolean isPhoneAll) {

		// 转义单引号，防止关键字破坏拼接的SQL
		if (search_value != null) {
			// Doubles single quotes so the keyword stays inside its literal. For example, O'Neil
			// becomes O''Neil.
			search_value = search_value.replace("'", "''");
		}

		String strWh = " and (";
		strWh += "  contacts_nickName like'%" + search_value + "%'";
		strWh += " or contacts_AliasName like'%" + search_value + "%'";

		// Phone matching applies only to rows with contacts_isInfo '1'. It is an exact match when
		// isPhoneAll is true. Otherwise it is a prefix match that SQLite enables only for keywords
		// of three or more characters: "138" matches phones starting 138, while "13" matches no
		// phone.
		if (isPhoneAll) {
			strWh += " or " + "(contacts_Phone ='" + search_value
					+ "' " + " and contacts_isInfo='1'" + ")";
		} else {
			strWh += " or " + "(length('" + search_value + "')>=3 and "
					+ "contacts_Phone like'" + search_value + "%' " + " and "
					+ "contacts_isInfo='1'" + ")";
		}

		// The pinyin prefix test closes the parenthesis opened at the start, so every alternative
		// stays grouped under one "and".
		strWh += " or contacts_Pinying like'" + search_value + "%') ";

		MyLogUtil.i(strWh);
		return strWh;
	}

	/**
	 * 修改用户认证
	 * 
	 * @param userAuthenticationList
	 * @return
	 */
	public boolean updateAuthentication(
			final List<HashMap<String, String>> userAuthenticationList) {
		boolean isbool = false;
		if (userAuthenticationList.size() > 0
				&& !Utils.getDataBaseName().equals("")) {
			isbool = DbAccess.getInstance().runInTransaction(
					new TransactionCallback() {
						@Override
						public void run(SQLiteDatabase db) {
							if (userAuthenticationList.size() > 0) {
								for (HashMap<String, String> userAuthentication : userAuthenticationList) {
									try {
										String sql = "update  dbn_contacts"
												+ " set "
												+ "contacts_authentication"
												+ "=? " + "where "
												+ "contacts_archiveId=?";
										db.execSQL(sql, new Object[] {
												String.valueOf(userAuthentication
														.get("authentication")),
												String.valueOf(userAuthentication.get("archiveId")) });

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

						}
					});

		}
		return isbool;
	}
}

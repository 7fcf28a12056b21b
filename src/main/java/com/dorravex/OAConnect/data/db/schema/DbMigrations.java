package com.dorravex.OAConnect.data.db.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.schema.DatabaseResetter;
import com.dorravex.OAConnect.data.schema.DatabaseSchema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据库升级步骤 (DbOpenHelper.onUpgrade calls them in order, in one transaction).
 * <p>
 * Every step brings part of an older database to the schema of DatabaseSchema and can run on any
 * older version: a table that is missing is created, a column that is missing is added (with its
 * type and default; UNIQUE/PRIMARY KEY can't be added to an existing table and are left out),
 * what exists is kept. So the steps don't depend on oldVersion. The last two clear the area data
 * and the public-account menus and login-sync state, so that data is loaded again in the new
 * tables (area data at the next start, the rest by the next sync).
 */
public class DbMigrations {

    /**
     * Case-insensitive; captures the word characters after "create table" that are directly
     * followed by "(", so "CREATE TABLE chat_msg (" gives "chat_msg". A quoted name or "create
     * table if not exists" does not match.
     */
    private static final Pattern TABLE = Pattern.compile("create\\s+table\\s+(\\w+)\\s*\\(", Pattern.CASE_INSENSITIVE);

    /** 新增字段: createChatMessageTableSql */
    public static void upgradeStep1(SQLiteDatabase db, int oldVersion) {
        // Steps 1 to 11 each cover one table that an older database may already hold, so existing
        // rows are kept and only new columns are appended.
        addMissingColumns(db, DatabaseSchema.createChatMessageTableSql());
    }

    /** 新增字段: createChatMessageListTableSql */
    public static void upgradeStep2(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createChatMessageListTableSql());
    }

    /** 新增字段: createContactsTableSql */
    public static void upgradeStep3(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createContactsTableSql());
    }

    /** 新增字段: createGroupMemberTableSql */
    public static void upgradeStep4(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createGroupMemberTableSql());
    }

    /** 新增字段: createGroupRoomTableSql */
    public static void upgradeStep5(SQLiteDatabase db, int oldVersion) {
        // An absent table is created whole here, with its constraints, just as in the create-only
        // steps.
        addMissingColumns(db, DatabaseSchema.createGroupRoomTableSql());
    }

    /** 新增字段: createGroupChatMessageTableSql */
    public static void upgradeStep6(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createGroupChatMessageTableSql());
    }

    /** 新增字段: createPublicAccountTableSql */
    public static void upgradeStep7(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createPublicAccountTableSql());
    }

    /** 新增字段: createPublicAccountMenuTableSql */
    public static void upgradeStep8(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createPublicAccountMenuTableSql());
    }

    /** 新增字段: createPublicAccountChatMessageTableSql */
    public static void upgradeStep9(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createPublicAccountChatMessageTableSql());
    }

    /** 新增字段: createVersionTableSql */
    public static void upgradeStep10(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createVersionTableSql());
    }

    /** 新增字段: createSystemConfigTableSql */
    public static void upgradeStep11(SQLiteDatabase db, int oldVersion) {
        // After this step every table of steps 1 to 11 exists with all of its schema's column
        // names.
        addMissingColumns(db, DatabaseSchema.createSystemConfigTableSql());
    }

    /** 索引 */
    public static void upgradeStep12(SQLiteDatabase db, int oldVersion) {
        // One named index stands for the whole set: when it exists, createIndexes is not called at
        // all.
        if (!indexExists(db, "idxdbn_groupchat_message")) {
            DatabaseSchema.createIndexes(db);
        }
    }

    /** 公众号会话置顶 */
    public static void upgradeStep13(SQLiteDatabase db, int oldVersion) {
        // Runs on every upgrade that reaches this step, whatever the old version.
        DatabaseSchema.markPublicAccountMessagesTop(db);
    }

    /** 新表: getFileManagerTableSql */
    public static void upgradeStep14(SQLiteDatabase db, int oldVersion) {
        // Steps 14 to 24 and 26 to 42 only create: a table that already exists is left as it is,
        // whatever columns it has.
        createTableIfMissing(db, DatabaseSchema.getFileManagerTableSql());
    }

    /** 新表: createLabelTableSql */
    public static void upgradeStep15(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createLabelTableSql());
    }

    /** 新表: createContactsLinkLabelTableSql */
    public static void upgradeStep16(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createContactsLinkLabelTableSql());
    }

    /** 新表: createAreaTableSql */
    public static void upgradeStep17(SQLiteDatabase db, int oldVersion) {
        // The area table created here is the one step 57 clears later.
        createTableIfMissing(db, DatabaseSchema.createAreaTableSql());
    }

    /** 新表: createSynchronousTableSql */
    public static void upgradeStep18(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createSynchronousTableSql());
    }

    /** 新表: createAddFriendsTableSql */
    public static void upgradeStep19(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createAddFriendsTableSql());
    }

    /** 新表: createPhoneContractsTableSql */
    public static void upgradeStep20(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createPhoneContractsTableSql());
    }

    /** 新表: createProgrammeTableSql */
    public static void upgradeStep21(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createProgrammeTableSql());
    }

    /** 新表: createCustomerVisitTableSql */
    public static void upgradeStep22(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCustomerVisitTableSql());
    }

    /** 新表: createCustomerInfoTableSql */
    public static void upgradeStep23(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCustomerInfoTableSql());
    }

    /** 新表: createAlarmTimerTableSql */
    public static void upgradeStep24(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createAlarmTimerTableSql());
    }

    /** 新表: createBlacklistTableSql */
    public static void upgradeStep26(SQLiteDatabase db, int oldVersion) {
        // Like the other create steps, it does nothing when the table is already there.
        createTableIfMissing(db, DatabaseSchema.createBlacklistTableSql());
    }

    /** 新表: createCircleListTableSql */
    public static void upgradeStep27(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCircleListTableSql());
    }

    /** 新表: createCircleTrendsListTableSql */
    public static void upgradeStep28(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCircleTrendsListTableSql());
    }

    /** 新表: createCircleInfoListTableSql */
    public static void upgradeStep29(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCircleInfoListTableSql());
    }

    /** 新表: createCircleInfoPostTypeTableSql */
    public static void upgradeStep30(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCircleInfoPostTypeTableSql());
    }

    /** 新表: createPostTypeInfoTableSql */
    public static void upgradeStep31(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createPostTypeInfoTableSql());
    }

    /** 新表: createShakeTableSql */
    public static void upgradeStep32(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createShakeTableSql());
    }

    /** 新表: createAdvertisementTableSql */
    public static void upgradeStep33(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createAdvertisementTableSql());
    }

    /** 新表: createCollectionTableSql */
    public static void upgradeStep34(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createCollectionTableSql());
    }

    /** 新表: createServiceTableSql */
    public static void upgradeStep35(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createServiceTableSql());
    }

    /** 新表: createInformationTableSql */
    public static void upgradeStep36(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createInformationTableSql());
    }

    /** 新表: createGroupSendMessageTableSql */
    public static void upgradeStep37(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createGroupSendMessageTableSql());
    }

    /** 新表: createContactInterestTableSql */
    public static void upgradeStep38(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createContactInterestTableSql());
    }

    /** 新表: createGroupNoticeTableSql */
    public static void upgradeStep39(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createGroupNoticeTableSql());
    }

    /** 新表: createNotesAnyTimeTableSql */
    public static void upgradeStep40(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createNotesAnyTimeTableSql());
    }

    /** 新表: createOrganizationsTableSql */
    public static void upgradeStep41(SQLiteDatabase db, int oldVersion) {
        createTableIfMissing(db, DatabaseSchema.createOrganizationsTableSql());
    }

    /** 新表: createOrganizationMsgTableSql */
    public static void upgradeStep42(SQLiteDatabase db, int oldVersion) {
        // A table created in steps 14 to 42 has the full schema, so steps 43 to 56 find no missing
        // column in it.
        createTableIfMissing(db, DatabaseSchema.createOrganizationMsgTableSql());
    }

    /** 新增字段: getFileManagerTableSql, createLabelTableSql */
    public static void upgradeStep43(SQLiteDatabase db, int oldVersion) {
        // Steps 43 to 56 rerun the statements of the create-only steps through addMissingColumns,
        // which brings tables that already existed before those steps up to the schema.
        addMissingColumns(db, DatabaseSchema.getFileManagerTableSql());
        addMissingColumns(db, DatabaseSchema.createLabelTableSql());
    }

    /** 新增字段: createContactsLinkLabelTableSql, createAreaTableSql */
    public static void upgradeStep44(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createContactsLinkLabelTableSql());
        addMissingColumns(db, DatabaseSchema.createAreaTableSql());
    }

    /** 新增字段: createSynchronousTableSql, createAddFriendsTableSql */
    public static void upgradeStep45(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createSynchronousTableSql());
        addMissingColumns(db, DatabaseSchema.createAddFriendsTableSql());
    }

    /** 新增字段: createPhoneContractsTableSql, createProgrammeTableSql */
    public static void upgradeStep46(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createPhoneContractsTableSql());
        addMissingColumns(db, DatabaseSchema.createProgrammeTableSql());
    }

    /** 新增字段: createCustomerVisitTableSql, createCustomerInfoTableSql */
    public static void upgradeStep47(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createCustomerVisitTableSql());
        addMissingColumns(db, DatabaseSchema.createCustomerInfoTableSql());
    }

    /** 新增字段: createAlarmTimerTableSql, createBlacklistTableSql */
    public static void upgradeStep48(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createAlarmTimerTableSql());
        addMissingColumns(db, DatabaseSchema.createBlacklistTableSql());
    }

    /** 新增字段: createCircleListTableSql, createCircleTrendsListTableSql */
    public static void upgradeStep49(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createCircleListTableSql());
        addMissingColumns(db, DatabaseSchema.createCircleTrendsListTableSql());
    }

    /** 新增字段: createCircleInfoListTableSql, createCircleInfoPostTypeTableSql */
    public static void upgradeStep50(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createCircleInfoListTableSql());
        addMissingColumns(db, DatabaseSchema.createCircleInfoPostTypeTableSql());
    }

    /** 新增字段: createPostTypeInfoTableSql, createShakeTableSql */
    public static void upgradeStep51(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createPostTypeInfoTableSql());
        addMissingColumns(db, DatabaseSchema.createShakeTableSql());
    }

    /** 新增字段: createAdvertisementTableSql, createCollectionTableSql */
    public static void upgradeStep52(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createAdvertisementTableSql());
        addMissingColumns(db, DatabaseSchema.createCollectionTableSql());
    }

    /** 新增字段: createServiceTableSql, createInformationTableSql */
    public static void upgradeStep53(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createServiceTableSql());
        addMissingColumns(db, DatabaseSchema.createInformationTableSql());
    }

    /** 新增字段: createGroupSendMessageTableSql, createContactInterestTableSql */
    public static void upgradeStep54(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createGroupSendMessageTableSql());
        addMissingColumns(db, DatabaseSchema.createContactInterestTableSql());
    }

    /** 新增字段: createGroupNoticeTableSql, createNotesAnyTimeTableSql */
    public static void upgradeStep55(SQLiteDatabase db, int oldVersion) {
        addMissingColumns(db, DatabaseSchema.createGroupNoticeTableSql());
        addMissingColumns(db, DatabaseSchema.createNotesAnyTimeTableSql());
    }

    /** 新增字段: createOrganizationsTableSql, createOrganizationMsgTableSql */
    public static void upgradeStep56(SQLiteDatabase db, int oldVersion) {
        // Last column step, so every table the resets below touch exists by now.
        addMissingColumns(db, DatabaseSchema.createOrganizationsTableSql());
        addMissingColumns(db, DatabaseSchema.createOrganizationMsgTableSql());
    }

    /** 地区数据重新导入 */
    public static void upgradeStep57(SQLiteDatabase db, int oldVersion) {
        // Runs after steps 17 and 44, so the area table exists by now whatever the old version.
        DatabaseResetter.deleteAreas(db);
    }

    /** 公众号菜单与登录数据重新同步 */
    public static void upgradeStep58(SQLiteDatabase db, int oldVersion) {
        // Comes last, after every table has been created or extended.
        DatabaseResetter.deleteAccountMenusAndSettings(db);
    }

    /**
     * A string that does not match throws, and the exception leaves the step, so the upgrade fails
     * instead of quietly skipping a table.
     */
    private static String tableName(String createSql) {
        Matcher m = TABLE.matcher(createSql);
        if (!m.find()) {
            throw new IllegalArgumentException("not a create table statement: " + createSql);
        }
        return m.group(1);
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        // The name is bound as a parameter and compared as exact text, so it must be spelled as
        // stored.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
        try {
            // moveToFirst is true only when at least one row matched; the finally block closes the
            // cursor on every path.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean indexExists(SQLiteDatabase db, String index) {
        // Same lookup as tableExists, but for indexes.
        Cursor c = db.rawQuery("select name from sqlite_master where type='index' and name=?", new String[]{index});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    static void createTableIfMissing(SQLiteDatabase db, String createSql) {
        // Only the name is checked; the columns of an existing table are not compared.
        if (!tableExists(db, tableName(createSql))) {
            db.execSQL(createSql);
        }
    }

    /**
     * Adds the columns of createSql that the table lacks; a missing table is created whole.
     */
    static void addMissingColumns(SQLiteDatabase db, String createSql) {
        String table = tableName(createSql);
        // A missing table gets the full statement, which also brings the constraints that ALTER
        // cannot add.
        if (!tableExists(db, table)) {
            db.execSQL(createSql);
            return;
        }
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                // Names are lowercased with Locale.US so the comparison ignores case without
                // locale-specific case rules.
                existing.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        for (String def : columnDefinitions(createSql)) {
            // The first whitespace-separated token is the column name: "msg_id TEXT DEFAULT ''"
            // gives "msg_id".
            String name = def.split("\\s+")[0];
            if (!existing.contains(name.toLowerCase(Locale.US))) {
                // Example: "uid INTEGER PRIMARY KEY AUTOINCREMENT" becomes "uid INTEGER", and
                // "code TEXT UNIQUE NOT NULL" becomes "code TEXT NOT NULL".
                String column = def.replaceAll("(?i)\\s+unique\\b", "")
                        .replaceAll("(?i)\\s+primary\\s+key(\\s+(asc|desc))?(\\s+autoincrement)?\\b", "");
                // ADD COLUMN takes one column per statement in SQLite, so each missing column gets
                // its own ALTER.
                db.execSQL("alter table " + table + " add column " + column);
            }
        }
    }

    /**
     * The column definitions between the outer brackets, without table constraints.
     */
    static List<String> columnDefinitions(String createSql) {
        // Takes everything between the first "(" and the last ")"; callers have already passed the
        // string through tableName, so a "(" is present. Example: "create table t (a TEXT, b
        // INTEGER DEFAULT (0), UNIQUE(a, b))" gives "a TEXT, b INTEGER DEFAULT (0), UNIQUE(a, b)".
        String inner = createSql.substring(createSql.indexOf('(') + 1, createSql.lastIndexOf(')'));
        List<String> defs = new ArrayList<>();
        // depth counts open brackets, so commas inside DEFAULT (...) or UNIQUE(a, b) do not split
        // a definition; the example gives "a TEXT", "b INTEGER DEFAULT (0)" and "UNIQUE(a, b)".
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        for (char ch : inner.toCharArray()) {
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
            if (ch == ',' && depth == 0) {
                defs.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        // The last definition has no comma after it, so it is added here; a trailing comma leaves
        // an empty string, which the filter below drops.
        defs.add(cur.toString().trim());
        List<String> columns = new ArrayList<>();
        for (String def : defs) {
            // Splitting on whitespace or "(" makes "UNIQUE(a, b)" yield "UNIQUE"; an empty
            // definition yields "" without an exception.
            String first = def.split("[\\s(]+")[0].toUpperCase(Locale.US);
            // Definitions that open with a table-constraint keyword are skipped, so "UNIQUE(a, b)"
            // is dropped and "b INTEGER DEFAULT (0)" is kept.
            if (def.length() == 0 || first.equals("UNIQUE") || first.equals("PRIMARY") || first.equals("CHECK")
                    || first.equals("FOREIGN") || first.equals("CONSTRAINT")) {
                continue;
            }
            columns.add(def);
        }
        return columns;
    }
}

/*
 * Opens the per-user SQLite database named by Utils.getDataBaseName() at schema version 63.
 * SQLiteOpenHelper calls onCreate() for a file with no schema, which executes the CREATE
 * statements built by DatabaseSchema, and onUpgrade() for an older file, which runs the
 * DbMigrations steps in sequence inside one transaction. getInstance() builds a fresh helper on
 * every call, and DbAccess keeps the one it uses. Upgrade failures are logged and sent to the
 * Umeng analytics service through MobclickAgent rather than thrown.
 */
package com.dorravex.OAConnect.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorravex.OAConnect.data.schema.DatabaseSchema;
import com.dorravex.OAConnect.data.db.schema.DbMigrations;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class DbOpenHelper extends SQLiteOpenHelper {

    // 数据库版本
    private static final int DATABASE_VERSION = 63;

    /**
     * Holds only the helper made by the latest getInstance() call; earlier callers keep their own
     * objects.
     */
    private static DbOpenHelper instance;

    /**
     * 每次调用都新建实例，数据库名为空时返回null
     */
    public static DbOpenHelper getInstance() {
        // Each call allocates a new helper and overwrites the static field, so two calls never
        // return the same object; with the name equal to "" it returns null, which DbAccess checks
        // for.
        if (!Utils.getDataBaseName().equals("")) {
            instance = new DbOpenHelper();
        } else {
            instance = null;
        }
        return instance;
    }

    public DbOpenHelper() {
        // The context and database name are read once here, and no file is opened until
        // getReadableDatabase() or getWritableDatabase(); a later change of
        // Utils.getDataBaseName() needs a new helper.
        super(GlobalApplication.globalContext, Utils.getDataBaseName(), null, DATABASE_VERSION);
        MyLogUtil.i("DBManager--" + Utils.getDataBaseName() + "--version:" + DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside its own transaction and records the version only on
        // success, so if any statement throws, the tables created so far are rolled back and
        // creation is retried on the next open.
        MyLogUtil.i("DBManager----------开始创建数据库及各种业务表----------");

        // 聊天记录表
        String chatTableSql = DatabaseSchema.createChatMessageTableSql();
        db.execSQL(chatTableSql);

        String contactTableSql = DatabaseSchema.createContactsTableSql();
        db.execSQL(contactTableSql);

        // 消息列表
        String chatListTableSql = DatabaseSchema.createChatMessageListTableSql();
        db.execSQL(chatListTableSql);

        // 群聊房间表
        String groupRoomTableSql = DatabaseSchema.createGroupRoomTableSql();
        db.execSQL(groupRoomTableSql);

        // 群聊成员表
        String groupMemberTableSql = DatabaseSchema.createGroupMemberTableSql();
        db.execSQL(groupMemberTableSql);

        // 群聊记录表
        String groupChatTableSql = DatabaseSchema.createGroupChatMessageTableSql();
        db.execSQL(groupChatTableSql);

        // 公众号聊天记录表
        String publicNumberChatTableSql = DatabaseSchema.createPublicAccountChatMessageTableSql();
        db.execSQL(publicNumberChatTableSql);

        // 公众号列表
        String publicNumberTableSql = DatabaseSchema.createPublicAccountTableSql();
        db.execSQL(publicNumberTableSql);

        // 公众号的自定义菜单表
        String publicMenuTableSql = DatabaseSchema.createPublicAccountMenuTableSql();
        db.execSQL(publicMenuTableSql);

        // 版本号管理
        String versionTableSql = DatabaseSchema.createVersionTableSql();
        db.execSQL(versionTableSql);

        // 系统配置表
        String systemConfigSql = DatabaseSchema.createSystemConfigTableSql();
        db.execSQL(systemConfigSql);

        // 文件管理器
        String fileManagerTableSql = DatabaseSchema.getFileManagerTableSql();
        db.execSQL(fileManagerTableSql);

        // 联系人标签关联表
        String contactLabelLinkSql = DatabaseSchema.createContactsLinkLabelTableSql();
        db.execSQL(contactLabelLinkSql);

        // 标签表
        String contactLabelSql = DatabaseSchema.createLabelTableSql();
        db.execSQL(contactLabelSql);

        // 区域表
        String areaSql = DatabaseSchema.createAreaTableSql();
        db.execSQL(areaSql);

        // 同步表
        String synchronousSql = DatabaseSchema.createSynchronousTableSql();
        db.execSQL(synchronousSql);

        // 找人新表
        String addfriendsSql = DatabaseSchema.createAddFriendsTableSql();
        db.execSQL(addfriendsSql);

        // 通讯录
        String phoneContractsSql = DatabaseSchema.createPhoneContractsTableSql();
        db.execSQL(phoneContractsSql);

        // 项目表
        String programmeSql = DatabaseSchema.createProgrammeTableSql();
        db.execSQL(programmeSql);

        // 闹钟
        String alarmTimerSql = DatabaseSchema.createAlarmTimerTableSql();
        db.execSQL(alarmTimerSql);

        // 客户信息/和普通联系人表
        String customerInfoSql = DatabaseSchema.createCustomerInfoTableSql();
        db.execSQL(customerInfoSql);

        // 客户签到
        String customerVisitSql = DatabaseSchema.createCustomerVisitTableSql();
        db.execSQL(customerVisitSql);

        // 黑名单列表
        String blacklistSql = DatabaseSchema.createBlacklistTableSql();
        db.execSQL(blacklistSql);

        // 关注列表
        String circleListSql = DatabaseSchema.createCircleListTableSql();
        db.execSQL(circleListSql);

        // 关注列表--只记录未读的帖子
        String circleTrendsListSql = DatabaseSchema.createCircleTrendsListTableSql();
        db.execSQL(circleTrendsListSql);

        // 圈动态信息
        String circleInfoSql = DatabaseSchema.createCircleInfoListTableSql();
        db.execSQL(circleInfoSql);

        // 圈动态类型选择
        String circleInfoPostTypeSql = DatabaseSchema.createCircleInfoPostTypeTableSql();
        db.execSQL(circleInfoPostTypeSql);

        // 圈类型选择
        String postTypeSql = DatabaseSchema.createPostTypeInfoTableSql();
        db.execSQL(postTypeSql);

        // 摇一摇
        String shakeInfoSql = DatabaseSchema.createShakeTableSql();
        db.execSQL(shakeInfoSql);

        // 广告表
        String advertisementSql = DatabaseSchema.createAdvertisementTableSql();
        db.execSQL(advertisementSql);

        //搜藏表
        String collectionSql = DatabaseSchema.createCollectionTableSql();
        db.execSQL(collectionSql);

        // 服务表
        String service = DatabaseSchema.createServiceTableSql();
        db.execSQL(service);

        //创建组织圈表
        String information = DatabaseSchema.createInformationTableSql();
        db.execSQL(information);

        // 群发消息
        String str = DatabaseSchema.createGroupSendMessageTableSql();
        db.execSQL(str);

        // 客户兴趣
        String contractsInterestSql = DatabaseSchema.createContactInterestTableSql();
        db.execSQL(contractsInterestSql);

        //群通知
        String groupNoticeSql = DatabaseSchema.createGroupNoticeTableSql();
        db.execSQL(groupNoticeSql);

        //即时笔记
        String str2= DatabaseSchema.createNotesAnyTimeTableSql();
        db.execSQL(str2);

        //组织构架
        String str3=DatabaseSchema.createOrganizationsTableSql();
        db.execSQL(str3);

        //组织构架详情
        String str4=DatabaseSchema.createOrganizationMsgTableSql();
        // A table added in onCreate() reaches only new files; existing files get it only through a
        // migration step in onUpgrade(), so the two must arrive at the same schema.
        db.execSQL(str4);
    }

    /**
     * 在一个事务中依次执行各升级步骤，失败时回滚并上报
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged before any step runs, so the log shows the attempted range even when the upgrade
        // fails.
        MyLogUtil.write("DBManager--升级数据库:oldVersion=" + oldVersion + ";newVersion=" + newVersion);

        if (oldVersion < newVersion) {
            // This transaction nests inside the one SQLiteOpenHelper opens around onUpgrade().
            // Ending it without setTransactionSuccessful() marks the outer one failed too, so the
            // upgrade rolls back as a whole, the stored version stays at oldVersion, and the next
            // open tries again.
            db.beginTransaction();
            try {
                // Every step is called on every upgrade and receives only the starting version,
                // not the version reached so far; this method does no other version check, so any
                // skipping is left to each step. Steps run in the listed order against the schema
                // earlier ones left behind, so a new step belongs after the last one.
                DbMigrations.upgradeStep1(db, oldVersion);
                DbMigrations.upgradeStep2(db, oldVersion);
                DbMigrations.upgradeStep3(db, oldVersion);
                DbMigrations.upgradeStep4(db, oldVersion);
                DbMigrations.upgradeStep5(db, oldVersion);
                DbMigrations.upgradeStep6(db, oldVersion);
                DbMigrations.upgradeStep7(db, oldVersion);
                DbMigrations.upgradeStep8(db, oldVersion);
                DbMigrations.upgradeStep9(db, oldVersion);
                DbMigrations.upgradeStep10(db, oldVersion);
                DbMigrations.upgradeStep11(db, oldVersion);
                DbMigrations.upgradeStep12(db, oldVersion);
                DbMigrations.upgradeStep13(db, oldVersion);
                DbMigrations.upgradeStep14(db, oldVersion);
                DbMigrations.upgradeStep15(db, oldVersion);
                DbMigrations.upgradeStep16(db, oldVersion);
                DbMigrations.upgradeStep17(db, oldVersion);
                DbMigrations.upgradeStep18(db, oldVersion);
                DbMigrations.upgradeStep19(db, oldVersion);
                DbMigrations.upgradeStep20(db, oldVersion);
                DbMigrations.upgradeStep21(db, oldVersion);
                DbMigrations.upgradeStep22(db, oldVersion);
                DbMigrations.upgradeStep23(db, oldVersion);
                DbMigrations.upgradeStep24(db, oldVersion);
                DbMigrations.upgradeStep26(db, oldVersion);
                DbMigrations.upgradeStep27(db, oldVersion);
                DbMigrations.upgradeStep28(db, oldVersion);
                DbMigrations.upgradeStep29(db, oldVersion);
                DbMigrations.upgradeStep30(db, oldVersion);
                DbMigrations.upgradeStep31(db, oldVersion);
                DbMigrations.upgradeStep32(db, oldVersion);
                DbMigrations.upgradeStep33(db, oldVersion);
                DbMigrations.upgradeStep34(db, oldVersion);
                DbMigrations.upgradeStep35(db, oldVersion);
                DbMigrations.upgradeStep36(db, oldVersion);
                DbMigrations.upgradeStep37(db, oldVersion);
                DbMigrations.upgradeStep38(db, oldVersion);
                DbMigrations.upgradeStep39(db, oldVersion);
                DbMigrations.upgradeStep40(db, oldVersion);
                DbMigrations.upgradeStep41(db, oldVersion);
                DbMigrations.upgradeStep42(db, oldVersion);
                DbMigrations.upgradeStep43(db, oldVersion);
                DbMigrations.upgradeStep44(db, oldVersion);
                DbMigrations.upgradeStep45(db, oldVersion);
                DbMigrations.upgradeStep46(db, oldVersion);
                DbMigrations.upgradeStep47(db, oldVersion);
                DbMigrations.upgradeStep48(db, oldVersion);
                DbMigrations.upgradeStep49(db, oldVersion);
                DbMigrations.upgradeStep50(db, oldVersion);
                DbMigrations.upgradeStep51(db, oldVersion);
                DbMigrations.upgradeStep52(db, oldVersion);
                DbMigrations.upgradeStep53(db, oldVersion);
                DbMigrations.upgradeStep54(db, oldVersion);
                DbMigrations.upgradeStep55(db, oldVersion);
                DbMigrations.upgradeStep56(db, oldVersion);
                DbMigrations.upgradeStep57(db, oldVersion);
                DbMigrations.upgradeStep58(db, oldVersion);

                // Reached only if every step returned normally; without it endTransaction() below
                // discards all step changes.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The report carries both versions and the full stack trace, e.g. "db upgrade
                // error: oldVersion=60;newVersion=63" followed by the trace.
                String crashReport = "db upgrade error: oldVersion=" + oldVersion + ";newVersion=" + newVersion + "\n";
                // The exception is swallowed after reporting, so the code opening the database
                // gets no error even though the schema was not upgraded.
                MobclickAgent.reportError(GlobalApplication.globalContext, crashReport + StringUtil.getStackTrace(e));
                MyLogUtil.write("DBManager--升级数据库失败");
                MyLogUtil.write(e);
            } finally {
                // Runs on both paths, committing or rolling back this nested transaction before
                // control returns to SQLiteOpenHelper.
                db.endTransaction();
            }

        }
    }
}

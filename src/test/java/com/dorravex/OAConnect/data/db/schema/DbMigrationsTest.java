/*
 * Builds an in-memory database with the current tables except dbn_contacts, adds an outdated
 * dbn_contacts with one row, then runs every upgradeStepN from 1 to 58 that DbMigrations declares.
 * It then checks that the contacts table gained new columns and kept its row, that the fileManager
 * and dbn_area tables were created, and that repeating two of the steps does not throw.
 */
package com.dorravex.OAConnect.data.db.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.schema.DatabaseSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade steps bring an old database to the current schema and keep its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DbMigrationsTest {

    @Test
    public void upgradeAddsMissingTablesAndColumnsAndKeepsRows() throws Exception {
        // A null path gives a temporary in-memory database, so nothing persists between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String sql : new String[]{DatabaseSchema.createChatMessageTableSql(), DatabaseSchema.createChatMessageListTableSql(),
                DatabaseSchema.createGroupMemberTableSql(), DatabaseSchema.createGroupRoomTableSql(),
                DatabaseSchema.createGroupChatMessageTableSql(), DatabaseSchema.createPublicAccountTableSql(),
                DatabaseSchema.createPublicAccountMenuTableSql(), DatabaseSchema.createPublicAccountChatMessageTableSql(),
                DatabaseSchema.createVersionTableSql(), DatabaseSchema.createSystemConfigTableSql()}) {
            db.execSQL(sql);
        }
        // an old contacts table without most of today's columns
        db.execSQL("create table dbn_contacts(contacts_id INTEGER primary key autoincrement,contacts_userName text null,contacts_jid text null)");
        db.execSQL("insert into dbn_contacts(contacts_userName, contacts_jid) values('张三', 'a@im')");

        for (int step = 1; step <= 58; step++) {
            Method m;
            try {
                // Step numbers without a matching method are skipped through
                // NoSuchMethodException, so gaps in the numbering are allowed.
                m = DbMigrations.class.getMethod("upgradeStep" + step, SQLiteDatabase.class, int.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            // The receiver is null because the steps are static; 10 is passed as the int argument
            // to every step.
            m.invoke(null, db, 10);
        }

        List<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(dbn_contacts)", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        assertTrue(columns.contains("contacts_archiveId"));
        assertTrue(columns.contains("contacts_isJoined"));
        c = db.rawQuery("select contacts_userName, contacts_isJoined from dbn_contacts", null);
        assertTrue(c.moveToFirst());
        assertEquals("张三", c.getString(0));
        // The new contacts_isJoined column is expected to read 1 on the row that existed before
        // the upgrade.
        assertEquals("1", c.getString(1));
        c.close();

        // Neither table is in the starting schema, so a count of 2 shows that the steps created
        // both.
        c = db.rawQuery("select count(*) from sqlite_master where type='table' and name in ('fileManager','dbn_area')", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();

        // running the steps a second time changes nothing and does not fail
        DbMigrations.upgradeStep3(db, 62);
        DbMigrations.upgradeStep41(db, 62);
    }
}

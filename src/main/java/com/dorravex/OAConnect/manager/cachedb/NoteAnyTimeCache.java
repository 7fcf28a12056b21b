/*
 * Stores notes in the notes_any_time table through DbAccess, and reports notes_id to BaseTableDao
 * as the primary key column. saveAll writes a batch in one transaction. It first deletes rows with
 * the archive id of the list's first note, then writes each note with the REPLACE statement from
 * buildInsertSql and the arguments from buildInsertArgs. listByArchiveId reads back up to ten
 * notes of one archive through readModel. buildValues and readModel also serve the toContentValues
 * and fromCursor hooks.
 */
package com.dorravex.OAConnect.manager.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;

import java.util.List;

public class NoteAnyTimeCache extends BaseTableDao {

    private static NoteAnyTimeCache instance = null;

    @Override
    public ContentValues toContentValues(Object entity) {
        return buildValues((NoteAnyTimeModel) entity);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readModel(cursor);
    }

    public NoteAnyTimeCache() {
        super("notes_any_time");
    }

    @Override
    public String getPrimaryKeyColumn() {
        return "notes_id";
    }

    public static NoteAnyTimeCache getInstance() {
        if (instance == null) {
            instance = new NoteAnyTimeCache();
        }
        return instance;
    }

    // Replaces all stored notes of the first note's archive with the given list.
    public boolean saveAll(final List<NoteAnyTimeModel> notesList) {
        // A null or empty list returns false without opening a transaction.
        if (notesList == null || notesList.size() == 0) {
            return false;
        }
        // The boolean returned is whatever runInTransaction reports.
        return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase sqLiteDatabase) {
                // Only the first note's archiveId is used here. Rows of any other archive that
                // appears later in the list are left in place before its notes are written.
                sqLiteDatabase.execSQL("delete from notes_any_time where notes_archiveId=?", new Object[]{String.valueOf(notesList.get(0).archiveId)});
                for (NoteAnyTimeModel note : notesList) {
                    String insertsql = NoteAnyTimeCache.this.buildInsertSql(note);
                    // Each note binds its own twelve arguments to the twelve placeholders.
                    sqLiteDatabase.execSQL(insertsql, NoteAnyTimeCache.this.buildInsertArgs(note));
                }
            }
        });
    }

    public String buildInsertSql(NoteAnyTimeModel note) {
        if (note == null) {
            return "";
        }
        // The same statement serves every non-null note; only the bound arguments differ.
        return "Replace  INTO  notes_any_time(notes_id,notes_archiveId,notes_content,notes_image,notes_video,notes_videoCover,notes_datetime,notes_address,notes_lng,notes_lat,notes_type,note_videoPath)VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    private Object[] buildInsertArgs(NoteAnyTimeModel note) {
        if (note == null) {
            return new Object[0];
        }
        // Fields are bound as they are, so a null field is stored as SQL NULL. The order
        // here is lng before lat, following the column list.
        return new Object[]{note.noteId, note.archiveId, note.content, note.image, note.video, note.videoCover, note.datetime, note.address, note.lng, note.lat, String.valueOf(note.noteType), note.videoPath};
    }

    public List<NoteAnyTimeModel> listByArchiveId(String archiveId) {
        // Returns at most ten rows, highest notes_datetime first, as SQLite compares the stored
        // values.
        String sql = "select * from notes_any_time where notes_archiveId = ? order by notes_datetime desc limit 10";
        // A null archiveId is bound as the text "null".
        String[] argList = {"" + archiveId};
        List<NoteAnyTimeModel> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return NoteAnyTimeCache.this.readModel(cursor);
            }
        }, sql, argList);
        return list;
    }

    /**
     * Like buildInsertArgs, this stores fields as they are, so null fields stay null.
     */
    public ContentValues buildValues(NoteAnyTimeModel note) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("notes_id", note.noteId);
        initialValues.put("notes_archiveId", note.archiveId);
        initialValues.put("notes_content", note.content);
        initialValues.put("notes_image", note.image);
        initialValues.put("notes_video", note.video);
        initialValues.put("notes_videoCover", note.videoCover);
        initialValues.put("notes_datetime", note.datetime);
        initialValues.put("notes_address", note.address);
        initialValues.put("notes_lat", note.lat);
        initialValues.put("notes_lng", note.lng);
        // noteType is stored as an Integer here, while buildInsertArgs binds it as a string.
        initialValues.put("notes_type", Integer.valueOf(note.noteType));
        initialValues.put("note_videoPath", note.videoPath);
        return initialValues;
    }

    protected NoteAnyTimeModel readModel(Cursor cursor) {
        NoteAnyTimeModel note = new NoteAnyTimeModel();
        note.noteId = cursor.getString(cursor.getColumnIndex("notes_id"));
        note.archiveId = cursor.getString(cursor.getColumnIndex("notes_archiveId"));
        note.content = cursor.getString(cursor.getColumnIndex("notes_content"));
        note.image = cursor.getString(cursor.getColumnIndex("notes_image"));
        note.video = cursor.getString(cursor.getColumnIndex("notes_video"));
        note.videoCover = cursor.getString(cursor.getColumnIndex("notes_videoCover"));
        note.datetime = cursor.getString(cursor.getColumnIndex("notes_datetime"));
        note.address = cursor.getString(cursor.getColumnIndex("notes_address"));
        // lat and lng are read back as strings, whatever type the model holds.
        note.lat = cursor.getString(cursor.getColumnIndex("notes_lat"));
        note.lng = cursor.getString(cursor.getColumnIndex("notes_lng"));
        // Read with getInt, so a NULL notes_type comes back as 0.
        note.noteType = cursor.getInt(cursor.getColumnIndex("notes_type"));
        note.videoPath = cursor.getString(cursor.getColumnIndex("note_videoPath"));
        return note;
    }
}

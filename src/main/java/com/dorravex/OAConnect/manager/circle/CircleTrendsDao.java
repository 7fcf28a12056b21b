/*
 * Stores circle trend entries in the dbn_circletrendslist table and rebuilds them as
 * circle_trends_list_model objects through DbAccess. insert and update write single rows from the
 * column map in toContentValues, and replaceAll writes a batch with REPLACE statements inside a
 * DbAccess transaction. Reads go through parseCursor, either from a caller-built where and order
 * or from queryPage. queryPage sorts numerically by date and slices one page with limit and
 * offset. Style and type are kept as text and turned back into an int and an enum when read.
 */
package com.dorravex.OAConnect.manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.circle.circle_trend_TypeEnum;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class CircleTrendsDao {
    private static CircleTrendsDao instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CircleTrendsDao getInstance() {
        if (instance == null)
            instance = new CircleTrendsDao();
        return instance;
    }


    public long insert(circle_trends_list_model model) {
        ContentValues initialValues = toContentValues(model);
        //插入数据
        return DbAccess.getInstance().insertRow("dbn_circletrendslist", initialValues);
    }

    /**
     * Matches on the id column by concatenating the model's ID into the where text, so no bind
     * arguments are passed. Returns that ID when at least one row changed; no matching row, or any
     * exception, leaves the result at -1.
     */
    public long update(circle_trends_list_model model) {
        long Result = -1;
        try {
            ContentValues initialValues = toContentValues(model);
            //根据编号更新
            int update = DbAccess.getInstance().updateRows("dbn_circletrendslist", initialValues, "id=" + model.getID(), null);
            if (update > 0) {
                Result = model.getID();
            }
        } catch (Exception e1) {
            e1.toString();
        }
        return Result;
    }

    /**
     * 根据ID删除数据库数据
     *
     * @param id 数据库编号
     */
    public void deleteById(int id) {
        // SQLite column names are case-insensitive, so "ID" here matches the id column that update
        // and parseCursor use.
        DbAccess.getInstance().deleteWhere("dbn_circletrendslist", "ID=?", new String[]{id + ""});
    }


    /**
     * 删除所有数据
     */
    public void clear() {
        DbAccess.getInstance().execute("delete from dbn_circletrendslist");
    }

    /**
     * @param model 实体类
     * @return 字段列表
     */
    private ContentValues toContentValues(circle_trends_list_model model) {
        // The id column is left out, so update never changes a row's id.
        ContentValues initialValues = new ContentValues();

        initialValues.put("cmtCont", model.getCmtCont());//cmtcont（评论内容）类型string
        initialValues.put("commentId", model.getCommentId());//commentId（评论id）类型string
        initialValues.put("content", model.getContent());//content（内容）类型string
        initialValues.put("date", model.getDate());//date(时间)类型：string
        initialValues.put("fromArchiveId", model.getFromArchiveId());//fromArchiveId(评论人的id)类型：string
        initialValues.put("fromHeadIcon", model.getFromHeadIcon());//fromHeadIcon(评论人的头像)类型：stirng
        initialValues.put("fromName", model.getFromName());//fromName(评论人的名字)类型：string
        initialValues.put("ownerArchiveId", model.getOwnerArchiveId());//ownerArchiveId（发帖人id）类型：string
        initialValues.put("postCont", model.getPostCont());//postCont（帖子的内容）类型：string
        initialValues.put("postId", model.getPostId());//postId（帖子的id）类型：string
        initialValues.put("postImg", model.getPostImg());//postImg（帖子的img地址）类型：string
        initialValues.put("postOwnerName", model.getPostOwnerName());//postOwnerName(发帖人)类型：string
        initialValues.put("replyCont", model.getReplyCont());//replyCont（回复的内容）类型：string
        initialValues.put("replyId", model.getReplyId());//replyId（回复的id）类型：string
        initialValues.put("shareIcon", model.getShareIcon());//shareIcon（分享图标）类型：string
        initialValues.put("shareSummary", model.getShareSummary());//shareSummary(分享摘要)类型：string
        initialValues.put("shareUrl", model.getShareUrl());//shareUrl（分享地址）类型：string
        // style is put as an int here, while replaceAll binds it as text; parseCursor reads it
        // back as a string and parses it.
        initialValues.put("style", model.getStyle());//style（样式）类型：int
        initialValues.put("toArchiveId", model.getToArchiveId());//toArchiveId（被评论人archiveId）类型：string
        initialValues.put("toName", model.getToName());//toName(被评论人)类型：string
        initialValues.put("trendType", model.getTrendType());//trendType（动态类型）类型：string
        // getType must not be null. The enum's getValue result is what gets stored, and it is what
        // setCircle_trend_TypeEnum receives when the row is read back.
        initialValues.put("type", model.getType().getValue());//type（）类型：string
        initialValues.put("trendsId", model.getTrendsId());//trendsId 类型string
        return initialValues;
    }

    public List<circle_trends_list_model> query(String strField, String[] strFieldValueList, String order) {
        // strField and order must be non-null; an empty string drops its clause, and a non-empty
        // order always sorts descending.
        String sql = "select * from dbn_circletrendslist" + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : " order by  " + order + " desc");
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, strFieldValueList);
    }

    /**
     * pageNow counts from 1 and rowBegin is the number of rows to skip. For example, pageNow 3
     * with pageSize 20 skips 40 rows and returns rows 41 to 60 of the sorted table.
     */
    public List<circle_trends_list_model> queryPage(int pageNow, int pageSize) {
        int rowBegin = (pageNow - 1) * pageSize; //计算起始行号
        // SQLite's "limit ?, ?" form takes the offset first and the count second, matching the
        // bound order rowBegin, pageSize. Casting date to number sorts by numeric value, so "10"
        // ranks above "9" in this descending order, whereas plain text order would put "9" first.
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, "select * from dbn_circletrendslist" + " order by cast(date as number ) desc " + " limit ? ,? ", new String[]{rowBegin + "", pageSize + ""});
    }

    /**
     * Reads each column by name, so the cursor must include every column listed here.
     */
    private circle_trends_list_model parseCursor(Cursor cursor) {
        circle_trends_list_model model = new circle_trends_list_model();

        model.setID(cursor.getInt(cursor.getColumnIndex("id")));//Id 类型int
        model.setCmtCont(cursor.getString(cursor.getColumnIndex("cmtCont")));//cmtcont（评论内容）类型string
        model.setCommentId(cursor.getString(cursor.getColumnIndex("commentId")));//commentId（评论id）类型string
        model.setContent(cursor.getString(cursor.getColumnIndex("content")));//content（内容）类型string
        model.setDate(cursor.getString(cursor.getColumnIndex("date")));//date(时间)类型：string
        model.setFromArchiveId(cursor.getString(cursor.getColumnIndex("fromArchiveId")));//fromArchiveId(评论人的id)类型：string
        model.setFromHeadIcon(cursor.getString(cursor.getColumnIndex("fromHeadIcon")));//fromHeadIcon(评论人的头像)类型：stirng
        model.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));//fromName(评论人的名字)类型：string
        model.setOwnerArchiveId(cursor.getString(cursor.getColumnIndex("ownerArchiveId")));//ownerArchiveId（发帖人id）类型：string
        model.setPostCont(cursor.getString(cursor.getColumnIndex("postCont")));//postCont（帖子的内容）类型：string
        model.setPostId(cursor.getString(cursor.getColumnIndex("postId")));//postId（帖子的id）类型：string
        model.setPostImg(cursor.getString(cursor.getColumnIndex("postImg")));//postImg（帖子的img地址）类型：string
        model.setPostOwnerName(cursor.getString(cursor.getColumnIndex("postOwnerName")));//postOwnerName(发帖人)类型：string
        model.setReplyCont(cursor.getString(cursor.getColumnIndex("replyCont")));//replyCont（回复的内容）类型：string
        model.setReplyId(cursor.getString(cursor.getColumnIndex("replyId")));//replyId（回复的id）类型：string
        model.setShareIcon(cursor.getString(cursor.getColumnIndex("shareIcon")));//shareIcon（分享图标）类型：string
        model.setShareSummary(cursor.getString(cursor.getColumnIndex("shareSummary")));//shareSummary(分享摘要)类型：string
        model.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));//shareUrl（分享地址）类型：string
        // style is read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException out of parseCursor.
        model.setStyle(Integer.parseInt(cursor.getString(cursor.getColumnIndex("style"))));//style（样式）类型：int
        model.setToArchiveId(cursor.getString(cursor.getColumnIndex("toArchiveId")));//toArchiveId（被评论人archiveId）类型：string
        model.setToName(cursor.getString(cursor.getColumnIndex("toName")));//toName(被评论人)类型：string
        model.setTrendType(cursor.getString(cursor.getColumnIndex("trendType")));//trendType（动态类型）类型：string
        // The stored text is turned back into the enum through the enum's own static lookup.
        model.setType(circle_trend_TypeEnum.setCircle_trend_TypeEnum(cursor.getString(cursor.getColumnIndex("type"))));//type（）类型：string
        model.setTrendsId(cursor.getString(cursor.getColumnIndex("trendsId")));//trendsId 类型string

        return model;
    }

    /**
     * Returns false without writing when the database name is empty, and throws
     * NullPointerException when it is null. Each model becomes one REPLACE INTO row, and there is
     * no catch here. An exception from execSQL therefore leaves the loop, and the fate of rows
     * already written rests with runInTransaction. A normal return gives true.
     */
    public boolean replaceAll(final List<circle_trends_list_model> datalist) {

        boolean result = false;
        if (Utils.getDataBaseName().equals("")) {
            return false;
        }
        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (circle_trends_list_model model : datalist) {
                    // 23 columns and 23 placeholders; the bindArgs below must keep this exact
                    // order, ending with trendsId and then type.
                    String sql = "Replace  INTO  dbn_circletrendslist("
                            + "cmtCont,"
                            + "commentId,"
                            + "content,"
                            + "date,"
                            + "fromArchiveId,"
                            + "fromHeadIcon,"
                            + "fromName,"
                            + "ownerArchiveId,"
                            + "postCont,"
                            + "postId,"
                            + "postImg,"
                            + "postOwnerName,"
                            + "replyCont,"
                            + "replyId,"
                            + "shareIcon,"
                            + "shareSummary,"
                            + "shareUrl,"
                            + "style,"
                            + "toArchiveId,"
                            + "toName,"
                            + "trendType,"
                            + "trendsId,"
                            + "type)"
                            + " VALUES ("
                            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                    // String.valueOf stores style and type as text.
                    Object[] bindArgs = new Object[]{
                            model.getCmtCont(),
                            model.getCommentId(),
                            model.getContent(),
                            model.getDate(),
                            model.getFromArchiveId(),
                            model.getFromHeadIcon(),
                            model.getFromName(),
                            model.getOwnerArchiveId(),
                            model.getPostCont(),
                            model.getPostId(),
                            model.getPostImg(),
                            model.getPostOwnerName(),
                            model.getReplyCont(),
                            model.getReplyId(),
                            model.getShareIcon(),
                            model.getShareSummary(),
                            model.getShareUrl(),
                            String.valueOf(model.getStyle()),
                            model.getToArchiveId(),
                            model.getToName(),
                            model.getTrendType(),
                            model.getTrendsId(),
                            String.valueOf(model.getType().getValue())
                    };
                    db.execSQL(sql, bindArgs);
                }
            }
        });
        result = true;
        return result;
    }
}

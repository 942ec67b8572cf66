/*
 * Keeps the app's local SQLite data in two ways: openDateBase copies a bundled database file out
 * of raw resources into the app's data directory and opens it, and every other public method works
 * through a writable database from a MySQLiteOpenHelper (version 3) that initSQLDB creates on
 * first use. favorFroum holds favourited article ids plus two marker columns, favor_fail and
 * cancel_favor_fail, that flag favour and unfavour actions still to be retried; voteFroum queues
 * failed article or comment votes the same way. Other tables cache search history, channel order
 * and three comment lists. Only the public constructor sets mContext, which openDateBase and
 * insert2VoteFailFroum need; the getInstance singleton leaves it null.
 */
package com.garvirel.android.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.ChannelItem;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.DataItem;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBManager {

    /**
     * Chunk size in bytes for copying the raw resource; a larger resource takes several read/write
     * rounds, e.g. 1,000,000 bytes needs at least three reads of up to 400,000 each.
     */
    private final int BUFFER_SIZE = 400000;
    public static final String DB_NAME = "china_city.db"; //保存的数据库文件名  
    private static final String PACKAGE_NAME = "com.garvirel.android.news";
    /**
     * The path is "/data" followed by the absolute data directory and the package name. If
     * getDataDirectory() returns "/data", the result is "/data/data/com.garvirel.android.news".
     */
    public static final String DB_PATH = "/data"
          + Environment.getDataDirectory().getAbsolutePath() + "/"
          + PACKAGE_NAME; //在手机里存放数据库的位置

    /**
     * Eager singleton built through the private constructor, so its mContext is null; methods that
     * take a Context argument work through it, but openDateBase and insert2VoteFailFroum read
     * mContext instead.
     */
    private static DBManager instance = new DBManager();

    /**
     * Set only by the public constructor; used for raw resources in openDateBase and for the user
     * name in insert2VoteFailFroum, never the per-call context.
     */
    private Context mContext;
    /**
     * Created once by initSQLDB with whichever context arrives first; contexts passed to later
     * calls are ignored for database access.
     */
    private MySQLiteOpenHelper mHelper;
    /**
     * The file opened by openDateBase; closeDatabase closes it. It is separate from the
     * helper-managed database used by every other method.
     */
    private SQLiteDatabase database;

    /**
     * Used only to build the static instance, leaving mContext null.
     */
    private DBManager() {

    }

    /**
     * Stores the context openDateBase needs for openRawResource; an instance built this way gets
     * its own helper on first use.
     */
    public DBManager(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 打开数据库
     */
    public void openDateBase() {
        // Sets the field to whatever the private overload returns: the opened file, or the current
        // field value if copying the resource failed.
        this.database = this.openDateBase(DB_PATH + "/" + DB_NAME);
    }

    /** 
     * 数据库文件不存在时从raw资源中复制出来再打开
     */
    private SQLiteDatabase openDateBase(String dbfile) {
        // The copy runs only when the target file is absent, so an existing file, with any changes
        // made to it, is reopened and never replaced by the bundled copy.
        File file = new File(dbfile);
        if (!file.exists()) {
            // 欲导入的数据库 
            InputStream stream = mContext.getResources().openRawResource(
                  R.raw.china_city);
            try {
                FileOutputStream outputStream = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop; writing exactly count
                // bytes keeps stale bytes from an earlier, fuller chunk out of the last write.
                while ((count = stream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                stream.close();

                // A null cursor factory makes the opened database use default cursors.
                return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // An existing file is opened as is, with no check that it matches the bundled
            // resource.
            return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }
        // Reached only after the copy threw; returning the current field keeps database unchanged,
        // which is null if no earlier open succeeded.
        return this.database;
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        // Skips when openDateBase never succeeded or the database is already closed, so repeated
        // calls are harmless.
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    /**
     * Adds keyword unless a row with exactly the same title exists, so searching the same text
     * twice leaves one row; the keyword is bound as an argument rather than spliced into SQL.
     */
    public void insert2SearchHistory(Context context, String keyword) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("search_history", new String[] { "title" },
              "title" + "=?", new String[] { keyword }, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("title", keyword);
            db.insert("search_history", null, values);
            cursor.close();
        }
    }

    /**
     * Returns every search_history row in the table's natural order, since orderBy is null; each
     * row becomes a DataItem with only the title set, and an empty table gives an empty list.
     */
    public ArrayList<DataItem> queryFromUnSearchHistory(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        ArrayList<DataItem> data = new ArrayList<DataItem>();
        String orderBy = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // With every optional argument null, the query selects all columns of all rows.
        Cursor cursor = db.query("search_history", null, selection, selectionArgs, groupBy, having, orderBy);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            DataItem searhHistoryItem = new DataItem(null, title, null, null, null, null, null, null, null);
            data.add(searhHistoryItem);
        }
        cursor.close();
        return data;
    }

    public void deleFromSearchHistory(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("search_history", null, null);
    }

    /**
     * After this, the three queryFromChannel methods return empty lists until channels are stored
     * again through insert2ChannelCache or updateChannelSort.
     */
    public void deleFromChannel(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("switchChannel", null, null);
    }

    /**
     * Records a favourite that reached its target: an existing row gets its pending marker
     * cleared, cancel_favor_fail taking priority over favor_fail, and a row with neither marker is
     * left untouched; a new id is inserted with both markers null. Clearing writes '' rather than
     * null, which queryFromFavorFroumNoCancelFail treats the same as null.
     */
    public void insert2FarvorFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        // isFavor is true for any row with this id, whatever its markers hold.
        if (isFavor(context, articleId)) { //表里有
            ContentValues values = new ContentValues();
            if (isExitCancelFavorFail(context, articleId)) { //取消收藏失败的id
                values.put("cancel_favor_fail", "");
                db.update("favorFroum", values, "id" + "=?", new String[] { articleId });
            } else if (isExitFavorFail(context, articleId)) {
                values.put("favor_fail", "");
                db.update("favorFroum", values, "id" + "=?", new String[] { articleId });
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("id", articleId);
            db.insert("favorFroum", null, values);
        }
    }

    /**
     * Records a favourite that failed: if the row is marked as a failed cancel, clearing that
     * marker turns it back into a plain favourite; otherwise a new row is inserted with favor_fail
     * set to favorFail.
     */
    public void insert2FarvorFailFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        ContentValues values = new ContentValues();
        if (isExitCancelFavorFail(context, articleId)) { //取消收藏失败的id
            values.put("cancel_favor_fail", "");
            db.update("favorFroum", values, "id" + "=?", new String[] { articleId });
        } else {
            values.put("id", articleId);
            values.put("favor_fail", "favorFail");
            db.insert("favorFroum", null, values);
        }
    }

    /**
     * Records an unfavour that failed: when the favourite itself never went through (favor_fail
     * set), the two pending actions cancel out and the row is deleted; otherwise cancel_favor_fail
     * is set. If no row has this id, the update changes nothing.
     */
    public void insert2CancelFarvorFailFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        ContentValues values = new ContentValues();
        if (isExitFavorFail(context, articleId)) { //收藏失败的id
            db.delete("favorFroum",
                  "id" + " =? ", new String[] { articleId });
        } else {
            values.put("cancel_favor_fail", "cancelFavorFail");
            db.update("favorFroum", values, "id" + "=?", new String[] { articleId });
        }
    }

    /**
     * Queues a failed vote unless either id already has a row in voteFroum. A null id never
     * blocks, because the isExit checks return false for null, and is left out of the row so its
     * column stays null; the two vote queries rely on that null to tell article votes from comment
     * votes.
     */
    public void insert2VoteFailFroum(Context context, String commentId, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        if (!isExitCommentVoteFail(context, commentId) && !isExitArticleVoteFail(context, articleId)) {
            // Reads the user name through mContext, so it depends on the constructor context, not
            // the context argument.
            String mUserName = SharePrefUtil.getInstance(this.mContext).getUserName();
            ContentValues values = new ContentValues();
            if (commentId != null) {
                values.put("comment_id", commentId);
            }
            if (articleId != null) {
                values.put("article_id", articleId);
            }
            values.put("userName", mUserName);
            db.insert("voteFroum", null, values);
        }
    }

    /**
     * Returns ids of favourites not waiting on a failed cancel: cancel_favor_fail is null when
     * never set and '' after being cleared, so both count. Rows still marked favor_fail are
     * included.
     */
    public ArrayList<String> queryFromFavorFroumNoCancelFail(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        ArrayList<String> favorIds = new ArrayList<String>();
        String sql = "select * from " + "favorFroum" + " where " +
              "cancel_favor_fail" + " is null or " + "cancel_favor_fail" + " =''";
        Cursor cursor = db.rawQuery(sql, null);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            favorIds.add(id);
        }
        cursor.close();
        return favorIds;
    }

    /**
     * Joins the article_id of every vote row with no comment_id into one comma-separated string,
     * skipping empty ids; two rows with 12 and 34 give "12,34". No matching ids gives null, not an
     * empty string.
     */
    public String queryFromArticleVoteFailFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        StringBuffer idBuffer = new StringBuffer();
        String sql = "select * from " + "voteFroum" + " where " + "comment_id" +
              " is null";
        Cursor cursor = db.rawQuery(sql, null);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("article_id"));
            if (!TextUtils.isEmpty(id)) {
                idBuffer.append(id);
                idBuffer.append(",");
            }
        }
        cursor.close();
        String ids = null;
        // The guard keeps substring(0, -1) from running on an empty buffer; otherwise the final
        // comma is dropped, turning "12,34," into "12,34".
        if (!TextUtils.isEmpty(idBuffer)) {
            ids = idBuffer.substring(0, idBuffer.length() - 1);
        }
        return ids;
    }

    /**
     * Mirror of queryFromArticleVoteFailFroum for comment votes: rows whose article_id is null,
     * joined the same way, null when there are none.
     */
    public String queryFromCommentVoteFailFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        StringBuffer idBuffer = new StringBuffer();
        String sql = "select * from " + "voteFroum" + " where " + "article_id" +
              " is null";
        Cursor cursor = db.rawQuery(sql, null);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("comment_id"));
            if (!TextUtils.isEmpty(id)) {
                idBuffer.append(id);
                idBuffer.append(",");
            }
        }
        cursor.close();
        String ids = null;
        if (!TextUtils.isEmpty(idBuffer)) {
            ids = idBuffer.substring(0, idBuffer.length() - 1);
        }
        return ids;
    }

    /**
     * Joins ids of favourites still marked favorFail, in the same comma-separated form; rows whose
     * marker was cleared to '' are left out.
     */
    public String queryFromArticleFavorFailFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        StringBuffer idBuffer = new StringBuffer();
        // favor_fail收藏失败
        String sql = "select * from " + "favorFroum" + " where " + "favor_fail" + " = '" +
              "favorFail" + "'";
        Cursor cursor = db.rawQuery(sql, null);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            if (!TextUtils.isEmpty(id)) {
                idBuffer.append(id);
                idBuffer.append(",");
            }
        }
        cursor.close();
        String ids = null;
        if (!TextUtils.isEmpty(idBuffer)) {
            ids = idBuffer.substring(0, idBuffer.length() - 1);
        }
        return ids;
    }

    /**
     * Joins ids of rows still marked cancelFavorFail, comma-separated, or returns null when there
     * are none.
     */
    public String queryFromArticleCancelFavorFailFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        StringBuffer idBuffer = new StringBuffer();
        // cancel_favor_fail取消收藏失败
        String sql = "select * from " + "favorFroum" + " where " + "cancel_favor_fail" + " = '" +
              "cancelFavorFail" + "'";
        Cursor cursor = db.rawQuery(sql, null);
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            if (!TextUtils.isEmpty(id)) {
                idBuffer.append(id);
                idBuffer.append(",");
            }
        }
        cursor.close();
        String ids = null;
        if (!TextUtils.isEmpty(idBuffer)) {
            ids = idBuffer.substring(0, idBuffer.length() - 1);
        }
        return ids;
    }

    /**
     * Returns this user's cached comments newest first by the time column, at most limit of them;
     * the limit is applied while reading, not in SQL. user_id and avatar are not read from this
     * table and are passed as null.
     */
    public ArrayList<CommentRecInfo> queryFromMyCommentCache(Context context, String mUserName, int limit) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "myCommentsFroum" + " where " + "userName" +
              " = ? order by time desc";
        // String.valueOf turns a null name into the text "null", so a null mUserName matches only
        // rows whose userName is literally that text.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mUserName) });
        ArrayList<CommentRecInfo> commentData = new ArrayList<CommentRecInfo>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String articleImage = cursor.getString(cursor.getColumnIndex("article_image"));
            // 评论信息
            String commentId = cursor.getString(cursor.getColumnIndex("comment_id"));
            String articleId = cursor.getString(cursor.getColumnIndex("article_id"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String votes = cursor.getString(cursor.getColumnIndex("votes"));
            String userName = cursor.getString(cursor.getColumnIndex("userName"));
            CommentRecInfo comment = new CommentRecInfo(commentId, content, time, title, articleId, null, userName, null, articleImage, votes);
            // Post-decrement test: with limit 2 and five rows, the first two are added and the
            // third finds limit at 0 and breaks; a limit of 0 or less returns an empty list.
            if (limit-- > 0) {
                commentData.add(comment);
            } else {
                break;
            }
        }
        cursor.close();
        return commentData;
    }

    /**
     * Channels ordered by number ascending; rows with an empty name or id are skipped, so this
     * list can be shorter than the title and id lists, e.g. a bare row added by updateChannelSort
     * appears only in those.
     */
    public ArrayList<TopicsArticlesInfo> queryFromChannelCache(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "switchChannel" + " order by " + "number" +
              " asc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<TopicsArticlesInfo> channelData = new ArrayList<TopicsArticlesInfo>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("name"));
            String id = cursor.getString(cursor.getColumnIndex("id"));
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(id)) {
                TopicsArticlesInfo channel = new TopicsArticlesInfo(id, title);
                channelData.add(channel);
            }
        }
        cursor.close();
        return channelData;
    }

    /**
     * Unlike queryFromChannelCache, keeps every row, so a row with no name contributes a null
     * title; its positions line up with queryFromChannelIdCache because both use the same
     * ordering.
     */
    public ArrayList<String> queryFromChannelTitleCache(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "switchChannel" + " order by " + "number" +
              " asc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<String> channelData = new ArrayList<String>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("name"));
            channelData.add(title);
        }
        cursor.close();
        return channelData;
    }

    /**
     * Ids in the same number order as queryFromChannelTitleCache, including rows with no name.
     */
    public ArrayList<String> queryFromChannelIdCache(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "switchChannel" + " order by " + "number" +
              " asc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<String> channelData = new ArrayList<String>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            channelData.add(id);
        }
        cursor.close();
        return channelData;
    }

    /**
     * Cached latest comments from all users, newest first, capped by limit in the same way as
     * queryFromMyCommentCache; unlike that table these rows also carry user_id and avatar.
     */
    public ArrayList<CommentRecInfo> queryFromNewCommentCache(Context context, int limit) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "newCommentsFroum" + " order by " + "time" +
              " desc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<CommentRecInfo> commentData = new ArrayList<CommentRecInfo>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String articleImage = cursor.getString(cursor.getColumnIndex("article_image"));
            // 评论信息
            String commentId = cursor.getString(cursor.getColumnIndex("comment_id"));
            String articleId = cursor.getString(cursor.getColumnIndex("article_id"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String votes = cursor.getString(cursor.getColumnIndex("votes"));
            String userName = cursor.getString(cursor.getColumnIndex("userName"));
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            CommentRecInfo comment = new CommentRecInfo(commentId, content, time, title, articleId, userId, userName, avatar, articleImage, votes);
            if (limit-- > 0) {
                commentData.add(comment);
            } else {
                break;
            }
        }
        cursor.close();
        return commentData;
    }

    /**
     * Same as queryFromNewCommentCache but over wonderfulCommentsFroum, newest first and capped by
     * limit.
     */
    public ArrayList<CommentRecInfo> queryFromWonderfulCommentCache(Context context, int limit) {
        SQLiteDatabase db = initSQLDB(context);
        String sql = "select * from " + "wonderfulCommentsFroum" + " order by " +
              "time" +
              " desc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<CommentRecInfo> commentData = new ArrayList<CommentRecInfo>();
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String articleImage = cursor.getString(cursor.getColumnIndex("article_image"));
            // 评论信息
            String commentId = cursor.getString(cursor.getColumnIndex("comment_id"));
            String articleId = cursor.getString(cursor.getColumnIndex("article_id"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String votes = cursor.getString(cursor.getColumnIndex("votes"));
            String userName = cursor.getString(cursor.getColumnIndex("userName"));
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            CommentRecInfo comment = new CommentRecInfo(commentId, content, time, title, articleId, userId, userName, avatar, articleImage, votes);
            if (limit-- > 0) {
                commentData.add(comment);
            } else {
                break;
            }
        }
        cursor.close();
        return commentData;
    }

    // 删除收藏表里已有的数据
    public void deleFromFavorFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isFavor(context, articleId)) { //收藏的id
            db.delete("favorFroum",
                  "id" + " =? ", new String[] { articleId });
        }
    }

    /**
     * Clears favor_fail to '' and keeps the row, leaving the article as a plain favourite.
     */
    public void deleFromFavorFailFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isExitFavorFail(context, articleId)) { //收藏失败的id
            ContentValues values = new ContentValues();
            values.put("favor_fail", "");
            db.update("favorFroum", values, "id" + "=?", new String[] { articleId });
        }
    }

    /**
     * Deletes the row only while it is still marked cancelFavorFail; a row whose marker was
     * cleared stays.
     */
    public void deleFromCancelFavorFailFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isFavor(context, articleId)) { //收藏的id
            db.delete("favorFroum",
                  "id" + " =? AND " + "cancel_favor_fail" + "=? ", new String[] {
                        articleId, "cancelFavorFail" });
        }
    }

    // 删除投票表里已有的数据
    public void deleFromArticleVoteFailFroum(Context context, String articleId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isExitArticleVoteFail(context, articleId)) { //文章投票的id
            db.delete("voteFroum",
                  "article_id" + " =? ", new String[] { articleId });
        }
    }

    /**
     * Drops every queued vote for this comment.
     */
    public void deleFromCommentVoteFailFroum(Context context, String commentId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isExitCommentVoteFail(context, commentId)) { //评论投票的id
            db.delete("voteFroum",
                  "comment_id" + " =? ", new String[] { commentId });
        }
    }

    /**
     * Removes the cached own comment with this id for every user name that has it.
     */
    public void deleFromMyCommentFroum(Context context, String commentId) {
        SQLiteDatabase db = initSQLDB(context);
        if (isExitMyComment(context, commentId)) { //评论id
            db.delete("myCommentsFroum",
                  "comment_id" + " =? ", new String[] { commentId });
        }
    }

    // 删除收藏表里已有的数据
    public void deleAllFromFavorFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("favorFroum", null, null);
    }

    // 删除缓存的评论表里的数据
    public void deleAllFromMyCommentFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("myCommentsFroum", null, null);
    }

    public void deleAllFromNewCommentFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("newCommentsFroum", null, null);
    }

    public void deleAllFromWonderfulCommentFroum(Context context) {
        SQLiteDatabase db = initSQLDB(context);
        db.delete("wonderfulCommentsFroum", null, null);
    }

    /**
     * A null articleId returns false without touching the database, so it also never creates the
     * helper.
     */
    public boolean isFavor(Context context, String articleId) {
        boolean isExit = false;
        if (articleId != null) {
            SQLiteDatabase db = initSQLDB(context);
            Cursor cursor = db.query("favorFroum", null, "id" + "=?", new String[] { articleId }, null, null,
                  null);
            int count = cursor.getCount();
            cursor.close();
            isExit = count > 0 ? true : false;
        }
        return isExit;
    }

    /**
     * AND binds tighter than OR, so the query reads (id = ? and marker null) or (id = ? and marker
     * ''), which is why articleId is bound twice.
     */
    public boolean isFavorNoCancelFavorFail(Context context, String articleId) {
        int isExit = 0;
        if (articleId != null) {
            SQLiteDatabase db = initSQLDB(context);
            String sql = "select * from " + "favorFroum" + " where  " + "id" +
                  " = ? and " + "cancel_favor_fail" + " is null or "
                  + "id" + " = ? and " + "cancel_favor_fail" + " =''";
            Cursor cursor = db.rawQuery(sql, new String[] { articleId, articleId });
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                isExit = 1;
            }
        }
        return isExit > 0 ? true : false;
    }

    /**
     * Matches only the exact favorFail marker; a marker cleared to '' does not count.
     */
    public boolean isExitFavorFail(Context context, String articleId) {
        boolean isExit = false;
        if (articleId != null) {
            SQLiteDatabase db = initSQLDB(context);
            Cursor cursor = db.query("favorFroum", null, "id" + "=? AND " + "favor_fail" + "=? ",
                  new String[] { articleId, "favorFail" }, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            isExit = count > 0 ? true : false;
        }
        return isExit;
    }

    /**
     * Matches only the exact cancelFavorFail marker; null or '' means no pending cancel.
     */
    public boolean isExitCancelFavorFail(Context context, String articleId) {
        boolean isExit = false;
        if (articleId != null) {
            SQLiteDatabase db = initSQLDB(context);
            Cursor cursor = db.query("favorFroum", null, "id" + "=? AND " + "cancel_favor_fail" +
                  "=? ",
                  new String[] { articleId, "cancelFavorFail" }, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            isExit = count > 0 ? true : false;
        }
        return isExit;
    }

    public boolean isExitCommentVoteFail(Context context, String commentId) {
        boolean isExit = false;
        if (commentId != null) {
            SQLiteDatabase db = initSQLDB(context);
            Cursor cursor = db.query("voteFroum", null, "comment_id" + "=?", new String[] { commentId }, null, null,
                  null);
            int count = cursor.getCount();
            cursor.close();
            isExit = count > 0 ? true : false;
        }
        return isExit;
    }

    public boolean isExitArticleVoteFail(Context context, String articleId) {
        boolean isExit = false;
        if (articleId != null) {
            SQLiteDatabase db = initSQLDB(context);
            Cursor cursor = db.query("voteFroum", null, "article_id" + "=?", new String[] { articleId }, null, null,
                  null);
            int count = cursor.getCount();
            cursor.close();
            isExit = count > 0 ? true : false;
        }
        return isExit;
    }

    /**
     * Unlike the other isExit checks there is no null guard here; the id goes straight into the
     * bound arguments.
     */
    public boolean isExitMyComment(Context context, String commentId) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("myCommentsFroum", null, "comment_id" + "=?",
              new String[] { commentId }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0 ? true : false;
    }

    // 转换频道的顺序,如果不存在,则添加进去
    public void insert2ChannelCache(Context context, ChannelItem channel) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("switchChannel", null, "name" + "=? AND " + "id" + "=? ",
              new String[] { channel.title, channel.id }, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("number", channel.number);

            db.update("switchChannel", values, "id" + " = ?",
                  new String[] { channel.id });
        } else {
            ContentValues values = new ContentValues();
            values.put("id", channel.id);
            values.put("name", channel.title);
            values.put("number", channel.number);

            db.insert("switchChannel", null, values);
            cursor.close();
        }
    }

    // 插入我的评论,如果不存在,则添加进去
    public void insert2MyCommentsCache(Context context, CommentRecInfo comment) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("myCommentsFroum", null, "userName" + "=? AND " + "comment_id" + "=? ",
              new String[] { comment.userName, comment.id }, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("comment_id", comment.id);
            values.put("userName", comment.userName);

            values.put("content", comment.content);
            values.put("time", comment.createTime);
            values.put("article_id", comment.articleId);

            values.put("title", comment.article);
            values.put("article_image", comment.articleImg);
            values.put("votes", comment.votes);

            db.insert("myCommentsFroum", null, values);
            cursor.close();
        }
    }

    // 插入最新评论,如果不存在,则添加进去
    public void insert2NewCommentsCache(Context context, CommentRecInfo comment) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("newCommentsFroum", null, "userName" + "=? AND " + "comment_id" + "=? ",
              new String[] { comment.userName, comment.id }, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("comment_id", comment.id);
            values.put("userName", comment.userName);
            values.put("user_id", comment.userId);
            values.put("avatar", comment.avatar);

            values.put("content", comment.content);
            values.put("time", comment.createTime);
            values.put("article_id", comment.articleId);

            values.put("title", comment.article);
            values.put("article_image", comment.articleImg);
            values.put("votes", comment.votes);

            db.insert("newCommentsFroum", null, values);
            cursor.close();
        }
    }

    // 插入精彩评论,如果不存在,则添加进去
    public void insert2WonderfulCommentsCache(Context context, CommentRecInfo comment) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("wonderfulCommentsFroum", null, "userName" + "=? AND " + "comment_id" + "=? ",
              new String[] { comment.userName, comment.id }, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("comment_id", comment.id);
            values.put("userName", comment.userName);
            values.put("user_id", comment.userId);
            values.put("avatar", comment.avatar);

            values.put("content", comment.content);
            values.put("time", comment.createTime);
            values.put("article_id", comment.articleId);

            values.put("title", comment.article);
            values.put("article_image", comment.articleImg);
            values.put("votes", comment.votes);

            db.insert("wonderfulCommentsFroum", null, values);
            cursor.close();
        }
    }

    /**
     * A null channelId does nothing. An unknown id gets a bare row with no name, which
     * queryFromChannelCache then skips; the update that follows runs in both cases and sets number
     * on every row with that id.
     */
    public void updateChannelSort(Context context, String number, String channelId) {
        if (channelId != null) {
            SQLiteDatabase db = initSQLDB(context);
            if (!isExitChannel(context, channelId)) {
                ContentValues values = new ContentValues();
                values.put("id", channelId);
                values.put("number", number);
                db.insert("switchChannel", null, values);
            }

            ContentValues values = new ContentValues();
            values.put("number", number);

            db.update("switchChannel", values, "id" + " = ?",
                  new String[] { channelId });
        }
    }

    /**
     * True when any channel row has this id, whatever its name.
     */
    private boolean isExitChannel(Context context, String channelId) {
        SQLiteDatabase db = initSQLDB(context);
        Cursor cursor = db.query("switchChannel", null, "id" + "=?",
              new String[] { channelId }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0 ? true : false;
    }

    /**
     * Lazily creates the helper once with version 3 and asks it for a writable database on every
     * call; every public method except openDateBase and closeDatabase gets its database here, and
     * closeDatabase does not close this one.
     */
    private SQLiteDatabase initSQLDB(Context context) {
        if (mHelper == null) {
            mHelper = new MySQLiteOpenHelper(context, 3);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Returns the shared instance built without a context; see the instance field for what that
     * leaves unset.
     */
    public static DBManager getInstance() {
        return instance;
    }
}

/*
 * Opens "mbanewslib.db" at the version it is given and builds the schema in steps. onCreate
 * creates the search and favorites tables, then runs update1 and update2 only when the version is
 * 3; onUpgrade runs each step the old version has not yet reached, in order. update1 adds the
 * comment and vote tables and two favorites columns, and update2 adds the channel table. update1
 * must run at most once on a database, since SQLite rejects adding a column that already exists.
 */
package com.garvirel.android.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Kept because onCreate gets no version argument and needs it to pick the extra steps.
     */
    private int version;

    public MySQLiteOpenHelper(Context context, int version) {
        super(context, "mbanewslib.db", null, version);
        this.version = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("MySQLiteOpenHelper", "onCreate");
        // 搜索表
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableSearchHistory.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "title VARCHAR(200))");
        // 收藏表
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableFavorFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id VARCHAR(12),"
                + "userName VARCHAR(25)," + "title VARCHAR(112),"
                + "ImageOriginalUrl VARCHAR(200)," + "ImageThumbUrl VARCHAR(200),"
                + "content VARCHAR(200)," + "votes VARCHAR(25),"
                + "comments VARCHAR(25)" + ")");

        // Only version 3 gets the later tables here; a new database opened at version 2 ends with
        // just the search and favorites tables.
        if (version == 3) {

            update1(db);

            update2(db);

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Separate ifs, not else-if, so upgrading from 1 to 3 runs update1 then update2, while
        // upgrading from 2 runs only update2.
        if (oldVersion <= 1) {
            update1(db);
        }
        if (oldVersion <= 2) {
            update2(db);
        }
    }

    /**
     * 升级2的更新
     *
     * @param db
     */
    private void update2(SQLiteDatabase db) {
        // name, id and number are all stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableSwitchChannelFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name VARCHAR(12)," + "id VARCHAR(25)," + "number VARCHAR(25)"
                + ")");
    }

    /**
     * 升级1的更新
     *
     * @param db
     */
    private void update1(SQLiteDatabase db) {
        // Each CREATE uses IF NOT EXISTS, so repeating these four statements on a database that
        // already has the tables changes nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableMyCommentsFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "comment_id VARCHAR(12)," + "userName VARCHAR(25),"
                + "title VARCHAR(112)," + "content VARCHAR(200),"
                + "article_image VARCHAR(200)," + "time VARCHAR(20),"
                + "votes VARCHAR(25)," + "article_id VARCHAR(25)" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableNewCommentsFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "comment_id VARCHAR(12)," + "userName VARCHAR(25),"
                + "user_id VARCHAR(25)," + "avatar VARCHAR(100),"
                + "title VARCHAR(112)," + "content VARCHAR(200),"
                + "article_image VARCHAR(200)," + "time VARCHAR(20),"
                + "votes VARCHAR(25)," + "article_id VARCHAR(25)" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableWonderfulCommentsFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "comment_id VARCHAR(12)," + "userName VARCHAR(25),"
                + "user_id VARCHAR(25)," + "avatar VARCHAR(100),"
                + "title VARCHAR(112)," + "content VARCHAR(200),"
                + "article_image VARCHAR(200)," + "time VARCHAR(20),"
                + "votes VARCHAR(25)," + "article_id VARCHAR(25)" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DataBaseInfo.TableVoteFroum.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userName VARCHAR(25)," + "comment_id VARCHAR(12),"
                + "article_id VARCHAR(25)" + ")");

        // Rows that already exist get NULL in the new column.
        db.execSQL("ALTER TABLE " + DataBaseInfo.TableFavorFroum.TABLE_NAME
                + " ADD " + DataBaseInfo.TableFavorFroum.COLUMN_FAVOR_FAIL
                + " VARCHAR(20) NULL");

        db.execSQL("ALTER TABLE " + DataBaseInfo.TableFavorFroum.TABLE_NAME
                + " ADD "
                + DataBaseInfo.TableFavorFroum.COLUMN_CANCEL_FAVOR_FAIL
                + " VARCHAR(20) NULL");
    }

}

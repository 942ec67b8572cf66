/*
 * Names the SQLite tables and columns of the news database, one nested class per table holding
 * TABLE_NAME and its column names. MySQLiteOpenHelper takes the table names and the two favorites
 * failure columns from here, but writes the other column names as literals in its CREATE
 * statements, so changing a column constant alone does not change the schema.
 */
package com.garvirel.android.news.db;

/**
 * <br>类描述:数据库结构配置
 * <br>功能详细描述:
 *
 */
public class DataBaseInfo {

    /**
     * Search history; the schema adds an autoincrement _id beside the single title column.
     */
    public static final class TableSearchHistory {
        public static final String TABLE_NAME = "search_history";

        public static final String COLUMN_TITLE = "title";
    }

    /**
     * Favorites, created in onCreate; the two failure columns are added later by update1.
     */
    public static final class TableFavorFroum {
        public static final String TABLE_NAME = "favorFroum";

        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_IMAGE_ORIGINAL_URL = "ImageOriginalUrl";
        public static final String COLUMN_IMAGE_THUMB_URL = "ImageThumbUrl";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_VOTES = "votes";
        public static final String COLUMN_COMMENTS = "comments";
        /**
         * Both failure columns are added by ALTER TABLE as nullable VARCHAR(20), so they exist
         * only after update1 has run and are NULL in older rows.
         */
        public static final String COLUMN_FAVOR_FAIL = "favor_fail";
        public static final String COLUMN_CANCEL_FAVOR_FAIL = "cancel_favor_fail";
    }

    /**
     * The user's own comments; created by update1 and, unlike the next two tables, has no user_id
     * or avatar column.
     */
    public static final class TableMyCommentsFroum {
        public static final String TABLE_NAME = "myCommentsFroum";

        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_COMMENT_ID = "comment_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_VOTES = "votes";
        public static final String COLUMN_ARTICLE_ID = "article_id";
        public static final String COLUMN_ARTICLE_IMAGE = "article_image";
        public static final String COLUMN_TIME = "time";
    }

    /**
     * Created by update1 with the same columns as the wonderful-comments table.
     */
    public static final class TableNewCommentsFroum {
        public static final String TABLE_NAME = "newCommentsFroum";

        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_COMMENT_ID = "comment_id";
        public static final String COLUMN_USERID = "user_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_VOTES = "votes";
        public static final String COLUMN_ARTICLE_ID = "article_id";
        public static final String COLUMN_ARTICLE_IMAGE = "article_image";
        public static final String COLUMN_TIME = "time";
    }

    /**
     * Same layout as the new-comments table, including user_id and avatar.
     */
    public static final class TableWonderfulCommentsFroum {
        public static final String TABLE_NAME = "wonderfulCommentsFroum";

        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_COMMENT_ID = "comment_id";
        public static final String COLUMN_USERID = "user_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_VOTES = "votes";
        public static final String COLUMN_ARTICLE_ID = "article_id";
        public static final String COLUMN_ARTICLE_IMAGE = "article_image";
        public static final String COLUMN_TIME = "time";
    }

    /**
     * Vote records keyed by user name, comment id and article id; created by update1.
     */
    public static final class TableVoteFroum {
        public static final String TABLE_NAME = "voteFroum";

        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_COMMENT_ID = "comment_id";
        public static final String COLUMN_ARTICLE_ID = "article_id";
    }

    /**
     * Channel list; the constants map to the plain columns "name", "id" and "number", and the
     * table is created by update2.
     */
    public static final class TableSwitchChannelFroum {
        public static final String TABLE_NAME = "switchChannel";

        public static final String COLUMN_CHANNEL_NAME = "name";
        public static final String COLUMN_CHANNEL_ID = "id";
        public static final String COLUMN_CHANNEL_NUM = "number";
    }
}

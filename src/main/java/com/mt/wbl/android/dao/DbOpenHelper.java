/*
 * Opens one SQLite database per signed-in user and defines the schema that every DAO in this
 * package works through. The file name comes from the current user name when the singleton is
 * first built. Every DAO constructor fetches that same instance, so they all share one connection
 * and one file. onCreate lays down all sixteen tables at version 2, and the string constants name
 * those tables and columns so the DAOs and the schema agree. closeDB closes the connection and
 * drops the singleton, so the next getInstance opens the file for whichever user is current then.
 */
package com.mt.wbl.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mt.wbl.android.app.HXSDKHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on existing files,
     * while a new file is built by onCreate straight at this version.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The single shared helper. It is null until the first getInstance call and becomes null again
     * after closeDB.
     */
    private static DbOpenHelper instance;

    /**
     * Profile columns keyed by uqid; every column, including version, is TEXT.
     */
    public static final String USER_INFO_TABLE = "user";
    public static final String USER_INFO_COLUMN_NAME_UQID = "uqid";
    public static final String USER_INFO_COLUMN_NAME_MOBILE = "mobile";
    public static final String USER_INFO_COLUMN_NAME_AVATAR = "avatar";
    public static final String USER_INFO_COLUMN_NAME_GENDER = "gender";
    public static final String USER_INFO_COLUMN_NAME_NICKNAME = "nickname";
    public static final String USER_INFO_COLUMN_NAME_CITY = "city";
    public static final String USER_INFO_COLUMN_NAME_AREA = "area";
    public static final String USER_INFO_COLUMN_NAME_ABOUT_ME = "about_me";
    public static final String USER_INFO_COLUMN_NAME_VERSION = "version";
    public static final String USER_INFO_COLUMN_NAME_COVER = "cover";

    /**
     * Account rows keyed by uqid.
     */
    public static final String USERS_TABLE = "users";
    public static final String USERS_COLUMN_NAME_UQID = "uqid";
    public static final String USERS_COLUMN_NAME_MOBILE = "mobile";
    public static final String USERS_COLUMN_NAME_PASSWORD = "password";
    public static final String USERS_COLUMN_NAME_TOKEN = "token";

    /**
     * Contact rows keyed by username; FriendDao reads them into a map under the same key.
     */
    public static final String DIS_FRIEND_TABLE = "friend";
    public static final String DIS_FRIEND_COLUMN_NAME_USERNAME = "username";
    public static final String DIS_FRIEND_COLUMN_NAME_NICK = "nick";
    public static final String DIS_FRIEND_COLUMN_NAME_AVATAR = "avatar";

    /**
     * Invite message rows with an auto-incrementing integer id; status and isInviteFromMe are
     * INTEGER columns and the rest are TEXT.
     */
    public static final String DIS_INVITE_MSG_TABLE = "new_friends_msgs";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_ID = "id";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_FROM = "username";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_GROUP_ID = "groupid";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_GROUP_Name = "groupname";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_REASON = "reason";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_STATUS = "status";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";
    public static final String DIS_INVITE_MSG_COLUMN_NAME_TIME = "time";


    /**
     * This table has no key. FriendDao reads only its first row, where each column holds several
     * entries joined by '$'.
     */
    public static final String DIS_PREF_TABLE = "pref";
    public static final String DIS_PREF_COLUMN_NAME_GROUPS = "disabled_groups";
    public static final String DIS_PREF_COLUMN_NAME_IDS = "disabled_ids";

    /**
     * Contact list rows keyed by uqid. The title column stores the strings "true" or "false", and
     * version is TEXT even though ItemDao reads it with getInt.
     */
    public static final String ML_ITEM_TABLE = "item";
    public static final String ML_ITEM_COLUMN_NAME_UQID = "uqid";
    public static final String ML_ITEM_COLUMN_NAME_NICKNAME = "nickname";
    public static final String ML_ITEM_COLUMN_NAME_AVATAR = "avatar";
    public static final String ML_ITEM_COLUMN_NAME_SIGN = "sign";
    public static final String ML_ITEM_COLUMN_NAME_PINYIN = "pinyin";
    public static final String ML_ITEM_COLUMN_NAME_ISTITLE = "title";
    public static final String ML_ITEM_COLUMN_NAME_VERSION = "version";

    public static final String FRIEND_REQUEST_TABLE = "friend_request";
    public static final String FRIEND_REQUEST_COLUMN_NAME_UQID = "uqid";
    public static final String FRIEND_REQUEST_COLUMN_NAME_NICKNAME = "nickname";
    public static final String FRIEND_REQUEST_COLUMN_NAME_TIME = "time";
    public static final String FRIEND_REQUEST_COLUMN_NAME_AVATAR = "avatar";
    public static final String FRIEND_REQUEST_COLUMN_NAME_STATUS = "status";

    /**
     * Activity detail columns. act_id is the INTEGER primary key and created_at, is_delete and
     * is_top are INTEGER. The rest are TEXT, including columns that DetailsDao reads back as
     * numbers.
     */
    public static final String DETAILS_TABLE = "details";
    public static final String DETAILS_COLUMN_NAME_ACT_ID = "act_id";
    public static final String DETAILS_COLUMN_NAME_HOST_UQID = "host_uqid";
    public static final String DETAILS_COLUMN_NAME_HOST_AVATAR = "host_avatar";
    public static final String DETAILS_COLUMN_NAME_HOST_NICKNAME = "host_nickname";
    public static final String DETAILS_COLUMN_NAME_ACT_TIME = "act_time";
    public static final String DETAILS_COLUMN_NAME_ACT_DATE = "act_date";
    public static final String DETAILS_COLUMN_NAME_REPEAT_TIME = "repeat_time";
    public static final String DETAILS_COLUMN_NAME_TITLE = "title";
    public static final String DETAILS_COLUMN_NAME_VOICE = "voice";
    public static final String DETAILS_COLUMN_NAME_VOICE_LENGTH = "voice_length";
    public static final String DETAILS_COLUMN_NAME_PAY_METHOD = "pay_method";
    public static final String DETAILS_COLUMN_NAME_PAYER_UQID = "payer_uqid";
    public static final String DETAILS_COLUMN_NAME_PAYER_AVATAR = "payer_avatar";
    public static final String DETAILS_COLUMN_NAME_PAYER_NICKNAME = "payer_nickname";
    public static final String DETAILS_COLUMN_NAME_ATTENDEES = "attendees";
    public static final String DETAILS_COLUMN_NAME_LONGITUDE = "longitude";
    public static final String DETAILS_COLUMN_NAME_LATITUDE = "latitude";
    public static final String DETAILS_COLUMN_NAME_ADDRESS = "address";
    public static final String DETAILS_COLUMN_NAME_GROUP_ID = "group_id";
    public static final String DETAILS_COLUMN_NAME_CREATED_AT = "created_at";
    public static final String DETAILS_COLUMN_NAME_IS_DELETE = "is_delete";
    public static final String DETAILS_COLUMN_NAME_IS_TOP = "is_top";

    /**
     * Day activity rows keyed by the TEXT id column.
     */
    public static final String DAY_ACTIVITY_TABLE = "dayactivity";
    public static final String DAY_ACTIVITY_COLUMN_NAME_TITLE = "title";
    public static final String DAY_ACTIVITY_COLUMN_NAME_DATE = "date";
    public static final String DAY_ACTIVITY_COLUMN_NAME_ID = "id";


    // 活动提醒
    public static final String REMIND_TABLE = "remind";
    /**
     * Reminder rows keyed by act_id, which here is a TEXT column, unlike the INTEGER act_id of the
     * details table.
     */
    public static final String REMIND_COLUMN_NAME_ACT_ID = "act_id";
    public static final String REMIND_COLUMN_NAME_ACT_TIME = "act_time";
    public static final String REMIND_COLUMN_NAME_REPEAT_TYPE = "repeat_type";
    public static final String REMIND_COLUMN_NAME_REMIND_TYPE = "remind_type";

    // 会话置顶
    public static final String TOP_USER_TABLE = "top_user";
    /**
     * Pinned conversation rows keyed by username.
     */
    public static final String TOP_USER_COLUMN_NAME_TIME = "time";
    public static final String TOP_USER_COLUMN_NAME_IS_GROUP = "is_group";
    public static final String TOP_USER_COLUMN_NAME_USERNAME = "username";

    // 黑名单
    public static final String BLACK_LIST_TABLE = "blacklist";
    /**
     * Blacklist rows keyed by uqid; status is TEXT even though BlackListDao writes and reads it as
     * an int.
     */
    public static final String BLACK_LIST_COLUMN_NAME_UQID = "uqid";
    public static final String BLACK_LIST_COLUMN_NAME_STATUS = "status";

    /**
     * The tag and stag tables share one shape: a TEXT id key and a tag name.
     */
    public static final String TAG_TABLE = "tag";
    public static final String TAG_COLUMN_NAME_ID = "id";
    public static final String TAG_COLUMN_NAME_TAG_NAME = "tag_name";

    public static final String STAG_TABLE = "stag";
    public static final String STAG_COLUMN_NAME_ID = "id";
    public static final String STAG_COLUMN_NAME_TAG_NAME = "tag_name";

    /**
     * Search history keyed by the search text itself, so each distinct text has at most one row.
     */
    public static final String SEARCH_HISTORY_TABLE = "search_history";
    public static final String SEARCH_HISTORY_COLUMN_NAME_NAME = "name";
    public static final String SEARCH_HISTORY_COLUMN_NAME_TIME = "time";

    /**
     * Rows keyed by id, with status and act_id, all of them TEXT.
     */
    public static final String MI_MESSAGE_TABLE = "mi_message";
    public static final String MI_MESSAGE_COLUMN_NAME_ID = "id";
    public static final String MI_MESSAGE_COLUMN_NAME_STATUS = "status";
    public static final String MI_MESSAGE_COLUMN_NAME_ACT_ID = "act_id";

    /**
     * getDbName runs only here, so the file is fixed for the life of this helper even if the user
     * name changes later. A null cursor factory gives the default cursors.
     */
    private DbOpenHelper(Context context) {
        super(context, getDbName(), null, DATABASE_VERSION);
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards; any context
     * passed on later calls is ignored. Keeping the application context instead of the caller's
     * context stops the helper from holding on to an Activity.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Names the file after the user name reported by HXSDKHelper. For example, the user name
     * "u100" gives "u100_wbl.db", and a null user name gives "null_wbl.db".
     */
    private static String getDbName() {
        return HXSDKHelper.getInstance().getUserName() + "_wbl.db";
    }

    /**
     * SQLiteOpenHelper runs this only when the file is first opened and has no version yet. Adding
     * a table here therefore never reaches databases that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + USER_INFO_TABLE + " (" +
                USER_INFO_COLUMN_NAME_UQID + " TEXT PRIMARY KEY" + ", " +
                USER_INFO_COLUMN_NAME_MOBILE + " TEXT" + ", " +
                USER_INFO_COLUMN_NAME_AVATAR + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_GENDER + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_NICKNAME + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_CITY + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_AREA + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_ABOUT_ME + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_VERSION + " TEXT" + "," +
                USER_INFO_COLUMN_NAME_COVER + " TEXT" + ");");


        db.execSQL("CREATE TABLE " + USERS_TABLE + " (" +
                USERS_COLUMN_NAME_UQID + " TEXT PRIMARY KEY" + ", " +
                USERS_COLUMN_NAME_MOBILE + " TEXT" + ", " +
                USERS_COLUMN_NAME_PASSWORD + " TEXT" + "," +
                USERS_COLUMN_NAME_TOKEN + " TEXT" + ");");


        db.execSQL("CREATE TABLE " + DIS_FRIEND_TABLE + " (" +
                DIS_FRIEND_COLUMN_NAME_NICK + " TEXT" + ", " +
                DIS_FRIEND_COLUMN_NAME_AVATAR + " TEXT" + ", " +
                DIS_FRIEND_COLUMN_NAME_USERNAME + " TEXT PRIMARY KEY" + ");");

        // With AUTOINCREMENT, SQLite never hands out the same id twice, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + DIS_INVITE_MSG_TABLE + " (" +
                DIS_INVITE_MSG_COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_FROM + " TEXT" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_GROUP_ID + " TEXT" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_GROUP_Name + " TEXT" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_REASON + " TEXT" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_STATUS + " INTEGER" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_ISINVITEFROMME + " INTEGER" + ", " +
                DIS_INVITE_MSG_COLUMN_NAME_TIME + " TEXT" + "); ");



        db.execSQL("CREATE TABLE " + DIS_PREF_TABLE + " (" +
                DIS_PREF_COLUMN_NAME_GROUPS + " TEXT" + ", " +
                DIS_PREF_COLUMN_NAME_IDS + " TEXT" + ");");

        db.execSQL("CREATE TABLE " + ML_ITEM_TABLE + " (" +
                ML_ITEM_COLUMN_NAME_UQID + " TEXT PRIMARY KEY" + ", " +
                ML_ITEM_COLUMN_NAME_NICKNAME + " TEXT" + ", " +
                ML_ITEM_COLUMN_NAME_AVATAR + " TEXT" + ", " +
                ML_ITEM_COLUMN_NAME_SIGN + " TEXT" + ", " +
                ML_ITEM_COLUMN_NAME_PINYIN + " TEXT" + ", " +
                ML_ITEM_COLUMN_NAME_ISTITLE + " TEXT" + ", " +
                ML_ITEM_COLUMN_NAME_VERSION + " TEXT" + "); ");

        db.execSQL("CREATE TABLE " + FRIEND_REQUEST_TABLE + " (" +
                FRIEND_REQUEST_COLUMN_NAME_UQID + " TEXT PRIMARY KEY" + ", " +
                FRIEND_REQUEST_COLUMN_NAME_NICKNAME + " TEXT" + ", " +
                FRIEND_REQUEST_COLUMN_NAME_TIME + " TEXT" + "," +
                FRIEND_REQUEST_COLUMN_NAME_AVATAR + " TEXT" + "," +
                FRIEND_REQUEST_COLUMN_NAME_STATUS + " TEXT" + ");");


        // Declaring act_id as INTEGER PRIMARY KEY makes it the table's rowid, so it can only hold
        // integers. A bound text such as "42" is converted to 42 and compared as a number.
        db.execSQL("CREATE TABLE " + DETAILS_TABLE + " (" +
                DETAILS_COLUMN_NAME_ACT_ID + " INTEGER PRIMARY KEY" + ", " +
                DETAILS_COLUMN_NAME_HOST_UQID + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_HOST_AVATAR + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_HOST_NICKNAME + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_ACT_TIME + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_ACT_DATE + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_REPEAT_TIME + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_TITLE + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_VOICE + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_VOICE_LENGTH + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_PAY_METHOD + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_PAYER_UQID + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_PAYER_AVATAR + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_PAYER_NICKNAME + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_ATTENDEES + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_LONGITUDE + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_LATITUDE + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_ADDRESS + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_GROUP_ID + " TEXT" + ", " +
                DETAILS_COLUMN_NAME_CREATED_AT + " INTEGER" + ", " +
                DETAILS_COLUMN_NAME_IS_DELETE + " INTEGER" + ", " +
                DETAILS_COLUMN_NAME_IS_TOP + " INTEGER" + "); ");



        db.execSQL("CREATE TABLE " + REMIND_TABLE + " (" +
                REMIND_COLUMN_NAME_ACT_ID + " TEXT PRIMARY KEY" + ", " +
                REMIND_COLUMN_NAME_ACT_TIME + " TEXT" + ", " +
                REMIND_COLUMN_NAME_REPEAT_TYPE + " TEXT" + ", " +
                REMIND_COLUMN_NAME_REMIND_TYPE + " TEXT" + ");");

        db.execSQL("CREATE TABLE " + TOP_USER_TABLE + " (" +
                TOP_USER_COLUMN_NAME_TIME + " TEXT" + ", " +
                TOP_USER_COLUMN_NAME_IS_GROUP + " TEXT" + ", " +
                TOP_USER_COLUMN_NAME_USERNAME + " TEXT PRIMARY KEY" + ");");

        db.execSQL("CREATE TABLE " + BLACK_LIST_TABLE + " (" +
                BLACK_LIST_COLUMN_NAME_UQID + " TEXT PRIMARY KEY" + ", " +
                BLACK_LIST_COLUMN_NAME_STATUS + " TEXT" + ");");


        db.execSQL("CREATE TABLE " + TAG_TABLE + " (" +
                TAG_COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ", " +
                TAG_COLUMN_NAME_TAG_NAME + " TEXT" + ");");

        db.execSQL("CREATE TABLE " + STAG_TABLE + " (" +
                STAG_COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ", " +
                STAG_COLUMN_NAME_TAG_NAME + " TEXT" + ");");


        db.execSQL("CREATE TABLE " + SEARCH_HISTORY_TABLE + " (" +
                SEARCH_HISTORY_COLUMN_NAME_NAME + " TEXT PRIMARY KEY" + ", " +
                SEARCH_HISTORY_COLUMN_NAME_TIME + " TEXT" + ");");

        // The key column id is declared last here; DayActivityDao's replace matches rows on it.
        db.execSQL("CREATE TABLE " + DAY_ACTIVITY_TABLE + " (" +
                DAY_ACTIVITY_COLUMN_NAME_TITLE + " TEXT" + ", " +
                DAY_ACTIVITY_COLUMN_NAME_DATE + " TEXT" + ", " +
                DAY_ACTIVITY_COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ");");

        db.execSQL("CREATE TABLE " + MI_MESSAGE_TABLE + " (" +
                MI_MESSAGE_COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ", " +
                MI_MESSAGE_COLUMN_NAME_STATUS + " TEXT" + " , " +
                MI_MESSAGE_COLUMN_NAME_ACT_ID + " TEXT" + ");");



    }

    /**
     * Runs no statements, so raising DATABASE_VERSION leaves every existing table exactly as it
     * was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the shared connection and clears the singleton. Getting the writable database first
     * may open the file just to close it. Any failure is only printed, so the singleton is still
     * cleared.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that the next getInstance builds a new helper, which reads the user name
            // again and may open a different user's file. DAOs built before this still hold the
            // old helper.
            instance = null;
        }
    }
}

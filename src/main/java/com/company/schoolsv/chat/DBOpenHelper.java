/*
 * Keeps a local SQLite cache of chat users and received chat messages in two tables, user and
 * immessage, which onCreate builds together the first time the database file is opened. Each write
 * method gets the writable database, fills a ContentValues with the given strings and inserts or
 * updates rows. Each read method queries one table, maps every cursor row into a bean, and closes
 * the cursor before returning the list. Because the user table has no unique key, choosing between
 * insert and update is left to the caller, which can ask isUserExist first.
 */
package com.company.schoolsv.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.bean.ChatUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库缓存管理类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * The name and version go straight to SQLiteOpenHelper, which compares the version with the
     * one stored in the file to decide whether onCreate or onUpgrade runs.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so both tables
     * are created in the same pass.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createUserDb(sqLiteDatabase);
        createMessageDb(sqLiteDatabase);
    }

    /***
     * 创建用户本地数据库
     *
     * @param sqLiteDatabase
     */
    public void createUserDb(SQLiteDatabase sqLiteDatabase) {
        // username has no unique constraint, so calling insert twice with the same account stores
        // two rows.
        sqLiteDatabase.execSQL("create table user(id integer primary key autoincrement,nickname varchar(20),avatarurl varchar(50),username varchar(20))");
    }

    /**
     * 创建消息接收内容存储本地库
     *
     * @param sqLiteDatabase
     */
    public void createMessageDb(SQLiteDatabase sqLiteDatabase) {
        // Every column except id is text, so publictime is stored and compared as a string, not as
        // a number or date.
        sqLiteDatabase.execSQL("create table immessage(id integer primary key autoincrement,conversationId varchar(20),messageId varchar(100),username varchar(20),messagetext varchar(500),publictime varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * 插入用户信息到本地数据库
     *
     * @param nickname  用户名称（呢称）
     * @param avatarurl 用户头像地址
     * @param username  用户账号（从服务端返回的）
     */
    public void insert(String nickname, String avatarurl, String username) {
        // The first call to getWritableDatabase on a fresh install is what triggers onCreate and
        // builds the tables.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname", nickname);
        contentValues.put("avatarurl", avatarurl);
        contentValues.put("username", username);

        sqLiteDatabase.insert("user", null, contentValues);
    }

    /**
     * 更新用户信息到本地数据库
     *
     * @param nickname  用户名称（呢称）
     * @param avatarurl 用户头像地址
     * @param username  用户账号（从服务端返回的）
     */
    public void update(String nickname, String avatarurl, String username) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname", nickname);
        contentValues.put("avatarurl", avatarurl);
        contentValues.put("username", username);
        // The where clause matches on username, so every row with that account is rewritten, and
        // username is set to the value it already has; if no row matches, zero rows change and
        // nothing is inserted.
        sqLiteDatabase.update("user", contentValues, "username=?", new String[]{username});
    }

    /**
     * 存储消息记录
     *
     * @param conversationId 该条消息所属会话的标记
     * @param messageId      该条消息的messageid
     * @param username       消息发送人的账号
     * @param messagetext    消息的内容
     * @param publictime     消息的时间
     */
    public void insertMessage(String conversationId, String messageId, String username, String
            messagetext, String publictime) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("conversationId", conversationId);
        contentValues.put("messageId", messageId);
        contentValues.put("username", username);
        contentValues.put("messagetext", messagetext);
        contentValues.put("publictime", publictime);
        // messageId is not checked against stored rows, so saving the same message twice leaves
        // two rows.
        sqLiteDatabase.insert("immessage", null, contentValues);
    }


    /**
     * 获取当前库中的所有数据
     */
    public List<ChatUserBean> findAll() {
        List<ChatUserBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // A null selection returns every row in the table; the integer id comes back through
        // getString as text, for example 3 becomes "3".
        Cursor cursor = sqLiteDatabase.query("user", new String[]{"id", "nickname", "avatarurl", "username"}, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String avatarurl = cursor.getString(cursor.getColumnIndex("avatarurl"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            ChatUserBean chatUserBean = new ChatUserBean(id, nickname, avatarurl, username);
            list.add(chatUserBean);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取指定会话的所有消息
     *
     * @param conversationId 会话标记
     */
    public List<ChatMessageBean> findAllMessage(String conversationId) {
        List<ChatMessageBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // conversationId is bound through selectionArgs rather than concatenated into SQL, and no
        // orderBy is given, so the query itself does not fix the row order.
        Cursor cursor = sqLiteDatabase.query("immessage", new String[]{"conversationId", "messageId", "username",
                "messagetext", "publictime"}, "conversationId=?", new String[]{conversationId}, null, null, null);
        while (cursor.moveToNext()) {
            // The table's own id column is not selected, so the bean's first argument receives the
            // conversationId.
            String id = cursor.getString(cursor.getColumnIndex("conversationId"));
            String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String messagetext = cursor.getString(cursor.getColumnIndex("messagetext"));
            String publictime = cursor.getString(cursor.getColumnIndex("publictime"));
            ChatMessageBean chatMessageBean = new ChatMessageBean(id, messageId, username, messagetext, publictime);
            list.add(chatMessageBean);
        }
        cursor.close();
        return list;
    }

    /**
     * Gives true when at least one user row has this username, so two duplicate rows for the same
     * account still give true, and an empty table gives false.
     */
    public boolean isUserExist(String username) {
        List<String> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("user", new String[]{"username"}, "username=?", new String[]{username},
                null, null, null);
        while (cursor.moveToNext()) {
            String usernamequery = cursor.getString(cursor.getColumnIndex("username"));
            list.add(usernamequery);
        }
        cursor.close();

        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}

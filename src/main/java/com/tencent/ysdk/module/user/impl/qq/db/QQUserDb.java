/*
 * Keeps QQ login records and cached persons in one SQLite file through a single helper, which is
 * rebuilt whenever the framework hands back a different application context. Both tables are keyed
 * by open_id, and both writers replace any row with the same open_id, so each user has at most one
 * row per table. Every static entry point goes through get(), and each read opens its own cursor,
 * which try-with-resources closes.
 */
package com.tencent.ysdk.module.user.impl.qq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.impl.PersonInfoRecord;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;

/**
 * The QQ module's SQLite store: the login records (the last one saved is the one read back) and
 * the cache of persons from user info answers.
 */
public class QQUserDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "ysdk_qq_user.db";
    private static final String LOGIN_TABLE = "qq_login_info";
    private static final String PERSON_TABLE = "qq_person_info";
    /**
     * Shared by every static method; get() replaces it instead of reusing a helper built on
     * another context.
     */
    private static QQUserDb instance;

    /**
     * Used only in get(), where it is compared by reference with the framework's current context.
     */
    private final Context context;

    private QQUserDb(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls build a single helper; a different context object,
     * even an equal one, makes a new helper over the same file name.
     */
    private static synchronized QQUserDb get() {
        Context context = FrameworkManager.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new QQUserDb(context);
        }
        return instance;
    }

    /**
     * Runs only when the file does not exist yet; the open_id primary keys are what let
     * CONFLICT_REPLACE act as an upsert.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + LOGIN_TABLE + " (open_id TEXT PRIMARY KEY, access_token TEXT,"
                + " access_token_expire INTEGER, pay_token TEXT, pay_token_expire INTEGER, pf TEXT, pf_key TEXT,"
                + " reg_channel TEXT, user_type INTEGER, create_timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + PERSON_TABLE + " (open_id TEXT PRIMARY KEY, nick_name TEXT, gender TEXT,"
                + " picture_small TEXT, picture_middle TEXT, picture_large TEXT, province TEXT, city TEXT, country TEXT)");
    }

    /**
     * Left empty; while the constructor keeps passing version 1, the helper never calls this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The last saved record, or an empty one when none is stored. */
    public static QQUserLoginRet readLastLoginRet() {
        // With no row, the new object is returned as it was created, so callers get its default
        // fields and never null.
        QQUserLoginRet ret = new QQUserLoginRet();
        // A replaced row gets a new rowid, so the highest rowid is the last one saved.
        try (Cursor c = get().getReadableDatabase().query(LOGIN_TABLE, null, null, null, null, null,
                "rowid DESC", "1")) {
            if (c.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so a table without these columns fails here instead of reading the wrong slots.
                ret.open_id = c.getString(c.getColumnIndexOrThrow("open_id"));
                ret.accessToken = c.getString(c.getColumnIndexOrThrow("access_token"));
                ret.accessTokenExpire = c.getLong(c.getColumnIndexOrThrow("access_token_expire"));
                ret.payToken = c.getString(c.getColumnIndexOrThrow("pay_token"));
                ret.payTokenExpire = c.getLong(c.getColumnIndexOrThrow("pay_token_expire"));
                ret.pf = c.getString(c.getColumnIndexOrThrow("pf"));
                ret.pf_key = c.getString(c.getColumnIndexOrThrow("pf_key"));
                ret.setRegChannel(c.getString(c.getColumnIndexOrThrow("reg_channel")));
                ret.setUserType(c.getInt(c.getColumnIndexOrThrow("user_type")));
                ret.create_timestamp = c.getLong(c.getColumnIndexOrThrow("create_timestamp"));
            }
        }
        return ret;
    }

    /**
     * Example: saving A, then B, then A again leaves A with the highest rowid, so readLastLoginRet
     * returns A.
     */
    public static void saveLoginRet(QQUserLoginRet ret) {
        ContentValues values = new ContentValues();
        values.put("open_id", ret.open_id);
        values.put("access_token", ret.accessToken);
        values.put("access_token_expire", ret.accessTokenExpire);
        values.put("pay_token", ret.payToken);
        values.put("pay_token_expire", ret.payTokenExpire);
        values.put("pf", ret.pf);
        values.put("pf_key", ret.pf_key);
        values.put("reg_channel", ret.getRegChannel());
        values.put("user_type", ret.getUserType());
        values.put("create_timestamp", ret.create_timestamp);
        get().getWritableDatabase().insertWithOnConflict(LOGIN_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Empties the store: login records and cached persons. */
    public static void clear() {
        // Only the rows go and the tables stay, so later saves work without onCreate running
        // again.
        SQLiteDatabase db = get().getWritableDatabase();
        db.delete(LOGIN_TABLE, null, null);
        db.delete(PERSON_TABLE, null, null);
    }

    /**
     * Called from QQUserInfoRequest.parse for each successful answer that has a person, so the
     * cache holds the latest profile saved for each open_id.
     */
    public static void saveUserInfo(PersonInfo person) {
        ContentValues values = new ContentValues();
        values.put("open_id", person.openId);
        values.put("nick_name", person.nickName);
        values.put("gender", person.gender);
        values.put("picture_small", person.pictureSmall);
        values.put("picture_middle", person.pictureMiddle);
        values.put("picture_large", person.pictureLarge);
        values.put("province", person.province);
        values.put("city", person.city);
        values.put("country", person.country);
        get().getWritableDatabase().insertWithOnConflict(PERSON_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The cached person of openId, or null. */
    public static PersonInfoRecord queryUserInfo(String openId) {
        // A null openId is bound as an empty string because Android rejects null bind arguments;
        // it then matches only a row stored with an empty open_id.
        try (Cursor c = get().getReadableDatabase().query(PERSON_TABLE, null, "open_id = ?",
                new String[] {openId == null ? "" : openId}, null, null, null)) {
            // With no cached row this returns null, so callers must check before reading fields.
            if (!c.moveToFirst()) {
                return null;
            }
            PersonInfoRecord person = new PersonInfoRecord();
            person.openId = c.getString(c.getColumnIndexOrThrow("open_id"));
            person.nickName = c.getString(c.getColumnIndexOrThrow("nick_name"));
            person.gender = c.getString(c.getColumnIndexOrThrow("gender"));
            person.pictureSmall = c.getString(c.getColumnIndexOrThrow("picture_small"));
            person.pictureMiddle = c.getString(c.getColumnIndexOrThrow("picture_middle"));
            person.pictureLarge = c.getString(c.getColumnIndexOrThrow("picture_large"));
            person.province = c.getString(c.getColumnIndexOrThrow("province"));
            person.city = c.getString(c.getColumnIndexOrThrow("city"));
            person.country = c.getString(c.getColumnIndexOrThrow("country"));
            return person;
        }
    }
}

/*
 * Opens the app's local SQLite database through SQLiteOpenHelper and creates five tables whose
 * columns are all text the first time the file is made. The one-argument constructor uses the
 * fixed name and version. The others chain down to the four-argument one, so callers can choose
 * another file name or version. onUpgrade drops every table and then calls onCreate, so any
 * version change discards all stored rows.
 */
package com.jalvero.mobileapproval.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvero.mobileapproval.utils.GTConstants;

public class DBHelper extends SQLiteOpenHelper implements GTConstants {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened, which empties every table.
     */
    private static final int DATABASE_VERSION = 3;//升级
    private static final String DATABASE_NAME = "jalvero.db";//数据库的名字

    /**
     * 使用默认数据库名字和版本的构造函数
     *
     * @param context
     *   上下文
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 构造函数的例化
     *
     * @param context
     *   上下文
     * @param name
     *   数据库的名字
     * @param factory
     *   CursorFactory...
     * @param version
     *   数据库的版本
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * 有参的构造函数
     *
     * @param context
     *   上下文
     * @param name
     *   数据库的名字
     * @param version
     *   数据库的版本
     */
    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);

    }

    /**
     * 有参的构造函数
     *
     * @param context
     *   上下文
     * @param name
     *   数据库的名字
     */
    public DBHelper(Context context, String name) {
        // Chains through the three-argument constructor with a null cursor factory and the default
        // version, so only the file name differs from the defaults.
        this(context, name, DATABASE_VERSION);

    }

    /**
     * 创建的数据库表，是在第一次创建数据库的时候调用
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //根据id查询密码
        String searchKeyTable = "create table userTable  (id text,name text,pwd text)";
        // No table declares a primary key or unique constraint, so inserting the same id twice
        // stores two rows.
        db.execSQL(searchKeyTable);//执行语句
        //个人密码设置
        String privatePWDTable = "create table privatePWDTable  (id text,pwd1 text,pwd2 text,pwd3 text,pwd4 text,enable text)";
        db.execSQL(privatePWDTable);
        //json数据库
        String jsonTable = "create table jsonTable  (id text,json text)";
        db.execSQL(jsonTable);
        //手机通讯录数据库表
        String phoneTable = "create table phoneTable  (id text,phoneId text,name text,phoneNumber text,groupName text,groupId text)";
        db.execSQL(phoneTable);
        //手机通讯录分组表
        String PhoneTypeTable = "create table phoneGroup  (id text,groupName text)";
        db.execSQL(PhoneTypeTable);

    }

    /**
     * 更新数据库时调用的内容，如果数据库的版本在升级的时候，就会调用该内容
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * 删除所有旧表后重新创建
         */
        db.execSQL("DROP TABLE IF EXISTS userTable");
        db.execSQL("DROP TABLE IF EXISTS privatePWDTable");
        db.execSQL("DROP TABLE IF EXISTS jsonTable");
        db.execSQL("DROP TABLE IF EXISTS phoneTable");
        db.execSQL("DROP TABLE IF EXISTS phoneGroup");
        // Runs after the drops so the rebuilt schema matches a fresh install, whatever oldVersion
        // was.
        onCreate(db);

    }


}

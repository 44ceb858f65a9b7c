/*
 * Stores address-book groups and their member contacts in two SQLite tables reached through
 * DBHelper, and each member row also holds a copy of its group's name. One instance is shared
 * through getInstance. Every method is synchronized on it, so calls from several threads run one
 * at a time. Changes to a group touch both tables, so the copied names and the member rows follow
 * the group.
 */
package com.jalvero.mobileapproval.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据库操作类：通讯录分组(phoneGroup)和分组成员(phoneTable)。
 * 单例，保存 Application Context；方法加锁，可在 AsyncTask 后台线程调用。
 */
public class DBManager implements GTConstants {
    private static DBManager instance = null;
    private DBHelper helper;

    private DBManager(Context context) {
        // Only the application context is kept, and a later getInstance with another context
        // returns this first instance unchanged.
        helper = new DBHelper(context.getApplicationContext());
    }

    /**
     * 获取DBManager实例
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * 查询全部分组，按添加顺序；每项的 groupId 为分组 id
     */
    public synchronized List<SortModel> searchAllPhoneGroup() {
        List<SortModel> list = new ArrayList<SortModel>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by rowid gives insertion order. Columns are read by index in projection order,
        // id then groupName.
        Cursor c = db.query(PHONE_GROUP_TABLE, new String[]{"id", "groupName"}, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            SortModel sm = new SortModel();
            sm.setGroupId(c.getString(0));
            sm.setGroupName(c.getString(1));
            list.add(sm);
        }
        c.close();
        return list;
    }

    /**
     * 添加分组
     */
    public synchronized void addPhoneGroup(String groupName) {
        ContentValues cv = new ContentValues();
        // A random UUID becomes the group id. Names are not checked for duplicates here.
        cv.put("id", UUID.randomUUID().toString());
        cv.put("groupName", groupName);
        helper.getWritableDatabase().insert(PHONE_GROUP_TABLE, null, cv);
    }

    /**
     * 修改分组名称，分组成员里保存的分组名称一起修改
     */
    public synchronized void updatePhoneGroup(String groupId, String groupName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("groupName", groupName);
        db.update(PHONE_GROUP_TABLE, cv, "id = ?", new String[]{groupId});
        // Member rows carry their own groupName copy, so the same ContentValues also updates every
        // member of the group.
        db.update(PHONE_TABLE, cv, "groupId = ?", new String[]{groupId});
    }

    /**
     * 删除分组及其成员
     */
    public synchronized void deletePhoneGroupById(String groupId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(PHONE_GROUP_TABLE, "id = ?", new String[]{groupId});
        // Members are matched by groupId, so an unknown id removes nothing from either table.
        db.delete(PHONE_TABLE, "groupId = ?", new String[]{groupId});
    }

    /**
     * 查询分组下的联系人，按添加顺序
     */
    public synchronized List<SortModel> searchAllPhone(String groupId) {
        List<SortModel> list = new ArrayList<SortModel>();
        Cursor c = helper.getReadableDatabase().query(PHONE_TABLE,
                new String[]{"id", "phoneId", "name", "phoneNumber", "groupName", "groupId"},
                "groupId = ?", new String[]{"" + groupId}, null, null, "rowid");
        while (c.moveToNext()) {
            SortModel sm = new SortModel();
            // Indexes 0 to 5 follow the projection order above.
            sm.setId(c.getString(0));
            sm.setPhoneId(c.getString(1));
            sm.setName(c.getString(2));
            sm.setPhoneNumber(c.getString(3));
            sm.setGroupName(c.getString(4));
            sm.setGroupId(c.getString(5));
            list.add(sm);
        }
        c.close();
        return list;
    }

    /**
     * 添加联系人到各自的分组
     */
    public synchronized void addPhone(List<SortModel> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole batch runs in one transaction, so an exception before setTransactionSuccessful
        // rolls back every row. insert reports a failed row by returning -1 rather than throwing.
        // An empty list commits nothing.
        db.beginTransaction();
        try {
            for (SortModel sm : list) {
                ContentValues cv = new ContentValues();
                // Each row gets a new UUID while phoneId keeps the contact id, so adding the same
                // contact twice gives two rows.
                cv.put("id", UUID.randomUUID().toString());
                cv.put("phoneId", sm.getPhoneId());
                cv.put("name", sm.getName());
                cv.put("phoneNumber", sm.getPhoneNumber());
                cv.put("groupName", sm.getGroupName());
                cv.put("groupId", sm.getGroupId());
                db.insert(PHONE_TABLE, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除联系人
     */
    public synchronized void deletePhoneById(String id) {
        // id is the row UUID made by addPhone, not the contact's phoneId.
        helper.getWritableDatabase().delete(PHONE_TABLE, "id = ?", new String[]{id});
    }
}

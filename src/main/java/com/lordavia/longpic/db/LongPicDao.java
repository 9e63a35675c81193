/*
 * Stores and reads drafts and cooks in two SQLite tables that share the same columns: title, time,
 * cover path, and the item list serialized to a JSON string in _data. Draft items are LongPicItem
 * objects and cook items are plain path strings. Each method first fetches a database handle from
 * the shared helper, and the database field keeps only the handle most recently fetched. Reads
 * rebuild each entity from the row's _id and its parsed JSON. A null or empty item list is written
 * as an empty string.
 */
package com.lordavia.longpic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.lordavia.longpic.entity.Cook;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.LongPicItem;

import java.util.ArrayList;
import java.util.List;

public class LongPicDao {
    private static LongPicDao instance;

    /**
     * The singleton is created on first use. The first call's context picks the helper, and later
     * calls ignore their context.
     */
    public static final LongPicDao getInstance(Context context) {
        if (instance == null) {
            instance = new LongPicDao(LongPicDbHelper.getInstance(context));
        }
        return instance;
    }

    private LongPicDbHelper dbHelper;
    /**
     * This field is reassigned at the start of every method, so it carries no state between calls.
     */
    private SQLiteDatabase database;

    public LongPicDao(LongPicDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    //draft
    public void insertDraft(LongBean longPic) {
        // The first getWritableDatabase call can create both tables through the helper's onCreate.
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_title", longPic.getTitle());
        values.put("_time", longPic.getTime());
        values.put("_cover", longPic.getCoverPath());

        List<LongPicItem> datas = longPic.getLongPicItems();
        String data = "";
        // A null or empty list is stored as an empty string, not as a JSON array. WriteClassName
        // adds each item's type name to the JSON.
        if (datas != null && !datas.isEmpty()) data = JSON.toJSONString(datas, SerializerFeature.WriteClassName);
        values.put("_data", data);
        database.insert("draft", null, values);
    }

    //cook
    public void insertCook(Cook cook) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_title", cook.getTitle());
        values.put("_time", cook.getTime());
        values.put("_cover", cook.getCoverPath());

        List<String> datas = cook.getPaths();
        String data = "";
        if (datas != null && !datas.isEmpty()) data = JSON.toJSONString(datas);
        values.put("_data", data);
        database.insert("cook", null, values);
    }

    //draft
    public void deleteDraft(int id) {
        database = dbHelper.getWritableDatabase();
        // The id is bound to the ? placeholder instead of being concatenated into the SQL.
        String[] id_args = {String.valueOf(id)};
        database.delete("draft", "_id= ?", id_args);
    }

    public void deleteAllDrafts() {
        database = dbHelper.getWritableDatabase();
        // A null where clause deletes every row in the draft table.
        database.delete("draft", null, null);
    }

    //cook
    public void deleteCook(int id) {
        database = dbHelper.getWritableDatabase();
        String[] id_args = {String.valueOf(id)};
        database.delete("cook", "_id= ?", id_args);
    }

    //draft
    public void updateDraft(LongBean longPic) {
        database = dbHelper.getWritableDatabase();
        // Only the row whose _id equals the bean's id changes. If no row matches, update changes
        // nothing.
        String[] id_args = {String.valueOf(longPic.getId())};
        ContentValues values = new ContentValues();
        List<LongPicItem> datas = longPic.getLongPicItems();
        values.put("_title", longPic.getTitle());
        values.put("_time", longPic.getTime());
        values.put("_cover", longPic.getCoverPath());
        String data = "";
        // This path serializes without WriteClassName, so after an update the draft's JSON carries
        // no type names, while JSON written by insertDraft does.
        if (datas != null && !datas.isEmpty()) data = JSON.toJSONString(datas);
        values.put("_data", data);
        database.update("draft", values, "_id= ?", id_args);

    }

    //cook
    public void updateCook(Cook cook) {
        database = dbHelper.getWritableDatabase();
        String[] id_args = {String.valueOf(cook.getId())};
        ContentValues values = new ContentValues();

        List<String> datas = cook.getPaths();
        values.put("_title", cook.getTitle());
        values.put("_time", cook.getTime());
        values.put("_cover", cook.getCoverPath());
        String data = "";
        if (datas != null && !datas.isEmpty()) data = JSON.toJSONString(datas);
        values.put("_data", data);
        database.update("cook", values, "_id= ?", id_args);
    }

    //draft
    public List<LongBean> getDrafts() {
        database = dbHelper.getReadableDatabase();
        List<LongBean> list = new ArrayList<>();
        // Null column and selection arguments return every column of every row, in no fixed order.
        Cursor cursor = database.query("draft", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("_title"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            String cover = cursor.getString(cursor.getColumnIndex("_cover"));

            String data = cursor.getString(cursor.getColumnIndex("_data"));
            List<LongPicItem> datas = null;
            // Rows whose _data is null or empty are skipped, so a draft saved with no items is
            // left out of the returned list.
            if (null != data && !data.isEmpty()) {
                datas = JSON.parseArray(data, LongPicItem.class);
                list.add(new LongBean(id, title, time, cover, datas));
            }

        }
        cursor.close();
        return list;
    }

    //cook
    public List<Cook> getCooks() {
        List<Cook> list = new ArrayList<>();
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("cook", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("_title"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            String cover = cursor.getString(cursor.getColumnIndex("_cover"));

            String data = cursor.getString(cursor.getColumnIndex("_data"));
            List<String> datas = null;
            // Cooks follow the same rule: a cook with no stored paths is left out of the list.
            if (null != data && !data.isEmpty()) {
                datas = JSON.parseArray(data, String.class);
                list.add(new Cook(id, title, time, cover, datas));
            }
        }
        cursor.close();
        return list;
    }

    //draft
    public LongBean getDraft(int id) {
        database = dbHelper.getReadableDatabase();
        String[] id_args = {String.valueOf(id)};
        Cursor cursor = database.query("draft", null, "_id= ?", id_args, null, null, null);
        // _id is the primary key, so at most one row matches. The cursor is closed on both return
        // paths.
        if (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("_title"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            String cover = cursor.getString(cursor.getColumnIndex("_cover"));

            String data = cursor.getString(cursor.getColumnIndex("_data"));
            List<LongPicItem> datas = null;
            // A matching row with empty _data returns null, just as a missing id does.
            if (null != data && !data.isEmpty()) {
                datas = JSON.parseArray(data, LongPicItem.class);
                cursor.close();
                return new LongBean(id, title, time, cover, datas);
            }

        }
        cursor.close();
        return null;
    }

    //cook
    public Cook getCook(int id) {
        database = dbHelper.getReadableDatabase();
        String[] id_args = {String.valueOf(id)};
        Cursor cursor = database.query("cook", null, "_id= ?", id_args, null, null, null);
        if (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("_title"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            String cover = cursor.getString(cursor.getColumnIndex("_cover"));

            String data = cursor.getString(cursor.getColumnIndex("_data"));
            // A cook with empty _data is still returned, with an empty path list.
            List<String> datas = new ArrayList<>();
            if (null != data && !data.isEmpty()) {
                datas.addAll(JSON.parseArray(data, String.class));
            }
            cursor.close();
            return new Cook(id, title, time, cover, datas);
        }
        cursor.close();
        return null;
    }

    public int getLastInsertCookId() {
        database = dbHelper.getReadableDatabase();
        // last_insert_rowid() gives the rowid of the latest insert on this connection, whatever
        // its table. FROM cook repeats that value once per cook row, and only the first row is
        // read. Called right after insertCook, it returns the new cook's _id.
        Cursor cursor = database.rawQuery("select last_insert_rowid() from cook", null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }
}

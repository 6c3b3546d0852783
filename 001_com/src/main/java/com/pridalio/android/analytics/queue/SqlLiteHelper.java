/*
 * Keeps each queued request's JSON as one row in a SQLite table named after the queue, which is
 * also the database name. Rows come back oldest first by their autoincrement id, and a row is
 * removed by the id that was set when it was read. Every read and write holds this helper's
 * monitor, so a writer thread and a sender thread can't interleave these calls.
 */
package com.pridalio.android.analytics.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 데이타 큐를 디비에 넣어두는 클래스
 */
class SqlLiteHelper extends SQLiteOpenHelper {

    /**
     * 로그용 태그정보
     */
    final static String TAG = SqlLiteHelper.class.getSimpleName();

    /**
     * 테이블 명
     */
    String mTableName = null;

    int mCount = 0;
    List<RequestData> mRequestDataList = new ArrayList<RequestData>();

    public SqlLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mTableName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "create table " + mTableName + "("
                + " id integer primary key autoincrement,"
                + "   data text,"
                + "   regdate datetime"
                + " )";

        db.execSQL(sql);
        Log.d(TAG, mTableName + " db created...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Changing the version drops the table, so any rows still waiting to be sent are lost
        // before the table is recreated.
        String sql = "drop table if exists " + mTableName;
        db.execSQL(sql);
        Log.d(TAG, mTableName + " db upgraded...");
        onCreate(db);
    }

    public void addRequest(RequestData data) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the JSON text is stored; SQLite assigns the id, so the caller's own id on data
            // is not kept.
            values.put("data", data.getJsonData());
            db.insert(mTableName, null, values);
        }
    }

    public void deleteRequest(RequestData data) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            // Expects the id that getFirstRequest set; if no row has that id, nothing is deleted.
            db.delete(mTableName, "id=?", new String[]{String.valueOf(data.getId())});
        }
    }

    public RequestData getFirstRequest() {

        RequestData data = null;

        synchronized (this) {
            SQLiteDatabase db = getReadableDatabase();
            // Ordering by id and limiting to one row returns the oldest insert; an empty table
            // leaves data null.
            String sql = "select id, data, regdate from " + mTableName + " order by id limit 1";
            Cursor c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                int id = c.getInt(0);
                String body = c.getString(1);
                data = new RequestData();
                data.setId(id);
                data.setJsonData(body);
            }
            c.close();
        }

        return data;
    }

    public int getCount() {

        int count = 0;
        synchronized (this) {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select count(*) from " + mTableName;
            Cursor c = db.rawQuery(sql, null);

            // count(*) always yields one row, so an empty table gives 0.
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }

        return count;
    }

}

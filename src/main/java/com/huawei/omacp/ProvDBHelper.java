/*
 * Stores received provisioning messages in one SQLite table. getInstance creates a single shared
 * helper and opens the writable database once into a static field. The insert, delete, update and
 * fetch methods all use that field, so getInstance must be called before any of them. Each method
 * that writes notifies the one registered listener after the write, whether or not a row changed.
 * Fetch methods return open cursors that the caller must close.
 */
package com.huawei.omacp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOError;

public class ProvDBHelper extends SQLiteOpenHelper {

    /**
     * Same table name as DATABASE_TABLE: onUpgrade drops through this constant and onCreate
     * recreates through the other.
     */
    private static final String DATABASE_TABLE_ALL = "provisioning_messages";
    private static final String DATABASE_NAME = "oma_cp.db";
    private static final String DATABASE_TABLE = "provisioning_messages";
    /**
     * Raising this triggers onUpgrade, which discards every stored message.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Only one listener is kept; setting a new one replaces the old, and null turns notifications
     * off.
     */
    private OnDataSetChangedListener onDataSetChangedListener = null;
    private static ProvDBHelper mInstance = null;
    /**
     * Assigned only in getInstance; it stays null if opening the database threw an IOError.
     */
    private static SQLiteDatabase mDb = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private ProvDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The sec, unread and valid columns hold integers, mac and data hold the raw byte arrays,
        // and date holds the value passed to addOneProvMessage.
        db.execSQL("create table " + DATABASE_TABLE + " ("
                + "_id integer primary key autoincrement, " + "sec byte, "
                + "mac byte[], " + "data byte[], " + "unread integer, "
                + "valid integer, " + "sender text, " + "provider text, "
                + "application text, " + "summary text, " + "date long, "
                + "datatype text " + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the whole table and recreates it empty, with no migration of old rows.
        db.execSQL("drop table if exists " + DATABASE_TABLE_ALL);
        onCreate(db);

    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context of the first
     * caller is the one kept.
     */
    static synchronized ProvDBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ProvDBHelper(ctx);
            try {
                mDb = mInstance.getWritableDatabase();
            } catch( IOError ioe) {
                Log.e("ProvDBHelper", "ProvDBHelper::IO ERROR "+ioe);
            }
        }
        return mInstance;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The summary column is always
     * stored as an empty string. The listener is notified before the outcome is known to the
     * caller, even on failure.
     */
    public long addOneProvMessage(int nSec, byte[] mac, byte[] data,
            int unread, int valid, String strSender, String strApp,
            String strProvider, long date, String strDataType) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("sec", nSec);
        initialValues.put("mac", mac);
        initialValues.put("data", data);
        initialValues.put("unread", unread);
        initialValues.put("valid", valid);
        initialValues.put("sender", strSender);
        initialValues.put("provider", strProvider);
        initialValues.put("application", strApp);
        initialValues.put("summary", "");
        initialValues.put("date", date);
        initialValues.put("datatype", strDataType);

        long ret = mDb.insert(DATABASE_TABLE, null, initialValues);

        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(this);
        }

        if (ret == -1) {
            Log.i("ProvDBHelper", "addOneProvMessage failed.");
        } else {
            Log.i("ProvDBHelper", "addOneProvMessage OK.");
        }

        return ret;
    }

    /**
     * True only if at least one row was deleted; the id is concatenated into the where clause as a
     * number.
     */
    public boolean deleteOneProvMessage(long nRowId) {
        boolean ret = false;
        if (mDb.delete(DATABASE_TABLE, "_id=" + nRowId, null) > 0) {
            ret = true;
        }

        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(this);
        }

        if (!ret) {
            Log.i("ProvDBHelper", "deleteOneProvMessage failed.");
        } else {
            Log.i("ProvDBHelper", "deleteOneProvMessage OK.");
        }

        return ret;
    }

    /**
     * A null where clause deletes every row, so this returns false only when the table was already
     * empty.
     */
    public boolean deleteAllProvMessage() {
        boolean ret = false;
        if (mDb.delete(DATABASE_TABLE, null, null) > 0) {
            ret = true;
        }

        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(this);
        }

        if (!ret) {
            Log.i("ProvDBHelper", "deleteAllProvMessage failed.");
        } else {
            Log.i("ProvDBHelper", "deleteAllProvMessage OK.");
        }

        return ret;
    }

    /**
     * Clearing unread removes the row from the results of fetchUnreadProvMessage.
     */
    public boolean updateProvMessageRead(long nRowId) {
        ContentValues args = new ContentValues();
        args.put("unread", 0);

        boolean ret = false;
        if (mDb.update(DATABASE_TABLE, args, "_id=" + nRowId, null) > 0) {
            ret = true;
        }

        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(this);
        }

        if (!ret) {
            Log.i("ProvDBHelper", "updateProvMessageRead failed.");
        } else {
            Log.i("ProvDBHelper", "updateProvMessageRead OK.");
        }

        return ret;
    }

    /**
     * The cursor is moved to its first row so the caller can read it directly; for an unknown id,
     * moveToFirst finds no row.
     */
    public Cursor fetchProvMessage(long nRowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { "_id",
                "sec", "mac", "data", "unread", "valid", "sender", "provider",
                "application", "summary", "date", "datatype" }, "_id="
                + nRowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        if (mCursor == null) {
            Log.i("ProvDBHelper", "fetchProvMessage null cursor.");
        } else {
            Log.i("ProvDBHelper", "fetchProvMessage OK.");
        }

        return mCursor;
    }

    /**
     * Returns every row still marked unread=1, positioned on the first one.
     */
    public Cursor fetchUnreadProvMessage() throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { "_id",
                "sec", "mac", "data", "unread", "valid", "sender", "provider",
                "application", "summary", "date", "datatype" }, "unread=1",
                null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        if (mCursor == null) {
            Log.i("ProvDBHelper", "fetchUnreadProvMessage null cursor.");
        } else {
            Log.i("ProvDBHelper", "fetchUnreadProvMessage OK.");
        }

        return mCursor;
    }

    /**
     * Newest rows first by descending _id, with the cursor left before the first row, unlike the
     * two fetch methods above.
     */
    public Cursor fetchAllProvMessages() {
        Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { "_id", "sec",
                "mac", "data", "unread", "valid", "sender", "provider",
                "application", "summary", "date", "datatype" }, null, null,
                null, null, "_id desc");

        if (mCursor == null) {
            Log.i("ProvDBHelper", "fetchAllProvMessages null cursor.");
        } else {
            Log.i("ProvDBHelper", "fetchAllProvMessages OK.");
        }

        return mCursor;
    }

    /**
     * The helper is passed in so the listener can re-query it after a change.
     */
    public interface OnDataSetChangedListener {
        public void onDataSetChanged(ProvDBHelper dbHelper);
    }

    public void setOnDataSetChangedListener(
            OnDataSetChangedListener onDataSetChangedListener) {
        this.onDataSetChangedListener = onDataSetChangedListener;
    }
}

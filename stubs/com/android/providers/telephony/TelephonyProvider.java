// Stand-in for the phone's telephony carriers provider (content://telephony/carriers), which the
// host phone owns. SQLite-backed, with only what OutputJob calls: insert; update by selection, and
// of preferapn with apn_id; query of all, of one row, of current rows and of the preferred row.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;

public class TelephonyProvider extends ContentProvider {
    private static final int CARRIERS = 1, CURRENT = 2, PREFERAPN = 3, ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("telephony", "carriers", CARRIERS);
        MATCHER.addURI("telephony", "carriers/current", CURRENT);
        MATCHER.addURI("telephony", "carriers/preferapn", PREFERAPN);
        MATCHER.addURI("telephony", "carriers/#", ID);
    }

    private SQLiteOpenHelper helper;
    /**
     * The preferred APN id lives only in this field, so it is lost when the process ends and -1
     * matches no row; the real provider persists it.
     */
    private long preferredApnId = -1;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table carriers (_id integer primary key autoincrement, name text,"
                        + " numeric text, mcc text, mnc text, apn text, user text, server text,"
                        + " password text, proxy text, port text, mmsproxy text, mmsport text,"
                        + " mmsc text, authtype integer default -1, type text, current integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The selection of a URI, joined with the caller's. */
    private String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CARRIERS:
                return selection;
            case CURRENT:
                return DatabaseUtils.concatenateWhere("current=1", selection);
            case PREFERAPN:
                return DatabaseUtils.concatenateWhere("_id=" + preferredApnId, selection);
            case ID:
                return DatabaseUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query("carriers", projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("carriers", null, values);
        return ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == PREFERAPN) {
            preferredApnId = values.getAsLong("apn_id");
            return 1;
        }
        return helper.getWritableDatabase().update("carriers", values, where(uri, selection),
                selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete always throws here, whereas the real provider removes the matching carrier rows.
        throw new UnsupportedOperationException("OutputJob deletes no APN");
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the real provider, which reports carrier row and directory
        // types.
        return null;
    }
}

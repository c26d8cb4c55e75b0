/*
 * Stores notification texts, each with a formatted time string, in one SQLite table and reads them
 * back. insertMessage appends a row whose AUTOINCREMENT id grows with every insert. getAllMessages
 * sorts by that id in descending order, so the latest insert comes first. deletemItem removes rows
 * by matching their text, not their id. Each method opens and closes its own database handle, so
 * the calls need no set-up order.
 */
package com.talvelor.whatsapp_retriver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The kept notification texts, each with the time it was posted.
 */
public class DBHelper extends SQLiteOpenHelper {
    static final String TABLE = "messages";

    public DBHelper(Context context) {
        // Version 1 of messages.db: onCreate runs only when the file does not exist yet, and a
        // later version number would go to the empty onUpgrade.
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mtime is plain TEXT, so the list order comes from id and not from the stored time.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, mtime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertMessage(String message, String mtime) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("mtime", mtime);
        // try-with-resources closes the handle after the single insert, so no connection stays
        // open between calls.
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE, null, values);
        }
    }

    /** Newest first. */
    public List<ChatModel> getAllMessages() {
        List<ChatModel> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE, new String[]{"message", "mtime"}, null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                // Index 0 is message and index 1 is mtime, following the order of the projection
                // array in the query.
                list.add(new ChatModel(cursor.getString(0), cursor.getString(1)));
            }
        }
        return list;
    }

    /** Deletes every row with this text. */
    public void deletemItem(String message) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Every row whose text is equal goes at once; for example, two saved "ok" messages are
            // both removed by one call.
            db.delete(TABLE, "message = ?", new String[]{message});
        }
    }
}

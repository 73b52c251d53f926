/*
 * Keeps string values under string keys in tables of one SQLite file, with upserts, exact and
 * prefix lookups, and deletes. A table must be made with createTable before the other calls use
 * it.
 */
package com.norrira.library.util.db.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQLite file of key-value tables (k TEXT PRIMARY KEY, v TEXT). Each call opens the file and
 * closes it again.
 */
public class Database {

    public static class Entry {
        public String value;

        Entry(String value) {
            this.value = value;
        }
    }

    private final File file;

    public Database(File file) {
        this.file = file;
    }

    private SQLiteDatabase open() {
        // Missing folders are made first, since openOrCreateDatabase creates the file but not its
        // directories.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    // table names are the library's own constants
    public void createTable(String table) {
        SQLiteDatabase db = open();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (k TEXT PRIMARY KEY, v TEXT)");
        } finally {
            db.close();
        }
    }

    // sets the value of key, replacing any earlier one
    public void put(String key, String value, String table) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        SQLiteDatabase db = open();
        try {
            // k is the primary key, so CONFLICT_REPLACE swaps the old row for the new one instead
            // of failing.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    // the value of key, or null
    public String get(String key, String table) {
        List<Entry> entries = select(table, "k = ?", key);
        // At most one row matches a primary key; a stored null value also comes back as null.
        return entries.isEmpty() ? null : entries.get(0).value;
    }

    // the entries whose keys start with keyPrefix ("" gives all)
    public List<Entry> query(String keyPrefix, String table) {
        // The numbered parameter ?1 binds the one argument twice: with prefix ab, of length 2, the
        // key abc matches because its first two characters are ab. The comparison is literal, so %
        // and _ in a prefix are plain characters, unlike with LIKE.
        return select(table, "substr(k, 1, length(?1)) = ?1", keyPrefix);
    }

    public void remove(String key, String table) {
        SQLiteDatabase db = open();
        try {
            db.delete(table, "k = ?", new String[]{key});
        } finally {
            db.close();
        }
    }

    private List<Entry> select(String table, String where, String arg) {
        List<Entry> entries = new ArrayList<Entry>();
        SQLiteDatabase db = open();
        try {
            // Rows come back sorted by key.
            Cursor cursor = db.query(table, new String[]{"v"}, where, new String[]{arg}, null, null, "k");
            try {
                while (cursor.moveToNext()) {
                    entries.add(new Entry(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return entries;
    }
}

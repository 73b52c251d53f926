/*
 * Makes Database objects for a file either in the app's databases folder or at dir/name; no file
 * is opened here.
 */
package com.norrira.library.util.db;

import android.content.Context;

import com.norrira.library.util.db.store.Database;

import java.io.File;

public class DatabaseFactory {

    // a database among the application's own databases
    public static Database create(Context context, String name) {
        return new Database(context.getDatabasePath(name));
    }

    // a database file in the given folder
    public static Database create(Context context, String dir, String name) {
        return new Database(new File(dir, name));
    }
}

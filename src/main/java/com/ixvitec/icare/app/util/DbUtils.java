/*
 * Maps plain classes to SQLite tables by reflection: the table takes the class's simple name, and
 * each non-static field becomes a column, TEXT for String and INTEGER for everything else.
 * createDb opens the one shared database and must run before any other call. table() then creates
 * each class's table the first time that class is used and remembers the class in a set, so the
 * CREATE runs once per class per open. Every public method is synchronized on the class, so one
 * thread at a time uses the shared handle and the set.
 */
package com.ixvitec.icare.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local SQLite store (Exam and StepData rows). Each class has a table of its simple
 * name with a column per field (String, int, long or boolean); its long field "id" is the row
 * key, which insert fills in. Values always go to SQLite as parameters.
 */
public final class DbUtils {

	private static final String DB_NAME = "icare.db";
	private static SQLiteDatabase db;
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	/** Opens the store; the application does this once at start. */
	public static synchronized void createDb(Context context) {
		if (db != null) {
			db.close();
		}
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// Clearing the set makes each class run its CREATE TABLE IF NOT EXISTS again against the
		// newly opened database.
		tables.clear();
	}

	/** The rows of clazz whose column equals one of the values. */
	public static synchronized <T> List<T> getQueryByWhere(Class<T> clazz, String column, String[] values) {
		// One placeholder per value: column "phone" with values {"a", "b"} gives "phone IN (?,?)",
		// and the values are bound to the placeholders in order.
		StringBuilder where = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		List<T> rows = new ArrayList<T>();
		// A null projection selects every column, and the rows come back ordered by id, which is
		// the order they were inserted in.
		Cursor cursor = table(clazz).query(clazz.getSimpleName(), null, where.append(')').toString(), values,
				null, null, "id");
		try {
			while (cursor.moveToNext()) {
				// The class needs a no-argument constructor that newInstance can reach; otherwise
				// the reflective exception comes out as an IllegalStateException.
				T row = clazz.newInstance();
				for (Field field : fields(clazz)) {
					int i = cursor.getColumnIndexOrThrow(field.getName());
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(row, cursor.getString(i));
					} else if (type == int.class) {
						field.setInt(row, cursor.getInt(i));
					} else if (type == long.class) {
						field.setLong(row, cursor.getLong(i));
					} else {
						// Any type other than String, int and long is read as a boolean stored as
						// an integer, where any nonzero value is true.
						field.setBoolean(row, cursor.getInt(i) != 0);
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	public static synchronized void insert(Object row) {
		try {
			ContentValues values = values(row);
			Field idField = idField(row.getClass());
			if (idField.getLong(row) != 0) {
				// a row read back from the store (an exam reopened from the history) is written in its place
				values.put("id", idField.getLong(row));
			}
			// CONFLICT_REPLACE turns an insert with an existing id into an overwrite. With id 0
			// the id is left out, AUTOINCREMENT picks the next key, and that key is written back
			// into the object.
			long id = table(row.getClass()).insertWithOnConflict(row.getClass().getSimpleName(), null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			idField.setLong(row, id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void update(Object row) {
		// Matches the row by the object's id field; an object that was never inserted still has id
		// 0 and matches no row.
		table(row.getClass()).update(row.getClass().getSimpleName(), values(row), "id = ?", id(row));
	}

	public static synchronized void delete(Object row) {
		table(row.getClass()).delete(row.getClass().getSimpleName(), "id = ?", id(row));
	}

	/** The database, with the class's table made if it is not there yet. */
	private static SQLiteDatabase table(Class<?> clazz) {
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName())
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : fields(clazz)) {
				// id is already declared as the key column above, so it is not added again.
				if (!field.getName().equals("id")) {
					// Every type that is not a String, boolean included, is stored as INTEGER.
					sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
				}
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			// Static and synthetic fields are not columns. The columns follow the order
			// getDeclaredFields returns, and only the class's own fields count, not inherited
			// ones.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				// Lets private fields be read and written.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object row) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(row.getClass())) {
				Object value = field.get(row);
				// id is never part of the values; insert adds it only when it is nonzero, and
				// update and delete use it in their where clause.
				if (field.getName().equals("id")) {
					continue;
				} else if (value instanceof Boolean) {
					// Booleans go in as 1 or 0, which matches the read side, where nonzero means
					// true.
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else {
					// Other values go in as text, and SQLite's INTEGER affinity turns numeric text
					// back into a number: int 42 is put as "42" and stored as 42.
					values.put(field.getName(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Field idField(Class<?> clazz) throws NoSuchFieldException {
		// The id must be declared in the class itself, or this throws NoSuchFieldException.
		Field field = clazz.getDeclaredField("id");
		field.setAccessible(true);
		return field;
	}

	private static String[] id(Object row) {
		try {
			// The id is passed as a one-element parameter array for the "id = ?" clauses.
			return new String[]{String.valueOf(idField(row.getClass()).getLong(row))};
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

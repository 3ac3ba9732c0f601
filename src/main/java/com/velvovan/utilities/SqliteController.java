package com.velvovan.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database in the app's databases folder that subclasses describe through three hooks:
 * the CREATE statement, and what to do after creating and after a version change.
 * open() makes db a writable database; close() closes it.
 */
public abstract class SqliteController {

	protected SQLiteDatabase db;
	private SQLiteOpenHelper mHelper;

	public SqliteController(Context ctx, String dbName, int dbVersion) {
		// The cursor factory is null, so the platform default is used; the helper opens no file
		// until open().
		mHelper = new SQLiteOpenHelper(ctx, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				// The CREATE statement runs before the subclass hook, so onDatabaseCreated can
				// fill the new table.
				database.execSQL(getDatabaseCreateQuery());
				onDatabaseCreated(database);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				onDatabaseUpgrade(database, oldVersion, newVersion);
			}
		};
	}

	protected abstract String getDatabaseCreateQuery();

	protected abstract void onDatabaseCreated(SQLiteDatabase db);

	protected abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Creates the database on first use, so its table exists when this returns.
	 */
	public void open() {
		db = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
		// db is cleared so a closed handle is not used again; call open() before the next query.
		db = null;
	}
}

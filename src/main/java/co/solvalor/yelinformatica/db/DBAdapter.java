package co.solvalor.yelinformatica.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database: one instance per database name, with the Favoritos table.
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	/**
	 * Only one instance exists at a time; asking for a different database name replaces it.
	 */
	private static DBAdapter INSTANCE;
	private SQLiteDatabase dataBase;

	private DBAdapter(Context context, String dbName) {
		// The application context is kept, so the singleton does not hold on to an activity.
		super(context.getApplicationContext(), dbName, null, DB_VERSION);
	}

	public static synchronized DBAdapter getDBAdapterInstance(Context context, String dbName) {
		// A different name builds a new helper, so callers that switch between names reopen the
		// database each time.
		if (INSTANCE == null || !dbName.equals(INSTANCE.getDatabaseName())) {
			INSTANCE = new DBAdapter(context, dbName);
		}
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE on id_cupon makes a second insert of the same coupon fail, which insert reports
		// as -1.
		db.execSQL("CREATE TABLE Favoritos (id_cupon INTEGER UNIQUE NOT NULL, descuento TEXT,"
				+ " description_breve TEXT, descripcion_micrositio TEXT, foto_thumbnail TEXT,"
				+ " foto_principal TEXT, legales TEXT, empresa_id INTEGER, empresa_nombre TEXT,"
				+ " empresa_logo_thumbnail TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens the database, creating the file and its tables the first time.
	 */
	public void createIfNeccesary() {
		// This also reopens a database that was closed elsewhere, not only on first use.
		if (dataBase == null || !dataBase.isOpen()) {
			dataBase = getWritableDatabase();
		}
	}

	/**
	 * Each row as the list of its column values in table order, as text.
	 */
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String sql, String[] args) {
		createIfNeccesary();
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		Cursor cursor = dataBase.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				ArrayList<String> row = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as text, so numbers come back as strings and NULL as
					// null.
					row.add(cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteRecordInDB(String table, String whereClause, String[] whereArgs) {
		createIfNeccesary();
		return dataBase.delete(table, whereClause, whereArgs);
	}

	/**
	 * Returns the new row id, or -1 when the row could not be stored (e.g. a repeated id_cupon).
	 */
	public long insertRecordsInDB(String table, String nullColumnHack, ContentValues values) {
		createIfNeccesary();
		return dataBase.insert(table, nullColumnHack, values);
	}
}

/*
 * Stores saved cooking settings in one SQLite table and reads them back as cursors ordered by _id.
 * SQLiteOpenHelper creates the table on first open. On a version change the table is dropped and
 * recreated, which loses every saved mode. open sets the shared database field that every other
 * method uses, so it must run before any query or write.
 */
package zalrino.cooking.oven;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's saved cooking settings (My Modes). Times are in seconds, temperatures in Fahrenheit.
 * Call open before and close after each use.
 */
public class MyModesDataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mymodes.db";
	private static final String TABLE = "mymodes";

	private SQLiteDatabase database;

	public MyModesDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mode_name is the only column that must be present. AUTOINCREMENT keeps the ids of
		// deleted rows from being handed out again.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "mode_name TEXT NOT NULL, mode INTEGER, description TEXT, temp INTEGER, "
				+ "cook_time INTEGER, probe_temp INTEGER, delay_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void open() {
		database = getWritableDatabase();
	}

	public Cursor getAllModes() {
		return database.query(TABLE, null, null, null, null, null, "_id");
	}

	/**
	 * where is raw SQL passed to the query with no bound arguments, so callers must quote any
	 * values in it themselves. A null where returns every row, like getAllModes.
	 */
	public Cursor getCertainModes(String where) {
		return database.query(TABLE, null, where, null, null, null, "_id");
	}

	public boolean containsName(String name) {
		// Matches mode_name exactly through a bound argument and fetches only _id, since only the
		// row count matters.
		Cursor cursor = database.query(TABLE, new String[] { "_id" }, "mode_name=?",
				new String[] { name }, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	/**
	 * A null id lets the database pick the next one. Returns the new row's id, or -1.
	 */
	public long insertMode(Long id, String name, int mode, String description, int temp,
			int cookTime, int probeTemp, int delayTime) {
		ContentValues values = toValues(name, mode, description, temp, cookTime, probeTemp, delayTime);
		// Putting _id lets a caller store a mode under a known id. An id that already exists makes
		// insert fail and return -1.
		if (id != null) {
			values.put("_id", id);
		}
		return database.insert(TABLE, null, values);
	}

	public boolean updateMode(long id, String name, int mode, String description, int temp,
			int cookTime, int probeTemp, int delayTime) {
		ContentValues values = toValues(name, mode, description, temp, cookTime, probeTemp, delayTime);
		// True only when a row with this id existed. An unknown id changes nothing and returns
		// false.
		return database.update(TABLE, values, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteMode(long id) {
		return database.delete(TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Shared by insert and update, so both write the same seven columns under the same names.
	 */
	private ContentValues toValues(String name, int mode, String description, int temp,
			int cookTime, int probeTemp, int delayTime) {
		ContentValues values = new ContentValues();
		values.put("mode_name", name);
		values.put("mode", mode);
		values.put("description", description);
		values.put("temp", temp);
		values.put("cook_time", cookTime);
		values.put("probe_temp", probeTemp);
		values.put("delay_time", delayTime);
		return values;
	}
}

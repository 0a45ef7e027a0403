/*
 * Builds a SQLite database of the guided cooking recipes on first use, and later calls just open
 * it. createDataBase must have finished before openDataBase is called, since openDataBase opens
 * the file without creating it. The table is written into a side file ending in .new and is only
 * renamed to the final name after every row is in. The final file existing is therefore what marks
 * the build as done, and later calls to createDataBase return at once.
 */
package zalrino.cooking.oven;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The guided cooking recipes. createDataBase builds the table NeosGuidedCookingMatrixVersion9
 * once from the tab separated asset guided_cooking.tsv, whose first line names the columns.
 */
public class GuidedCookingDatabaseHelper {
	private static final String DATABASE_NAME = "guided_cooking.db";
	private static final String TABLE = "NeosGuidedCookingMatrixVersion9";
	private static final String ASSET = "guided_cooking.tsv";

	private final Context context;

	public GuidedCookingDatabaseHelper(Context context) {
		this.context = context;
	}

	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DATABASE_NAME);
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		File building = new File(file.getPath() + ".new");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(building, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
			// The header gives the column names in order, and every column is stored as TEXT next
			// to an integer _id key. A header of name, mode gives the table (_id, "name" TEXT,
			// "mode" TEXT).
			String[] columns = reader.readLine().split("\t");
			StringBuilder create = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY");
			for (String column : columns) {
				create.append(", \"").append(column).append("\" TEXT");
			}
			db.execSQL(create.append(")").toString());
			// All inserts share one transaction, so the rows are committed together rather than
			// one write per row.
			db.beginTransaction();
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit -1 keeps trailing empty fields, so a line ending in a tab still gives
				// one field per column. A line with fewer fields than columns throws on fields[i]
				// and ends the build.
				String[] fields = line.split("\t", -1);
				ContentValues values = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					values.put("\"" + columns[i] + "\"", fields[i]);
				}
				db.insertOrThrow(TABLE, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			reader.close();
		} finally {
			db.close();
		}
		if (!building.renameTo(file)) {
			throw new IOException("Could not create " + file);
		}
	}

	public SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}

/*
 * Keeps one activator settings record in its own SQLite database named "ACT". It reads and updates
 * only the row with id 1. The constructor opens a writable connection through the inner helper,
 * which creates the table the first time the database is opened. getActivator returns null until
 * insertActivator has created that row, and updateActivator then overwrites it.
 */
package ace.jun.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivatorStore {
	private ActivatorDbHelper dbHelper;

	private SQLiteDatabase dbWriter;


	public ActivatorStore(Context context) {
		dbHelper = new ActivatorDbHelper(context, "ACT", null, 1);
		dbWriter = dbHelper.getWritableDatabase();
	}


	/**
	 * Columns are read by position: index 0 is the id, and indexes 1 to 8 must match the column
	 * order in onCreate. When row 1 is absent, the result is null.
	 */
	public ActivatorConfig getActivator(){
		String sql = "select * from ACT where id = 1;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		ActivatorConfig awc = null;
		if (mCursor.moveToFirst()) {
			awc =new ActivatorConfig();

			awc.visibility = mCursor.getInt(1);
			awc.size = mCursor.getInt(2);
			awc.iconColor = mCursor.getInt(3);
			awc.backColor = mCursor.getInt(4);

			awc.iconColorOriginal = mCursor.getInt(5);
			awc.backColorOriginal = mCursor.getInt(6);
			awc.iconAlpha = mCursor.getInt(7);
			awc.backColorAlpha = mCursor.getInt(8);
			mCursor.close();
		}
		else {
			mCursor.close();
		}
		return awc;
	}

	/**
	 * The id is passed as NULL so SQLite assigns it, and on an empty table the first row gets id
	 * 1. Because no column names are given, the eight values must follow the onCreate order.
	 */
	public void insertActivator(ActivatorConfig awc) {
		String sql = "insert into ACT values(" + "NULL" +
				", '" + awc.visibility +
				"', '" + awc.size +
				"', '" + awc.iconColor +
				"', '" + awc.backColor +
				"', '" + awc.iconColorOriginal +
				"', '" + awc.backColorOriginal +
				"', '" + awc.iconAlpha +
				"', '" + awc.backColorAlpha +
				"')";
				dbWriter.execSQL(sql);
	}

	/**
	 * If row 1 does not exist, the statement matches nothing and changes nothing.
	 */
	public void updateActivator(ActivatorConfig awc) {
		String sql = "update ACT set visible = '" + awc.visibility +
				"', size = '" + awc.size +
				"', iconcolor = '" + awc.iconColor +
				"', backcolor = '" + awc.backColor +
				"', iconcolor_original = '" + awc.iconColorOriginal +
				"', backcolor_original = '" + awc.backColorOriginal +
				"', iconcolor_alpha = '" + awc.iconAlpha +
				"', backcolor_alpha = '" + awc.backColorAlpha +
				"' where id = 1;";
		dbWriter.execSQL(sql);
	}

	private class ActivatorDbHelper extends SQLiteOpenHelper {

		public ActivatorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
				String sql = "create table ACT (" +
						"id integer primary key autoincrement, visible integer, size integer, iconcolor integer, backcolor integer, iconcolor_original integer, backcolor_original integer, iconcolor_alpha integer, backcolor_alpha integer" +
						")";
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

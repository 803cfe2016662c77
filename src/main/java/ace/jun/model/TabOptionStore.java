/*
 * Keeps the tab option settings record in an SQLite database named "TABOPTION". It reads and
 * updates only the row with id 1. getTabOption returns null until insertTabOption has created that
 * row. Reads and inserts go by position, so both depend on the column order in onCreate, while
 * updates name their columns.
 */
package ace.jun.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TabOptionStore {
	private TabOptionDbHelper dbHelper;
	private SQLiteDatabase dbWriter;

	public TabOptionStore(Context context) {
		dbHelper = new TabOptionDbHelper(context, "TABOPTION", null, 1);
		dbWriter = dbHelper.getWritableDatabase();
	}

	public TabOptionConfig getTabOption(){
		// Index mapping: 1 anim, 2 name, 3 itemsize, 4 namesize, 5 namecolor into iconColor, 6
		// backcolor, 7 and 8 the two alphas, 9 and 10 the two originals, 11 columns, 12 appcheck,
		// 13 row, 14 autofit, 15 center.
		String sql = "select * from TABOPTION where id = 1;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		TabOptionConfig awc = null;
		if (mCursor.moveToFirst()) {
			awc =new TabOptionConfig();

			awc.anim = mCursor.getInt(1);
			awc.name = mCursor.getInt(2);
			awc.iconSize = mCursor.getInt(3);
			awc.nameSize = mCursor.getInt(4);
			awc.iconColor = mCursor.getInt(5);
			awc.backColor = mCursor.getInt(6);
			awc.nameColorAlpha = mCursor.getInt(7);
			awc.backColorAlpha = mCursor.getInt(8);
			awc.nameColorOriginal = mCursor.getInt(9);
			awc.backColorOriginal = mCursor.getInt(10);
			awc.columns = mCursor.getInt(11);
			awc.appCheck = mCursor.getInt(12);
			awc.rows = mCursor.getInt(13);
			awc.autoFit = mCursor.getInt(14);
			awc.center = mCursor.getInt(15);

			mCursor.close();
		}
		else {
			mCursor.close();
		}
		return awc;
	}

	public void insertTabOption(TabOptionConfig awc) {
		// No column names are given, so the fifteen values after the NULL id must follow the
		// onCreate order. iconColor lands in the namecolor column, which matches how getTabOption
		// and updateTabOption map it.
		String sql = "insert into TABOPTION values(" + "NULL" +
				", '" + awc.anim +
				"', '" + awc.name +
				"', '" + awc.iconSize +
				"', '" + awc.nameSize +
				"', '" + awc.iconColor +
				"', '" + awc.backColor +

				"', '" + awc.nameColorAlpha +
				"', '" + awc.backColorAlpha +
				"', '" + awc.nameColorOriginal +
				"', '" + awc.backColorOriginal +
				"', '" + awc.columns +
				"', '" + awc.appCheck +
				"', '" + awc.rows +
				"', '" + awc.autoFit +
				"', '" + awc.center +
				"')";
				dbWriter.execSQL(sql);
	}

	public void updateTabOption(TabOptionConfig awc) {
		// Columns are named here, but the field-to-column mapping must stay as it is in
		// getTabOption, for example iconSize to itemsize and rows to row.
		String sql = "update TABOPTION set anim = '" + awc.anim +
				"', name = '" + awc.name +
				"', itemsize = '" + awc.iconSize +
				"', namesize = '" + awc.nameSize +
				"', namecolor = '" + awc.iconColor +
				"', backcolor = '" + awc.backColor +
				
				"', namecolor_alpha = '" + awc.nameColorAlpha +
				"', backcolor_alpha = '" + awc.backColorAlpha +
				"', namecolor_original = '" + awc.nameColorOriginal +
				"', backcolor_original = '" + awc.backColorOriginal +

				"', columns = '" + awc.columns +
				"', appcheck = '" + awc.appCheck +
				
				"', row = '" + awc.rows +
				"', autofit = '" + awc.autoFit +
				"', center = '" + awc.center +

				
				
				"' where id = 1;";
		dbWriter.execSQL(sql);
	}

	/**
	 * onUpgrade is empty, so raising the version number leaves an existing TABOPTION table
	 * unchanged.
	 */
	private class TabOptionDbHelper extends SQLiteOpenHelper {

		public TabOptionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {			
				String sql = "create table TABOPTION (" +
						"id integer primary key autoincrement, anim integer, name integer, itemsize integer, namesize integer, namecolor integer, backcolor integer"  +
						", namecolor_alpha integer, backcolor_alpha integer"  +
						", namecolor_original integer, backcolor_original integer"  +
						", columns integer"  +
						", appcheck integer"  +

						", row integer"  +
						", autofit integer"  +
						", center integer"  +
						")";
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}

/*
 * Keeps the area layout record in an SQLite database named "AREA" at schema version 2. It reads
 * and updates only the row with id 1. For each of the left, right and bottom edges, the record
 * holds a value plus a height, a width and a position, in two sets suffixed V and H, and it also
 * holds an enabled flag. The helper creates the full table on a fresh database. When upgrading
 * from version 1, it adds the enable column, so getArea can read all 26 columns in either case.
 */
package ace.jun.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AreaStore {
	private AreaDbHelper dbHelper;
	private SQLiteDatabase dbWriter;

	public AreaStore(Context context) {
		dbHelper = new AreaDbHelper(context, "AREA", null, 2);
		dbWriter = dbHelper.getWritableDatabase();
	}

	/**
	 * Reads by column position. Index 0 is the id, and 1 to 6 are the six edge values. Indexes 7
	 * to 24 are height, width and position triples for left, right and bottom, first the V set and
	 * then the H set. Index 25 is enable. Returns null when row 1 is absent.
	 */
	public AreaConfig getArea() {
		String sql = "select * from AREA where id = 1;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		AreaConfig awc = null;
		if (mCursor.moveToFirst()) {
			awc = new AreaConfig();
			awc.leftV = mCursor.getInt(1);
			awc.rightV = mCursor.getInt(2);
			awc.bottomV = mCursor.getInt(3);

			awc.leftH = mCursor.getInt(4);
			awc.rightH = mCursor.getInt(5);
			awc.bottomH = mCursor.getInt(6);

			awc.leftHeightV = mCursor.getInt(7);
			awc.leftWidthV = mCursor.getInt(8);
			awc.leftPositionV = mCursor.getInt(9);
			awc.rightHeightV = mCursor.getInt(10);
			awc.rightWidthV = mCursor.getInt(11);
			awc.rightPositionV = mCursor.getInt(12);
			awc.bottomHeightV = mCursor.getInt(13);
			awc.bottomWidthV = mCursor.getInt(14);
			awc.bottomPositionV = mCursor.getInt(15);
			awc.leftHeightH = mCursor.getInt(16);
			awc.leftWidthH = mCursor.getInt(17);
			awc.leftPositionH = mCursor.getInt(18);

			awc.rightHeightH = mCursor.getInt(19);
			awc.rightWidthH = mCursor.getInt(20);
			awc.rightPositionH = mCursor.getInt(21);
			awc.bottomHeightH = mCursor.getInt(22);
			awc.bottomWidthH = mCursor.getInt(23);
			awc.bottomPositionH = mCursor.getInt(24);

			awc.areaEnabled = mCursor.getInt(25);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return awc;
	}

	/**
	 * The statement names no columns, so the 25 values after the NULL id must follow the onCreate
	 * column order exactly. Values are sent as quoted text, and the integer affinity of each
	 * column stores them back as integers.
	 */
	public void insertArea(AreaConfig awc) {
		String sql = "insert into AREA values(" + "NULL" +
				", '" + awc.leftV +
				"', '" + awc.rightV +
				"', '" + awc.bottomV +

				"', '" + awc.leftH +
				"', '" + awc.rightH +
				"', '" + awc.bottomH +


				"', '" + awc.leftHeightV +
				"', '" + awc.leftWidthV +

				"', '" + awc.leftPositionV +
				"', '" + awc.rightHeightV +
				"', '" + awc.rightWidthV +
				"', '" + awc.rightPositionV +
				"', '" + awc.bottomHeightV +
				"', '" + awc.bottomWidthV +
				"', '" + awc.bottomPositionV +
				"', '" + awc.leftHeightH +
				"', '" + awc.leftWidthH +
				"', '" + awc.leftPositionH +
				"', '" + awc.rightHeightH +
				"', '" + awc.rightWidthH +
				"', '" + awc.rightPositionH +
				"', '" + awc.bottomHeightH +
				"', '" + awc.bottomWidthH +
				"', '" + awc.bottomPositionH +
				"', '" + awc.areaEnabled +
				"')";
		dbWriter.execSQL(sql);
	}

	/**
	 * Columns are named here, so their order is free, but each field must map to its own column,
	 * for example leftHeightV to heightLV and areaEnabled to enable.
	 */
	public void updateArea(AreaConfig awc) {
		String sql = "update AREA set leftV = '" + awc.leftV +
				"', rightV = '" + awc.rightV +
				"', bottomV = '" + awc.bottomV +

				"', leftH = '" + awc.leftH +
				"', rightH = '" + awc.rightH +
				"', bottomH = '" + awc.bottomH +

				"', heightLV = '" + awc.leftHeightV +
				"', widthLV = '" + awc.leftWidthV +

				"', positionLV = '" + awc.leftPositionV +

				"', heightRV = '" + awc.rightHeightV +
				"', widthRV = '" + awc.rightWidthV +
				"', positionRV = '" + awc.rightPositionV +
				"', heightBV = '" + awc.bottomHeightV +
				"', widthBV = '" + awc.bottomWidthV +
				"', positionBV = '" + awc.bottomPositionV +
				"', heightLH = '" + awc.leftHeightH +
				"', widthLH = '" + awc.leftWidthH +
				"', positionLH = '" + awc.leftPositionH +
				"', heightRH = '" + awc.rightHeightH +
				"', widthRH = '" + awc.rightWidthH +
				"', positionRH = '" + awc.rightPositionH +
				"', heightBH = '" + awc.bottomHeightH +
				"', widthBH = '" + awc.bottomWidthH +
				"', positionBH = '" + awc.bottomPositionH +
				"', enable = '" + awc.areaEnabled +

				"' where id = 1;";
		dbWriter.execSQL(sql);
	}

	private class AreaDbHelper extends SQLiteOpenHelper {
		public AreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table AREA (" +
					"id integer primary key autoincrement, leftV integer, rightV integer, bottomV integer, leftH integer, rightH integer, bottomH integer"  +
					", heightLV integer, widthLV integer, positionLV integer" +
					", heightRV integer, widthRV integer, positionRV integer" +
					", heightBV integer, widthBV integer, positionBV integer" +
					", heightLH integer, widthLH integer, positionLH integer" +
					", heightRH integer, widthRH integer, positionRH integer" +
					", heightBH integer, widthBH integer, positionBH integer" +
					", enable integer" +
					")";

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a database at version 1 gets a step. The new enable column defaults to 0, so
			// rows that already exist read as 0 at index 25.
			switch(oldVersion) {
				case 1:
					try {
						// setTransactionSuccessful is reached only if the ALTER did not throw.
						// endTransaction in the finally block then commits or rolls back to match.
						db.beginTransaction();

						String sqlUpdate7="ALTER TABLE " +	"AREA" + " ADD COLUMN " + "enable" + " Integer DEFAULT 0";
						db.execSQL(sqlUpdate7);
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) {
					e.printStackTrace();

					} finally {
						db.endTransaction();
					}

					break;
							
			}
		}
	}
}

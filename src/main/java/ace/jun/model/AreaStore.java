package ace.jun.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single-row store for area settings. All reads and updates use id 1, and the schema is at version
 * 2.
 */
public class AreaStore {
	private AreaDbHelper dbHelper;
	private SQLiteDatabase dbWriter;

	public AreaStore(Context context) {
		dbHelper = new AreaDbHelper(context, "AREA", null, 2);
		dbWriter = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns null when no row exists. Indexes 1 to 25 match the create-table order, and enable,
	 * the column added in version 2, is last at index 25.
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

			awc.heightLV = mCursor.getInt(7);
			awc.widthLV = mCursor.getInt(8);
			awc.positionLV = mCursor.getInt(9);
			awc.heightRV = mCursor.getInt(10);
			awc.widthRV = mCursor.getInt(11);
			awc.positionRV = mCursor.getInt(12);
			awc.heightBV = mCursor.getInt(13);
			awc.widthBV = mCursor.getInt(14);
			awc.positionBV = mCursor.getInt(15);
			awc.heightLH = mCursor.getInt(16);
			awc.widthLH = mCursor.getInt(17);
			awc.positionLH = mCursor.getInt(18);

			awc.heightRH = mCursor.getInt(19);
			awc.widthRH = mCursor.getInt(20);
			awc.positionRH = mCursor.getInt(21);
			awc.heightBH = mCursor.getInt(22);
			awc.widthBH = mCursor.getInt(23);
			awc.positionBH = mCursor.getInt(24);

			awc.enable = mCursor.getInt(25);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return awc;
	}

	/**
	 * No column names are given, so the 25 values after NULL must stay in exactly the create-table
	 * column order.
	 */
	public void insertArea(AreaConfig awc) {
		String sql = "insert into AREA values(" + "NULL" +
				", '" + awc.leftV +
				"', '" + awc.rightV +
				"', '" + awc.bottomV +

				"', '" + awc.leftH +
				"', '" + awc.rightH +
				"', '" + awc.bottomH +


				"', '" + awc.heightLV +
				"', '" + awc.widthLV +

				"', '" + awc.positionLV +
				"', '" + awc.heightRV +
				"', '" + awc.widthRV +
				"', '" + awc.positionRV +
				"', '" + awc.heightBV +
				"', '" + awc.widthBV +
				"', '" + awc.positionBV +
				"', '" + awc.heightLH +
				"', '" + awc.widthLH +
				"', '" + awc.positionLH +
				"', '" + awc.heightRH +
				"', '" + awc.widthRH +
				"', '" + awc.positionRH +
				"', '" + awc.heightBH +
				"', '" + awc.widthBH +
				"', '" + awc.positionBH +
				"', '" + awc.enable +
				"')";
		dbWriter.execSQL(sql);
	}

	/**
	 * Columns are set by name, so their order here does not matter. Only row 1 changes.
	 */
	public void updateArea(AreaConfig awc) {
		String sql = "update AREA set leftV = '" + awc.leftV +
				"', rightV = '" + awc.rightV +
				"', bottomV = '" + awc.bottomV +

				"', leftH = '" + awc.leftH +
				"', rightH = '" + awc.rightH +
				"', bottomH = '" + awc.bottomH +

				"', heightLV = '" + awc.heightLV +
				"', widthLV = '" + awc.widthLV +

				"', positionLV = '" + awc.positionLV +

				"', heightRV = '" + awc.heightRV +
				"', widthRV = '" + awc.widthRV +
				"', positionRV = '" + awc.positionRV +
				"', heightBV = '" + awc.heightBV +
				"', widthBV = '" + awc.widthBV +
				"', positionBV = '" + awc.positionBV +
				"', heightLH = '" + awc.heightLH +
				"', widthLH = '" + awc.widthLH +
				"', positionLH = '" + awc.positionLH +
				"', heightRH = '" + awc.heightRH +
				"', widthRH = '" + awc.widthRH +
				"', positionRH = '" + awc.positionRH +
				"', heightBH = '" + awc.heightBH +
				"', widthBH = '" + awc.widthBH +
				"', positionBH = '" + awc.positionBH +
				"', enable = '" + awc.enable +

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
			// Only a version 1 file needs migrating, by adding the enable column. Existing rows
			// get the default 0.
			switch(oldVersion) {
				case 1:
					try {
						// The transaction is marked successful only after execSQL returns. If it
						// throws, endTransaction rolls back, and exceptions other than
						// IllegalStateException still propagate.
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

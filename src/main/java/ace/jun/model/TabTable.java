/*
 * Stores tab definitions in a database and a table that are both named "TABS". Each row holds a
 * tabid string, an encoded name, an icon pack, a 0/1 visible flag, an order and two colors.
 * Methods address rows by the autoincrement id column. Names are encoded on both insert and update
 * by swapping quotes and semicolons for TabNames placeholders, and they are decoded in getTab and
 * getAllTabs.
 */
package ace.jun.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ace.jun.ads.TabNames;
import ace.jun.tool.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TabTable {
	
	/**
	 * The name is set at declaration, so it is already "TABS" when the constructor passes it to
	 * the helper as the database name. onCreate uses it again as the table name.
	 */
	public String tableName = "TABS";
	private TabDbHelper dbHelper;
	private SQLiteDatabase dbWriter;

	public TabTable(Context context) {
		dbHelper = new TabDbHelper(context, tableName, null, 1);
		dbWriter = dbHelper.getWritableDatabase();
	}
	
	public int getLastId() {
		// The first row of an id-descending scan has the largest id. Since autoincrement ids only
		// grow, that is the id given to the most recent insertTab.
		String sql = "select * from " + tableName + " order by id desc;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		mCursor.moveToFirst();
		int id = mCursor.getInt(0);
		AppLog.logDebug("lastID", id + "");
		mCursor.close();
		return id;
	}
	
	public void deleteTab(int tabId){
		String sql = "delete from " + tableName + " where id = " + tabId + ";";
		dbWriter.execSQL(sql);
	}
	
	/**
	 * The name is stored encoded; the caller's item keeps the name as typed. getTab and getAllTabs
	 * decode it.
	 */
	public void insertTab(TabItem tabA) {
		//0:invisible; 1:visible
		int visibleInt = 0;
		if(tabA.enabled) {
			visibleInt = 1;
		}

		String name = tabA.name.replace("'", TabNames.APOSTROPHE_FILTER);
		name = name.replace("\"", TabNames.QUOTATION_FILTER);
		name = name.replace(";", TabNames.SEMICOLON_FILTER);

		// The NULL id lets SQLite assign the id. The bound values follow the onCreate order:
		// tabid, name, iconpack, visible, ordernum, textcolor, backcolor.
		String sql = "insert into " + tableName + " values(NULL, ?, ?, ?, ?, ?, ?, ?)";
		dbWriter.execSQL(sql, new Object[] {
				String.valueOf(tabA.tabId),
				String.valueOf(name),
				String.valueOf(tabA.iconPack),
				String.valueOf(visibleInt),
				String.valueOf(tabA.order),
				String.valueOf(tabA.textColor),
				String.valueOf(tabA.backColor) });
	}

	 public void updateTab(TabItem tabA, int tabId) {
		//0:invisible; 1:visible
		int visibleInt = 0;
		if(tabA.enabled) {
			visibleInt = 1;
		}
		String name = tabA.name.replace("'", TabNames.APOSTROPHE_FILTER);
		name = name.replace("\"", TabNames.QUOTATION_FILTER);
		name = name.replace(";", TabNames.SEMICOLON_FILTER);

		// The tabId parameter selects the row by its id column. tabA.tabId is a separate value,
		// written into the tabid text column.
		String sql = "update " + tableName + " set tabid = ?, name = ?, iconpack = ?, visible = ?, ordernum = ?, textcolor = ?, backcolor = ? where id = " + tabId + ";";
		dbWriter.execSQL(sql, new Object[] {
				String.valueOf(tabA.tabId),
				String.valueOf(name),
				String.valueOf(tabA.iconPack),
				String.valueOf(visibleInt),
				String.valueOf(tabA.order),
				String.valueOf(tabA.textColor),
				String.valueOf(tabA.backColor) });
	 }

	 public TabItem getTab(int tabId){
			// Returns null when no row has this id. setGrid receives the row id from column 0,
			// while tabA.tabId receives the tabid text from column 1.
			String sql = "select * from " + tableName + " where id = " + tabId + ";";
			Cursor mCursor = dbWriter.rawQuery(sql, null);
			TabItem tabA = null;
			
			if (mCursor.moveToFirst()) {
				tabA =new TabItem();
					tabA.setGrid(mCursor.getInt(0));
					tabA.tabId = mCursor.getString(1);
					tabA.name = mCursor.getString(2);
					tabA.name = tabA.name.replace(TabNames.APOSTROPHE_FILTER, "'");
					tabA.name = tabA.name.replace(TabNames.QUOTATION_FILTER, "\"");
					tabA.name = tabA.name.replace(TabNames.SEMICOLON_FILTER, ";");

					tabA.iconPack = mCursor.getString(3);
					// Only a stored 1 counts as visible. Any other value, including a NULL that
					// getInt reads as 0, gives false.
					if(mCursor.getInt(4) == 1) {
						tabA.enabled = true;
					}
					else {
						tabA.enabled = false;
					}
					tabA.order = mCursor.getInt(5);
					tabA.textColor = mCursor.getInt(6);
					tabA.backColor = mCursor.getInt(7);
					mCursor.close();
			} else {
				mCursor.close();
			}
			return tabA;
	}
	 
	/**
	 * Sorted by ascending order. The sort is stable, so tabs with equal order stay in
	 * newest-first id order.
	 */
	public ArrayList<TabItem> getAllTabs(){
			String sql = "select * from " + tableName + " order by id desc;";
			Cursor mCursor = dbWriter.rawQuery(sql, null);
			mCursor.moveToFirst();
			ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			while (!mCursor.isAfterLast()) {
				TabItem tabA = new TabItem();
				tabA.setGrid(mCursor.getInt(0));
				tabA.tabId = mCursor.getString(1);
				tabA.name = mCursor.getString(2);
				tabA.name = tabA.name.replace(TabNames.APOSTROPHE_FILTER, "'");
				tabA.name = tabA.name.replace(TabNames.QUOTATION_FILTER, "\"");
				tabA.name = tabA.name.replace(TabNames.SEMICOLON_FILTER, ";");

				tabA.iconPack = mCursor.getString(3);
				if(mCursor.getInt(4) == 1) {
					tabA.enabled = true;
				}
				else {
					tabA.enabled = false;
				}
				tabA.order = mCursor.getInt(5);
				tabA.textColor = mCursor.getInt(6);
				tabA.backColor = mCursor.getInt(7);
				tabItems.add(tabA);
			        mCursor.moveToNext();
			 }

			mCursor.close();
			Collections.sort(tabItems, new TabOrderComparator());
			return tabItems;
	}

	 /**
	  * Uses comparisons rather than subtraction, so extreme order values cannot overflow.
	  */
	 static class TabOrderComparator implements Comparator
		{
		/**
		 * For example, orders 2 and 5 return -1, so the tab with order 2 sorts first.
		 */
		public int compareByOrder(TabItem red1,TabItem red2)
		{
		if(red1.order < red2.order)
			return -1;
		else if (red1.order > red2.order)
		    return 1;
		    return 0;
		}
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByOrder((TabItem)obj1, (TabItem)obj2);
		}
	 }
	 
	private class TabDbHelper extends SQLiteOpenHelper {

		public TabDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
				// This column order fixes the positions used by insertTab's unnamed values and by
				// the cursor indexes 0 to 7 in getTab and getAllTabs.
				String sql = "create table " + tableName + " ("  + "id integer primary key autoincrement, tabid text, name text, iconpack text, visible integer, ordernum integer, textcolor integer, backcolor integer)";
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

/*
 * Stores shortcut items in an SQLite table whose name the caller chooses. That same string names
 * the database file, so each instance has its own database. Rows are updated and deleted by id,
 * and getAllItems returns every row sorted by its order field. On insert, names are encoded by
 * swapping the apostrophe, double quote and semicolon for TabNames placeholders, and they are
 * decoded on read. The helper is at version 3, and its upgrade adds the columns that versions 1
 * and 2 lack.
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

public class ShortcutTable {
	public String tableName;
	private ShortcutDbHelper dbHelper;
	private SQLiteDatabase dbWriter;
	 
	public ShortcutTable(Context context, String tableName) {
		this.tableName = tableName;
		dbHelper = new ShortcutDbHelper(context, this.tableName, null, 3);
		dbWriter = dbHelper.getWritableDatabase();
	}
	
	public int getLastId() {
		// A scan sorted by id descending puts the largest id in column 0 of the first row. With
		// autoincrement ids, that is the id assigned by the most recent insert.
		String sql = "select * from " + tableName + " order by id desc;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		mCursor.moveToFirst();
		int id = mCursor.getInt(0);
		AppLog.logDebug("lastID", id + "");
		mCursor.close();
		return id;
	}
	
	public void deleteItem(int itemId){
		String sql = "delete from " + tableName + " where id = " + itemId + ";";
		dbWriter.execSQL(sql);
	}
	
	/**
	 * The name is stored encoded; the caller's item keeps the name as given. getAllItems decodes
	 * it again.
	 */
	public void insertItem(ShortcutItem sItem) {
		// quotes and semicolons in the name are stored as placeholder tokens
		String name = sItem.name.replace("'", TabNames.APOSTROPHE_FILTER);
		name = name.replace("\"", TabNames.QUOTATION_FILTER);
		name = name.replace(";", TabNames.SEMICOLON_FILTER);
		// The NULL id lets SQLite assign the id. The seven bound values follow the onCreate order:
		// name, pkname, icon, type, originalicon, ordernum, activityname. order is bound as text,
		// and the ordernum integer affinity stores it as an integer.
		String sql = "insert into " + tableName + " values(NULL, ?, ?, ?, ?, ?, ?, ?)";
		dbWriter.execSQL(sql, new Object[] {
				String.valueOf(name),
				String.valueOf(sItem.packageName),
				String.valueOf(sItem.iconRaw),
				String.valueOf(sItem.type),
				String.valueOf(sItem.originalIcon),
				String.valueOf(sItem.order),
				String.valueOf(sItem.activityName) });
	}

	public ArrayList<ShortcutItem> getAllItems() {
		// Rows arrive newest first and are then sorted stably by order, so items with equal order
		// stay newest first. On an empty table, moveToFirst leaves the cursor after the last row
		// and the loop returns an empty list.
		String sql = "select * from " + tableName + " order by id desc;";
		Cursor mCursor = dbWriter.rawQuery(sql, null);
		mCursor.moveToFirst();
		ArrayList<ShortcutItem> shortcutItems = new ArrayList<ShortcutItem>();
		while (!mCursor.isAfterLast()) {
			ShortcutItem sItem = new ShortcutItem();
			sItem.setId(mCursor.getInt(0));
			sItem.name = mCursor.getString(1);
			sItem.name = sItem.name.replace(TabNames.APOSTROPHE_FILTER, "'");
			sItem.name = sItem.name.replace(TabNames.QUOTATION_FILTER, "\"");
			sItem.name = sItem.name.replace(TabNames.SEMICOLON_FILTER, ";");

			sItem.packageName = mCursor.getString(2);
			sItem.iconRaw = mCursor.getString(3);
			// Concatenating with "" turns a NULL type or originalicon into the string "null", not
			// a Java null.
			sItem.type = ""+mCursor.getString(4);
			sItem.originalIcon = ""+mCursor.getString(5);
			sItem.order =  mCursor.getInt(6);
			sItem.activityName = mCursor.getString(7);
			shortcutItems.add(sItem);
		        mCursor.moveToNext();
		 }
		mCursor.close();
		Collections.sort(shortcutItems, new OrderComparator());
		return shortcutItems;
	}
	
	 public void updateItem(ShortcutItem sItem) {
			// Overwrites all seven fields of the row whose id is sItem.getId(). Unlike insertItem,
			// the name is bound exactly as given, without the placeholder encoding.
			String sql = "update " + tableName + 
					" set name = ?" + 
					", pkname = ?" +  
					", icon = ?" +
					", type = ?" +
					", originalicon = ?" +
					", ordernum = ?" +					
					", activityname = ?" +					

					" where id = " + 
					sItem.getId() + ";";
			dbWriter.execSQL(sql, new Object[] {
					String.valueOf(sItem.name),
					String.valueOf(sItem.packageName),
					String.valueOf(sItem.iconRaw),
					String.valueOf(sItem.type),
					String.valueOf(sItem.originalIcon),
					String.valueOf(sItem.order),
					String.valueOf(sItem.activityName) });
		}

	 
	 /**
	  * A raw Comparator that casts both arguments to ShortcutItem, so it sorts ascending by order.
	  * For example, orders 3 and 1 return 1, which puts the item with order 1 first.
	  */
	 static class OrderComparator implements Comparator
		{
		public int compareByOrder(ShortcutItem red1,ShortcutItem red2)
		{
		if(red1.order < red2.order)
			return -1;
		else if (red1.order > red2.order)
		    return 1;
		    return 0;
		}
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByOrder((ShortcutItem)obj1, (ShortcutItem)obj2);
		}
		}
	 
	private class ShortcutDbHelper extends SQLiteOpenHelper {

		public ShortcutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
				String sql = "create table " + tableName + " (" + "id integer primary key autoincrement, name text, pkname text, icon text, type text, originalicon text, ordernum integer, activityname text" + ")";
				db.execSQL(sql);				
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reaching version 3 from 1 adds all four later columns, and from 2 it adds only
			// ordernum and activityname. Rows that already exist get NULL in the new columns, and
			// getInt reads a NULL ordernum as 0.
			if(newVersion == oldVersion + 2) {
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD type TEXT;");
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD originalicon TEXT;");
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD ordernum INTEGER;");
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD activityname TEXT;");
			}
			else if(newVersion == oldVersion + 1) {
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD ordernum INTEGER;");
					db.execSQL("ALTER TABLE " + tableName + " "  + "ADD activityname TEXT;");
			}
		}
	}
}

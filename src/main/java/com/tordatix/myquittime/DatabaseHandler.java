/*
 * Stores shopping list items in one SQLite table and maps rows to and from ShoppingListItem
 * objects. SQLiteOpenHelper opens the database on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate or onUpgrade as needed. Writes build a ContentValues
 * from the item's getters. Reads rebuild items by column position, so the column order declared in
 * onCreate is shared by the table and both read methods.
 */
package com.tordatix.myquittime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and rebuilds the
	 * table and loses every stored item.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "myQuitTimeDB";
	private static final String TABLE_SHOPPINGLISTITEMS = "shoppingListItems";
	/**
	 * The KEY_ constants follow the same order as the columns in onCreate, and the read methods
	 * index cursor columns 0 to 11 by that order.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_ITEMNOTE = "itemnote";
	private static final String KEY_ISPURCHASED = "ispurchased";
	private static final String KEY_ITEMDESCRIPTION = "itemdescription";
	private static final String KEY_ITEMNAME = "itemname";
	private static final String KEY_COSTESTIMATE = "costestimate";
	private static final String KEY_PURCHASEDATE = "purchasedate";
	private static final String KEY_ACTUALCOST = "actualcost";
	private static final String KEY_DISPLAYORDER = "displayorder";
	private static final String KEY_TIMETOSAVE = "timetosave";
	private static final String KEY_TIMETOWAIT = "timetowait";
	private static final String KEY_ITEMIMAGE = "itemimage";
	
	/**
	 * Passing null as the cursor factory uses the default cursor. The database file is only opened
	 * when one of the database getters is first called.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Column order here fixes the indices used by getShoppingListItem and
		// getAllShoppingListItems: id is 0, ispurchased is 2 and itemimage is 11. As an INTEGER
		// PRIMARY KEY, id aliases the SQLite rowid, so an insert that leaves it out gets a new id
		// assigned.
		String CREATE_SHOPPINGLISTITEMS_TABLE = "CREATE TABLE " + TABLE_SHOPPINGLISTITEMS + "(" +
				KEY_ID + " INTEGER PRIMARY KEY," + 
				KEY_ITEMNOTE + " TEXT," +
				KEY_ISPURCHASED + " TEXT," +
				KEY_ITEMDESCRIPTION + " TEXT," +
				KEY_ITEMNAME + " TEXT," +
				KEY_COSTESTIMATE + " REAL," +
				KEY_PURCHASEDATE + " TEXT," +
				KEY_ACTUALCOST + " REAL," +
				KEY_DISPLAYORDER + " INTEGER," +
				KEY_TIMETOSAVE + " INTEGER," +
				KEY_TIMETOWAIT + " INTEGER," +
				KEY_ITEMIMAGE + " TEXT" +
				")"; 
		
		db.execSQL(CREATE_SHOPPINGLISTITEMS_TABLE);
	}

	/**
	 * Any version change discards all rows, because the table is dropped and recreated rather than
	 * migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Drop older table if it exists
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPINGLISTITEMS);
		
		// Create tables again
		onCreate(db);		
	}
			
	// Adding new shopping list item
	public void addShoppingListItem(ShoppingListItem shoppingListItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The id column is left out of the values so SQLite assigns the next rowid.
		ContentValues values = new ContentValues();
		values.put(KEY_ITEMNOTE, shoppingListItem.getItemNote());
		values.put(KEY_ISPURCHASED, shoppingListItem.getIsPurchased());
		values.put(KEY_ITEMDESCRIPTION, shoppingListItem.getItemDescription());
		values.put(KEY_ITEMNAME, shoppingListItem.getItemName());
		values.put(KEY_COSTESTIMATE, shoppingListItem.getCostEstimate());
		values.put(KEY_PURCHASEDATE, shoppingListItem.getPurchaseDate());
		values.put(KEY_ACTUALCOST, shoppingListItem.getActualCost());
		values.put(KEY_DISPLAYORDER, shoppingListItem.getDisplayOrder());
		values.put(KEY_TIMETOSAVE, shoppingListItem.getTimeToSave());
		values.put(KEY_TIMETOWAIT, shoppingListItem.getTimeToWait());
		values.put(KEY_ITEMIMAGE, shoppingListItem.getItemImage());
		
		// Inserting Row
		db.insert(TABLE_SHOPPINGLISTITEMS, null, values);
		// Closes the database after the single insert; later calls reopen it through the helper's
		// getters.
		db.close();
		
	}
	
	// Getting single shopping list item
	public ShoppingListItem getShoppingListItem(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Selects the one row whose id matches, with the id passed as a bound argument rather than
		// joined into the SQL text.
		Cursor cursor = db.query(TABLE_SHOPPINGLISTITEMS, new String[] { KEY_ID,
				KEY_ITEMNOTE, KEY_ISPURCHASED, KEY_ITEMDESCRIPTION, KEY_ITEMNAME, KEY_COSTESTIMATE,
				KEY_PURCHASEDATE, KEY_ACTUALCOST, KEY_DISPLAYORDER, KEY_TIMETOSAVE, KEY_TIMETOWAIT,
				KEY_ITEMIMAGE}, KEY_ID + "=?",
				new String[] { String.valueOf(id) } , null, null, null, null);
		
		// With no matching row moveToFirst returns false, so the cursor is closed and null is
		// returned; callers must handle a null item.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		// The purchased flag is read as text and parsed as an integer: 0 gives false and any other
		// number gives true, so a stored 1 reads back as true.
		boolean isPurchased = true;
		if (Integer.parseInt(cursor.getString(2)) == 0) {
			isPurchased = false;
		}
		
		// Arguments follow the column indices 0 to 11. Numeric columns are read as strings and
		// parsed, so a null in one makes Integer.parseInt throw NumberFormatException and
		// Double.parseDouble throw NullPointerException.
		ShoppingListItem shoppingListItem = new ShoppingListItem(
				Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				isPurchased,
				cursor.getString(3),
				cursor.getString(4),
				Double.parseDouble(cursor.getString(5)),
				cursor.getString(6),
				Double.parseDouble(cursor.getString(7)),
				Integer.parseInt(cursor.getString(8)),
				Integer.parseInt(cursor.getString(9)),
				Integer.parseInt(cursor.getString(10)),
				cursor.getString(11)			
				);
		cursor.close();
		return shoppingListItem;
	}
	
	// Getting all shopping list items
	public List<ShoppingListItem> getAllShoppingListItems() {
		// An empty table yields an empty list, not null.
		List<ShoppingListItem> shoppingListItemList = new ArrayList<ShoppingListItem>();
		
		// Select all query
		String selectQuery = "SELECT * FROM " + TABLE_SHOPPINGLISTITEMS;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// moveToFirst is false for an empty table, so the loop body is skipped; otherwise the
		// do-while visits each row once.
		if (cursor.moveToFirst()) {
			do {
				ShoppingListItem shoppingListItem = new ShoppingListItem();
				// Items are built with the no-argument constructor and setters, using the same
				// column indices and the same 0-is-false rule as getShoppingListItem.
				shoppingListItem.setID(Integer.parseInt(cursor.getString(0)));
				shoppingListItem.setItemNote(cursor.getString(1));
				if (Integer.parseInt(cursor.getString(2)) == 0) {
					shoppingListItem.setIsPurchased(false);
				} else {
					shoppingListItem.setIsPurchased(true);
				}
				shoppingListItem.setItemDescription(cursor.getString(3));
				shoppingListItem.setItemName(cursor.getString(4));
				shoppingListItem.setCostEstimate(Double.parseDouble(cursor.getString(5)));
				shoppingListItem.setPurchaseDate(cursor.getString(6));
				shoppingListItem.setActualCost(Double.parseDouble(cursor.getString(7)));
				shoppingListItem.setDisplayOrder(Integer.parseInt(cursor.getString(8)));
				shoppingListItem.setTimeToSave(Integer.parseInt(cursor.getString(9)));
				shoppingListItem.setTimeToWait(Integer.parseInt(cursor.getString(10)));
				shoppingListItem.setItemImage(cursor.getString(11));
				
				// Adding item to list
				shoppingListItemList.add(shoppingListItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return shoppingListItemList;
	}

	/**
	 * Counts by running a full select and reading the cursor's row count, so no item data is
	 * parsed.
	 */
	public int getShoppingListItemsCount() {
		String countQuery = "SELECT * FROM " + TABLE_SHOPPINGLISTITEMS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	// Updating single shopping list item
	public int updateShoppingListItem(ShoppingListItem shoppingListItem) {
		// Writes every column except id from the item, replacing the whole row that the item's
		// getID selects. The return value is the number of rows changed, which is 0 when no row
		// has that id.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_ITEMNOTE, shoppingListItem.getItemNote());
		values.put(KEY_ISPURCHASED, shoppingListItem.getIsPurchased());
		values.put(KEY_ITEMDESCRIPTION, shoppingListItem.getItemDescription());
		values.put(KEY_ITEMNAME, shoppingListItem.getItemName());
		values.put(KEY_COSTESTIMATE, shoppingListItem.getCostEstimate());
		values.put(KEY_PURCHASEDATE, shoppingListItem.getPurchaseDate());
		values.put(KEY_ACTUALCOST, shoppingListItem.getActualCost());
		values.put(KEY_DISPLAYORDER, shoppingListItem.getDisplayOrder());
		values.put(KEY_TIMETOSAVE, shoppingListItem.getTimeToSave());
		values.put(KEY_TIMETOWAIT, shoppingListItem.getTimeToWait());
		values.put(KEY_ITEMIMAGE, shoppingListItem.getItemImage());
		
		// Update row
		return db.update(TABLE_SHOPPINGLISTITEMS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(shoppingListItem.getID()) });
		
	}
	
	// Deleting single shopping list item
	public void deleteShoppingListItem(ShoppingListItem shoppingListItem) {
		// Only the item's id is used; its other fields are ignored, and an id with no row deletes
		// nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SHOPPINGLISTITEMS, KEY_ID + " = ?",
				new String[] { String.valueOf(shoppingListItem.getID()) });
		db.close();
	}
	
}

/*
 * Manages an SQLite database with three tables: a settings table whose name the caller supplies,
 * holding name/value string pairs; an item table keyed by id with a JSON summary column; and a
 * relation table linking main category ids to item ids. Settings are upserted and fetched by name.
 * Items are inserted or replaced, then read back as Items objects by parsing label_1, label_2,
 * items_big_image and categories out of the summary JSON. getItemRelation finds the item ids under
 * a category and loads each one through getItemsForDetail. Schema creation happens in onCreate,
 * and onUpgrade rebuilds only the settings table.
 */
package com.alvinex.app.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvinex.app.model.Items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlvinexDB extends SQLiteOpenHelper {
	
	private String dbName = "";
	private int dbVersion = 1;
	/**
	 * Name of the settings table. It is concatenated straight into the SQL of onCreate, onUpgrade
	 * and the setting methods, so it must be a valid SQLite identifier.
	 */
	private String tableName = "";
	
	// Setting Table Columns names
    public static final String KEY_ID = "id";
	/**
	 * KEY_ID above is the primary key column of all three tables, while the KEY_SETTING_ constants
	 * are not columns of any table created here.
	 */
	public static final String KEY_SETTING_LASTFBID = "lastFacebookId";
	public static final String KEY_SETTING_LASTTWID = "lastTwitterId";
	public static final String KEY_SETTING_LASTEMAIL = "lastEmailUsername";
	public static final String KEY_SETTING_LASTLOGINMODE = "lastLoginMode";
	
	public static final String KEY_SETTING_MENU = "menujson";
	public static final String KEY_SETTING_RESTAURANT = "restaurantjson";
	public static final String KEY_SETTING_RESTAURANT_DETAIL = "restaurantdetailjson";
	public static final String KEY_SETTING_USER = "userjson";
	public static final String KEY_SETTING_USER_FB = "userjsonFB";
	public static final String KEY_SETTING_USER_TW = "userjsonTW";
	public static final String KEY_SETTING_USER_PROFILE = "userprofilejson";
	public static final String KEY_SETTING_PROMO = "promojson";
	public static final String KEY_SETTING_COMMENT = "commentjson"; 
	public static final String KEY_SETTING_USER_OPTIONAL_TOKEN = "userjsonOptional";
	public static final String KEY_SETTING_EVENT_ALL = "eventalljson";
	public static final String KEY_SETTING_EVENT_DETAIL = "eventdetailjson";
	public static final String KEY_SETTING_RELATED = "relatedjson";
	
	// Items Table Columns names
    public static final String KEY_NAME = "name";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_DETAILS = "details";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_URL = "url";
    
    // Items Relation Table Columns names
    public static final String KEY_ITEM_ID = "itemid";
    public static final String KEY_MAINCATEGORY_ID = "maincategoryid";
	
	//table name
	private static final String TABLE_ITEM_NAME = "gilkoritem";
	private static final String TABLE_ITEM_RELATION_NAME = "gilkoritemrelation";
	
	//sql statement
	private static final String CREATE_TABLE_ITEM = "CREATE TABLE IF NOT EXISTS "+TABLE_ITEM_NAME+" ("+ 
            KEY_ID + " INTEGER PRIMARY KEY,"+ 
            KEY_NAME + " TEXT,"+
            KEY_SUMMARY + " TEXT,"+
            KEY_DESCRIPTION + " TEXT,"+
            KEY_URL + " TEXT)";
	
	
	/**
	 * The id autoincrements and no other column is unique, so inserting the same category/item
	 * pair twice stores two rows.
	 */
	private static final String CREATE_TABLE_ITEM_RELATION = "CREATE TABLE IF NOT EXISTS "+TABLE_ITEM_RELATION_NAME+" ("+ 
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
            KEY_MAINCATEGORY_ID + " TEXT,"+
            KEY_ITEM_ID + " TEXT)";



	/**
	 * The version passed to SQLiteOpenHelper decides whether onCreate or onUpgrade runs when the
	 * database is opened.
	 */
	public AlvinexDB(Context context,String _dbName, int _dbVersion, String _tableName) {
		super(context,_dbName, null, _dbVersion);
		
		dbName = _dbName;
		dbVersion = _dbVersion;
		tableName = _tableName;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The settings columns come in the order id, setting_name, setting_value, which the SELECT
		// * copy in onUpgrade depends on.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+tableName+" ("+ 
	            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
	            "setting_name TEXT,"+ 
	            "setting_value TEXT);");
		
		db.execSQL(CREATE_TABLE_ITEM);
		db.execSQL(CREATE_TABLE_ITEM_RELATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the settings table is carried across an upgrade. Its rows go to temp_ plus the
		// table name, the table is dropped and recreated with the same three columns, rows are
		// copied back by position with SELECT *, and the temp table is dropped. The item and
		// relation tables are left untouched.
		db.execSQL("CREATE TABLE temp_"+tableName+" AS SELECT * FROM "+tableName+";");
		
		db.execSQL("DROP TABLE IF EXISTS "+tableName+";");
		
		db.execSQL("CREATE TABLE "+tableName+" ("+ 
	            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
	            "setting_name TEXT,"+ 
	            "setting_value TEXT);");
		
		db.execSQL("INSERT INTO "+tableName+" SELECT * FROM temp_"+tableName+";");
	    
	    db.execSQL("DROP TABLE IF EXISTS temp_"+tableName+";");
	    

	}
	
	/**
	 * Upsert by name: looks up the id for settingName and inserts a new name/value row when none
	 * exists, otherwise updates the value of the first row the query returns. Any exception is
	 * printed and swallowed, so the caller gets no signal of a failed write.
	 */
	public void setSettingItem(String settingName, String settingValue)
	{
		
		
		SQLiteDatabase myDB = this.getWritableDatabase();
		try
		{
		
			ContentValues map = new ContentValues();
	 
	        Cursor dbc = myDB.query(tableName, 
					new String[] { "id" },
					"setting_name=?", 
					new String[] { String.valueOf(settingName) }, null, null, null);
	        
	        map.put("setting_value", settingValue);
	 
	        if (dbc.getCount() == 0)
	        {
	        	map.put("setting_name", settingName);
	        	myDB.insert(tableName, null, map);
	        	if (dbc != null)dbc.close();
	        }
	        else
	        {
	        	dbc.moveToFirst();
	 
	        	// Updating SettingItem to DB
	        	int id = dbc.getInt(dbc.getColumnIndex("id"));
	        	myDB.update(tableName, map, "id=" + id, null);
	        	if (dbc != null)dbc.close();
	        }
		}
	        
	        
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    	
	}
	
	/**
	 * Returns the setting_value of the lowest-id row named settingName, or null when no row
	 * matches or reading fails. The cursor and the database are both closed in finally.
	 */
	public String getSettingItem(String settingName)
	{
		
		SQLiteDatabase myDB = this.getWritableDatabase();
        String retVal = null;
        
        Cursor dbc = myDB.query(tableName, 
				new String[] { "setting_value" },
				"setting_name=?", 
				new String[] { String.valueOf(settingName) }, null, null, "id");

		try
		{
	        if(dbc!= null && dbc.getCount()>0)
	        {
	        	dbc.moveToFirst();
	        	retVal=dbc.getString(dbc.getColumnIndex("setting_value"));
	        }
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			dbc.close();
			myDB.close();
		}
		return retVal;
	
	}

	/**
	 * A null summary is stored as a single space, which the readers trim to empty and so skip JSON
	 * parsing; a null description or url is left out of the row. On an id conflict, insert returns
	 * -1 and replace deletes the old row and inserts this one, so any description or url the old
	 * row held is lost when they are null here. Returns the row id, or -1 if replace also fails.
	 */
	public long createItem(String id, String name, JSONObject summary, String description, String url) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		long returnId = 0;		
        values.put(KEY_ID, id);
        values.put(KEY_NAME, name);
        
        String summaryString = " ";
        if(summary != null)
        {
        	summaryString = summary.toString();
        }
        values.put(KEY_SUMMARY, summaryString);
        
        if(description!=null)
        {
        	values.put(KEY_DESCRIPTION, description);
        }
        if(url!=null)
        {
        	values.put(KEY_URL, url);
        }
       
 
        // insert row
        returnId = db.insert(TABLE_ITEM_NAME, null, values);
        if (returnId == -1) {
            returnId = db.replace(TABLE_ITEM_NAME, null, values);
        }
           
        return returnId;
		
	}
	
	public List<Items> getItemsForDirectory(String keywords)
	{
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{KEY_ID, KEY_NAME, KEY_SUMMARY};
        // Prefix match: keywords Ca becomes the pattern Ca%, matching names such as Cafe but not
        // Bocca; SQLite LIKE ignores ASCII case.
        String[] selectionArgs = new String[]{keywords+"%"};
        Cursor c = db.query(TABLE_ITEM_NAME, columns, "name LIKE ?", selectionArgs, null, null, "name ASC");
		if (c.moveToFirst()) {
			do{
				// Each row parses on its own, so a summary missing label_1, label_2 or
				// items_big_image throws JSONException and only that row is left out of the list.
				try
				{
					String summaryString = c.getString(c.getColumnIndex(KEY_SUMMARY));
					
					String label1 = "";
					String label2= "";
					String itemsBigImage = "";
					
					if (!summaryString.trim().equals(""))
					{
						JSONObject summary = new JSONObject(summaryString);
						label1 = summary.getString("label_1");
					    label2 = summary.getString("label_2");
					    itemsBigImage = summary.getString("items_big_image");
					}
						
					// The big image value fills both of the final two arguments.
					Items itemObject = new Items(c.getInt(c.getColumnIndex(KEY_ID)),
							c.getString(c.getColumnIndex(KEY_NAME)),
							"2",
							"",
							label1,
							label2,
							"", "","","",false,false,"","","", 
	                        itemsBigImage,
	                        itemsBigImage);
					 
					items.add(itemObject);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					
				}
			}while(c.moveToNext());
			
		}
		
		c.close();
		return items;
	}
	
	/**
	 * Reads one item by numeric id and builds an Items with its categories, url and description.
	 * When no row matches, moveToFirst fails, getString throws, the generic catch absorbs it and
	 * null is returned. A JSONException from the summary also leaves the result null.
	 */
	public Items getItemsForDetail(long itemsId) {
		SQLiteDatabase db = this.getReadableDatabase();
		
	    String selectQuery = "SELECT  * FROM "+ TABLE_ITEM_NAME+" WHERE id = " + itemsId;
	    Cursor c = db.rawQuery(selectQuery, null);
	    Items itemObject = null;
	    if (c != null)
	    {
	        c.moveToFirst();
	    }
	    try
	    {
	    	int collumn = c.getColumnIndex("summary");
	    	String summaryString = (c.getColumnCount()>0) ? c.getString(collumn) : "";
			
			String label1 = "";
			String label2= "";
			String itemsBigImage = "";
			String category = "";
			
			if (!summaryString.trim().equals(""))
			{
				JSONObject summary = new JSONObject(summaryString);
				label1 = summary.getString("label_1");
			    label2 = summary.getString("label_2");
			    itemsBigImage = summary.getString("items_big_image");
			    if(summary.has("categories"))
			    {
			    	JSONArray categories = summary.getJSONArray("categories");
			    	// Joins category ids with commas: ids 3 and 7 give 3, after the first pass and
			    	// 3,7 after the second, with no comma after the last id. While category is
			    	// still empty no comma is added, so leading empty ids leave no stray comma.
			    	for (int i=0; i<categories.length(); i++) {
						JSONObject cat = categories.getJSONObject(i);
							
						category += cat.getString("id");
						if (!category.equals("") && (i != categories.length()-1)) category += ",";
					}
			    }
			}

			itemObject = new Items(c.getInt(c.getColumnIndex(KEY_ID)),
					c.getString(c.getColumnIndex(KEY_NAME)),
					"2",
					category,
					label1,
					label2,"","", "","",false,false,"", "",
					(c.getColumnIndex(KEY_URL) != -1) ? c.getString(c.getColumnIndex(KEY_URL)) : "", 
					itemsBigImage,
					itemsBigImage);			
			// Description is set after construction, and only when the column exists in the
			// result.
			if((c.getColumnIndex(KEY_DESCRIPTION) != -1)) itemObject.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
	    	
		} 
	    catch(JSONException e)
	    {
					e.printStackTrace();
					
	    } 
	    catch (Exception e) {
	    }
	    
		c.close();
		return itemObject;
	}
	
	/**
	 * Writes description and url together only when both are non-null. Returns the number of rows
	 * updated, which is 0 when either value is null or the id has no row.
	 */
	public long updateItemDetail(String id, String description, String url) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		long returnId = 0;
		
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_URL, url);
        
        if(description!=null && url !=null)
        {
        	 returnId = db.update(TABLE_ITEM_NAME, 
        			 values, 
        			 KEY_ID + "=?", 
        			 new String[] { String.valueOf(id) });
        }
        
       
           
        return returnId;
		
	}
	
	/**
	 * Expects the item to exist: with no matching row, getString throws and nothing here catches
	 * it.
	 */
	public String getItemUrl(int itemsId)
	{	
		SQLiteDatabase db = this.getReadableDatabase();
		
	    String selectQuery = "SELECT "+KEY_URL+" FROM "+ TABLE_ITEM_NAME+" WHERE id = " + itemsId;
	    Cursor c = db.rawQuery(selectQuery, null);
	    
	    if (c != null)
	    {
	        c.moveToFirst();
	    }
	    
		String url = c.getString(c.getColumnIndex(KEY_URL));
		c.close();
		return url;
	}
	
	/**
	 * A repeated category/item pair meets no key conflict, so each such call adds a new row and
	 * returns its id.
	 */
	public long createItemRelation(String mainCatId, String itemId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		long returnId = 0;		
        values.put(KEY_MAINCATEGORY_ID, mainCatId);
        values.put(KEY_ITEM_ID, itemId);

 
        // insert row
        returnId = db.insert(TABLE_ITEM_RELATION_NAME, null, values);
        if (returnId == -1) {
            returnId = db.replace(TABLE_ITEM_RELATION_NAME, null, values);
        }
           
        return returnId;
		
	}
	
	public void deleteItemRelationPerMainCategory(String mainCatId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by exact maincategoryid match, unlike the substring LIKE in getItemRelation; the
		// deleted-row count is not returned.
		long retVal = db.delete(TABLE_ITEM_RELATION_NAME, KEY_MAINCATEGORY_ID+ "=?", new String[] { String.valueOf(mainCatId) });
	}
	
	public List<Items> getItemRelation(String mainCatId)
	{
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{KEY_ITEM_ID};
        // Substring match, so a mainCatId of 1 also matches relations stored under 12 or 21. The
        // item table is joined for the name the rows are sorted by.
        String[] selectionArgs = new String[]{"%"+mainCatId+"%"};
        Cursor c = db.query(TABLE_ITEM_RELATION_NAME+" LEFT JOIN "+TABLE_ITEM_NAME+" ON "+TABLE_ITEM_NAME+"."+KEY_ID+" = "+KEY_ITEM_ID, columns, "maincategoryid LIKE ?", selectionArgs, null, null, "name ASC");
        Items itemObject;
		if (c.moveToFirst()) {
			do{
				// Each relation row triggers a separate getItemsForDetail query. Because of the
				// LEFT JOIN, a relation whose item is not in the item table still appears and adds
				// a null entry.
				itemObject = getItemsForDetail(c.getLong(c.getColumnIndex(KEY_ITEM_ID)));
				items.add(itemObject);
			}while(c.moveToNext());
		}
		c.close();
		return items;
	}
	
}

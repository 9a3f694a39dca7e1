/*
 * Stores favourites in a local SQLite file with three tables: favourite programmes, an icon path
 * per channel, and favourite channel IDs. open() must run before any other method, because it
 * creates the helper and the writable handle that every query uses; close() releases the file
 * through the helper. Adding a programme first checks whether a row with the same channel and
 * start time already exists, then inserts the row and, if the programme has one, the channel's
 * icon path. Reading the programmes joins each row with its channel's icon, so the icon path comes
 * back with the programme.
 */
package de.rallerel.SovokTV;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Database
{
	public enum OrderType
	{
		NO_ORDER,
		ORDER_BY_CHANNEL_ID_ASC,
		ORDER_BY_CHANNEL_ID_DESC,
		ORDER_BY_BEGIN_ASC,
		ORDER_BY_BEGIN_DESC,
		ORDER_BY_TITLE_ASC,
		ORDER_BY_TITLE_DESC,
		ORDER_BY_CHANNEL_NAME_ASC,
		ORDER_BY_CHANNEL_NAME_DESC,
	}
	
	private static final String DATABASE_NAME = "sovoktv.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold a file with a
	 * lower version.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String dbColumnChannelID = "channel_id";
	private static final String dbColumnBegin = "program_begin";
	private static final String dbColumnEnd = "program_end";
	private static final String dbColumnTitle = "program_title";
	private static final String dbColumnDescr = "program_description";
	private static final String dbColumnChannelName = "channel_name";
	private static final String dbColumnProtected = "protected";
	private static final String dbColumnHaveArchive = "have_archive";
	private static final String dbColumnColor = "color";
	
	private static final String TABLE_FAVORITE_PROGRAMS = "FavoritePrograms";
	
	private static final String dbColumnChannelIcon = "channel_icon";
	private static final String TABLE_CHANNELS_ICONS = "ChannelsIcons";
	
	/**
	 * Stays null until open() is called; every query and insert goes through it.
	 */
	private SQLiteDatabase db;
	private Context context;
	private DatabaseHelper DBHelper;
	
	public Database(Context ctx)
	{
		context = ctx;
	}
	
	/**
	 * Each call creates a new helper and handle, replacing any earlier ones.
	 */
	public Database open() throws SQLException
	{
		DBHelper = new DatabaseHelper(context);
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		DBHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)	
		{
			db.execSQL(TABLE_FAVORITE_PROGRAMS_CREATE);
			db.execSQL(TABLE_CHANNELS_ICONS_CREATE);
			db.execSQL(TABLE_FAVORITE_CHANNELS_CREATE);
		}

		/**
		 * The version-specific branch creates the tables that version added, and onCreate then
		 * runs all three CREATE statements. Because each statement uses IF NOT EXISTS, tables that
		 * already exist and their rows are left alone.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{		
			Log.v("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			if(newVersion == 1)
			{
				db.execSQL(TABLE_FAVORITE_PROGRAMS_CREATE);
				db.execSQL(TABLE_CHANNELS_ICONS_CREATE);
			}
			else if(newVersion ==2)
			{
				db.execSQL(TABLE_FAVORITE_CHANNELS_CREATE);
			}			
			onCreate(db);
		} 
	}

	/**
	 * favGetPrograms reads these columns by position 0 to 8, so the column order here must match
	 * the indexes used there.
	 */
	private static final String TABLE_FAVORITE_PROGRAMS_CREATE =
			"CREATE TABLE IF NOT EXISTS FavoritePrograms" + " ("+ 
			dbColumnChannelID + " int" + " NOT NULL," +
			dbColumnBegin + " long" + " NOT NULL," +
			dbColumnEnd  + " long"  + " NOT NULL," +
			dbColumnTitle + " text" + " NOT NULL," +
			dbColumnDescr + " text" + " NOT NULL," +
			dbColumnChannelName + " text" + " NOT NULL," +
			dbColumnProtected + " int" + " NOT NULL," +
			dbColumnHaveArchive + " int" + " NOT NULL," +
			dbColumnColor + " int" + " NOT NULL);";

	
	private static final String TABLE_CHANNELS_ICONS_CREATE =
			"CREATE TABLE IF NOT EXISTS ChannelsIcons" + " ("+ 
			dbColumnChannelID + " int" + " NOT NULL," +
			dbColumnChannelIcon + " text" + " NOT NULL);";
	
	/**
	 * Turns every single quote into a double quote before text is stored, so "it's" is saved as
	 * "it"s".
	 */
	private String ReplaceChars(String text)
	{
		return text.replace("'", "\"");
	}
	
	/**
	 * Returns true only when the programme row is inserted and, if the programme has a non-empty
	 * icon path, the icon insert also succeeds. AddChannelIcon returns false when the channel
	 * already has an icon, so adding a second programme from such a channel returns false even
	 * though its row was inserted.
	 */
	public boolean favAddProgram(FavoriteProgram prg)
	{
		boolean bRetResult =  false;
		
		// A programme is identified by its channel and start time; a second add with the same pair
		// is only logged.
		boolean bExist = favProgramExist(prg.GetChannelID(), prg.GetBegin());
		if(bExist)
		{
			Log.v("favAddProgram", String.format("ChannelID: %d, begin: %d already exist", prg.GetChannelID(), prg.GetBegin()));
		}
		else
		{
			ContentValues Values = new ContentValues();
			Values.put(dbColumnChannelID, prg.GetChannelID());
			Values.put(dbColumnBegin, prg.GetBegin());
			Values.put(dbColumnEnd, prg.GetEnd());
			Values.put(dbColumnTitle, ReplaceChars(prg.GetTitle()));
			Values.put(dbColumnDescr, ReplaceChars(prg.GetDescription()));
			Values.put(dbColumnChannelName, ReplaceChars(prg.GetChannelName()));
			Values.put(dbColumnProtected, prg.IsProtected() ? 1 : 0);
			Values.put(dbColumnHaveArchive, prg.HaveArchive() ?  1: 0);
			Values.put(dbColumnColor, prg.GetColor());
			bRetResult = db.insert(TABLE_FAVORITE_PROGRAMS, null, Values) > -1;
			
			if(!"".equals(prg.GetChannelIcon()))
			{
				boolean bAddIcon = AddChannelIcon(prg.GetChannelID(), prg.GetChannelIcon());
				bRetResult &= bAddIcon;
			}
		}
		return bRetResult;		
	}
	
	/**
	 * Looks for a row whose channel and start time both match exactly and closes the cursor before
	 * returning. A null cursor counts as not found.
	 */
	private boolean favProgramExist(long channel_id, long begin)
	{
		boolean bRet = false;
		String strQuery = String.format("SELECT * FROM FavoritePrograms WHERE channel_id = %d AND program_begin = %d", channel_id, begin);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor == null)
		{
			return false;
		}
		else
		{
			bRet = cursor.getCount() > 0;
			cursor.close();
		}
		
		return bRet;
	}
	
	/**
	 * Keeps at most one icon row per channel: the first path stored for a channel stays, and a
	 * later call for that channel returns false. An empty path is rejected without touching the
	 * table.
	 */
	public boolean AddChannelIcon(long channel_id, String iconPath)
	{
		boolean bRetResult = false;
		
		if("".equals(iconPath))
		{
			Log.v("AddChannelIcon", "iconPath empty!");
		}
		else
		{
			boolean bExist = ChannelIconExist(channel_id);
			if(bExist)
			{
				Log.v("AddChannelIcon", String.format("ChannelID: %d already exist", channel_id));
			}
			else
			{
				ContentValues Values = new ContentValues();
				Values.put(dbColumnChannelID, channel_id);
				Values.put(dbColumnChannelIcon, iconPath);
				bRetResult = db.insert(TABLE_CHANNELS_ICONS, null, Values) > -1;
			}
		}
		return bRetResult;
	}
	
	private boolean ChannelIconExist(long channel_id)
	{
		boolean bRet = false;
		String strQuery = String.format("SELECT * FROM ChannelsIcons WHERE channel_id = %d", channel_id);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor == null)
		{
			return false;
		}
		else
		{
			bRet = cursor.getCount() > 0;
			cursor.close();
		}
		
		return bRet;
	}
	
	public boolean favDeleteProgram(long channel_id, long begin)
	{
		// Removes only the programme that matches both the start time and the channel.
		return db.delete(TABLE_FAVORITE_PROGRAMS, dbColumnBegin + "=" + begin + " AND " + dbColumnChannelID + "=" + channel_id , null) > 0;
	}
	
	/**
	 * Matches on start time alone, so it removes every favourite programme starting at that time,
	 * whatever its channel.
	 */
	public boolean favDeleteProgram(long begin)
	{
		return db.delete(TABLE_FAVORITE_PROGRAMS, dbColumnBegin + "=" + begin, null) > 0;
	}
	
	/**
	 * Deletes this channel's rows from FavoritePrograms; the FavoriteChannels table is untouched
	 * (fav_DeleteChannel handles that).
	 */
	public boolean favDeleteChannel(long channel_id)
	{
		return db.delete(TABLE_FAVORITE_PROGRAMS, dbColumnChannelID + "=" + channel_id, null) > 0;
	}
	
	/**
	 * NO_ORDER leaves the query without an ORDER BY clause. Any other value sorts by a single
	 * column in the chosen direction.
	 */
	public ArrayList<FavoriteProgram> favGetPrograms(OrderType order)
	{
		ArrayList<FavoriteProgram> listPrograms = new ArrayList<FavoriteProgram>();
		String strOrder = "";
		switch(order)
		{
		case NO_ORDER:
			break;
		case ORDER_BY_CHANNEL_ID_ASC:
			strOrder = String.format(" %s ASC ", dbColumnChannelID);
			break;
		case ORDER_BY_CHANNEL_ID_DESC:
			strOrder = String.format(" %s DESC ", dbColumnChannelID);
			break;
		case ORDER_BY_BEGIN_ASC:
			strOrder = String.format(" %s ASC ", dbColumnBegin);
			break;
		case ORDER_BY_BEGIN_DESC:
			strOrder = String.format(" %s DESC ", dbColumnBegin);
			break;
		case ORDER_BY_TITLE_ASC:
			strOrder = String.format(" %s ASC ", dbColumnTitle);
			break;
		case ORDER_BY_TITLE_DESC:
			strOrder = String.format(" %s DESC ", dbColumnTitle);
			break;
		case ORDER_BY_CHANNEL_NAME_ASC:
			strOrder = String.format(" %s ASC ", dbColumnChannelName);
			break;
		case ORDER_BY_CHANNEL_NAME_DESC:
			strOrder = String.format(" %s DESC ", dbColumnChannelName);
			break;		
		}
		
		// The left join keeps programmes that have no icon row; for those, the icon columns come
		// back as NULL.
		String strQuery = "SELECT * FROM FavoritePrograms favorites left join ChannelsIcons icons on favorites.channel_id = icons.channel_id";
		if(strOrder != "")
		{
			strQuery = "SELECT * FROM FavoritePrograms favorites left join ChannelsIcons icons on favorites.channel_id = icons.channel_id ORDER BY " + strOrder;
		}
		
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				FavoriteProgram prg = new FavoriteProgram();
				// The join puts the nine FavoritePrograms columns at 0 to 8, the icon table's
				// channel_id at 9 and its channel_icon at 10, which is why the icon is read from
				// index 10.
				prg.SetChannelID(cursor.getInt(0));
				prg.SetBegin(cursor.getLong(1));
				prg.SetEnd(cursor.getLong(2));
				prg.SetTitle(cursor.getString(3));
				prg.SetDescription(cursor.getString(4));
				prg.SetChannelName(cursor.getString(5));
				prg.SetProtected(cursor.getInt(6) == 1);
				prg.SetHaveArchive(cursor.getInt(7) == 1);
				prg.SetColor(cursor.getInt(8));				
				prg.SetChannelIcon(cursor.getString(10));		
				listPrograms.add(prg);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listPrograms;
	}
	
	/**
	 * Builds a map from channel ID (column 0) to icon path (column 1); an empty table gives an
	 * empty map.
	 */
	public HashMap<Long, String> GetChannelsIcons()
	{
		HashMap<Long, String> listIcons = new HashMap<Long, String>();
		String strQuery = String.format("SELECT * FROM %s", TABLE_CHANNELS_ICONS);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				listIcons.put(cursor.getLong(0), cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listIcons;
	}
	
	/**
	 * Returns the empty string when the channel has no icon row or the cursor is null.
	 */
	public String GetChannelIcon(long channel_id)
	{
		String strIconPath = "";
		String strQuery = String.format("SELECT * FROM %s WHERE %s = %d", TABLE_CHANNELS_ICONS, dbColumnChannelID, channel_id);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false)
			{
				strIconPath = cursor.getString(1);
			}
			cursor.close();
		}
		return strIconPath;
	}
	
	private static final String TABLE_FAVORITE_CHANNELS = "FavoriteChannels";
	private static final String TABLE_FAVORITE_CHANNELS_CREATE =
			"CREATE TABLE IF NOT EXISTS FavoriteChannels" + " ("+ 
			dbColumnChannelID + " int" + " NOT NULL);";
	
	/**
	 * A null channel returns false without a query; otherwise the channel's ID is added.
	 */
	public boolean fav_AddChannel(SovokTvChannel channel)
	{
		if(channel ==null)
		{
			return false;
		}
		return fav_AddChannel(channel.GetID());
		
	}
	
	/**
	 * The same ID is never stored twice: a repeat is only logged and returns false.
	 */
	public boolean fav_AddChannel(int nID)
	{
		boolean bRetResult =  false;
		
		boolean bExist = fav_ChannelExist(nID);
		if(bExist)
		{
			Log.v("fav_AddChannel", String.format("ChannelID: %d already exist", nID));
		}
		else
		{
			ContentValues Values = new ContentValues();
			Values.put(dbColumnChannelID, nID);
			bRetResult = db.insert(TABLE_FAVORITE_CHANNELS, null, Values) > -1;
		}
		return bRetResult;		
	}
	
	public boolean fav_ChannelExist(int channel_id)
	{
		boolean bRet = false;
		String strQuery = String.format("SELECT * FROM FavoriteChannels WHERE channel_id = %d", channel_id);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor == null)
		{
			return false;
		}
		else
		{
			bRet = cursor.getCount() > 0;
			cursor.close();
		}
		
		return bRet;
	}
	
	public boolean fav_DeleteChannel(long channel_id)
	{
		return db.delete(TABLE_FAVORITE_CHANNELS, dbColumnChannelID + "=" + channel_id , null) > 0;
	}
	
	/**
	 * Returns favourite channel IDs in the order SQLite returns them, since the query has no ORDER
	 * BY.
	 */
	public ArrayList<Long> fav_GetChannels()
	{
		ArrayList<Long> listChannels = new ArrayList<Long>();
		
		String strQuery = String.format("SELECT * FROM %s", TABLE_FAVORITE_CHANNELS);
		Cursor cursor = db.rawQuery(strQuery, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				listChannels.add(cursor.getLong(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listChannels;
	}
}

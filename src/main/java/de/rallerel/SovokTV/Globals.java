/*
 * Gathers app-wide constants, shared display labels and static helpers: video player detection
 * through PackageManager queries, loading resource strings, Unix-time and date conversion, and
 * reading or writing SharedPreferences keys. The five label strings are null until the constructor
 * empties them or a Set...FromResource method fills them from string resources. Unix times passed
 * in are in seconds and are multiplied by 1000 before use as Java milliseconds.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import io.vov.vitamio.VitamioInstaller;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Globals {

	static final String 	VOD_LAST_ITEMS = "VOD_LAST_ITEMS";
	static final String 	VOD_LAST_SEARCH_ITEMS = "VOD_LAST_SEARCH_ITEMS";
	/**
	 * Pseudo group IDs for built-in lists; GroupsAdapter matches the all-channels, favorites and
	 * EPG-search values to pick fixed marker colors.
	 */
	static final int 		ALL_CHANNELS_ID = 5668;
	static final int 		FAVORITES_ID = 5669;
	static final int 		VOD_FAVORITES_ID = 5670;
	static final int 		EPG_SEARCH_ID = 5671;
	static final int 		ARCHIVE_RET = 1;
	static final long		NO_ERROR = 555;

	/**
	 * Shared labels read and written by any class through static access; they are null until
	 * assigned.
	 */
	public static String 	m_strCurrentChannels;
	public static String 	m_strLastVODFilms;
	public static String 	m_strLastSearchVODFilms;
	public static String 	m_strFavorites;
	public static String 	m_strLastSearchEPG;

	static final int 		ID_PREF = 1;
	static final int 		ID_REFRESH = 2;
	static final int 		ID_EXIT = 3;
	static final int 		ID_ABOUT = 4;
	static final int 		ID_DELETE_ALL_FAVORITES = 5;	
	static final int 		ID_SHOW_HIDE_PROGRAMS = 6;
	static final int 		ID_RESET_CHANNELS = 7;
	static final int 		SORT_FAV_PROGRAMS = 8;
	static final int 		SORT_CHANNELS = 9;
	
	public Globals() {
		m_strCurrentChannels = "";
		m_strLastVODFilms = "";
		m_strLastSearchVODFilms = "";
		m_strFavorites = "";
		m_strLastSearchEPG = "";
	}

	/**
	 * Counts activities that handle ACTION_VIEW for any video MIME type and accept the default
	 * category; zero means no external app offered to open a video.
	 */
	public static int GetInstalledVideoApplicationsCount(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.setType("video/*");
		List<ResolveInfo> videoAppList = packageManager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);

		return	videoAppList.size(); 
	}
	
	/**
	 * Returns the package name of the first video-capable activity whose package contains
	 * "vplayer", or an empty string when none matches, so callers test for emptiness rather than a
	 * boolean.
	 */
	public static String IsVplayerInstalled(Context context) {
		String strRet = "";		
		PackageManager packageManager = context.getPackageManager();
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.setType("video/*");
		List<ResolveInfo> videoAppList = packageManager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for(ResolveInfo RI : videoAppList)
		{
			String strPackageName = RI.activityInfo.packageName;
			
			if(strPackageName.contains("vplayer")) {
				strRet = strPackageName;
				break;
			}            
		}
		return strRet; 
	}
	
	/**
	 * Unlike the other detectors, this scans launcher activities (ACTION_MAIN with the LAUNCHER
	 * category), not video handlers, so the package is found even without a video intent filter;
	 * the first package containing "clov4r" wins, else an empty string.
	 */
	public static String	IsMoboPlayerInstalled(Context context) {
		String strRet = "";
		PackageManager packageManager = context.getPackageManager();
		Intent videoIntent = new Intent(Intent.ACTION_MAIN);
		videoIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> videoAppList = packageManager.queryIntentActivities(videoIntent, 0);

		for(ResolveInfo RI : videoAppList)
		{
			String strPackageName = RI.activityInfo.packageName;
			
			if(strPackageName.contains("clov4r"))
			{
				strRet = strPackageName;
				break;
			}            
		}
		
		return strRet;
	}
	
	/**
	 * Same scan as IsVplayerInstalled, matching "dice" anywhere in the package name.
	 */
	public static String IsDicePlayerInstalled(Context context) {
		String strRet = "";
		PackageManager packageManager = context.getPackageManager();
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.setType("video/*");
		List<ResolveInfo> videoAppList = packageManager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for(ResolveInfo RI : videoAppList)
		{
			String strPackageName = RI.activityInfo.packageName;
			
			if(strPackageName.contains("dice")) {
				strRet = strPackageName;
				break;
			}            
		}
		return strRet;
	}

	public static void SetCurrentChannelsStringFromResource(Context context) {
		Globals.m_strCurrentChannels = Globals.GetResourceString(context, R.string.all_groups);
	}
	
	public static void SetLastVODFilmsStringFromResource(Context context) {
		Globals.m_strLastVODFilms = Globals.GetResourceString(context, R.string.vod_last_items);
	}
	
	public static void SetLastVODSearchFilmsStringFromResource(Context context) {
		Globals.m_strLastSearchVODFilms = Globals.GetResourceString(context, R.string.vod_last_search_items);
	}
	
	public static void SetFavoritesStringFromResource(Context context) {
		Globals.m_strFavorites = Globals.GetResourceString(context, R.string.favorites);
	}
	
	/**
	 * Reads the same vod_last_search_items resource as SetLastVODSearchFilmsStringFromResource, so
	 * both fields receive the same text.
	 */
	public static void SetLastEPGSearchStringFromResource(Context context) {
		m_strLastSearchEPG = GetResourceString(context, R.string.vod_last_search_items);}
	
	public static String GetResourceString(Context context, int id) {
		Resources res = context.getResources();
		return res.getString(id);
	}
	
	/**
	 * Truncates a moment to midnight in the Europe/Berlin zone whatever the device zone is, so a
	 * moment late in a Berlin day maps to 00:00:00.000 Berlin time of that same day.
	 */
	public static Date startOfDay(Date date) {
		Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
	    calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);

	    return calendar.getTime();
	}
	
	/**
	 * Takes Unix seconds; for example, 1000 becomes 1,000,000 ms before truncation.
	 */
	public static Date startOfDay(long nStart) {
		Date dt = new Date(nStart * 1000);
		return startOfDay(dt);
	}
	
	/**
	 * True when the start lies from 14 days ago (1209600000 ms = 14 × 86400000) up to 900 ms
	 * before now; a start in the future yields false.
	 */
	public static boolean InArchive(long UnixTime) {
		long now = System.currentTimeMillis();
		long starttime = UnixTime * 1000;
		return starttime >=  now - 1209600000L && starttime <= now - 900L; // last 2 weeks
	}
	
	/**
	 * The day argument is a Calendar weekday constant (1 = SUNDAY to 7 = SATURDAY); getWeekdays
	 * leaves index 0 empty, so 0 yields an empty name and values above 7 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String formatDay(int day, Locale locale) {
		DateFormatSymbols formatSymbols = new DateFormatSymbols( locale );
	    String[] dayNames = formatSymbols.getWeekdays();
	    
	    return dayNames[day];
	}

	/**
	 * A "sovok.host" system property, when set, replaces the built-in base address.
	 */
	public static String GetSovokHost() {
		return System.getProperty("sovok.host", "http://sovok.tv");
	}

	/**
	 * Formats Unix seconds in the device default zone as day.month.year, 24-hour time and zone
	 * abbreviation.
	 */
	public static String UnixTimeToString(long UnixTime) {
		Date dt = new Date(UnixTime*1000);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss z");
		formatter.setCalendar(cal);

		return formatter.format(dt);
	}
	
	public static String RemoveUnvalidChars(String str) { 
		// The regex removes only complete CR-LF pairs after trimming; a lone \r or \n inside the
		// text stays.
		return str.trim().replaceAll("\\r\\n", "");
	}	
	
	/*===========================P R E F E R E N C E S=====================================================*/
	public static boolean UseInternalPlayer(Context context) {
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean bRet = getPrefs.getBoolean("use_internal_player", false);

		return bRet;
	}

	/**
	 * Either Vitamio exception counts as not installed and is only logged; the result is true only
	 * when the check returns without throwing.
	 */
	public static boolean IsVitamioInstalled(Context context) {
		boolean installed = false;
		try {
			VitamioInstaller.checkVitamioInstallation(context);
			installed = true;
		} catch (VitamioInstaller.VitamioNotCompatibleException e) {
			e.printStackTrace();
		} catch (VitamioInstaller.VitamioNotFoundException e) {
			e.printStackTrace();
		}

		return	installed;
	}

	static final String	VPLAYER = "1";
	static final String	DICEPLAYER = "2";
	static final String	DEFAULT_PLAYER = "0";
	/**
	 * Maps "internal_video_quality" to -16, 0 or 16: "0" or an unset key gives -16, "1" gives 0,
	 * and any other string gives 16.
	 */
	public static int GetVideoPlayerQuality(Context context) {
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String res = getPrefs.getString("internal_video_quality", "0");

		// maps the stored quality setting to the player's quality value
		if(res.equals("0")) {
			return -16;
		}else if(res.equals("1")) {
			return 0;
		}else {
			return 16;
		}	
	}

	public static boolean ShowAllChannels(Context context) {
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean res = getPrefs.getBoolean("show_all_channels", false);
		return res;
	}	

	/**
	 * An unset "fav_programs_sort" defaults to -1, which matches no case in GetOrderTypeByIndex,
	 * so it yields NO_ORDER.
	 */
	public static Database.OrderType GetOrderType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int nIndex = preferences.getInt("fav_programs_sort", -1);

		return GetOrderTypeByIndex(nIndex);
	}	

	/**
	 * Index 0 to 4 selects no order, begin time ascending or descending, or channel name ascending
	 * or descending; any other index falls back to NO_ORDER.
	 */
	public static Database.OrderType GetOrderTypeByIndex(int nIndex) {
		Database.OrderType order = Database.OrderType.NO_ORDER;

		switch (nIndex) {
		case 0:
			order = Database.OrderType.NO_ORDER;
			break;
		case 1:
			order = Database.OrderType.ORDER_BY_BEGIN_ASC;
			break;
		case 2:
			order = Database.OrderType.ORDER_BY_BEGIN_DESC;
			break;
		case 3:
			order = Database.OrderType.ORDER_BY_CHANNEL_NAME_ASC;
			break;
		case 4:
			order = Database.OrderType.ORDER_BY_CHANNEL_NAME_DESC;
			break;
		}

		return order;
	}

	public static int GetChannelsSortType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("channels_sort", 0);
	}

	/**
	 * commit writes synchronously, so a following GetChannelsSortType already sees the new index;
	 * the same holds for the searched-channels setter.
	 */
	public static void SetChannelsSortType(int nIndex, Context context) {	
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

		prefs.putInt("channels_sort", nIndex);
		prefs.commit();
	}

	public static int GetSearchedChannelsSortType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("searched_channels_sort", 0);
	}

	public static void SetSearchedChannelsSortType(int nIndex, Context context) {	
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

		prefs.putInt("searched_channels_sort", nIndex);
		prefs.commit();
	}

	/**
	 * Returns milliseconds between the account's active timezone, taken as minutes, and the device
	 * zone's raw offset, which ignores daylight saving; for example, 180 on a UTC device gives
	 * 180*60*1000 - 0 = 10,800,000.
	 */
	public static long GetOffsetFromGMT() {
		TimeZone timezone = TimeZone.getDefault();
		
		long nTimeZone = Long.valueOf(SovokTvSettings.getInstance().GetActiveTimezone());
		return nTimeZone*60*1000 - timezone.getRawOffset();
	}

	/*=====================================================================================================*/
	static final int SETTINGS_RET = 5;
	static final int SETTINGS_RET_UPDATE_LOGIN = 6;
	static final int SHOW_HIDE_CHANNELS_RET = 2;
	static final int KTV_ACTIVITY_RET = 33;

	static final int FONT_NORMAL = 0;
	static final int FONT_LARGE = 1;
	static final int FONT_VERY_LARGE = 2;

	/**
	 * An unset key or "0" gives FONT_NORMAL, "1" FONT_LARGE and any other string FONT_VERY_LARGE,
	 * so the result is always one of the three constants.
	 */
	public static int GetFontSize(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String Value = preferences.getString("font_size", "0");

		if(Value.equals("0"))
			return Globals.FONT_NORMAL;
		else if(Value.equals("1"))
			return Globals.FONT_LARGE;
		else
			return Globals.FONT_VERY_LARGE;
	}

	/**
	 * Android applies a theme only to views inflated afterwards, so this must run before the
	 * activity sets its content view.
	 */
	public static void SetTheme(Context context) {
		switch (GetFontSize(context)) {
		case Globals.FONT_NORMAL:
			context.setTheme(R.style.Theme_Normal);
			break;
		case Globals.FONT_LARGE:
			context.setTheme(R.style.Theme_Large);
			break;
		case Globals.FONT_VERY_LARGE:
			context.setTheme(R.style.Theme_VeryLarge);
			break;
		default:
			break;
		}	
	}

	/*=====================================================================================================*/
	public enum APICalls {
		NONE,
		LOGIN,
		LOGOUT, 
		CHANNEL_LIST,
		UPDATE_CHANNEL_LIST,
		CHANNEL_LIST_FULL,
		URL,
		EPG,
		EPG3,
		VOD_GENRES,
		VOD_LIST,
		VOD_FILM_DATA,
		VOD_FILM_URL,
		SETTINGS_GET_BITRATE,
		SETTINGS_SET_BITRATE,
		SETTINGS_GET_STREAM_SERVER,
		SETTINGS_SET_STREAM_SERVER,
		SETTINGS_GET_CACHING,
		SETTINGS_SET_CACHING,
		SETTINGS_GET_TIMESHIFT,
		SETTINGS_SET_TIMESHIFT,
		SETTINGS_GET_TIMEZONE,
		SETTINGS_SET_TIMEZONE,
		SETTINGS_SET_PARENT_CODE,
		FAVORITES_GET,
		FAVORITES_SET_CHANNEL,
		FAVORITES_REMOVE_CHANNEL,
		RESET_CHANNELS,
		SHOW_HIDE_CHANNEL,
		EPG_SEARCH
	}
}

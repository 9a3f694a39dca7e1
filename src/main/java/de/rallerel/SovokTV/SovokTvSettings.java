/*
 * Single shared store for playback options: bitrate, HTTP caching, stream server, timeshift and
 * timezone. For each option it keeps the list of choices, the active choice and a flag saying
 * whether the option has been set. getInstance creates the one instance on its first call. Each
 * setter stores the list reference it is given and raises its flag; no code here lowers a flag
 * again.
 */
package de.rallerel.SovokTV;

import java.util.ArrayList;

//	Settings
public class SovokTvSettings
{
	//  singleton
	private static SovokTvSettings m_instance = null;
	private ArrayList<String> m_bitrates 		= null;		//	Битрейты трансляции
	private ArrayList<String> m_HttpCaching 	= null;
	private ArrayList<String> m_streamServers 	= null;		//	Сервера потоков видеотрансляций (имена)
	/**
	 * Set in the same call as m_streamServers and shares its single active index.
	 */
	private ArrayList<String> m_streamServersIP	= null;		//	Сервера потоков видеотрансляций (IP)
	private ArrayList<String> m_timeshifts 		= null;		// 	Сдвиги времени
	private ArrayList<String> m_timezones 		= null;		//	Таймзоны
	/**
	 * Active values stay -1 (or empty for the timezone) until the matching setter runs; the Has
	 * methods report whether that has happened.
	 */
	private int m_activeBitrate		= -1;					//	Активный битрейт
	private int m_activeHttpCaching	= -1;
	private int m_activeServer		= -1;					//	Активный сервер
	private int m_activeTimeshift	= -1;					//	Активный сдвиг
	private String m_activeTimezone	= "";				//	Активная таймзона
	private boolean m_hasBitrates		= false;
	private boolean m_hasHttpCaching	= false;
	private boolean m_hasStreamServer	= false;
	private boolean m_hasTimeshifts		= false;
	private boolean m_hasTimezones		= false;

	
	public static SovokTvSettings getInstance()
	{
		if(m_instance == null) m_instance = new SovokTvSettings();
		return m_instance;
	}
	
	//	Getters
	public int GetActiveBitrate()
	{
		return m_activeBitrate;
	}
	public int GetActiveHttpCaching(){ return m_activeHttpCaching; }
	public int GetActiveStreamServer()
	{
		return m_activeServer;
	}
	public int GetActiveTimeshift()
	{
		return m_activeTimeshift;
	}	
	public String GetActiveTimezone()
	{
		return m_activeTimezone; 
	}
	public ArrayList<String> GetStreamServers()
	{
		return m_streamServers;
	}
	public ArrayList<String> GetTimeshifts()
	{
		return m_timeshifts;
	}
	public ArrayList<String> GetBitrates()
	{
		return m_bitrates; 
	}
	/**
	 * The active index is stored as given; it is not checked against the size of the list.
	 */
	public void SetBitrates(ArrayList<String> list, int nActiveValue)
	{
		m_bitrates = list;
		
		m_activeBitrate = nActiveValue;
		m_hasBitrates = true;
	}
	public boolean HasBitrate()
	{
		return m_hasBitrates;
	}
	
	public ArrayList<String> GetHttpCaching(){ return m_HttpCaching;}
	public void SetHttpCaching(ArrayList<String> list, int nActiveValue)
	{
		m_HttpCaching = list;
		m_activeHttpCaching = nActiveValue;
		m_hasHttpCaching = true;
	}
	public boolean HasHttpCaching()
	{
		return m_hasHttpCaching;
	}
	public ArrayList<String> GetStreamServerIP()
	{
		return m_streamServersIP;
	}
	public void SetStreamServers(ArrayList<String> listServers, ArrayList<String> listIP, int nActiveValue)
	{
		m_streamServers = listServers;
		m_streamServersIP = listIP;
		
		m_activeServer = nActiveValue;
		m_hasStreamServer = true;
	}
	public boolean HasStreamServers()
	{
		return m_hasStreamServer;
	}
	public void SetTimeshifts(ArrayList<String> list, int nActiveValue)
	{
		m_timeshifts = list;
		
		m_activeTimeshift = nActiveValue;
		m_hasTimeshifts = true;
	}
	public boolean HasTimeshifts()
	{
		return m_hasTimeshifts;
	}
	public ArrayList<String> GetTimezones()
	{
		return m_timezones;
	}
	public void SetTimezones(ArrayList<String> list, String strActiveValue)
	{
		m_timezones = list;
		
		m_activeTimezone = strActiveValue;
		m_hasTimezones = true;
	}
	/**
	 * Changes only the active timezone and keeps any earlier list, yet still marks timezones as
	 * present, so HasTimezones can be true while GetTimezones returns null.
	 */
	public void SetTimezoneValue(String strActiveValue)
	{
		m_activeTimezone = strActiveValue;
		m_hasTimezones = true;
	}
	public boolean HasTimezones()
	{
		return m_hasTimezones;
	}
}

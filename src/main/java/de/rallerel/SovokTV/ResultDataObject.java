/*
 * Turns JSON responses from the TV service into in-memory data: channel groups and channels, EPG
 * programs, VOD genres, videos and film details, stream URLs, and EPG search hits. Most Parse
 * methods clear their target list and refill it. The server-settings parsers store their results
 * in the SovokTvSettings singleton instead of in this object. GetChannelList builds m_groups,
 * which FindChannel, GetAllChannels, ParseEPGSearch and the favorite updaters all read, so it must
 * run before them. ParseFavorites should run before GetChannelList, because favorite flags are
 * copied from FavoritesManager while the channel list is built.
 */
package de.rallerel.SovokTV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDataObject
{
	/**
	 * Stream URL from the most recent ParseURL call, or "" when that call found none.
	 */
	private String m_strURL 						= "";
	private ArrayList<SovokTvGroup> m_groups 		= new ArrayList<SovokTvGroup>();
	private ArrayList<SovokTvProgram> m_programs 	= new ArrayList<SovokTvProgram>();
	private ArrayList<VODGenre> m_VODGenres 		= new ArrayList<VODGenre>();
	private ArrayList<SovokTvVideo> m_VODVideos 	= new ArrayList<SovokTvVideo>();
	
	private SovokTvVideoItem m_VideoItem = null;
	/**
	 * Last API call and error state; this class only stores them, and callers set and read them
	 * through the accessors below.
	 */
	private Globals.APICalls m_Msg					= Globals.APICalls.NONE;
	private String m_strURL_VOD_Film				= "";
	private boolean m_bHaveLastError				= false;
	private long m_nLastErrorCode					= Globals.NO_ERROR;
	/**
	 * EPG search hits, one channel copy per matching program, rebuilt by ParseEPGSearch.
	 */
	private ArrayList<SovokTvChannel> m_epgSearchChannels = new ArrayList<SovokTvChannel>();
	
	//------------------------------------------------------------------------
	public Globals.APICalls GetLastMessage()
	{
		return (m_Msg);
	}
	//------------------------------------------------------------------------
	public void SetLastMessage(Globals.APICalls msg)
	{
		m_Msg = msg;
	}
	//------------------------------------------------------------------------
	public void SetHaveLastError(boolean bSet)
	{
		m_bHaveLastError = bSet;
	}
	//------------------------------------------------------------------------
	public boolean HaveLastError()
	{
		return (m_bHaveLastError);
	}
	//------------------------------------------------------------------------
	public void SetLastErrorCode(long code)
	{
		m_nLastErrorCode = code;
	}
	//------------------------------------------------------------------------
	public long GetLastErrorCode()
	{
		return (m_nLastErrorCode);
	}
	//------------------------------------------------------------------------
	public String GetURL()
	{
		return (m_strURL);
	}
	//------------------------------------------------------------------------
	public ArrayList<SovokTvGroup> GetGroups()
	{
		// Returns the live list rather than a copy, so changes made by callers alter this object's
		// state.
		return (m_groups);
	}
	//------------------------------------------------------------------------
	public ArrayList<SovokTvProgram> GetPrograms()
	{
		return (m_programs);
	}
	//------------------------------------------------------------------------
	public String ParseURL(JSONObject pJSONObj)
	{
		// The URL is reset first, so a null object, an "error" key or a missing "url" all return
		// "" rather than a stale URL.
		m_strURL = "";
		if(pJSONObj == null)
			return (m_strURL);
		
		if(pJSONObj.has("error") == false)
		{
			try {
				m_strURL = pJSONObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (m_strURL);
	}
	//------------------------------------------------------------------------
	public void GetChannelList(JSONObject pJSONObj)
	{
		//clear all groups
		m_groups.clear();
		
		// The all-channels and favorites groups are always the first two entries, even when
		// "groups" is missing or empty; FindChannel depends on the ALL_CHANNELS_ID given here.
		SovokTvGroup pAllChannels = new SovokTvGroup();
		pAllChannels.SetID(Globals.ALL_CHANNELS_ID);
		pAllChannels.SetName(Globals.m_strCurrentChannels);
		m_groups.add(pAllChannels);
		
		SovokTvGroup pFavorites = new SovokTvGroup();
		pFavorites.SetID(Globals.FAVORITES_ID);
		pFavorites.SetName(Globals.m_strFavorites);
		m_groups.add(pFavorites);
		
		//Parse groups 
		JSONArray Groups = null;
		try 
		{
			// getJSONArray throws when "groups" is absent or is not an array, leaving Groups null
			// and sending control to the object form below.
			Groups = pJSONObj.getJSONArray("groups");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if(Groups != null)
		{
			for(int i = 0; i < Groups.length(); i++)
			{
				SovokTvGroup pGroup = new SovokTvGroup();
				try
				{
					pGroup.ReadFromJSON(Groups.getJSONObject(i));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				m_groups.add(pGroup);
			}
		}else
		{
			JSONObject pGroups = null;
			try 
			{
				// Handles servers that send groups as a JSON object keyed by name instead of as an
				// array; JsonUtils turns its values into a list.
				pGroups = pJSONObj.getJSONObject("groups");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			if(pGroups != null)
			{
				List<Object> groups = null;
				try
				{
					groups = JsonUtils.getListFromJsonObject(pGroups);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				for(int i = 0; i < groups.size(); i++)
				{
					SovokTvGroup pGroup = new SovokTvGroup();
					pGroup.ReadFromJSON((JSONObject)groups.get(i));
					m_groups.add(pGroup);
				}	
			}
		}
		
		// Channel indexes are numbered consecutively across all groups in list order, starting at
		// 1 because nIndex is incremented before use. For example, a first group with 2 channels
		// gets 1 and 2, and a second group with 3 channels gets 3, 4 and 5.
		long nIndex = 0;
		
		for(int i = 0; i < m_groups.size(); i++)
		{
			//handle all groups except the all channels group
			if(m_groups.get(i).GetID() != Globals.ALL_CHANNELS_ID)
			{
				//copy channels of the group into pAllChannels
				ArrayList<SovokTvChannel> tmp = m_groups.get(i).GetChannels();
				
				//set channel index and set group for the channels
				for(int j = 0; j < tmp.size(); j++)
				{
					SovokTvChannel channel = tmp.get(j);
					nIndex++;
					// The index and group name are set on the original before it is copied, so the
					// copy is made after both values are assigned.
					channel.SetChannelIndex(nIndex);
					tmp.get(j).SetGroup(m_groups.get(i).GetName());
					SovokTvChannel pChannel = new SovokTvChannel(tmp.get(j));
					// The favorite flag is written on both the group's channel and the
					// all-channels copy, so both agree with FavoritesManager at build time.
					pChannel.SetFavorite(false);
					tmp.get(j).SetFavorite(false);
					if(FavoritesManager.getInstance().Exist(pChannel.GetID()))
					{
						pChannel.SetFavorite(true);
						tmp.get(j).SetFavorite(true);
					}
					pAllChannels.AddChannel(pChannel);
				}
			}	
		}
	}
	//------------------------------------------------------------------------
	public ArrayList<SovokTvChannel> GetAllChannels()
	{
		// Concatenates the channels of every group in group order, including the all-channels
		// group. A channel that appears in its own group therefore also appears as its
		// all-channels copy.
		ArrayList<SovokTvChannel> array = new ArrayList<SovokTvChannel>();
		for(int i = 0; i < m_groups.size(); i++)
		{
			ArrayList<SovokTvChannel> tmp = m_groups.get(i).GetChannels();
			for(int j = 0; j < tmp.size(); j++)
			{
				array.add(tmp.get(j));
			}		
		}
		return (array);
	}
	//--------------------------------------------------------------------------
	public ArrayList<VODGenre> GetVODGenres()
	{
		// Returns a new list holding the same genre objects, so adding or removing entries does
		// not affect m_VODGenres.
		ArrayList<VODGenre> array = new ArrayList<VODGenre>();
		for(int i = 0; i < m_VODGenres.size(); i++)
		{
			array.add(m_VODGenres.get(i));
		}
		return (array);
	}
	//--------------------------------------------------------------------------
	public void ParseEPG(JSONObject pJSONObj) throws JSONException
	{
		m_programs.clear();
		//parse EPG
		JSONArray pPrograms = pJSONObj.getJSONArray("epg"); 
		if(pPrograms == null || pPrograms.length() <= 0)
			return;
		
		for(int i = 0; i < pPrograms.length(); i++)
		{
			try
			{
				SovokTvProgram program = 
						new SovokTvProgram(pPrograms.getJSONObject(i));
				m_programs.add(program);
				// A program's end is taken from the next program's start. For example, starts
				// 1000, 1600 and 2200 give the first two programs ends of 1600 and 2200, while the
				// last keeps whatever its constructor set.
				if(i > 0)
					m_programs.get(i-1).SetEnd(program.GetStart());	
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	//--------------------------------------------------------------------------
	public void ParseVODGenres(JSONObject pJSONObj) throws JSONException
	{
		m_VODGenres.clear();
		
		// The two local genres for recent films and recent searches always head the list, even
		// when the server sends no genres.
		VODGenre pLast = new VODGenre();
		pLast.SetID(Globals.VOD_LAST_ITEMS);
		pLast.SetName(Globals.m_strLastVODFilms);
		m_VODGenres.add(pLast);
		
		VODGenre pLastSearch = new VODGenre();
		pLastSearch.SetID(Globals.VOD_LAST_SEARCH_ITEMS);
		pLastSearch.SetName(Globals.m_strLastSearchVODFilms);
		m_VODGenres.add(pLastSearch);
		
		JSONArray pGenres = pJSONObj.getJSONArray("genres");
		if(pGenres == null || pGenres.length() <= 0)
			return;
		
		try
		{
			for(int i = 0; i < pGenres.length(); i++)
			{
				VODGenre genre = new VODGenre(pGenres.getJSONObject(i));
				m_VODGenres.add(genre);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}	
	}
	//--------------------------------------------------------------------------
	public void ParseVODList(JSONObject pJSONObj) throws JSONException
	{
		// An exception inside the loop keeps the videos already added and drops the rest.
		m_VODVideos.clear();
		
		JSONArray pRows = pJSONObj.getJSONArray("rows");
		if(pRows == null || pRows.length() <= 0)
			return;
		
		try
		{
			for(int i = 0; i < pRows.length(); i++)
			{
				SovokTvVideo video = new SovokTvVideo(pRows.getJSONObject(i));
				m_VODVideos.add(video);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}	
	}
	//--------------------------------------------------------------------------
	ArrayList<SovokTvVideo> GetVideos()
	{
		return (m_VODVideos);
	}
	//--------------------------------------------------------------------------
	SovokTvVideoItem GetVideoItem()
	{
		return (m_VideoItem);
	}
	//--------------------------------------------------------------------------
	public void ParseVODFilmData(JSONObject pJSONObj) throws JSONException
	{
		// The item is cleared first, so a response without "film" leaves GetVideoItem returning
		// null.
		m_VideoItem = null;
		if(pJSONObj.has("film"))
		{
			JSONObject pFilm = pJSONObj.getJSONObject("film");
			m_VideoItem =  new SovokTvVideoItem(pFilm);
		}
	}
	//--------------------------------------------------------------------------
	public void ParseVODFilmURL(JSONObject pJSONObj) throws JSONException
	{
		// Kept apart from m_strURL, so fetching a film URL does not overwrite the live-stream URL,
		// and the reverse holds as well.
		m_strURL_VOD_Film = "";
		if(pJSONObj == null)
			return;
		
		if(pJSONObj.has("error") == false)
		{
			try 
			{
				m_strURL_VOD_Film = pJSONObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//--------------------------------------------------------------------------
	public String GetVODFilmURL()
	{
		return (m_strURL_VOD_Film);
	}
	//--------------------------------------------------------------------------
	public void ParseStreamServers(JSONObject pJSONObj) throws JSONException
	{
		//settings -> value, list
		if(pJSONObj == null || pJSONObj.has("settings") == false)
			return;
		
		JSONObject pSettings = pJSONObj.getJSONObject("settings");

		String strActiveServer = "";
		
		// Without a "value" key the active value stays "", which normally matches no list entry
		// and leaves the index at -1.
		if(pSettings.has("value"))
			strActiveServer = pSettings.getString("value");
		
		// Stays -1 when no server's ip equals the active value. The index is a position in the
		// JSON list, so it lines up with the descr and ip lists only when every entry has both
		// keys.
		int nActiveServer = -1;
		
		JSONArray pServers = pSettings.getJSONArray("list");
		if(pServers == null || pServers.length() <= 0)
			return;
		
		try
		{
			ArrayList<String> descr = new ArrayList<String> ();
			ArrayList<String> ip = new ArrayList<String> ();
			
			//parse all stream servers
			for(int i = 0; i < pServers.length(); i++)
			{	
				JSONObject pServer = pServers.getJSONObject(i);
				if(pServer.has("descr"))
					descr.add(pServer.getString("descr"));
				
				if(pServer.has("ip"))
				{
					String strCurrentIP = pServer.getString("ip");
					ip.add(strCurrentIP);
					
					if(strActiveServer.equals(strCurrentIP))
						nActiveServer = i;
				}
			}
			//store stream servers in settings
			SovokTvSettings.getInstance().SetStreamServers(descr, ip, nActiveServer);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void ParseBitrate(JSONObject pJSONObj) throws JSONException
	{
		//settings -> value, list
		if(pJSONObj == null || pJSONObj.has("settings") == false)
			return;
		
		JSONObject pSettings = pJSONObj.getJSONObject("settings");

		String strActiveBitrate = "";
		
		if(pSettings.has("value"))
			strActiveBitrate = pSettings.getString("value");
		
		int nActiveBitrate = -1;
		
		// getJSONArray throws when "list" is missing, so the exception reaches the caller and
		// settings are not updated.
		JSONArray pBitrates = pSettings.getJSONArray("list");
		if(pBitrates == null || pBitrates.length() <= 0)
			return;
		
		try
		{
			ArrayList<String> bitrates = new ArrayList<String> ();

			
			//parse all bitrates
			for(int i = 0; i < pBitrates.length(); i++)
			{	
				String strBitrate = pBitrates.getString(i);
				bitrates.add(strBitrate);

				// The active index is the position of the list entry equal to the server's value.
				// For example, list ["600","1500"] with value "1500" gives 1.
				if(strBitrate.equals(strActiveBitrate))
					nActiveBitrate = i;
			}
			//store bitrates in settings
			SovokTvSettings.getInstance().SetBitrates(bitrates, nActiveBitrate);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void ParseCaching(JSONObject pJSONObj) throws JSONException
	{
		//settings -> value, list
		if(pJSONObj == null || pJSONObj.has("settings") == false)
			return;
		
		JSONObject pSettings = pJSONObj.getJSONObject("settings");

		String strActiveValue = "";
		
		if(pSettings.has("value"))
			strActiveValue = pSettings.getString("value");
		
		int nActiveValue = -1;
		
		JSONArray pList = pSettings.getJSONArray("list");
		if(pList == null || pList.length() <= 0)
			return;
		
		try
		{
			ArrayList<String> caching = new ArrayList<String> ();
			
			//parse list of caching values
			for(int i = 0; i < pList.length(); i++)
			{	
				String strCaching = pList.getString(i);
				caching.add(strCaching);

				// Same matching as ParseBitrate: the active index is the position of the exact
				// string match, or -1 when nothing matches.
				if(strCaching.equals(strActiveValue))
					nActiveValue = i;
			}
			//set http caching values to settings of the app
			SovokTvSettings.getInstance().SetHttpCaching(caching, nActiveValue);			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void ParseTimezone(JSONObject pJSONObj) throws JSONException
	{
		//settings -> value
		if(pJSONObj == null || pJSONObj.has("settings") == false)
			return;
		
		JSONObject pSettings = pJSONObj.getJSONObject("settings");

		String strActiveValue = "";
		
		// The timezone has no list of choices; only the current value is stored, and nothing is
		// stored when "value" is absent.
		if(pSettings.has("value"))
		{
			strActiveValue = pSettings.getString("value");
			SovokTvSettings.getInstance().SetTimezoneValue(strActiveValue);	
		}
	}
	//--------------------------------------------------------------------------
	public void ParseTimeshift(JSONObject pJSONObj) throws JSONException
	{
		//settings -> value, list
		if(pJSONObj == null || pJSONObj.has("settings") == false)
			return;
		
		JSONObject pSettings = pJSONObj.getJSONObject("settings");

		String strActiveValue = "";
		
		if(pSettings.has("value"))
			strActiveValue = pSettings.getString("value");
		
		int nActiveValue = -1;
		
		JSONArray pList = pSettings.getJSONArray("list");
		if(pList == null || pList.length() <= 0)
			return;
		
		try
		{
			ArrayList<String> array = new ArrayList<String> ();
			
			//parse list of timeshift values
			for(int i = 0; i < pList.length(); i++)
			{	
				String strValue = pList.getString(i);
				array.add(strValue);

				// If the value appears more than once, the last matching position wins, because
				// the loop does not stop at a match.
				if(strValue.equals(strActiveValue))
					nActiveValue = i;
			}
			//set timeshift values to settings of the app
			SovokTvSettings.getInstance().SetTimeshifts(array, nActiveValue);			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void ParseEPG3(JSONObject pJSONObj) throws JSONException
	{
	
	}
	//--------------------------------------------------------------------------
	public void ParseFavorites(JSONObject pJSONObj) throws JSONException
	{
		// Favorites are added without clearing FavoritesManager first. Entries missing "place" or
		// "channel_id" are skipped, while a missing "favorites" array throws to the caller.
		JSONArray favorites = pJSONObj.getJSONArray("favorites");
		for(int i = 0; i < favorites.length(); i++)
		{
			JSONObject pFav = favorites.getJSONObject(i);
			if(pFav != null)
			{
				if(pFav.has("place") && pFav.has("channel_id"))
				{
					FavoritesManager.getInstance().AddFavorite(pFav.getInt("place"), pFav.getInt("channel_id"));
				}
			}
		}	
	}
	//------------------------------------------------------------------------
	public SovokTvChannel FindChannel(long nChannelID)
	{
		// Searches only the all-channels group, which holds a copy of every channel. Returns null
		// when GetChannelList has not run yet or when no channel has the ID.
		SovokTvChannel ret = null;
		for(int i = 0; i < m_groups.size(); i++)
		{
			//search only in the all channels group
			if(m_groups.get(i).GetID() == Globals.ALL_CHANNELS_ID)
			{
				ArrayList<SovokTvChannel> channels = m_groups.get(i).GetChannels();
				for(int j = 0; j < channels.size(); j++)
				{
					// The loop does not stop at a match, so if IDs repeat, the last matching
					// channel is returned.
					if(channels.get(j).GetID() == nChannelID)
						ret = channels.get(j);
				}
				// The search stops after the first all-channels group, whether or not the channel
				// was found.
				break;
			}
		}
		return (ret);
	}
	//------------------------------------------------------------------------
	public void ParseEPGSearch(JSONObject pJSONObj) throws JSONException
	{
		m_epgSearchChannels.clear();
		if(pJSONObj.has("report"))
		{
			JSONArray report = pJSONObj.getJSONArray("report");
			if(report != null)
			{
				for(int i = 0; i < report.length(); i++)
				{
					JSONObject pObj = report.getJSONObject(i);
					if(pObj != null && pObj.has("list") && pObj.has("id"))
					{
						long nChannelID = -1;
						try
						{
							// An ID that is not numeric leaves nChannelID at -1, and the later
							// FindChannel call then normally finds nothing.
							nChannelID = Long.valueOf(pObj.getString("id"));
						}catch(NumberFormatException e)
						{
							
						}
						
						JSONArray pList = pObj.getJSONArray("list");
						for(int j=0; j< pList.length(); j++)
						{
							JSONObject pEpgItem = pList.getJSONObject(j);
							if(pEpgItem != null && pEpgItem.has("ts") && pEpgItem.has("progname"))
							{
								String strTime = pEpgItem.getString("ts");
								String strProgramName = pEpgItem.getString("progname");
								// The lookup runs again for each program entry and needs
								// GetChannelList to have filled m_groups. Programs on unknown
								// channels, or on channels without an archive, are dropped.
								SovokTvChannel channel = FindChannel(nChannelID);
								if(channel != null && channel.HaveArchive())
								{
									long nEpgStart = 0; 
									try
									{
										nEpgStart = Long.valueOf(strTime);
									}catch(NumberFormatException e)
									{
									}
									// A timestamp that fails to parse stays 0 and is rejected
									// here, as is any start time that Globals.InArchive reports
									// outside the archive.
									if(nEpgStart!= 0 && Globals.InArchive(nEpgStart))
									{
										// Each hit is a separate copy of the channel that carries
										// that program's start and name. Its end is 0 and its
										// index is -1, which keeps it apart from the numbered list
										// channels.
										SovokTvChannel epg_channel = new SovokTvChannel(channel);
										epg_channel.SetEpgStart(nEpgStart);
										epg_channel.SetEpgEnd(0);
										epg_channel.SetChannelIndex(-1);
										epg_channel.SetEpgProgName(strProgramName);
										m_epgSearchChannels.add(epg_channel);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	//------------------------------------------------------------------------
	public ArrayList<SovokTvChannel> GetEPGSearch()
	{
		return (m_epgSearchChannels);
	}
	//------------------------------------------------------------------------
	public void UpdateFavoritesSearch(long nChannelID, boolean bAddFavorite)
	{
		if(m_epgSearchChannels != null)
		{
			for(int i = 0; i < m_epgSearchChannels.size(); i++)
			{
				SovokTvChannel channel = m_epgSearchChannels.get(i);
				// Updates every hit for the channel, because one channel can match several
				// programs in a single search.
				if(channel != null && channel.GetID() == nChannelID)
				{
					channel.SetFavorite(bAddFavorite);
				}
			}
		}
	}
	//------------------------------------------------------------------------
	public void UpdateFavoritesGroups(long nChannelID, boolean bAddFavorite)
	{
		if(m_groups != null)
		{
			for(int i = 0; i < m_groups.size(); i++)
			{
				// Groups with the EPG search ID are skipped. Every other group is updated,
				// including the all-channels group, so both the original channel and its
				// all-channels copy get the new flag.
				if(m_groups.get(i).GetID() != Globals.EPG_SEARCH_ID)
				{
					ArrayList<SovokTvChannel> channels = m_groups.get(i).GetChannels();
					for(int j = 0; j < channels.size(); j++)
					{
						SovokTvChannel channel = channels.get(j);
						if(channel != null && channel.GetID() == nChannelID)
						{
							channel.SetFavorite(bAddFavorite);
						}
					}	
				}
			}
		}
	}
}

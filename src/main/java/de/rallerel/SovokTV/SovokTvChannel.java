/*
 * Holds one TV channel as parsed from a server JSON object. ReadFromJSON fills the fields through
 * the setters, which normalise some inputs, and the group loader then gives the channel its
 * group's colour. Fields start at neutral defaults (ID and index -1, empty strings, video on,
 * black), so a channel read from partial JSON still has usable values. The icon is joined to
 * Globals.GetSovokHost() only when GetIconPath is called.
 */
package de.rallerel.SovokTV;

import android.graphics.Color;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvChannel
{
	private int		m_nID;					//	Идентификатор канала
	private String	m_strName;				//	Название канала
	private String	m_strEpgProgName;		//	Название текущей передачи
	private boolean	m_bIsVideo;				//	0-Аудио канал, 1-видео
	private String	m_strIcon;				//	Имя файла логотипа канала
	private long	m_nEpgStart;			//	Время начала текущей передачи
	private long	m_nEpgEnd;				//	Время конца текущей передачи
	private boolean	m_bHaveArchive;			//	1-Есть архив, 0 -нет
	private int		m_nColor;				//	Цвет текстов канала
	private long	m_nChannelIndex;		//	Индекс канала
	private boolean m_bProtected;			//	Защищённый канал
	private String	m_strGroup;				//	Имя группы
	private boolean m_bIsFavorite;			//	Находится в фаворитах
	private boolean m_bHidden;				//	Отмечен как скрытый
	
	/**
	 * Uses the setters for the EPG fields so that the same normalisation applies here as when
	 * reading JSON.
	 */
	SovokTvChannel()
	{
		SetID(-1);
		SetName("");
		SetEpgProgName("");
		SetVideo(true);
		SetIcon("");
		SetEpgStart(0);
		SetEpgEnd(0);
		SetHaveArchive(false);
		m_nColor = Color.BLACK;
		m_nChannelIndex = -1;
		
		m_bProtected = false;
		m_strGroup = "";
		m_bIsFavorite = false;
		m_bHidden = false;
	}
	
	/**
	 * Copies field by field, so later setter calls on either object do not change the other; the
	 * string fields point to the same immutable strings.
	 */
	SovokTvChannel(SovokTvChannel obj)
	{
		SetID(obj.GetID());
		SetName(obj.GetName());
		SetEpgProgName(obj.GetEpgProgName());
		SetVideo(obj.IsVideo());
		SetIcon(obj.GetIcon());
		SetEpgStart(obj.GetEpgStart());
		SetEpgEnd(obj.GetEpgEnd());
		SetHaveArchive(obj.HaveArchive());
		m_nColor = obj.GetColor();
		m_nChannelIndex = obj.GetChannelIndex();
		
		m_bProtected = obj.IsProtected();
		m_strGroup = obj.GetGroup();
		m_bIsFavorite = obj.IsFavorite();
		m_bHidden = obj.IsHidden();
	}
	
	public void SetID(int nID)
	{
		m_nID = nID;
	}
	public int GetID()
	{
		return m_nID;
	}
	
	
	public void SetName(String strName)
	{
		m_strName = strName;
	}
	public String GetName()
	{
		return m_strName;
	}
	
	
	public void SetEpgProgName(String strEpgProgName)
	{
		m_strEpgProgName = strEpgProgName;
		// The literal text "null" is replaced by an empty string, so GetEpgProgName returns "" for
		// it instead of "null".
		if(m_strEpgProgName.equals("null")) m_strEpgProgName = "";
	}
	public String GetEpgProgName()
	{
		return m_strEpgProgName;
	}
	
	
	public void SetIcon(String strIcon)
	{
		m_strIcon = strIcon;
	}
	public String GetIcon()
	{
		return m_strIcon;
	}
	
	
	public void SetVideo(boolean bIsVideo)
	{
		m_bIsVideo = bIsVideo;
	}
	public boolean IsVideo()
	{
		return m_bIsVideo;
	}
	
	
	public void SetEpgStart(long nEpgStart)
	{
		m_nEpgStart = nEpgStart;
		// Any value below 1000000, including 0 and negatives, is stored as 0. For example, 500
		// becomes 0, while 1700000000 is kept.
		if(m_nEpgStart < 1000000) m_nEpgStart = 0;
	}
	public long GetEpgStart()
	{
		return m_nEpgStart;
	}
	
	
	public void SetEpgEnd(long nEpgEnd)
	{
		m_nEpgEnd = nEpgEnd;
		// Same rule as for the start time: values below 1000000 become 0.
		if(m_nEpgEnd < 1000000) m_nEpgEnd = 0;
	}
	public long GetEpgEnd()
	{
		return m_nEpgEnd;
	}
	
	
	public void SetHaveArchive(boolean	bHaveArchive)
	{
		m_bHaveArchive = bHaveArchive;
	}
	public boolean HaveArchive()
	{
		return m_bHaveArchive;
	}
	
	
	/**
	 * Each key has its own try block, so one malformed value is logged and skipped while the rest
	 * are still read. Keys missing from the object leave the current value untouched. "id" is read
	 * without a has() check, so a missing id only logs an exception and keeps the previous ID.
	 */
	public void ReadFromJSON(JSONObject pData)
	{
		if(pData == null) return;
		
		try
		{
			SetID(pData.getInt("id"));
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("name"))
			{
				// Html.fromHtml turns entities and tags into plain text before the name is stored.
				SetName(Html.fromHtml(pData.getString("name")).toString());
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("icon"))
			{
				SetIcon(pData.getString("icon"));
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("epg_progname"))
			{
				SetEpgProgName(Html.fromHtml(pData.getString("epg_progname")).toString());
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("epg_start"))
			{
				SetEpgStart(pData.getLong("epg_start"));
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("epg_end"))
			{
				SetEpgEnd(pData.getLong("epg_end"));
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("have_archive"))
			{
				// Only the number 1 gives true; 0 or any other number gives false. The same rule
				// applies to the flags below.
				SetHaveArchive(pData.getLong("have_archive") == 1);
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("protected"))
			{
				SetProtected(pData.getLong("protected") == 1);
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("hide"))
			{
				SetHidden(pData.getInt("hide") == 1);
			}
		} catch (JSONException e1) {e1.printStackTrace();}
		
		try
		{
			if(pData.has("is_video"))
			{
				SetVideo(pData.getLong("is_video") == 1);
			}
		} catch (JSONException e1) {e1.printStackTrace();}
	}
	
	public void SetColor(int nColor)
	{
		m_nColor = nColor;
	}
	public int GetColor()
	{
		return m_nColor;
	}
	
	/**
	 * Joins host and icon name with no separator between them, so with an empty icon the result is
	 * the host alone.
	 */
	public String GetIconPath()
	{
		return Globals.GetSovokHost() + m_strIcon;
	}
	
	public long GetChannelIndex()
	{
		return m_nChannelIndex;
	}
	public void SetChannelIndex(long nIndex)
	{
		m_nChannelIndex = nIndex;
	}
	
	public void SetProtected(boolean bSet)
	{
		m_bProtected = bSet;
	}
	public boolean IsProtected()
	{
		return m_bProtected;
	}
	
	public void SetGroup(String strGroup)
	{
		m_strGroup = strGroup;
	}
	public String GetGroup()
	{
		return m_strGroup;
	}
	
	public boolean IsFavorite()
	{
		return m_bIsFavorite;
	}
	public void SetFavorite(boolean bSet)
	{
		m_bIsFavorite = bSet;
	}
	
	public void SetHidden(boolean bSet)
	{
		m_bHidden = bSet;
	}
	public boolean IsHidden()
	{
		return m_bHidden;
	}
}

/*
 * Builds a channel group from a JSON object. Name, colour and ID are read first; then each entry
 * of the "channels" array becomes a SovokTvChannel that is given the group's colour. The group
 * owns the channel list, and GetChannels hands it out directly.
 */
package de.rallerel.SovokTV;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvGroup
{
	private ArrayList<SovokTvChannel>	m_arrChannels;
	private int 						m_nID;
	private String						m_strName;
	/**
	 * Package-visible, set only by ReadFromJSON, and black by default.
	 */
	int 								m_nColor; 		// цвет
	
	SovokTvGroup()
	{
		SetID(-1);
		SetName("");
		m_nColor = Color.BLACK;	
	
		m_arrChannels = new ArrayList<SovokTvChannel>();
	}
	
	public int GetColor()
	{
		return m_nColor;
	}
	
	public void SetName(String m_strName) 
	{
		this.m_strName = m_strName;
	}
	
	public String GetName() 
	{
		return m_strName;
	}
	
	public void SetID(int m_nID) 
	{
		this.m_nID = m_nID;
	}
	
	public int GetID()
	{
		return m_nID;
	}
	
	public ArrayList<SovokTvChannel> GetChannels()
	{
		// Returns the live list, so changes the caller makes show up in the group.
		return m_arrChannels;
	}
	
	public void AddChannel(SovokTvChannel channel)
	{
		m_arrChannels.add(channel);
	}
	
	/**
	 * The colour must be parsed before the channel loop so that each channel receives it.
	 */
	public void ReadFromJSON(JSONObject pGroup)
	{
		if(pGroup == null) return;
		if(pGroup.has("name"))
		{
			try
			{
				SetName(pGroup.getString("name"));
			} catch (JSONException e1) {e1.printStackTrace();}
		}
		
		if(pGroup.has("color"))
		{
			String strColor = "";
			
			try
			{
				strColor = pGroup.getString("color");
			} catch (JSONException e1) {e1.printStackTrace();}
			
			// "silver" is mapped to this fixed grey before parseColor is asked. Names that
			// parseColor rejects, and an empty string, fall back to black.
			if(strColor.equalsIgnoreCase("silver")) {
				m_nColor = Color.parseColor("#D3D3D3");
			} 
			else try {
				m_nColor = Color.parseColor(strColor);
			} catch(IllegalArgumentException | StringIndexOutOfBoundsException e) {
				m_nColor = Color.BLACK;
			}
		}
		
		if(pGroup.has("id"))
		{
			try
			{
				SetID(pGroup.getInt("id"));
			} catch (JSONException e1) {e1.printStackTrace();}
		}
		
		JSONArray Channels = null;
		if(pGroup.has("channels"))
		{
			try
			{
				Channels = pGroup.getJSONArray("channels");
			} catch (JSONException e1) {e1.printStackTrace();}
		}
		
		//	Загрузить каналы
		m_arrChannels.clear();
		if(Channels != null && Channels.length() > 0)
		{
			for(int i=0; i<Channels.length(); i++)
			{
				SovokTvChannel Channel = new SovokTvChannel();
								
				try
				{
					// If getJSONObject fails, ReadFromJSON and SetColor are skipped, but the
					// default channel (ID -1, black) is still added below. This keeps the list
					// length equal to the array length.
					Channel.ReadFromJSON(Channels.getJSONObject(i));
					Channel.SetColor(m_nColor);
				} catch (JSONException e) {e.printStackTrace();}
				
				m_arrChannels.add(Channel);
			}
		}
	}
}

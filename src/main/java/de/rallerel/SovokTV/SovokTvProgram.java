/*
 * Holds one programme-guide entry read from a JSON object. The end time is set to one hour after
 * the start until a caller supplies the real end with SetEnd.
 */
package de.rallerel.SovokTV;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvProgram
{
	private String	m_strName  = "";				//	Название передачи
	private int		m_nStart   = 0;					//	Время начала
	private int		m_nEnd     = 0;					//	Время конца
	private int     m_nPreviewOffset = 0;
	private long    m_nChannelID = -1;
	
	public SovokTvProgram()
	{
		m_strName = "";
		m_nStart = 0;
		m_nEnd = 0;
		m_nPreviewOffset = 0;
		m_nChannelID = -1;
	}
	
	public SovokTvProgram(JSONObject pJSONObj)
	{
		m_nStart = 0;
		m_nEnd = 0;
		m_nPreviewOffset = 0;
		m_nChannelID = -1;
		
		try
		{
			if(pJSONObj.has("ut_start"))
			{
				m_nStart = pJSONObj.getInt("ut_start");
				// Default length of 3600: a start of 1000 gives an end of 4600.
				m_nEnd = m_nStart + 3600;
			}
			
			if(pJSONObj.has("progname"))
			{
				m_strName = Html.fromHtml(pJSONObj.getString("progname")).toString();
			}
		} catch (JSONException ex) {ex.printStackTrace();}
	}
	
	public String GetName()
	{
		return m_strName;
	}
	
	public int GetStart()
	{
		// The preview offset is added only to the start. For example, a start of 1000 with an
		// offset of 30 returns 1030, while GetEnd still returns 4600.
		return m_nStart + m_nPreviewOffset;
	}
	public int GetEnd()
	{
		return m_nEnd;
	}
	public void SetEnd(int nEnd)
	{
		m_nEnd = nEnd;
	}
	
	public void SetCurrentPreviewTimeOffset(int nOffset)
	{
		m_nPreviewOffset = nOffset;
	}
	
	public void SetChannelID(long id)
	{
		m_nChannelID = id;
	}
	public long GetChannelID()
	{
		return m_nChannelID;
	}
}

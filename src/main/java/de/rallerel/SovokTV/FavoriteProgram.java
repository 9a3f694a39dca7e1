/*
 * A plain data holder for one saved favorite program: its start and end times, title, description,
 * channel id, name and icon, a parental-protection flag, an archive flag and a display color.
 * Fields start as -1 for times and channel id, empty strings, false and black, and are filled one
 * at a time through the setters.
 */
package de.rallerel.SovokTV;

import android.graphics.Color;

public class FavoriteProgram {
	/**
	 * Package-private, so instances can only be created from code in this package.
	 */
	FavoriteProgram()
	{
	}
	
    /**
     * Start time in seconds since the epoch; the adapter multiplies it by 1000 to build a Date.
     */
    private long   m_begin          		= -1;
    private long   m_end            		= -1;
    private String m_strTitle       		= "";
    private String m_strDescription 		= "";
    private int    m_channel_id     		= -1;
    private String m_strChannelName 		= "";
    private String m_strChannelIcon 		= "";
    private boolean m_bProtected			= false;
    private boolean m_bHaveArchive			= false;
    /**
     * Used by the adapter as the first stop of the row's background gradient, which then fades to
     * black.
     */
    private int    m_nColor					= Color.BLACK;

    // Setter
    public void SetBegin(long begin) {
		m_begin = begin;
	}
	public long GetBegin() {
		return m_begin;
	}
	
	public void SetEnd(long end) {
		m_end = end;
	}
	
	public long GetEnd() {
		return m_end;
	}
	
	public void SetTitle(String strTitle) {
		m_strTitle = strTitle;
	}
	
	public String GetTitle() {
		return m_strTitle;
	}
	
	public void SetDescription(String strDescription) {
		m_strDescription = strDescription;
	}
	
	public String GetDescription() {
		return m_strDescription;
	}
	
	public void SetChannelID(int channel_id) {
		m_channel_id = channel_id;
	}
	
	public int GetChannelID() {
		return m_channel_id;
	}
	
	public void SetChannelName(String strName) {
		m_strChannelName = strName;
	}
	
	public String GetChannelName() {
		return m_strChannelName;
	}
	
	public void SetChannelIcon(String strIconPath) {
		m_strChannelIcon = strIconPath;
	}
	
	public String GetChannelIcon() {
		return m_strChannelIcon;
	}
	
	public void SetProtected(boolean bSet) {
		m_bProtected = bSet;
	}
	
	public boolean IsProtected() {
		return m_bProtected;
	}
	
	public void SetHaveArchive(boolean bSet) {
		m_bHaveArchive = bSet;
	}

	public boolean HaveArchive() {
		return m_bHaveArchive;
	}
	
	public void SetColor(int nColor) {
		m_nColor = nColor;
	}
	
	public int GetColor() {
		return m_nColor;
	}
}

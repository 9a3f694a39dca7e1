package de.rallerel.SovokTV;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: its action ID, title and icon.
 */
public class ActionItem
{
	private int m_nActionId;
	private String m_strTitle;
	private Drawable m_icon;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		m_nActionId = actionId;
		m_strTitle = title;
		m_icon = icon;
	}

	public int getActionId()
	{
		return m_nActionId;
	}

	public String getTitle()
	{
		return m_strTitle;
	}

	public Drawable getIcon()
	{
		return m_icon;
	}
}

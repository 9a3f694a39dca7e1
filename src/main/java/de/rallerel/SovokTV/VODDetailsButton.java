package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Expander button used in VOD activity
 * to show details about selected video
 */
public class VODDetailsButton extends ImageView
{
	private Drawable button = null;
	private SovokTvVideo m_VideoItem = null;
	
	/**
	 * Costructor
	 * @param context
	 * @param attrs
	 */
	public VODDetailsButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		// The expander drawable is loaded once, so SetImage can restore it after ResetImage
		// cleared it.
		button = getResources().getDrawable(R.drawable.expander);
		setImageDrawable(button);
		// Padding is given in pixels, not density-independent units.
		setPadding(12, 8, 20, 8);
		m_VideoItem = null;
	}
	
	/**
	 * Set video item asigned to this button
	 * @param item
	 */
	public void SetVideoItem(SovokTvVideo item)
	{
		m_VideoItem = item;
	}

	/**
	 * Get video item asigned to this button
	 * @return video vod item
	 */
	public SovokTvVideo GetVideoItem()
	{
		return m_VideoItem;
	}
		
	/**
	 * Set expander image
	 */
	public void SetImage()
	{
		setImageDrawable(button);
	}

	/**
	 * Reset expander image
	 */
	public void ResetImage()
	{
		setImageDrawable(null);
	}
}

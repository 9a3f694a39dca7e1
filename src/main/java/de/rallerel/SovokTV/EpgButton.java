/*
 * An ImageView that carries either a channel or a favourite programme: each setter clears the
 * other, so at most one of them is non-null. It starts with the EPG icon. ResetDefaultImage shows
 * the no-archive icon for video channels and no image otherwise, while SetDefaultImage puts back
 * the EPG icon.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EpgButton extends ImageView 
{
	public EpgButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setImageDrawable(defaultImage);
		setPadding(20, 3, 20, 3);
		m_channel = null;		
		m_favProgram = null;
	}
	
	static final int DEFAULT_IMAGE = R.drawable.epg_icon;
	static final int DEFAULT_IMAGE_NO_ARCHIVE = R.drawable.epg_icon_no_archive;
	
	public void SetChannel(SovokTvChannel channel)
	{
		m_channel = channel;
		m_favProgram = null;		
	}
	
	public void SetFavProgram(FavoriteProgram program)
	{
		m_favProgram = program;
		m_channel = null;
	}
	
	public SovokTvChannel GetChannel()
	{
		return m_channel;
	}
	
	public FavoriteProgram GetFavProgram()
	{
		return m_favProgram;
	}
	
	public void SetDefaultImage()
	{
		setImageDrawable(defaultImage);
	}
	
	public void ResetDefaultImage()
	{
		if(m_channel != null && m_channel.IsVideo())
		{
			setImageDrawable(noArchiveImage);
		}
		else
		{
			setImageDrawable(null);
		}
	}		
	
	private SovokTvChannel m_channel = null;
	private FavoriteProgram m_favProgram = null;
	
	/**
	 * Field initialisers run after super() and before the rest of the constructor, so both
	 * drawables are loaded before the constructor uses defaultImage.
	 */
	private Drawable defaultImage = getResources().getDrawable(EpgButton.DEFAULT_IMAGE);
	private Drawable noArchiveImage = getResources().getDrawable(EpgButton.DEFAULT_IMAGE_NO_ARCHIVE);
}

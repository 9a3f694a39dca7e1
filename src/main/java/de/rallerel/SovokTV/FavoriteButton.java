/*
 * An ImageView that shows the platform's big star icon, filled when its channel is a favourite and
 * empty otherwise. SetChannel stores the channel and chooses the image from IsFavorite. The Set
 * and Reset methods change only the image, not the channel's favourite state.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FavoriteButton extends ImageView
{
	public FavoriteButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setImageDrawable(favoriteImageOff);
		setPadding(15, 3, 15, 3);
		m_channel = null;
	}
	
	public void SetChannel(SovokTvChannel channel)
	{
		m_channel = channel;
		if(channel.IsFavorite())
		{
			SetFavoriteImage();
		}
		else
		{
			ResetFavoriteImage();
		}
	}
	
	public SovokTvChannel GetChannel()
	{
		return m_channel;
	}
	
	public void SetFavoriteImage()
	{
		setImageDrawable(favoriteImageOn);
	}
	
	public void ResetFavoriteImage()
	{
		setImageDrawable(favoriteImageOff);
	}
	
	private SovokTvChannel m_channel = null;
	private Drawable favoriteImageOff = getResources().getDrawable(android.R.drawable.btn_star_big_off);
	private Drawable favoriteImageOn = getResources().getDrawable(android.R.drawable.btn_star_big_on);
}

/*
 * Image button showing a play icon that carries the channel it stands for, set through SetChannel
 * and read back through GetChannel.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PlayChannelButton extends ImageButton
{
	static final int DEFAULT_IMAGE = R.drawable.play_icon;
	static final int DEFAULT_CLICK_IMAGE = R.drawable.play_icon;

	private SovokTvChannel m_Channel = null;
	/**
	 * Field initializers run after the superclass constructor but before the constructor body, so
	 * getResources works here and buttonImage is loaded before setImageDrawable uses it.
	 */
	Drawable buttonImage = getResources().getDrawable(DEFAULT_IMAGE);
	/**
	 * Loads the same icon as buttonImage, because both constants name one drawable.
	 */
	Drawable clickImage = getResources().getDrawable(DEFAULT_CLICK_IMAGE);

	public PlayChannelButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setImageDrawable(buttonImage);
		setPadding(15, 10, 10, 15);
	}

	public void SetChannel(SovokTvChannel channel)
	{
		m_Channel = channel;
	}

	public SovokTvChannel GetChannel()
	{
		return m_Channel;
	}
}

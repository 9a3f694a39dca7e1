/*
 * A check box that carries one SovokTvChannel, stored by SetChannel and returned by GetChannel.
 * The channel is null until it is set, and the constructors only pass through to CheckBox.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

//====================================================================
public class ChannelCheckBox extends CheckBox
{
	private SovokTvChannel m_channel = null;
	
	public ChannelCheckBox( Context context )
	{
		super( context );
	}
	
	public ChannelCheckBox( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public ChannelCheckBox( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public void SetChannel( SovokTvChannel channel )
	{
		m_channel = channel;
	}
	
	public SovokTvChannel GetChannel( )
	{
		return m_channel;
	}
	
	

}

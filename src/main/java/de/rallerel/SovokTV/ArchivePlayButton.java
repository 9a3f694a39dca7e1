/*
 * An image button that shows a play icon and carries a time value in seconds. ArchiveAdapter sets
 * this time to a program's start plus the rewind offset, and GetTime returns it. SetButton swaps
 * in other images.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

//====================================================================
public class ArchivePlayButton extends ImageButton
{
	//----------------------------------------------------------------------------
	static final int DEFAULT_IMAGE = R.drawable.play_icon;
	static final int DEFAULT_CLICK_IMAGE = R.drawable.play_icon;
	
	//----------------------------------------------------------------------------
	Drawable buttonImage = getResources().getDrawable( DEFAULT_IMAGE );
	Drawable clickImage = getResources().getDrawable( DEFAULT_CLICK_IMAGE );
	
	private int m_nTime = 0;

	public ArchivePlayButton( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
        // The field initializers above run after the ImageButton constructor returns and before
        // this body, so resources are available and buttonImage is already set when it is shown
        // here.
        setImageDrawable( buttonImage );
        
        setPadding( 10, 10, 10, 10 );
	}
	
	//----------------------------------------------------------------------------
	public void SetButton( int buttonImageID, int clickImageID )
	{
		// Both drawables are replaced, but only the normal image is shown right away.
		buttonImage = getResources().getDrawable( buttonImageID );
		clickImage = getResources().getDrawable( clickImageID );
	    setImageDrawable( buttonImage );
	}
	
	//----------------------------------------------------------------------------
	public void SetTime( int time )
	{
		// Stored in seconds as passed; no range is checked.
		m_nTime = time;
	}
	
	//----------------------------------------------------------------------------
	public int GetTime( )
	{
		return m_nTime;
	}
	
	
	
	
}

/*
 * Fills a list with one row per SovokTvProgram taken from a ResultDataObject. Each row shows the
 * program's start time, name and duration, plus a seek bar that picks an offset into the program.
 * Moving the bar updates the offset label and the play button's time. An EPG-only mode hides these
 * playback controls and disables every row; SetShowEPGOnly turns it on and Reload turns it off.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

//====================================================================
class ArchiveAdapter extends ArrayAdapter< SovokTvProgram >
{

	// Content
	private ResultDataObject m_DataObj = null;

	/**
	 * Used in getView to get the layout inflater.
	 */
	private Context m_context;

	
	public ArchiveAdapter( Context context, ResultDataObject DataObj )
	{
		super( context, R.layout.program_item );
		m_context = context;
		m_bShowEPGOnly = false;
		
		Reload( DataObj );
	}

	//----------------------------------------------------------------------------
	public void Reload( ResultDataObject DataObj )
	{
		// Reload replaces all rows, leaves EPG-only mode and clears the last selection, so a
		// caller that wants EPG-only mode must call SetShowEPGOnly again after each Reload.
		clear();
		m_bShowEPGOnly = false;

		m_DataObj = DataObj;
		m_nLastSelectedItem = -1;
		
		// Programs are added in the order GetPrograms returns them, so adapter position i is index
		// i in that list.
		ArrayList< SovokTvProgram > dataList = DataObj.GetPrograms();
		
		for( int i = 0; i < dataList.size(); i++ )
		{
			add( dataList.get( i ) );
		}
	}
	
	//----------------------------------------------------------------------------
	private boolean m_bShowEPGOnly = false;
	/**
	 * Only later getView and isEnabled calls see the change; rows already on screen keep their
	 * look until they are drawn again.
	 */
	public void SetShowEPGOnly( boolean bSet ) { m_bShowEPGOnly = bSet; }
	
	//----------------------------------------------------------------------------
	@Override public boolean areAllItemsEnabled() { return !m_bShowEPGOnly; }
	
	//----------------------------------------------------------------------------
	@Override public boolean isEnabled( int position ) { return !m_bShowEPGOnly; }

	
	/**
	 * -1 means no row is selected; SetSelection stores any index without a range check.
	 */
	private int m_nLastSelectedItem = -1;
	public void ResetSelection()
	{
		m_nLastSelectedItem = -1;
	}
	
	
	//----------------------------------------------------------------------------
	public void SetSelection( int nIndex )
	{
		m_nLastSelectedItem = nIndex;
	}
		
	
	//----------------------------------------------------------------------------
	public static class ViewHolder
	{
		public TextView Channel = null;
		public ImageView Icon = null;
		public TextView Description = null;
		public TextView Begin = null;
		public TextView End = null;
		public SeekBar RewindBar = null;
		public ArchivePlayButton PlayButton = null;
		public FavoriteProgramButton FavBtn = null;
		public View v = null;
	}
	
	//----------------------------------------------------------------------------
	@Override public View getView( int position, View convertView, ViewGroup parent )
	{
		 View v = convertView;
		 ViewHolder holder = null;

	     // A fresh row is inflated when there is none to recycle or its tag is not a ViewHolder.
	     // The child views found here are cached in the tag so later calls skip the lookups.
	     if( ( v == null ) || !( ( v.getTag() ) instanceof ViewHolder ) )
	     {
	    	 LayoutInflater vi = ( LayoutInflater )m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	 holder = new ViewHolder();
	    	    
	    	 v = vi.inflate(R.layout.program_item, null);
	    	 holder.RewindBar = (SeekBar)v.findViewById( R.id.RewindBar );
	    	 holder.Icon = (ImageView)v.findViewById( R.id.icon );
	    	 holder.Channel = (TextView)v.findViewById( R.id.time );
	    	 holder.Description = (TextView)v.findViewById( R.id.description );
	    	 holder.Begin = (TextView)v.findViewById( R.id.begin );
	    	 // PlayButton is looked up by the same id as Icon, so both fields point at one widget:
	    	 // the image set below and the time passed to SetTime belong to the same button.
	    	 holder.PlayButton = (ArchivePlayButton)v.findViewById( R.id.icon );
	    	 holder.FavBtn = (FavoriteProgramButton)v.findViewById( R.id.fav_program_button );
	    	 holder.End = (TextView)v.findViewById( R.id.end );
	    
	    	 v.setTag( holder );
	     }
	     else
	     {
	    	 holder = (ViewHolder)v.getTag();
	     }
	     
	     final SovokTvProgram oItem = getItem( position );
	     
	     if( oItem != null )
	     {
	    	 // Both branches set the visibility of every control, because a recycled row may have
	    	 // been drawn in the other mode.
	    	 if( m_bShowEPGOnly )
	    	 {
	    		 if( holder.RewindBar != null )
		    	 {
	    			 holder.RewindBar.setVisibility( SeekBar.GONE );
		    	 }
	    		 
	    		 if( holder.Begin != null )
		    	 {
	    			 holder.Begin.setVisibility( View.GONE );
		    	 }
	    		 
	    		 if( holder.End != null )
		    	 {
	    			 holder.End.setVisibility( View.GONE );
		    	 }
	    		 
	    		 if( holder.PlayButton != null )
		    	 {
	    			 holder.PlayButton.setVisibility( View.GONE );
		    	 }
	    		 
	    		 if( holder.FavBtn != null )
		    	 {
	    			 holder.FavBtn.setVisibility( View.GONE );
		    	 }
	    		 
	    	 }
	    	 else
	    	 {
	    		 
	    		 if( holder.RewindBar != null )
		    	 {
	    			 holder.RewindBar.setVisibility( SeekBar.VISIBLE );
		    	 }
	    		 
	    		 if( holder.Begin != null )
		    	 {
	    			 holder.Begin.setVisibility( View.VISIBLE );
		    	 }
	    		 
	    		 if( holder.End != null )
		    	 {
	    			 holder.End.setVisibility( View.VISIBLE );
		    	 }
	    		 
	    		 if( holder.PlayButton != null )
		    	 {
	    			 holder.PlayButton.setVisibility( View.VISIBLE );
		    	 }
	    		 
	    		 if( holder.FavBtn != null )
		    	 {
	    			 holder.FavBtn.setVisibility( View.VISIBLE );
		    	 }
	    		 
	    	 }
	    	 
	    	 if( holder.Icon != null )
	    	 {
	    		 // GetStart is in seconds, so the clock is divided by 1000. A program that has
	    		 // already begun gets the play icon, and one still ahead gets the EPG info icon.
	    		 if( System.currentTimeMillis()/1000 > oItem.GetStart() )
	    		 {
	    			 holder.Icon.setImageResource( R.drawable.play_icon );
	    		 }
	    		 else
	    		 {
	    			 holder.Icon.setImageResource( R.drawable.epg_info );
	    		 }
	    		 
	    		 holder.Icon.setPadding( 10, 10, 10, 10 );
	    	 }
	    	 
	    	 if( holder.Channel != null )
		     {
	    		 // The start is shown as HH:mm in the device's default time zone. The long cast
	    		 // keeps seconds times 1000 from overflowing an int.
	    		 long nTime = (long)oItem.GetStart()*1000;
	    		 Date date = new Date( nTime );
	    		
	    		 Calendar cal = Calendar.getInstance();
	    		 cal.setTime( date );
	    			
	    		 SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm" );
	    		 sdf.setCalendar( cal );

	    		 holder.Channel.setText( sdf.format( date ) );
		     }
	    	 
	    	 if( holder.Description != null )
		     {
	    		 holder.Description.setText( oItem.GetName() );
		     }
	    	 
	    	 if( holder.Begin != null )
	    	 {
	    		 // The offset label starts at zero to match the seek bar, which is reset to 0
	    		 // below.
	    		 holder.Begin.setText( "00:00:00" );
	    	 }
	    	 
	    	 // Duration in seconds; for example, a start of 1000 and an end of 6400 give 5400.
	    	 long nDuration = (long)oItem.GetEnd() - (long)oItem.GetStart();
	    	 
	    	 if( holder.PlayButton != null )
	    	 {
	    		 holder.PlayButton.SetTime( oItem.GetStart() );
	    	 }
	    	 
	    	 if( holder.FavBtn != null )
	    	 {
	    		 holder.FavBtn.SetProgram( oItem );
	    	 }


	    	 
	    	 if( holder.End != null )
   		     {
	    		 if( nDuration > 0 )
	    		 {
	    			 long nTime = nDuration*1000;
	    			
	    			 Date date = new Date( nTime );
	    		
	    			 // A GMT calendar makes the duration print as elapsed time with no zone shift:
	    			 // 5400 s becomes 5400000 ms and prints as 01:30:00.
	    			 Calendar cal = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
	    			 cal.setTime( date );
	    			
	    			 SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
	    			 sdf.setCalendar( cal );
	    			
	    			 holder.End.setText( sdf.format( date ) );
	    		 }
	    		 else
	    		 {
	    			 holder.End.setText( "00:00:00" );
	    		 }
   		     }
	    	 
	    	 if( holder.RewindBar != null )
	    	 {
	    		 // A recycled row's bar starts again at 0, without calling the listener of the
	    		 // program that the row showed before.
	    		 holder.RewindBar.setOnSeekBarChangeListener( null );
	    		 holder.RewindBar.setProgress( 0 );
	    		 // The bar's range is the program length in seconds, so each step of progress is
	    		 // one second. A zero or negative duration gives an empty range.
	    		 if( nDuration > 0 )
	    		 {
	    			 holder.RewindBar.setMax( (int)nDuration );
	    		 }
	    		 else
	    		 {
	    			 holder.RewindBar.setMax( 0 );
	    		 }

	    		 // The listener captures these values, so it acts on this row's label and button,
	    		 // using this program's start, until a later getView call sets a new listener.
	    		 final TextView begin = holder.Begin;
	    		 final ArchivePlayButton playButton = holder.PlayButton;
	    		 final int nStart = oItem.GetStart();
	    		 
	    		 holder.RewindBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
	    		 {
	    			 @Override public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	    			 {
	    				 // progress is the number of seconds into the program; for example,
	    				 // progress 600 shows 00:10:00 and, with a start of 1000, sets the play
	    				 // button time to 1600.
	    				 long nTime = progress*1000L;
	    				 
	    				 Date date = new Date( nTime );
	    				 	    		
	    				 Calendar cal = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
	    				 cal.setTime( date );
	    					
	    				 SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
	    				 sdf.setCalendar( cal );
	    				
	    				 if( begin != null )
	    				 {
	    					 begin.setText( sdf.format( date ) );
	    				 }
	    				 
	    				 
	    				 if( playButton != null )
	    				 {
	    					 playButton.SetTime( nStart + progress );
	    				 }
	    			 }
	    			
	    			 @Override public void onStartTrackingTouch( SeekBar seekBar )
	    			 {
	    			 }
	    			
	    			 @Override public void onStopTrackingTouch( SeekBar seekBar )
	    			 {
	    			 }
	    		 });
	    	 }
	    	 
	     }
	     return v;
	}


}

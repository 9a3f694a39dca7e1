/*
 * Lists channels for a ListView, either grouped with a header row before each group or as a flat
 * list. Group headers are default-constructed SovokTvChannel objects that hold only the group
 * name. Their positions are kept in m_SeparatorSet, which getItemViewType and isEnabled consult,
 * so headers form their own view type and cannot be selected. Each reload starts with Clear, which
 * empties the rows and the header positions and reads the sort setting that decides whether names
 * are numbered. Both row kinds share one layout and differ only in which child views are visible.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

class ChannelsAdapter extends ArrayAdapter< SovokTvChannel >
{
	
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    
    /**
     * Positions of header rows. They stay valid only while rows are appended in order after Clear,
     * because AddSeparatorItem records the index of the row it has just added.
     */
    private TreeSet< Integer > m_SeparatorSet = new TreeSet< Integer >();
    
    private Context m_context;
    
    /**
     * True when the channel sort type setting is not 0; channel names are then shown without their
     * index.
     */
    private boolean m_bSimpleMode = false;
    
	public ChannelsAdapter( Context context, ArrayList< SovokTvChannel > objects )
	{
		super( context, R.layout.channel_list_item );
		m_context = context;
		
		ReloadChannels( objects );
	}

    
    public void ReloadChannels( ArrayList< SovokTvChannel > channels )
    {
		Clear();

		String strGroup = "";
		
		// A header row is inserted before any channel whose group is not the one last seen, so a
		// group's channels must be adjacent in the list to fall under a single header.
		for( int i = 0; i < channels.size(); i++ )
		{
			SovokTvChannel channel = channels.get( i );
			
			if( strGroup != channel.GetGroup() )
			{
				AddSeparatorItem( channel.GetGroup() );
				strGroup = channel.GetGroup();
			}
			
			add( channel );
		}
    }

    
    
    /**
     * Fills a flat list with no headers and skips entries whose ID is -1.
     */
    public void ReloadChannelsSimple( ArrayList< SovokTvChannel > channels )
    {
    	Clear();
    	
		for( int i = 0; i < channels.size(); i++ )
		{
			SovokTvChannel channel = channels.get( i );
			
			if( channel.GetID() != -1 )
			{
				add( channel );
			}
		}
    }
	
	@Override public int getCount() { return super.getCount(); }
	
	public void Clear( )
	{
		// The sort setting is read on every reload, so a change takes effect the next time the
		// list is filled.
		m_bSimpleMode = ( Globals.GetChannelsSortType( m_context ) != 0 );
		
		clear();
		// The header positions are cleared together with the rows so they stay in step; stale
		// positions would mark ordinary channels as headers.
		m_SeparatorSet.clear();
	}
	
	public void AddSeparatorItem( String strGroup )
	{
		SovokTvChannel newChannel = new SovokTvChannel();
		newChannel.SetGroup( strGroup );
		add( newChannel );
		// The new row is the last one, so its position is getCount() - 1; for example, after 5
		// rows the header becomes position 5.
		m_SeparatorSet.add( getCount() - 1 );
	}
	
	/**
	 * Two types, item and separator, so the ListView keeps a separate recycle pool for each.
	 */
	@Override public int getViewTypeCount() { return TYPE_MAX_COUNT; }

	@Override public int getItemViewType( int position ) { return m_SeparatorSet.contains( position ) ? TYPE_SEPARATOR : TYPE_ITEM; }

	@Override public boolean isEnabled( int position ) { return !m_SeparatorSet.contains( position ); }

	public static class ViewHolder
	{
		public TextView Channel = null;
		public ImageView myImageView = null;
		public TextView Description = null;
		public ProgressBar TimeLeft = null;
		public TextView TimeLeftTxt = null;
		public EpgButton epgBtn = null;
		public FavoriteButton favBtn = null;
		public PlayChannelButton playButton = null;
		public TextView SeparatorText = null;
		public View v = null;
	}
	
	@Override public View getView( int position, View convertView, ViewGroup parent )
	{
		int nType = getItemViewType( position );
		
		 View v = convertView;
	     
	     ViewHolder holder = null;

	     // Both types inflate the same layout, so a row recycled from either pool has every view,
	     // and the switch below only toggles visibility.
	     if( ( v == null ) || !( ( v.getTag() ) instanceof ViewHolder ) )
	     {
	    	 LayoutInflater vi = ( LayoutInflater )m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	    
	    	 holder = new ViewHolder();
	    	    
	    	 v = vi.inflate(R.layout.channel_list_item, null);
	    	 holder.myImageView = (ImageView)v.findViewById( R.id.iconID );
	         holder.Channel = (TextView)v.findViewById( R.id.channel );
	         holder.Description = (TextView)v.findViewById( R.id.description );
	         holder.TimeLeft= (ProgressBar)v.findViewById( R.id.prgTimeLeft );
	    	 holder.TimeLeftTxt = (TextView)v.findViewById( R.id.time_left  );

	         holder.epgBtn = (EpgButton)v.findViewById( R.id.epg_button );
	         holder.favBtn = (FavoriteButton)v.findViewById( R.id.favorite_button );
	    	 
	    	 holder.playButton = (PlayChannelButton)v.findViewById( R.id.play_button );
	    	 
	    	 holder.SeparatorText = (TextView)v.findViewById( R.id.textSeparator );
	    	 
	    	 v.setTag( holder );
	    	 
	     }
	     else
	     {
	    	 holder = (ViewHolder)v.getTag();
	     }
	     
	     final SovokTvChannel oItem = getItem( position );

	     switch( nType )
	     {
	     case TYPE_ITEM:
	     {
	    	// Only favBtn and playButton may be missing from the layout. All the other views here are used
	    	// without a null check.
	    	holder.SeparatorText.setVisibility( View.GONE );
		    holder.myImageView.setVisibility( View.VISIBLE );
	        holder.Channel.setVisibility( View.VISIBLE );
	        holder.Description.setVisibility( View.VISIBLE );
	        holder.TimeLeft.setVisibility( View.VISIBLE );
	    	holder.TimeLeftTxt.setVisibility( View.VISIBLE );
	        holder.epgBtn.setVisibility( View.VISIBLE );
	        if( holder.favBtn != null )
	        {
	        	holder.favBtn.setVisibility( View.VISIBLE );
	        }
	        if( holder.playButton != null )
	        {
	        	holder.playButton.setVisibility( View.VISIBLE );
	        	holder.playButton.SetChannel( oItem );
	        }
		     if( oItem != null )
		     {
		    	 // The row background uses the channel's own color first, followed by three black
		    	 // entries.
		    	 int nColor = oItem.GetColor();
		    	 
		    	 int colors[] = {
		    	     nColor,
		    	     Color.BLACK,
		    	     Color.BLACK,
		    	     Color.BLACK
		    	 };

		    	 GradientEx gradientDrawable = new GradientEx( colors, 0 ).SetTransparency( 70 );
		    	 v.setBackgroundDrawable( gradientDrawable );
		    	 if( holder.myImageView != null )      
		         {
		    		 ImageDownloader imageDownloader = ImageDownloader.getInstance();
		    		 
		    		 imageDownloader.download( oItem.GetIconPath(), holder.myImageView );
		         }
		         
		    	 
		         if( holder.Channel != null )
		         {
		        	 // Numbers are shown only in grouped mode and only for channels whose index is
		        	 // not -1; for example, index 5 named News gives "5. News".
		        	 if( m_bSimpleMode || ( oItem.GetChannelIndex() == -1 ) )
		        	 {
		        		 holder.Channel.setText( oItem.GetName() );
		        	 }
		        	 else
		        	 {
		        		 holder.Channel.setText( String.format( "%s. %s", Long.toString( oItem.GetChannelIndex() ), oItem.GetName() ) );
		        	 }
		        	 
		        	 
		        	 holder.Channel.setTextColor( Color.WHITE );
		         }
		         
		         boolean bHideTimeleft = false;
		         
		         if( holder.Description != null )
		         {
		        	
		        	 String strTime = "";
		        	 
		        	 // EPG times are in seconds. A start and an end give "HH:mm - HH:mm"; a start
		        	 // alone gives the date and time and hides the time-left bar; no start leaves
		        	 // strTime empty.
		        	 if( ( oItem.GetEpgStart() != 0 ) && ( oItem.GetEpgEnd() != 0 ) )
		        	 {
		        		 Date dateStart = new Date( (long)oItem.GetEpgStart()*1000 );
		        		 Date dateEnd = new Date( (long)oItem.GetEpgEnd()*1000 );

		        		
				    	 final String DATE_FORMAT = "HH:mm";
				        	
				    	 SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
				        
				    	 strTime = String.format( "%s - %s", sdf.format( dateStart ), sdf.format( dateEnd ) );
		        	 }
		        	 else if( oItem.GetEpgStart() != 0 )
		        	 {
		        		 Date dateStart = new Date( (long)oItem.GetEpgStart()*1000 );
				    
		        		 SimpleDateFormat sdfStartDate = new SimpleDateFormat( "dd.MM.yyyy" );
		        		 SimpleDateFormat sdfStart = new SimpleDateFormat( "HH:mm" );
		        		
		        		 strTime = String.format( "%s - %s", sdfStartDate.format( dateStart ), sdfStart.format( dateStart ) );
		        		 
		        		 bHideTimeleft = true;
		        	 }
		        	 
		        	 String strFullDescription = String.format( "%s - %s", strTime, oItem.GetEpgProgName() );
		        	 
		        	// The time prefix is used only when one of the branches above assigned
		        	// strTime; otherwise the program name appears alone.
		        	if( strTime != "" )
		        	{
		        		holder.Description.setText( strFullDescription );
		        	}
		        	else
		        	{
		        		holder.Description.setText( oItem.GetEpgProgName() );
		        	}
		         }
		         
		         // Progress is drawn only for an EPG slot whose end comes after its start. Every
		         // other row has its bar and text reset, because the views may come from a
		         // recycled row.
		         if( !bHideTimeleft && ( holder.TimeLeft != null ) &&
		        		 ( oItem.GetEpgStart() != 0 ) &&
		        		 ( oItem.GetEpgEnd() != 0 ) &&
		        		 ( oItem.GetEpgStart() < oItem.GetEpgEnd() ) )
		         { 
		        	 TimeZone tz = TimeZone.getDefault();
    				 int nTimeOffset = tz.getOffset( System.currentTimeMillis() );
		        	 
		    		 // The same zone offset is added to start, end and now, so it cancels out of
		    		 // every difference below.
		    		 long nEpgStart  = (long)oItem.GetEpgStart() + ( nTimeOffset / 1000 );
		    		 long nEpgEnd    = (long)oItem.GetEpgEnd() + ( nTimeOffset / 1000 );
		    		 long nCurrent   = ( System.currentTimeMillis() + nTimeOffset ) / 1000;
		    		 
		    		 // nDiff is the percent of the slot still to run, and the bar shows its
		    		 // complement; for example, a 3600 s slot with 900 s gone gives 75 and a
		    		 // progress of 25.
		    		 double nDiff = 100 * ( (double)( nEpgEnd - nCurrent ) / (double)( nEpgEnd - nEpgStart ) );
		    		 
		    		 holder.TimeLeft.setProgress( ( 100 -(int)( nDiff ) ) );
		    		 
		    		 
		    		 if( holder.TimeLeftTxt != null )
		    		 {
		    			 // Remaining time is clamped at 0 once the slot has ended and is shown in
		    			 // whole minutes; for example, 2700 s gives "+45 min".
		    			 long nTimeLeft = nEpgEnd - nCurrent;
		    			 if( nTimeLeft < 0 )
		    				 nTimeLeft = 0;
		    			 
		    			 String strTime = String.format("+%d min", (nTimeLeft/60) );
		    			 
		    			 holder.TimeLeftTxt.setText( strTime );
		    		 }
		        	 
		         }
		         else
		         {
		        	 if( holder.TimeLeft != null )
			         {
		        		 holder.TimeLeft.setProgress( 0 );
			         }
		        	 if( holder.TimeLeftTxt != null )
		    		 {
		        		 holder.TimeLeftTxt.setText( "" );
		    		 }
		         }
		         
		         
		         if( holder.epgBtn != null )
		         {
		        	 holder.epgBtn.SetChannel( oItem );
		        	 
		        	 // The EPG button's image depends on whether the channel has an archive.
		        	 if( !oItem.HaveArchive() )
		        	 {
		        		 holder.epgBtn.ResetDefaultImage();
		        	 }
		        	 else
		        	 {
		        		 holder.epgBtn.SetDefaultImage();
		        	 }
		         }
		        	 
		         
		         if( holder.favBtn != null )
		         {
		        	 holder.favBtn.SetChannel( oItem );
		         }
		     }
		     
		     
		     break;
	    }
	     case TYPE_SEPARATOR:
	     {
	    	 holder.SeparatorText.setVisibility( View.VISIBLE );
	    	 // The header text is the group name of the row's channel object, or empty if there is
	    	 // none.
	    	 if( oItem != null )
	    	 {
		    	 holder.SeparatorText.setText( oItem.GetGroup() );
	    	 }
	    	 else
	    	 {
	    		 holder.SeparatorText.setText( "" );
	    	 }
	    	 holder.myImageView.setVisibility( View.GONE );
	         holder.Channel.setVisibility( View.GONE );
	         holder.Description.setVisibility( View.GONE );
	         holder.TimeLeft.setVisibility( View.GONE );
	        holder.TimeLeftTxt.setVisibility( View.GONE );
	         holder.epgBtn.setVisibility( View.GONE );
	         if( holder.favBtn != null )
	         {
	        	 holder.favBtn.setVisibility( View.GONE );
	         }
	         if( holder.playButton != null )
	         {
	        	 holder.playButton.setVisibility( View.GONE );
	         }
	         
	    	 // Opaque white and light gray, arranged white, gray, gray, white, for the header
	    	 // background.
	    	 int nColor1 = 0xffffffff;
	    	 int nColor2 = 0xffcccccc;
	    	 
	    	 int colors[] = {
	    			nColor1,
	    			nColor2,
	    			nColor2,
	    			nColor1
	    	 };
	    	 
	    	 GradientEx gradientDrawable = new GradientEx( colors, 0 ).SetTransparency( 70 );
	    	 gradientDrawable.setShape( GradientDrawable.RECTANGLE );
	    	 gradientDrawable.setGradientType( GradientDrawable.LINEAR_GRADIENT );
	    			 
	    	 holder.SeparatorText.setBackgroundDrawable( gradientDrawable );
	    	 // setPadding works in pixels, adding 4 above and below the header text.
	    	 holder.SeparatorText.setPadding( 0, 4, 0, 4 );
		     
	    	 break;
	     }

	     }
	     return v;
	}
	

	
	
}

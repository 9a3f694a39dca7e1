/*
 * Feeds SovokTvVideo entries into a list or spinner, building each row from the vod_item_tmp
 * layout. The constructor and Reload fill the backing ArrayAdapter list. getView and
 * getDropDownView both hand off to getCustomView, which reuses a recycled row through its tagged
 * ViewHolder or inflates a new one. It then copies the poster, names, genre, description and year
 * of the item at that position into the row and binds the details button to that item.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VODItemAdapter extends ArrayAdapter<SovokTvVideo> {
	/**
	 * Kept for looking up the layout inflater service when a new row must be inflated.
	 */
	private Context m_context = null;
	
	public VODItemAdapter(Context context, ArrayList<SovokTvVideo> videoItems) {
		// The base adapter starts empty with this row layout, and Reload then fills it from the
		// given list.
		super( context, R.layout.vod_item_tmp );
		m_context = context;
		Reload( videoItems );
	}
	
	public SovokTvVideo GetVideoItem( int nIndex ) {
		return getItem( nIndex );
	}
	
	public void Reload( ArrayList<SovokTvVideo> videoItems ) {
		// Clearing first makes Reload replace the contents rather than append to them.
		clear();
		for ( int nIndex = 0; nIndex < videoItems.size(); nIndex ++ ) {	  
			   add( videoItems.get( nIndex ) );
		 }
	}
	
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView( position, convertView, parent );
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView;
		// A recycled row is reused only when it carries a ViewHolder tag, which every row inflated
		// below receives; any other view is discarded and a fresh row is inflated.
		if( convertView != null && convertView.getTag() instanceof ViewHolder ) {
			holderView =  (ViewHolder)convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			holderView = new ViewHolder();		
			// Passing the parent with false takes layout parameters from it without attaching the
			// row, which the list does itself.
			convertView = inflater.inflate(R.layout.vod_item_tmp, parent, false);
			holderView.Cover = (ImageView) convertView.findViewById( R.id.cover );
			holderView.Name = (TextView) convertView.findViewById( R.id.name );
			holderView.NameOrg = (TextView) convertView.findViewById( R.id.name_org );
			holderView.Genre = (TextView) convertView.findViewById( R.id.genre );
			holderView.Description = (TextView) convertView.findViewById( R.id.description );
			holderView.Year = (TextView) convertView.findViewById( R.id.year );
			holderView.DetailsBtn = (VODDetailsButton) convertView.findViewById( R.id.vod_details_button );
			convertView.setTag( holderView );
		}		
		SovokTvVideo VideoItem = getItem(position);
		if ( VideoItem != null ) {
			// Each view is checked for null, so a layout lacking one of these ids still binds the
			// rest.
			if ( holderView.Cover != null ) {
				ImageDownloader imageDownloader = ImageDownloader.getInstance();	
				imageDownloader.download( VideoItem.GetPosterUrl(), holderView.Cover );
			}
			
			if ( holderView.Name != null ) {
				holderView.Name.setText( VideoItem.GetName() );				
			}
			
			// Shown only when non-empty, and set VISIBLE again explicitly because a recycled row
			// may have hidden it for an earlier item.
			if ( holderView.NameOrg != null && !"".equals( VideoItem.GetNameOrig( ) ) ) {
				holderView.NameOrg.setVisibility( View.VISIBLE );
				holderView.NameOrg.setText( VideoItem.GetNameOrig( ) );
			} else if ( holderView.NameOrg != null ) {
				holderView.NameOrg.setVisibility( View.GONE );
			}
			
			if ( holderView.Genre != null && !"".equals( VideoItem.GetGenre() ) ) {
				holderView.Genre.setVisibility( View.VISIBLE );
				holderView.Genre.setText( VideoItem.GetGenre() );
			} else if ( holderView.Genre != null ) {
				holderView.Genre.setVisibility( View.GONE );
			}
			
			if ( holderView.Description != null ) {
				holderView.Description.setText( VideoItem.GetDescription() );
			}
			
			if ( holderView.Year != null ) {				
				// Prefixes the year with the localized vod_release_date label and a space, e.g.
				// label "Year" and 2010 give "Year 2010".
				holderView.Year.setText( String.format( "%s %s", getContext().getString( R.string.vod_release_date ), VideoItem.GetYear() ) );
			}
			
			if ( holderView.DetailsBtn != null ) {
				// Rebound on every call, because a recycled row's button would otherwise still
				// point at the previous video.
				holderView.DetailsBtn.SetVideoItem( VideoItem );
			}
		}
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row; a field stays null
	 * when its id is absent from the layout.
	 */
	public static class ViewHolder{
		public ImageView Cover = null;
		public TextView Name = null;
		public TextView NameOrg = null;
		public TextView Genre = null;
		public TextView Description = null;
		public TextView Year = null;
		public VODDetailsButton DetailsBtn = null;
	}
}

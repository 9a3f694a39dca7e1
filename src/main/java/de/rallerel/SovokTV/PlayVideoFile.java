/*
 * Shows a dialog for one video-on-demand title. It asks the shared SovokTvAPI singleton for the
 * film's details, fills a list header with the poster, metadata and ratings, and lists the title's
 * files for the user to pick. onCreate builds the views and then calls InitUpdate, which registers
 * the dialog as the API's message receiver and requests the film data. The reply arrives in
 * OnReceiveResult, which passes the video item to Update. A tap on a file row stores the file,
 * sets the result flag and cancels the dialog, so GetResult and GetFile report the choice after it
 * closes.
 */
package de.rallerel.SovokTV;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlayVideoFile extends AlertDialog implements HTTPRequestReciever {

	private ListView m_listView;
	
	private SovokTvAPI m_KartinaAPI = null;
	
	private SovokTvVideo m_video;
		
	/**
	 * File the user tapped; stays null until a row below the header is chosen.
	 */
	private SovokTvVideoFile m_File = null;
	
	/**
	 * Header view with the film details; Update returns at once while it is null, so a reply that
	 * arrives before onCreate changes nothing on screen.
	 */
	private View m_view = null;
	
	private Context m_context = null;
	
	/**
	 * Becomes true only on a file tap and is reset to false whenever a new video is set.
	 */
	boolean		   m_bResult;
	
	public PlayVideoFile(Context context, int theme) {
		super(context, theme);
		m_video = null;
		m_File = null;
		m_bResult = false;
		m_context = context;
	}

	/**
	 * Only stores the video; the data request is sent later, when onCreate calls InitUpdate.
	 */
	public PlayVideoFile(Context context, SovokTvVideo video) {
		super(context);
		m_video = video;
		m_File = null;
		m_bResult = false;
		m_context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {

		// AlertDialog installs its content in super.onCreate, so the view, cancelability and title
		// are set before that call.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.play_video_file_content, null);
		this.setView(view);
		this.setCancelable(true);
		this.setTitle(R.string.selectVideoFile);
		super.onCreate(savedInstanceState);
		m_context = getContext();
		
		m_listView = (ListView) view.findViewById(R.id.video_files);	
		
		View header = inflater.inflate(R.layout.play_video_file_header, null);
		m_view = header;
		// The header is added before setAdapter, so ListView wraps the adapter in a
		// HeaderViewListAdapter; the click handler and Update depend on this when they cast
		// getAdapter().
		m_listView.addHeaderView(header);
		
		// The list starts empty and is filled by Update through Reload once film data arrives.
		ArrayList<SovokTvVideoFile> values = new ArrayList<SovokTvVideoFile>();
		VideoFileAdapter adapter = new VideoFileAdapter(getContext(), values);
		
		m_listView.setAdapter(adapter);
	    
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				HeaderViewListAdapter ha = (HeaderViewListAdapter) m_listView.getAdapter();
				VideoFileAdapter adapter = (VideoFileAdapter) ha.getWrappedAdapter();
							
				SovokTvVideoFile file = null;
		    	if (adapter != null)
		    	{
		    		// position 0 is the header view
		    		file = adapter.getItem(position-1);
		    				    	
			    	// For example, the first file row has position 1 and maps to item 0; a null
			    	// item shows a toast and keeps the dialog open with the result still false.
			    	if (file == null)
			    	{
			            Toast.makeText(getContext(), "URL failed...", Toast.LENGTH_LONG).show();
			            return;
					}
					else
					{
						m_File = file;
					}
		    	}
		    	
		    	// The flag is set before cancel(), which is what separates a file pick from
		    	// closing the dialog with back, where it stays false.
		    	m_bResult = true;
		    	cancel();
			}
	    }
	    );	 	
		// The request is sent only after the header and list exist, so Update has views to fill
		// when the reply comes.
		InitUpdate();
	}
	
	public void InitUpdate()
	{
		m_KartinaAPI = SovokTvAPI.getInstance();		
		// Makes this dialog the target of the API's replies, which then arrive in OnReceiveResult.
		m_KartinaAPI.SetMessageReciever(this);
		if (m_video != null)
		{
			m_KartinaAPI.GetVODFilmData(m_video.GetId());
		}
	}
	
	public void SetVideo(SovokTvVideo video)
	{
		m_bResult = false;
		m_video = video;
		InitUpdate();
	}
	
	/**
	 * Unlike SetVideo, sends no request; the data is fetched only on the next InitUpdate, such as
	 * the one onCreate makes.
	 */
	public void SetVideoEx(SovokTvVideo video)
	{
		m_bResult = false;
		m_video = video;
	}
	
	public boolean GetResult()
	{
		return m_bResult;
	}
	
	public SovokTvVideoFile GetFile()
	{
		return m_File;
	}
	
	/**
	 * Fills the header in two stages: title, poster, country, year and description come from
	 * m_video, while length, director, actors, ratings and the file list come from the fetched
	 * item; each stage is skipped when its source is null.
	 */
	private void Update(SovokTvVideoItem VideoItem)
	{
		if (m_view == null)
			return;
		
		if (m_video != null)
		{
			setTitle(m_video.GetName());
			
			ImageView cover = (ImageView) m_view.findViewById(R.id.cover);
			if (cover != null)
			{
				ImageDownloader.getInstance().download(m_video.GetPosterUrl(), cover);
			}
			
			TextView country = (TextView) m_view.findViewById(R.id.vod_country);
			if (country != null)
			{				
				country.setText(getContext().getString(R.string.vod_country) + " " + m_video.GetCountry());
			}		
			
			TextView year = (TextView) m_view.findViewById(R.id.vod_release_year);
			if (year != null)
			{									
				year.setText(getContext().getString(R.string.vod_release_date) + " " + m_video.GetYear());				
			}						
			
			TextView description = (TextView) m_view.findViewById(R.id.description);
			if (description != null)
			{	
				description.setText(m_video.GetDescription());
			}			

			TextView selectVideo = (TextView) m_view.findViewById(R.id.select_video);
			if (selectVideo != null)
			{	
				selectVideo.setText(R.string.vod_select_video);
				
				selectVideo.setTypeface(null, Typeface.BOLD);
			}			
		}
		
		if (VideoItem != null)
		{
			TextView length = (TextView) m_view.findViewById(R.id.vod_length);
			if (length != null)
			{				
				length.setText(getContext().getString(R.string.vod_length) + " " + VideoItem.GetLength());
			}			
			
			TextView director = (TextView) m_view.findViewById(R.id.vod_director);
			if (director != null)
			{									
				director.setText(getContext().getString(R.string.vod_directors) + " " + VideoItem.GetDirector());
			}						

			TextView actors = (TextView) m_view.findViewById(R.id.vod_actors);
			if (actors != null)
			{									
				actors.setText(getContext().getString(R.string.vod_actors) + " " + VideoItem.GetActors());
			}
			
			TextView imdb_rating = (TextView) m_view.findViewById(R.id.imdb_rating);
			if (imdb_rating != null)
			{				
				imdb_rating.setText(String.format("%s %s", getContext().getString(R.string.vod_imdb), VideoItem.GetImdb()));
			}

			RatingBar imdb_rating_bar = (RatingBar) m_view.findViewById(R.id.imdb_rating_bar);
			if (imdb_rating_bar != null)
			{	
				// Ratings arrive as text; "7.8" sets the bar to 7.8, while text that
				// Float.parseFloat rejects leaves it at 0.
				float value = 0.0f;
				try
				{
					value = Float.parseFloat(VideoItem.GetImdb());
				}
				catch(NumberFormatException e) {}
				
				imdb_rating_bar.setRating(value);
			}
			
			TextView kinopoisk_rating = (TextView) m_view.findViewById(R.id.kinopoisk_rating);
			if (kinopoisk_rating != null)
			{
				kinopoisk_rating.setText(String.format("%s %s", getContext().getString(R.string.vod_kinopoisk), VideoItem.GetKinopoisk()));
			}
			
			RatingBar kinopoisk_rating_bar = (RatingBar) m_view.findViewById(R.id.kinopoisk_rating_bar);
			if (kinopoisk_rating_bar != null)
			{	
				float value = 0.0f;
				try
				{
					value = Float.parseFloat(VideoItem.GetKinopoisk());
				}
				catch(NumberFormatException e) {}
				
				kinopoisk_rating_bar.setRating(value);
			}
						
			// Replaces the file list with the item's files and redraws the rows.
			HeaderViewListAdapter ha = (HeaderViewListAdapter) m_listView.getAdapter();
			VideoFileAdapter adapter = (VideoFileAdapter) ha.getWrappedAdapter();
			if (adapter != null)
			{
				adapter.Reload(VideoItem.GetVideoFiles());
			}
			
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnReceiveResult(ResultDataObject obj) {
		switch(obj.GetLastMessage())
		{
			// Only film-data replies are handled; on an error the toast is shown but Update still
			// runs with whatever item the result carries.
			case VOD_FILM_DATA:
				
				if (obj.HaveLastError())
				{
					// The built-in English message is used only when no context is held.
					Toast.makeText(m_context, 
		 			   		   (m_context != null ? m_context.getResources().getString(R.string.httppost_error) : "HTTP-Post error! Check login and password!"), 
		 			   		   Toast.LENGTH_SHORT).show();
				}		
				
				Update(obj.GetVideoItem());
				break;
			default:
				break;
		}
	}
}

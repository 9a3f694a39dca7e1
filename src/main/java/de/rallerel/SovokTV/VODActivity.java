/*
 * Shows the video-on-demand catalog as a genre spinner above a grid of videos, and plays the video
 * the user picks. The activity registers itself with the shared SovokTvAPI instance as its context
 * and message receiver. It then sends asynchronous requests, and each reply comes back through
 * OnReceiveResult, which branches on the type of the last message. The flow is: genres reply, then
 * list request, then grid reload; a long click or details button opens the PlayVideoFile dialog; a
 * confirmed cancel requests the stream URL; and the URL reply starts a player. The flag
 * m_bFirstStart and the selected genre ID carry state between these callbacks.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class VODActivity 
extends Activity 
implements 
HTTPRequestReciever, 
AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener,
android.widget.AdapterView.OnItemSelectedListener
{
	/**
	 * Written only by SetActive; setting it true also re-registers this activity with the API.
	 */
	private boolean m_bActive;		// Activity's active state (visible or not in foreground)
	private SovokTvAPI m_KartinaAPI = null;
	/**
	 * Stays true until the spinner listener gets its first selection callback. While it is true, a
	 * genres reply fills the spinner and requests the video list.
	 */
	private Boolean m_bFirstStart;
	
	// Video list
	private GridView m_Grid = null;
	
	// Genres spinner
	private Spinner m_VODGenresSpinner = null;
	/**
	 * Empty until the first genres reply picks a genre. It is set to Globals.VOD_LAST_SEARCH_ITEMS
	 * by a search, and then requests also send the search text saved under "last_vod_search".
	 */
	private String m_strSelGenreID;
	
	// Dialog to show information about video item
	final int PLAY_VIDEO_FILE = 1;
	/**
	 * The one PlayVideoFile built in onCreateDialog. Later showDialog calls reuse it and pass the
	 * video through onPrepareDialog.
	 */
	private PlayVideoFile pDialog = null;
	/**
	 * Must be set before showDialog, because onCreateDialog and onPrepareDialog both read it.
	 */
	private SovokTvVideo m_CurrentVideo = null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		  // Android requires window features to be requested before setContentView.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.vod_main_layout);
		  	
		  m_bActive = false;
		  m_strSelGenreID = "";
		  m_bFirstStart = true;
		  m_CurrentVideo = null;
		  pDialog = null;
		  
		  // Get current API
		  m_KartinaAPI = SovokTvAPI.getInstance();
		  // The API object is shared, so this registration makes the replies to this activity's
		  // requests arrive in OnReceiveResult. The same registration is repeated in onStart,
		  // onRestart and SetActive.
		  m_KartinaAPI.SetContext(this);
		  m_KartinaAPI.SetMessageReciever(this);
		  
		  // Get the grid view and the adapter for the Video's aka Grid's items
		  this.m_Grid = (GridView) findViewById(R.id.vod_grid);
		  m_Grid.setOnItemClickListener(this);
		  m_Grid.setOnItemLongClickListener(this);
		  m_Grid.setClickable(true);
		  
		  // Get the genres spinner
		  this.m_VODGenresSpinner = (Spinner) findViewById(R.id.genres_spinner);
		  this.m_VODGenresSpinner.setOnItemSelectedListener(new VODGenresSelectedListener(this));
		  // Both adapters start empty so that the replies can refill them in place with Reload.
		  VODGenresAdapter genresAdapter = new VODGenresAdapter(this,  new ArrayList<VODGenre>());
		  this.m_VODGenresSpinner.setAdapter(genresAdapter);
		  
		  // Initialize the Grids items
		  VODItemAdapter gridAdapter = new VODItemAdapter(this,  new ArrayList<SovokTvVideo>());
		  m_Grid.setAdapter(gridAdapter);
		  
		  // Update genres and list items
		  m_KartinaAPI.GetVODGenres("", "");
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Registers again each time the activity comes back, so replies are delivered here again.
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
	}
	
	/**
	 * Update Genres list and Video items
	 */
	public void UpdateVODList(String GenreID)
	{
		// Without a data object from the API the call does nothing, and the selected genre stays
		// unchanged.
		if (m_KartinaAPI.GetDataObject() != null)
		{
			m_strSelGenreID = GenreID;
			String strSearch = "";
			
			// The search pseudo-genre re-sends the last saved query instead of browsing a real
			// genre.
			if (GenreID.equals(Globals.VOD_LAST_SEARCH_ITEMS))
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				strSearch = prefs.getString("last_vod_search", "");
			}
			
			// when the request done and we get the data the OnReceiveResult() called
			m_KartinaAPI.GetVODGenres(GenreID, strSearch);
		}
	}
	
	/**
	 * On item selected handle.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
	}

	/**
	 * On nothing selected handle.
	 */
	public void onNothingSelected(AdapterView<?> parent)
	{
		m_CurrentVideo = null;
	}

	/**
	 * On long click on the item we want to show details dialog
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		boolean bRet = false;
		
		// Closes any open details dialog first, so the next showDialog shows the newly chosen
		// video.
		if (pDialog != null)
		{
			pDialog.dismiss();
		}
		
		m_CurrentVideo = null;
		// The cast holds because this listener is registered only on m_Grid.
		GridView gVodVideos = (GridView)parent;
		
		VODItemAdapter vodItemAdapter = (VODItemAdapter)gVodVideos.getAdapter();
		SovokTvVideo video = vodItemAdapter.getItem(position);
		
		if (video != null)
		{
			bRet = true;
			m_CurrentVideo = video;
			// On the first call showDialog runs onCreateDialog; on later calls it runs
			// onPrepareDialog. Both hand m_CurrentVideo to the dialog.
			showDialog(PLAY_VIDEO_FILE);
		}
		
		// Returning true marks the long click as consumed; a null item returns false.
		return bRet;
	}

	/**
	 * On click on the item only the current video is reset
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		m_CurrentVideo = null;
	}

	/**
	 * On receive results
	 */
	@Override
	public void OnReceiveResult(ResultDataObject obj)
	{
		switch (obj.GetLastMessage())
		{
		case VOD_GENRES:
		{
			ArrayList<VODGenre> allGenres = obj.GetVODGenres();
			
			// The first-start path fills the spinner and requests page 1 of the chosen genre.
			if (m_bFirstStart && allGenres.size() > 0)
			{
				// An existing choice is kept, for example a search made before the genres arrived;
				// otherwise the first genre is used.
				if (m_strSelGenreID == "")
					m_strSelGenreID = allGenres.get(0).GetID();
				
				VODGenresAdapter genresAdapter = (VODGenresAdapter)m_VODGenresSpinner.getAdapter(); 
				if (genresAdapter != null)
				{
					genresAdapter.Reload(obj.GetVODGenres());
				}
				
				m_VODGenresSpinner.setAdapter(genresAdapter);
				genresAdapter.notifyDataSetChanged();
				
				String strSearch = "";
				
				if (m_strSelGenreID.equals(Globals.VOD_LAST_SEARCH_ITEMS))
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					strSearch = prefs.getString("last_vod_search", "");
				}
				
				m_KartinaAPI.GetVODList(m_strSelGenreID, 1, strSearch);
			}
			else
			{
				ArrayList<VODGenre> genres = obj.GetVODGenres();
				for (int i = 0; i < genres.size(); i++)
				{
					if (genres.get(i).GetID() == this.m_strSelGenreID)
					{
						VODItemAdapter adapter = (VODItemAdapter)m_Grid.getAdapter();
						break;
					}
				}
			}
		}
		break;
		
		case VOD_LIST:
		{
			// If result is ok received
			VODItemAdapter adapter = (VODItemAdapter)m_Grid.getAdapter();
			// On an error reply the grid is cleared rather than left showing the previous list.
			if (adapter != null)
			{
				if (!obj.HaveLastError())
					adapter.Reload(obj.GetVideos());
				else
					adapter.clear();
			}
			
			adapter.notifyDataSetChanged();
		}
		break;

		case VOD_FILM_URL:
		{
			String strURL = obj.GetVODFilmURL();
			
			// An empty URL only shows a toast and nothing is played.
			if (strURL.length() != 0)
			{
				// Use only the first token of the URL
				strURL = strURL.replace("http/ts", "http");
				String[] strURLs = strURL.split("\\s+");
				strURL = strURLs[0];
				
				if (Globals.UseInternalPlayer(this.getApplicationContext()))
				{
					Intent intent = new Intent(this, VideoPlayer.class);
					intent.putExtra("url", strURL);
					this.startActivity(intent);
				}
				else
				{
					Intent viewIntent  = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(strURL);
				  
					viewIntent.setDataAndType(uri, "video/*");
					this.startActivity(viewIntent);
				}
			}
			else
			{
				Toast.makeText(this, "URL failed...", Toast.LENGTH_LONG).show();
			}
		}
		break;
		}
	}
	
	/**
	 * Update Grid items and Spinner on receive results
	 */
	public void UpdateGridAndGroups(ResultDataObject obj)
	{
		// Unlike the VOD_GENRES branch, this path always resets the selection to the first genre
		// on first start.
		ArrayList<VODGenre> allGenres = obj.GetVODGenres();
		
		if (m_bFirstStart && allGenres.size() > 0)
		{
			m_strSelGenreID = allGenres.get(0).GetID();
			VODGenresAdapter genresAdapter = (VODGenresAdapter)m_VODGenresSpinner.getAdapter(); 
			if (genresAdapter != null)
			{
				genresAdapter.Reload(obj.GetVODGenres());
			}
			
			m_VODGenresSpinner.setAdapter(genresAdapter);
			genresAdapter.notifyDataSetChanged();
		}
			
		if (m_strSelGenreID == "")
		{
			// A new adapter is built only when the spinner has none attached.
			if (m_VODGenresSpinner != null && m_VODGenresSpinner.getAdapter() == null)
			{
				ArrayList<VODGenre> genres = obj.GetVODGenres();
				VODGenresAdapter genresAdapter = new VODGenresAdapter(this,  genres);
				
				m_VODGenresSpinner.setAdapter(genresAdapter);
				genresAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			ArrayList<VODGenre> genres = obj.GetVODGenres();
			for (int i = 0; i < genres.size(); i++)
			{
			}
		}
	}
	
	/**
	 * Actiavte/deactivate this activity.
	 * @param bValue True is this activity must be activated or false for deactivate it
	 */
	public void SetActive(boolean bValue)
	{
		// Re-registers with the API only when activating; deactivating just clears the flag.
		m_bActive = bValue;
		
		if (m_bActive)
		{
			m_KartinaAPI.SetContext(this);
			m_KartinaAPI.SetMessageReciever(this);
		}
	}
	
	/**
	 * On prepare dialog handler
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case PLAY_VIDEO_FILE:
			{
				// onPrepareDialog runs before each showing, so a reused dialog gets the current
				// video.
				if (pDialog != null)
					pDialog.SetVideo(m_CurrentVideo);
			}
			break;
			
		default:
		    break;
		}
	}
	
	/**
	 * OnCreateDialog() handler
	 */
	protected Dialog onCreateDialog(int id)
	{
		// This local variable shadows the field; the field keeps the PlayVideoFile and the local
		// holds the return value.
		Dialog pDialog;
		
		if (id == PLAY_VIDEO_FILE)
		{
			this.pDialog = new PlayVideoFile(this, m_CurrentVideo);
			this.pDialog.SetVideoEx(m_CurrentVideo);
			// The cancel listener is what turns the dialog's result into a stream URL request.
			this.pDialog.setOnCancelListener(new SenderCancelListener(this));
			
			pDialog = this.pDialog;
		} 
		else
		{
			// Any other ID goes to the framework's default handling.
			pDialog = super.onCreateDialog(id);
		}
		
		return pDialog;		
	}
	
	/**
	 * Save current state handler
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Reastore current state handler.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Click handler to search film(s) in the VOD
	 */
	public void SearchFilm(View target)
	{
	    final View lay = this.getLayoutInflater().inflate(R.layout.search_vod_dialog, null);
	   
	    // The message is set in code, on the search_msg view of the inflated layout.
	    String longMessage = this.getResources().getString(R.string.search_msg);
	    TextView tv = (TextView)lay.findViewById(R.id.search_msg);
	    tv.setText(longMessage);
	    
        final EditText edit = (EditText)lay.findViewById(R.id.search_text);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.search_vod)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(lay)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
	            Editable text = edit.getText();
	            String strText;

	            strText = text.toString();
	            // The query is cleaned with Globals.RemoveUnvalidChars before its length is
	            // checked.
	            strText = Globals.RemoveUnvalidChars(strText);
	            
	            if (strText != "")
	            {
	            	// At least three characters are needed after cleaning; for example, "ab" only
	            	// shows the search_string_short toast.
	            	if (strText.length() > 2)
	            	{
	            		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	            		SharedPreferences.Editor editor = prefs.edit();
	            		// Saved so that later requests for the search pseudo-genre send the same
	            		// query again.
	            		editor.putString("last_vod_search", strText);
	            		editor.commit();
	            		
	            		m_strSelGenreID = Globals.VOD_LAST_SEARCH_ITEMS;
	            		// Requests page 1 of the results directly, without fetching the genre list
	            		// again.
	            		m_KartinaAPI.GetVODList(m_strSelGenreID, 1, strText);
	            	}
	            	else
	            	{
	            		Toast.makeText(VODActivity.this, VODActivity.this.getResources().getString(R.string.search_string_short), Toast.LENGTH_LONG).show();
	            	}
	            }
	            else
	            {
            		Toast.makeText(VODActivity.this, VODActivity.this.getResources().getString(R.string.search_string_short), Toast.LENGTH_LONG).show();
	            }
			}
		});
		
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}
	
	/**
	 * Click handler to show details about the selected video
	 */
	public void VOD_Details(View target)
	{
		// The target is the details button inside a grid item, carrying the video that was given
		// to it through SetVideoItem.
		VODDetailsButton detailsBtn = (VODDetailsButton)target;
		
		if (detailsBtn != null)
		{
			SovokTvVideo videoItem = detailsBtn.GetVideoItem();
			
			if (videoItem != null)
			{
				if (pDialog != null)
					pDialog.dismiss();
				
				m_CurrentVideo = videoItem;
				showDialog(PLAY_VIDEO_FILE);
			}
		}
	}

	/**
	 * Dialog listener to handle PLAY_VIDEO_FILE dialog.
	 *
	 */
	class SenderCancelListener implements DialogInterface.OnCancelListener 
	{
		private VODActivity parent;
		
		public SenderCancelListener(VODActivity parent) 
		{
			this.parent = parent;
		}
		
		public void onCancel(DialogInterface dialog) 
		{
			// Cancelling always clears the current video and re-registers the activity. A stream
			// URL is requested only when the dialog reports a positive result and a file was
			// chosen.
			m_CurrentVideo = null;
			parent.SetActive(true);
			
			// The cast holds because this listener is attached only to PlayVideoFile in
			// onCreateDialog.
			PlayVideoFile dlg = (PlayVideoFile)dialog;
			if (dlg.GetResult())
			{
				if (dlg.GetFile() != null)
				{
					// The reply arrives as VOD_FILM_URL in OnReceiveResult, which starts playback.
					m_KartinaAPI.GetVODStreamURL(dlg.GetFile().GetId());
				}
			}
		}
	};

	/**
	 * Listener, called when an item in a Spinner view is selected
	 */
	public class VODGenresSelectedListener implements AdapterView.OnItemSelectedListener
	{
		private VODActivity m_Activity;

		public VODGenresSelectedListener(VODActivity activity)
		{
			this.m_Activity = activity;
		}

		
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
		{
			// The first selection callback only clears m_bFirstStart. Later callbacks load the
			// list for the chosen genre.
			if (!m_bFirstStart)
			{
				VODGenre genre = (VODGenre)parent.getItemAtPosition(pos);
				if (genre != null)
					m_Activity.UpdateVODList(genre.GetID());
			}
			else
			{
				m_bFirstStart = false;
			}
		}
		
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}

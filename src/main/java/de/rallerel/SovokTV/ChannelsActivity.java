/*
 * Shows the channel guide of an IPTV service as a spinner of channel groups above a list of
 * channels, both filled from replies of the shared SovokTvAPI singleton. Requests to the API are
 * asynchronous, and results come back through OnReceiveResult, which dispatches by message type to
 * list rebuilding, playback or EPG search display. The selected group ID m_nSelGroupID decides the
 * active mode (all channels as live TV, favorites, EPG search or a plain group) and is saved
 * across recreation. Lifecycle callbacks re-register this activity as the API's context and
 * receiver before they rely on replies. List clicks, long-click quick actions and row buttons lead
 * to playback, archive/EPG screens and favorite edits, which update FavoritesManager, the API and
 * the adapter together.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is the list's click and long-click listener. Its own OnItemSelectedListener methods
 * are empty; the spinner uses GroupsSelectedListener instead.
 */
public class ChannelsActivity extends Activity implements HTTPRequestReciever, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Reacts to spinner selections by loading the chosen group, but swallows the first selection
	 * event: Android spinners report an initial selection once laid out. m_bFirstStart is the
	 * outer activity's field, so clearing it here also stops UpdateListAndGroups from reloading
	 * the spinner on later replies.
	 */
	public class GroupsSelectedListener implements AdapterView.OnItemSelectedListener 
	{
	    private ChannelsActivity 	m_Activity;
	    private SovokTvAPI			m_Api;
	    public GroupsSelectedListener(ChannelsActivity _activity, SovokTvAPI _api) 
	    {
	    	m_Activity = _activity;
	    	m_Api = _api;
	    }
	    
        public void onItemSelected(AdapterView<?> parent,
            View view, int pos, long id) 
        {
        	if (!m_bFirstStart)
        	{  
        		SovokTvGroup group = (SovokTvGroup) parent.getItemAtPosition(pos);
	        	if (group != null)
	        	{
	        		// Only stores the group and sends a request; the list is redrawn when the
	        		// reply reaches OnReceiveResult.
	        		m_Activity.UpdateChannelList(group.GetID());
	        	}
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

	/**
	 * These IDs are the quick-action item IDs. ID_FAV_CHANNEL and ID_EPG are also request codes
	 * for startActivityForResult, which onActivityResult tells apart by these values.
	 */
	private static final int ID_FAV_CHANNEL = 1;
	private static final int ID_EPG = 2;
	private static final int ID_FAV_PROGRAM = 3;
	private static final int ID_PLAY = 4;
	
	/**
	 * Shared singleton; whichever screen last called SetMessageReciever gets the replies.
	 */
	private SovokTvAPI		 m_KartinaAPI = null;
	private ListView	 	 m_ChannelsList = null;
	private Spinner 		 m_GroupsSpinner = null;
	private MyTimer			 m_timer = null;
	private QuickAction		 quickAction = null;
	/**
	 * -1 means no group chosen yet. Globals.EPG_SEARCH_ID, ALL_CHANNELS_ID and FAVORITES_ID switch
	 * the list into search, live TV and favorites mode.
	 */
	private int				 m_nSelGroupID;
	private boolean			 m_bActive;
	/**
	 * True from onCreate until the spinner's first selection callback.
	 */
	private Boolean			 m_bFirstStart; 
	/**
	 * Read from Globals in onCreate, changed by SetSort and read by UpdateSort's comparator on
	 * every comparison.
	 */
	private int				 m_nSortIndex;
	private int				 m_nSearchedProgramsSortIndex;

	private Thread m_sleepThread;

	/**
	 * Starts a thread that only sleeps for 7000 ms; interruptSleepThread ends the sleep early, and
	 * the interruption's stack trace is printed.
	 */
	private void startSleepThread(){
		m_sleepThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		m_sleepThread.start();
	}

	private void interruptSleepThread(){
		if(m_sleepThread != null)
			m_sleepThread.interrupt();
	}

	/**
	 * ID of the channel last passed to Play, kept so the URL reply can look the channel up and
	 * pick an audio or video MIME type.
	 */
	private int m_nSelectedChannelID = -1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The theme must be applied before views are inflated, and requestWindowFeature must come
		// before setContentView, or Android throws.
		Globals.SetTheme(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channels_main_layout);
        m_bActive = false;
        m_nSelGroupID = -1;
        m_timer = null;
        m_bFirstStart = true;

        // Registering here lets the replies to the requests sent later in onCreate reach this
        // activity.
        m_KartinaAPI = SovokTvAPI.getInstance();
        m_KartinaAPI.SetContext(this);
        m_KartinaAPI.SetMessageReciever(this);
        
        m_ChannelsList = (ListView) findViewById(R.id.channels_list);
        m_ChannelsList.setOnItemClickListener(this);
        m_ChannelsList.setOnItemLongClickListener(this);
        m_ChannelsList.setClickable(true);
        m_ChannelsList.setDivider(new ColorDrawable(0xAA7B7B7B));
        m_ChannelsList.setDividerHeight(1);
        
        // Create spinner
        m_GroupsSpinner = (Spinner)findViewById(R.id.groups_spinner);
        m_GroupsSpinner.setOnItemSelectedListener(new GroupsSelectedListener(this, m_KartinaAPI));
        // Empty adapters are installed up front so later code can cast getAdapter() and reload
        // rows in place rather than creating adapters.
        GroupsAdapter groupsAdapter = new GroupsAdapter(this, new ArrayList<SovokTvGroup>());
	    m_GroupsSpinner.setAdapter(groupsAdapter);

        ChannelsAdapter channelsAdapter = new ChannelsAdapter(this, new ArrayList<SovokTvChannel>());
	    m_ChannelsList.setAdapter(channelsAdapter);
        
        Globals.SetCurrentChannelsStringFromResource(this);
        Globals.SetLastVODFilmsStringFromResource(this);
        Globals.SetLastVODSearchFilmsStringFromResource(this);
        Globals.SetFavoritesStringFromResource(this);
        Globals.SetLastEPGSearchStringFromResource(this);
        
        // Must run before the first channel request so the API already holds a protect code.
        CheckAndUpdateParentalCode();
        m_nSortIndex = Globals.GetChannelsSortType(getBaseContext());
        m_nSearchedProgramsSortIndex = Globals.GetSearchedChannelsSortType(getBaseContext());
        m_nSelectedChannelID = -1;
        // wait some time before fetching data
    	synchronized (this) 
    	{
			try 
			{
				wait(300);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    	}
        // Either shows a login-failure toast or requests the channel list; the reply arrives as
        // CHANNEL_LIST or UPDATE_CHANNEL_LIST.
        UpdateChannels();
    }
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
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
	 * Callback for every API reply; message types without a case are ignored.
	 */
	public void OnReceiveResult(ResultDataObject obj) 
	{
		switch (obj.GetLastMessage())
		{
		case LOGIN:
			// Once login finishes, the channel list is requested again.
			UpdateChannels();
			break;
			
		case CHANNEL_LIST:
		case UPDATE_CHANNEL_LIST:
			if (obj.GetLastErrorCode() == 19)
			{
				// Wrong parental code
				Toast.makeText(this, getResources().getString(R.string.channels_list_wrong_password), 
						Toast.LENGTH_LONG).show();
			}
			else
			{
				// Any other error code still leads to a list rebuild.
				UpdateListAndGroups(obj);
			}
			break;
			
		case URL:
		{
			// Processing the URL: "http/ts" becomes "http" and only the first whitespace-separated
			// token is kept, so a reply "A B" yields "A". An empty URL only produces the failure
			// toast.
			String strURL = obj.GetURL();
			if (strURL.length() != 0)
			{
				// Find selected channel and check whether it has video
				SovokTvChannel channel = obj.FindChannel(m_nSelectedChannelID);
				strURL = strURL.replace("http/ts", "http");
                String[] arrUrl = strURL.split("\\s+");
                strURL = arrUrl[0];
				// The internal player gets the URL as an extra; otherwise an ACTION_VIEW intent
				// lets the system choose an app by URI and MIME type.
				if (Globals.UseInternalPlayer(getApplicationContext()))
				{
					Intent intent = new Intent(this, VideoPlayer.class);
					intent.putExtra("url", strURL);
					startActivity(intent);
				}
				else
				{
					Uri uri = Uri.parse(strURL);
					Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(uri, "video/*");
                    if (channel != null)
                    {
                    	// For audio try to use music player
                    	if (!channel.IsVideo())
                    	{
                    		i.setDataAndType(uri, "audio/*");
                    	}
                    }
                    startActivity(i);
				}
			}
			else
			{	
				Toast.makeText(this, getResources().getString(R.string.url_failed), 
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case EPG_SEARCH:
			UpdateEPGSearch(obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a channel list reply. On the first reply that has groups, the first group (or the
	 * group restored after recreation) is selected and the spinner reloaded. With no selected
	 * group (-1), all channels are shown flat.
	 * Otherwise the selected group, or the favorites of the first group, is shown. UpdateSort runs
	 * at the end and reloads the adapter from the API's data object.
	 */
	public void UpdateListAndGroups(ResultDataObject obj)
	{
		ArrayList<SovokTvGroup> allGroups = obj.GetGroups();
    	// Runs until the spinner's first selection clears m_bFirstStart, and only when the reply
    	// has at least one group.
    	if (m_bFirstStart && allGroups.size() > 0)
    	{
    		// A group restored after recreation is kept; otherwise the first group is selected.
    		if (m_nSelGroupID == -1)
    			m_nSelGroupID = allGroups.get(0).GetID();
    		// The adapter is reloaded with the reply's groups and set again. The loop selects the
    		// index whose ID matches m_nSelGroupID; if none matches, the spinner's selection is
    		// left as it was.
    		GroupsAdapter groupsAdapter = (GroupsAdapter)m_GroupsSpinner.getAdapter();
    		if (groupsAdapter != null)
    		{
    			groupsAdapter.Reload(obj.GetGroups());
    		}
		    m_GroupsSpinner.setAdapter(groupsAdapter);
		    for (int i = 0; i < allGroups.size(); i++)
		    	if (allGroups.get(i).GetID() == m_nSelGroupID)
		    		m_GroupsSpinner.setSelection(i);
	        groupsAdapter.notifyDataSetChanged();
    	}
    	
    	if (m_nSelGroupID == -1)
    	{
    		// With no group chosen, a new adapter with every channel replaces the current one.
    		ArrayList<SovokTvChannel> list = obj.GetAllChannels();
	        ChannelsAdapter channelsAdapter = new ChannelsAdapter(this, list);
		    m_ChannelsList.setAdapter(channelsAdapter);
	        channelsAdapter.notifyDataSetChanged();
	        
	        if (m_GroupsSpinner != null)
	        {
	        	// The spinner gets a groups adapter only if it has none, which cannot happen after
	        	// onCreate installed one.
	        	if (m_GroupsSpinner.getAdapter() == null)
	        	{
			        ArrayList<SovokTvGroup> groups = obj.GetGroups();
			        GroupsAdapter groupsAdapter = new GroupsAdapter(this, groups);
				    m_GroupsSpinner.setAdapter(groupsAdapter);
			        groupsAdapter.notifyDataSetChanged();
	        	}
	        }
	        
	        UpdateSort();
    	}
    	else
    	{
	        if (!InFavoritesMode()) 
	        {
	        	// Holds the group name of the last separator added; separators are only inserted
	        	// in live TV mode.
	        	String strGroup = "";
		        ArrayList<SovokTvGroup> groups = obj.GetGroups();
		        for (int i = 0; i < groups.size(); i++)
		        {
		            if (groups.get(i).GetID() == m_nSelGroupID)
		        	{
		            	// The adapter is cleared only when the selected group is found; an unknown
		            	// ID leaves the current rows in place.
		            	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
		            	adapter.Clear();
		            	if (groups.get(i).GetChannels().size() > 0)
		            	{
					    	ArrayList<SovokTvChannel> channels = groups.get(i).GetChannels();

					    	for (int j = 0; j < channels.size(); j++)
					    	{
					    		SovokTvChannel channel = channels.get(j);
					    		if (strGroup != channel.GetGroup() && InLiveTvMode())
					    		{
					    			adapter.AddSeparatorItem(channel.GetGroup());
					    			strGroup = channel.GetGroup();
					    		}
					    		adapter.add(channel);
					    	}
		            	}
			    		adapter.notifyDataSetChanged();
		        		// Stops at the first group with the selected ID.
		        		break;
		        	}
		        }
	        }
	        else
	        {
            	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
            	ArrayList<SovokTvGroup> groups = obj.GetGroups();
            	// Favorites are taken from the first group only
	            int i = 0;
	            // If the first group is missing or empty, the adapter is not cleared and keeps its
	            // previous rows.
	            if (i < groups.size() && groups.get(i).GetChannels().size() > 0)
	            {
	            	adapter.Clear();
			    	ArrayList<SovokTvChannel> channels = groups.get(i).GetChannels();
		    		for (int j = 0; j < channels.size(); j++)
			    	{
			    		SovokTvChannel channel = channels.get(j);
			    		if (channel.IsFavorite())
			    		{
			    			adapter.add(channel);
			    		}
			    	}
		    		adapter.notifyDataSetChanged();
	            }
	        	
	        }
	        // UpdateSort rebuilds the adapter from the API's own data object, not from obj, so the
	        // rows added above are replaced by its result.
	        UpdateSort();
    	}
	}

	/**
	 * Cancels any running timer before creating a new one, so at most one timer from this method
	 * is live.
	 */
	public void RestartTimer()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
		}
		m_timer = new MyTimer(8000, 1000, this);
		m_timer.start();
	}
	
 	public void UpdateChannels()
    {
    	// Without a valid session no request is sent; only a toast is shown.
    	if (!m_KartinaAPI.IsAuthenticated())
    	{
    		// Authentication failed
			Toast.makeText(this, getResources().getString(R.string.login_failed), 
					Toast.LENGTH_LONG).show();
    	}
    	else
    	{
	        // Re-registers before the request so the reply comes back here even if another screen
	        // took the API in between.
	        m_KartinaAPI.SetContext(this);
	        m_KartinaAPI.SetMessageReciever(this);
	        m_KartinaAPI.GetChannelList();
    	}
    }

	public void onItemSelected(AdapterView<?> parent, View view,
        int position, long id) {
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Returns the UTC millisecond time of local midnight for date's day. The time is shifted into
	 * local time by the zone offset, floored to a whole multiple of MS_PER_DAY (86,400,000) and
	 * shifted back. Example with offset +10,800,000: 1,000,000,000 plus the offset is
	 * 1,010,800,000, which floors to 950,400,000 (11 days); subtracting the offset gives
	 * 939,600,000.
	 */
	public static long startOfDay2(Date date) 
	{
	    final long MS_PER_DAY = 24 * 60 * 60 * 1000;
	    long tzOffset = TimeZone.getDefault().getOffset(date.getTime());
	    Date tmpDate = new Date((date.getTime() + tzOffset) / MS_PER_DAY * MS_PER_DAY - tzOffset);
	    return tmpDate.getTime();
	}

	/**
	 * Returning true consumes the long click, so no item click (playback) follows the menu.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
	        int position, long id) {
	    ChannelsAdapter adapter = (ChannelsAdapter)((ListView) parent).getAdapter();
	    // If the adapter returns null for this position, no menu appears.
	    SovokTvChannel channel = adapter.getItem(position);
	    if (channel != null)
	    {
	    	InitQuickActions(channel);
		    quickAction.show(view);
			quickAction.setAnimStyle(4);
	    }
	    return true;
	}

	protected void onActivityResult(int 	 requestCode, 
            						int 	 resultCode, 
            						Intent intent)
	{
		// Only the two request codes this activity uses are handled; any other result is ignored.
		if (requestCode == ID_FAV_CHANNEL || requestCode == ID_EPG)
		{
	    	// Re-registers before acting, so replies to requests made below reach this activity.
	    	m_KartinaAPI.SetMessageReciever(this);
	    	m_KartinaAPI.SetContext(this);
	    	switch(requestCode)
		    {
		        case ID_FAV_CHANNEL:
		        {
		        	boolean bRet = false;
		        	if (intent != null)
		        	{
			        	Bundle bundle = intent.getExtras();
			        	if (bundle != null)
			        	{
				        	// A missing "UpdateFavoritePrograms" extra counts as false.
				        	bRet = bundle.getBoolean("UpdateFavoritePrograms");
			        	}
		        	}
		        	if (bRet)
		        	{
			    		// Update favorites programs
			    		UpdateFavoriteProgramsActivity();
		        	}
		            break;
		        }
		        case ID_EPG:
		        	// After the show/hide channels screen, the list is fetched again only when
		        	// Globals.ShowAllChannels is false.
		        	if (!Globals.ShowAllChannels(this))
		        	{
		        		UpdateChannels();
		        	}
		        	break;
		    }
		}
	}
		
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	// Play ignores a null channel.
    	SovokTvChannel channel = (SovokTvChannel) m_ChannelsList.getItemAtPosition(position);
    	Play(channel);
    }

    public void UpdateChannelList(int nGroupID)
    {
    	// Does nothing until the API holds a data object, so the group is not recorded either.
    	if (m_KartinaAPI.GetDataObject() != null)
    	{
    		m_nSelGroupID = nGroupID;
    		if (InSearchMode())
    		{
    			// In search mode, picking a group reruns the last saved search if it has more than
    			// two non-blank characters, for example "abc" but not " ab ". A shorter one just
    			// empties the list.
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        		String strSearch = prefs.getString("last_epg_search", "");
        		if (strSearch.trim().length() > 2)
        		{
        			m_KartinaAPI.SearchInEPG(strSearch.trim());
        		}
        		else
        		{
                	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
                	if (adapter != null)
                	{
                		adapter.Clear();
                		adapter.notifyDataSetChanged();
                	}
        		}
    		}
    		else
    		{
    			// Every other group reloads the channel list; the reply is handled in
    			// OnReceiveResult.
    			m_KartinaAPI.GetChannelListEx();
    		}
    	}
    }

	/**
	 * Activating also re-registers this activity with the API; deactivating changes only the flag.
	 */
	public void SetActive(boolean b) {
		m_bActive = b;
		if (m_bActive)
		{
			m_KartinaAPI.SetContext(this);
			m_KartinaAPI.SetMessageReciever(this);
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Registration runs before super.onResume.
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
	    super.onResume();
	}
	
	// invoked when the activity may be temporarily destroyed, save the instance state here
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		// The key "SelectedGroup" must match the one read in onRestoreInstanceState.
		savedInstanceState.putInt("SelectedGroup", m_nSelGroupID);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		 super.onRestoreInstanceState(savedInstanceState);
		 // Android calls this after onCreate and onStart. With a restored ID, UpdateListAndGroups
		 // keeps it rather than picking the first group; a missing key gives -1.
		 m_nSelGroupID = savedInstanceState.getInt("SelectedGroup", -1);
	}
	
	/**
	 * Click handler for a row's EPG button. The view is cast to EpgButton, and its channel goes to
	 * StartArchive, which shows a toast for a null channel.
	 */
	public void OpenArchive(View target)
	{
		EpgButton epgBtn = (EpgButton)target;
		if (epgBtn != null)
		{
			SovokTvChannel channel = epgBtn.GetChannel();
	    	StartArchive(channel);
		}
	}
	
	/**
	 * Click handler for a row's favorite button; its channel goes to AddRemoveFavorite.
	 */
	public void FavoriteAddRemove(View target)
	{
		FavoriteButton favBtn = (FavoriteButton)target;
		if (favBtn != null)
		{
			SovokTvChannel channel = favBtn.GetChannel();
			AddRemoveFavorite(channel);
		}
	}
	
	/**
	 * Toggles a channel's favorite state. Adding needs a free slot in FavoritesManager and then
	 * updates the manager, the channel flag, the server, the data object's views and the list
	 * together. Removing may first ask for confirmation.
	 */
	private void AddRemoveFavorite(SovokTvChannel channel)
	{
		if (channel != null)
		{
	    	boolean bIsFavorite = channel.IsFavorite();
	    	// Final so the confirmation dialog's callback can use the ID after this method
	    	// returns.
	    	final int cid = channel.GetID();
	    	if (!bIsFavorite)
	    	{
	    		if (!FavoritesManager.getInstance().IsFull())
	    		{
		    		FavoritesManager.getInstance().AddFavorite(cid);
		    		channel.SetFavorite(true);
		    		m_KartinaAPI.SetFavorite(cid);
		    		
		    		UpdateFavoritesSearchAdapter(cid, true);
		        	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
		        	if (adapter != null)
		        	{
		        		adapter.notifyDataSetChanged();
		        	}
	    		}
	    		else
	    		{
	    			// Favorites list is full
	    			Toast.makeText(this, getResources().getString(R.string.favorites_full),	
	    					Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else
	    	{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            	// The warning is shown unless turned off before; the default is true.
            	boolean bShowWarningMessage = prefs.getBoolean("delete_favorite_warning_message", true);
            	if (bShowWarningMessage)
            	{
	    	    	// Ask user about deletion
	    			LayoutInflater inflater = getLayoutInflater();
	                View checkboxLayout = inflater.inflate(R.layout.delete_favorite_warning, null);
	                final CheckBox cb = (CheckBox) checkboxLayout.findViewById(R.id.delete_favorite_check_not_show_again);
	                String checkMessage = getResources().getString(R.string.check_not_show_again);
	                cb.setText(checkMessage);
	                
	                String longMessage = getResources().getString(R.string.delete_favorite_warning_msg);
	                TextView tv = (TextView)checkboxLayout.findViewById(R.id.delete_favorite_warning_message);
	                tv.setText(longMessage);
	                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	                {
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	                    {

	                    }
	                });
	                new AlertDialog.Builder(this).setTitle(R.string.warning)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setView(checkboxLayout)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Only OK stores the checkbox: checked means "don't show again", so
							// the preference becomes false. Cancel leaves both the preference and
							// the favorite unchanged.
							boolean isChecked = cb.isChecked();
							
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("delete_favorite_warning_message", !isChecked);
							edit.commit();
							
				    		// The callback has only the ID, so the ID-based overload looks the
				    		// channel up in the adapter.
				    		RemoveFavorite(cid);
						}
					}).create().show();
            	}
            	else
            	{
    	    		// Without the warning the channel object is at hand and its flag is cleared
    	    		// directly.
    	    		RemoveFavorite(channel);
            	}
	    	}
		}
	}
	
	/**
	 * Removes a favorite known only by ID. The server, FavoritesManager, the matching adapter row,
	 * the data object's views and the list redraw are updated in that order.
	 */
	private void RemoveFavorite(int cid)
	{
		m_KartinaAPI.RemoveFavorite(cid);
		FavoritesManager.getInstance().RemoveFavorite(cid);
		UpdateSetChannelFavorite(cid, false);
		UpdateFavoritesSearchAdapter(cid, false);
    	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
    	if (adapter != null)
    	{
    		adapter.notifyDataSetChanged();
    	}		
	}
	
	/**
	 * Same steps as the ID overload, but the flag is cleared on the given channel object rather
	 * than found in the adapter.
	 */
	private void RemoveFavorite(SovokTvChannel channel)
	{
		m_KartinaAPI.RemoveFavorite(channel.GetID());
		FavoritesManager.getInstance().RemoveFavorite(channel.GetID());
		channel.SetFavorite(false);
		UpdateFavoritesSearchAdapter(channel.GetID(), false);
    	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
    	if (adapter != null)
    	{
    		adapter.notifyDataSetChanged();
    	}
	}

	/**
	 * Linear scan of the adapter rows that stops at the first channel with this ID; if no row
	 * matches, nothing changes.
	 */
	private void UpdateSetChannelFavorite(int cid, boolean bSet)
	{
    	ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
    	if (adapter != null)
    	{
    		for (int i = 0; i < adapter.getCount(); i++)
    		{
    			SovokTvChannel channel = adapter.getItem(i);
    			if (channel != null)
    			{
    				if (channel.GetID() == cid)
    				{
    					channel.SetFavorite(bSet);
    					break;
    				}
    			}
    		}
    	}

	}

	// Check whether parental code is not empty
	public void CheckAndUpdateParentalCode()
	{
		// An empty stored code is replaced by the account password from the API and saved, so
		// later starts read it from preferences. Whichever code results is handed to the API.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String strParentCode = prefs.getString("parental_code", "");
		if ("".equals(strParentCode))
		{
			strParentCode = m_KartinaAPI.GetPassword();
        	SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            edit.putString("parental_code", strParentCode);
            edit.commit();
		}
		m_KartinaAPI.SetProtectCode(strParentCode);
	}
	
	public void RemoveAllFavorites()
	{

	}
	
	public void ShowHideChannelsDlg()
	{
		Intent intent = new Intent(this, ShowHideChannels.class);
		// Started with ID_EPG so onActivityResult can refetch the channels when the screen closes.
		startActivityForResult(intent, ID_EPG);		
	}

	/**
	 * A fresh menu is built on every long click, so the play and EPG labels follow the channel's
	 * current IsVideo and HaveArchive values. The item listener closes over channel.
	 */
	private void InitQuickActions(final SovokTvChannel channel)
	{
		// quick Actions
    	ActionItem favItem = new ActionItem(ID_FAV_CHANNEL, 
    			getResources().getString(R.string.add_remove_fav_channel), 
    			getResources().getDrawable(android.R.drawable.btn_star_big_on));
    	
    	ActionItem favPlay = new ActionItem(ID_PLAY, 
    			channel.IsVideo()?getResources().getString(R.string.play_video):
    				getResources().getString(R.string.play_audio), 
    			getResources().getDrawable(R.drawable.play_icon));
    	
    	ActionItem epgItem = new ActionItem(ID_EPG, 
    			channel.HaveArchive()?getResources().getString(R.string.show_archive):
    				getResources().getString(R.string.show_epg), 
    			channel.HaveArchive()?getResources().getDrawable(R.drawable.epg_icon):
    				getResources().getDrawable(R.drawable.epg_icon_no_archive));

    	
    	ActionItem epgFavItem = new ActionItem(ID_FAV_PROGRAM, 
    			getResources().getString(R.string.add_remove_fav_program), 
    			getResources().getDrawable(R.drawable.favorite_program_icon));

    	// Video channels get play, EPG/archive and favorite program entries; audio channels get
    	// play. Both get the favorite channel entry.
    	quickAction = new QuickAction(this, 1);
        if (channel.IsVideo())
        {
        	quickAction.addActionItem(favPlay);
        	quickAction.addActionItem(epgItem);
        	quickAction.addActionItem(epgFavItem);
        }
        else
        {
        	quickAction.addActionItem(favPlay);
        }
        quickAction.addActionItem(favItem);
    	
    	quickAction.setOnActionItemClickListener(
        		new QuickAction.OnActionItemClickListener() 
        		{
		            public void onItemClick(QuickAction source, int pos, int actionId) 
		            {		
		            	// The switch goes by the item's action ID rather than its position, so the
		            	// order in which items were added does not matter.
		            	ActionItem actionItem = quickAction.getActionItem(pos);
		            	//here we can filter which action item was clicked with pos or actionId parameter
		            	switch (actionItem.getActionId())
		            	{
		            	case ID_FAV_CHANNEL:
		            		AddRemoveFavorite(channel);
		            		break;
		            	case ID_EPG:
		            		StartArchive(channel);
		            		break;
		            	case ID_FAV_PROGRAM:
		            		AddToFavoritePrograms(channel);
		            		break;
		            	case ID_PLAY:
		            		Play(channel);
		            		break;
		            	}
		            }
        		});
    	
    	quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {        
    		public void onDismiss() {
    		}
    	});
    }
	
	/**
	 * Opens ArchiveActivity for the channel. The "gmt" extra is the start of the local day of the
	 * current program: EPG start seconds times 1000, for example 86,400 gives 86,400,000 ms, then
	 * Globals.startOfDay, then divided by 1000. A start of zero or less uses the current time.
	 * show_epg_only is set when the channel has no archive.
	 */
	private void StartArchive(SovokTvChannel channel)
	{
    	if (channel != null)
    	{
        	Intent archive = new Intent(this, ArchiveActivity.class);
        	archive.putExtra("cid",   channel.GetID());
        	archive.putExtra("start", channel.GetEpgStart());
        	archive.putExtra("end",   channel.GetEpgEnd());
        	long nStartEPG = channel.GetEpgStart() * 1000L;
        	if (nStartEPG <= 0)
        	{
        		nStartEPG = System.currentTimeMillis();
        	}
			Date date = new Date(nStartEPG);
			Date today = Globals.startOfDay(date);
			long nTime = today.getTime() / 1000;
        	archive.putExtra("gmt", nTime);
        	archive.putExtra("show_epg_only", !channel.HaveArchive());
        	// Request code ID_FAV_CHANNEL makes onActivityResult read the "UpdateFavoritePrograms"
        	// flag when the archive screen closes.
        	startActivityForResult(archive, ID_FAV_CHANNEL);
    	}
    	else
    	{
			Toast.makeText(this, getResources().getString(R.string.no_archive), 
					Toast.LENGTH_LONG).show();    			
    	}
	}
	
	private boolean IsPlayLiveStream()
	{
		// Any group other than EPG search counts as live, including -1.
		return m_nSelGroupID != Globals.EPG_SEARCH_ID;
	}
	
	/**
	 * Requests a stream URL for the channel; playback itself starts only when the URL reply
	 * reaches OnReceiveResult.
	 */
	private void Play(final SovokTvChannel channel)
	{
		if (channel != null)
		{
			// Recorded before the request so the URL reply can find this channel.
			m_nSelectedChannelID = channel.GetID();
	    	if (channel.IsProtected() && 
	    			m_KartinaAPI.GetProtectCode() == "")
	    	{
    			Toast.makeText(this, getResources().getString(R.string.parental_code_empty),	
    					Toast.LENGTH_LONG).show();
	    	}
	    	else
	    	{	        		
				String strVPlayerPackage = Globals.IsVplayerInstalled(getApplicationContext());
				boolean bVPlayerInstalled = strVPlayerPackage.length() != 0;
				
				String strDicePlayerPackage = Globals.IsDicePlayerInstalled(getApplicationContext());
				boolean bDicePlayerInstalled = strDicePlayerPackage.length() != 0;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            	boolean bShowWarningMessage = false;
            	if (!bVPlayerInstalled && !bDicePlayerInstalled && bShowWarningMessage)
            	{
	    	    	// Ask user about installation of VPlayer video player
	    			LayoutInflater inflater = getLayoutInflater();
	                View checkboxLayout = inflater.inflate(R.layout.video_player_warning, null);
	                final CheckBox cb = (CheckBox) checkboxLayout.findViewById(R.id.check_not_show_again);
	                String checkMessage = getResources().getString(R.string.check_not_show_again);
	                cb.setText(checkMessage);
	                
	                String longMessage = getResources().getString(R.string.player_warning_msg);
	                TextView tv = (TextView)checkboxLayout.findViewById(R.id.player_warning_message);
	                tv.setText(longMessage);
	                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	                {
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	                    {

	                    }
	                });
	                new AlertDialog.Builder(this).setTitle(R.string.warning)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setView(checkboxLayout)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
							boolean isChecked = cb.isChecked();
							
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("show_player_warning_message", !isChecked);
							edit.commit();
			                if (IsPlayLiveStream())
			                {
			                	m_KartinaAPI.GetURL(channel.GetID());
			                }
			                else
			                {
			                	m_KartinaAPI.GetURL(channel.GetID(), channel.GetEpgStart());
			                }
						}
					}).create().show();
            	}
            	else
            	{
	                // Live groups ask for the current stream. Search results also pass the
	                // program's EPG start.
	                if (IsPlayLiveStream())
	                {
	                	m_KartinaAPI.GetURL(channel.GetID());
	                }
	                else
	                {
	                	m_KartinaAPI.GetURL(channel.GetID(), channel.GetEpgStart());
	                }
            	}
	    	}
		}
	}
	
	/**
	 * Stores the channel's current EPG program as a favorite program. The database is opened for
	 * this single insert and closed right after; then a toast names the program and the parent
	 * screen is told to refresh.
	 */
	private void AddToFavoritePrograms(SovokTvChannel channel)
	{
		Database db = new Database(this);
		db = db.open();
		FavoriteProgram favProgram = new FavoriteProgram();
		favProgram.SetChannelIcon(channel.GetIconPath());
		favProgram.SetChannelID(channel.GetID());
		favProgram.SetChannelName(channel.GetName());
		favProgram.SetProtected(channel.IsProtected());
		favProgram.SetHaveArchive(channel.HaveArchive());
		favProgram.SetColor(channel.GetColor());
		favProgram.SetBegin(channel.GetEpgStart());
		favProgram.SetEnd(channel.GetEpgEnd());
		favProgram.SetDescription(channel.GetEpgProgName());
		
		db.favAddProgram(favProgram);
		
		db.close();
		
		String strText = String.format(getResources().getString(R.string.add_fav_program_fmt), 
				channel.GetEpgProgName());
		Toast.makeText(this, strText, 
				Toast.LENGTH_SHORT).show();
    	UpdateFavoriteProgramsActivity();
	}

	private void UpdateFavoriteProgramsActivity()
	{
		// getParent is non-null only when this activity runs embedded in another activity, which
		// is cast to SovokTvActivity.
		if (getParent() != null)
		{
    		SovokTvActivity parent = (SovokTvActivity)getParent();
    		if (parent != null)
    		{
    			parent.UpdateFavoriteProgramsActivity();
    		}
		}
	}

	// nSortIndex = 0 - no sort, 1 - ascending, other - descending
	public void SetSort(int nSortIndex)
	{
		// Only stores the index; the list changes when UpdateSort is called.
		m_nSortIndex = nSortIndex;
	}
	
	/**
	 * Rebuilds the adapter from the API's data object for the current mode and sorts it by name if
	 * requested. Sorting reorders listChannels only, never the groups' own lists.
	 */
	public void UpdateSort()
	{
		final ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
		if (adapter != null)
		{
			ArrayList<SovokTvChannel> listChannels = new ArrayList<SovokTvChannel>();
			ArrayList<SovokTvGroup> groups = m_KartinaAPI.GetDataObject().GetGroups();
	        if (InFavoritesMode()) 
	        {
	        	// Favorites are taken from the first group only
	            int i = 0;
	            if (i < groups.size() && groups.get(i).GetChannels().size() > 0)
	            {
			    	ArrayList<SovokTvChannel> channels = groups.get(i).GetChannels();
		    		for (int j = 0; j < channels.size(); j++)
			    	{
			    		SovokTvChannel channel = channels.get(j);
			    		if (channel.IsFavorite())
			    		{
			    			listChannels.add(new SovokTvChannel(channel));
			    		}
			    	}
	            }
	        }
	        else
	        {
	        	if (!InSearchMode())
	        	{
			        for (int i = 0; i < groups.size(); i++)
			        {
			            if (groups.get(i).GetID() == m_nSelGroupID)
			        	{
			            	if (groups.get(i).GetChannels().size() > 0)
			            	{
						    	ArrayList<SovokTvChannel> channels = groups.get(i).GetChannels();
				    	    	for (int j = 0; j < channels.size(); j++)
				    	    	{
				    	    		SovokTvChannel channel = channels.get(j);
				    		    	listChannels.add(new SovokTvChannel(channel));
				    	    	}
			            	}
			        		break;
			        	}
			        }
	        	}
	        	else
	        	{
	        		// In search mode get search results
	        		ArrayList<SovokTvChannel> channels = m_KartinaAPI.GetDataObject().GetEPGSearch();
	    	    	for (int j = 0; j < channels.size(); j++)
	    	    	{
	    	    		SovokTvChannel channel = channels.get(j);
	    		    	listChannels.add(new SovokTvChannel(channel));
	    	    	}
	        	}
	        }
	        if (m_nSortIndex != 0)
			{
	            // Names are compared with a Swedish-locale Collator. Index 1 sorts ascending; any
	            // other nonzero index negates the result for descending order, so "A","B" becomes
	            // "B","A".
	            Collections.sort(listChannels, new Comparator<SovokTvChannel>() {
	            	final Collator collator = Collator.getInstance(new Locale("sv", ""));
	            	public int compare(SovokTvChannel obj1, SovokTvChannel obj2) 
	            	{
	            		int compare;
	            		String str1 = obj1.GetName();
	            		String str2 = obj2.GetName();
	            		
	            		if (m_nSortIndex == 1)
	            		{
	    		        	compare = collator.compare(str1, str2);
	            		}
	            		else
	            		{
	    		        	int nResult = collator.compare(str1, str2);
	    		        	compare = nResult * -1;
	            		}
	            		return compare;
	                }
	            });
			}

			// Only the unsorted live TV list goes through ReloadChannels; every other case uses
			// ReloadChannelsSimple.
			if (m_nSortIndex != 0)
			{
				adapter.ReloadChannelsSimple(listChannels);
			}
			else
			{
				if (InLiveTvMode())
				{
					adapter.ReloadChannels(listChannels);
				}
				else
				{
					adapter.ReloadChannelsSimple(listChannels);
				}
			}
            adapter.notifyDataSetChanged();
		}
	}
	
	public boolean InSearchMode()
	{
		// Search mode starts in SearchInEPG and ends when the spinner selects another group
		// through UpdateChannelList.
		return m_nSelGroupID == Globals.EPG_SEARCH_ID;
	}

	// The all-channels group is the live TV group
	private boolean InLiveTvMode()
	{
		return m_nSelGroupID == Globals.ALL_CHANNELS_ID;
	}
	private boolean InFavoritesMode()
	{
		return m_nSelGroupID == Globals.FAVORITES_ID;
	}
	/**
	 * Click handler that asks for a search term. On OK the text is passed through
	 * Globals.RemoveUnvalidChars and must then be longer than two characters: "ab" shows a toast,
	 * "abc" is searched.
	 */
	public void SearchInEPG(View target)
	{
    	View lay = getLayoutInflater().inflate(R.layout.search_vod_dialog, null);
    	
        String longMessage = getResources().getString(R.string.search_msg);
        TextView tv = (TextView)lay.findViewById(R.id.search_msg);
        tv.setText(longMessage);
        final EditText edit = (EditText)lay.findViewById(R.id.search_text);
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.search_in_epg)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(lay)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Editable text = edit.getText();
				String strText = text.toString();
				strText = Globals.RemoveUnvalidChars(strText);
				if (strText != "")
				{
					if (strText.length() > 2)
					{
				    	// This SharedPreferences.Editor named edit hides the EditText edit inside
				    	// this block.
				    	SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						// Saved so UpdateChannelList can repeat the search when search mode is
						// reselected.
						edit.putString("last_epg_search", strText);
			            edit.commit();

			            // Search mode is set before the request, so the EPG_SEARCH reply and later
			            // sorts read the search results.
			            m_nSelGroupID = Globals.EPG_SEARCH_ID;
						m_KartinaAPI.SearchInEPG(strText);
					}
					else
					{
						Toast.makeText(ChannelsActivity.this, getResources().getString(R.string.search_string_short), 
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(ChannelsActivity.this, getResources().getString(R.string.search_string_short), 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void UpdateEPGSearch(ResultDataObject obj)
	{
		// Loads the raw search results in reply order without separators or sorting.
		ChannelsAdapter adapter = (ChannelsAdapter) m_ChannelsList.getAdapter();
		if (adapter != null)
		{
			adapter.ReloadChannelsSimple(obj.GetEPGSearch());
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the data object's search results and favorites groups in step with a favorite change.
	 * Without a data object nothing is updated.
	 */
	private void UpdateFavoritesSearchAdapter(long nChannelID, boolean bAddFavorite)
	{
		if (m_KartinaAPI.GetDataObject() != null)
		{
			m_KartinaAPI.GetDataObject().UpdateFavoritesSearch(nChannelID, bAddFavorite);
		}
		if (m_KartinaAPI.GetDataObject() != null)
		{
			m_KartinaAPI.GetDataObject().UpdateFavoritesGroups(nChannelID, bAddFavorite);
		}
	}
	
	/**
	 * Click handler for a row's play button; the view is cast to PlayChannelButton and its channel
	 * goes to Play.
	 */
	public void PlayChannel(View target)
	{
		PlayChannelButton playBtn = (PlayChannelButton)target;
		if (playBtn != null)
		{
			SovokTvChannel channel = playBtn.GetChannel();
			Play(channel);
		}
	}

}

/*
 * Shows one channel's program guide for a single day as a list, with a collapsible gallery to
 * switch channels and controls to change the day. Every request goes through the API singleton
 * with the current m_nChannelID and m_nGMT. The activity registers itself as the message receiver
 * before any request is sent, so each reply comes back to OnReceiveResult. An EPG reply refills
 * the list adapter, updates the header and preselects a program. A URL reply starts playback in
 * the internal player or an external video app. Favourites go to the local database, and finish()
 * reports whether any were added.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArchiveActivity extends Activity implements HTTPRequestReciever, OnItemClickListener, OnItemLongClickListener, 
		OnItemSelectedListener
{
	/**
	 * Start and end times in seconds from the intent. m_nStart becomes the preselect time when
	 * m_bPreselectGMT is set; m_nEnd is only saved and restored.
	 */
	long 		m_nStart;
	long 		m_nEnd;
	private int m_nChannelID;	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	final int	DAYS_OF_WEEK =  1;
	/**
	 * Day being shown, in seconds since the epoch; multiplied by 1000 whenever it goes into a
	 * Calendar or Date, and sent with every guide request.
	 */
	private	long 			m_nGMT;
	private ListView		m_ProgramsList; 
	/**
	 * Reference to this activity, used by the anonymous long-click listeners to reach ShowDlg.
	 */
	ArchiveActivity 		m_hInst =  null;
    private 			    ImageButton m_prevBtn;
    private 			    ImageButton m_nextBtn;
    /**
     * Day-picker dialog, built once in onCreateDialog and refreshed with the current day in
     * onPrepareDialog.
     */
    private 			    DaysOfWeek  pDialog = null;
    /**
     * Channel matched in the last EPG reply; stays null until one arrives, and SetFavoriteProgram
     * does nothing while it is null.
     */
    private 				SovokTvChannel	m_ChannelAct = null;
    /**
     * Set once any favourite is added; returned to the caller in finish().
     */
    private	boolean 		m_bUpdateFavoritePrograms = false;
    private boolean			m_bPreselectGMT = false;
    /**
     * When true, taps on list rows do not start playback, and the adapter is told to show the
     * guide only.
     */
    private boolean			m_bShowEPGOnly = false;
    private Gallery 		m_ChannelsGallery;
    /**
     * Gallery visibility state; starts collapsed, so the first toggle expands it.
     */
    private	boolean			m_bChannelsExpanded = false;
    private ExpanderButton	m_btnExpander = null;
    
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        // set theme
        Globals.SetTheme(this);


		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		super.onCreate(savedInstanceState);


		setContentView(R.layout.archive_layout);
        

		m_ChannelAct = null;
        m_bUpdateFavoritePrograms = false;
        m_bPreselectGMT = false;
        m_bShowEPGOnly = false;
        
        
		m_hInst = this;
		pDialog = null;
        
        
		m_ProgramsList = (ListView)findViewById(R.id.programs_list);	
		m_ProgramsList.setOnItemClickListener(this);
		m_ProgramsList.setOnItemLongClickListener(this);
		m_ProgramsList.setClickable(true);
		// Divider colour in ARGB with partial alpha, drawn one pixel high.
		m_ProgramsList.setDivider(new ColorDrawable(0xaa7b7b7b));
		m_ProgramsList.setDividerHeight(1);
		
		
		m_prevBtn = (ImageButton)findViewById(R.id.prev_day);
		if(m_prevBtn != null)
		{
			// A long press on either arrow opens the day picker; a short press, set below, steps
			// one day.
			m_prevBtn.setOnLongClickListener(new OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					m_hInst.ShowDlg();
					return true;
				}				
			});
		}
		
		m_nextBtn = (ImageButton)findViewById(R.id.next_day);
		if(m_nextBtn != null)
		{
			m_nextBtn.setOnLongClickListener(new OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					m_hInst.ShowDlg();
					return true;
				}				
			});			
		}

		
		// -1 marks "no channel / no time". Playback and the EPG channel match check the channel id
		// against it before acting.
		m_nChannelID = -1;
	    m_nStart = m_nEnd = m_nGMT = -1;
	    
	    
		// Extras override the defaults; a missing key reads as 0 or false, not -1.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			m_nChannelID 	= extras.getInt("cid");
			m_nStart 	 	= extras.getLong("start");
			m_nEnd   		= extras.getLong("end");
			m_nGMT	 		= extras.getLong("gmt");
			m_bPreselectGMT = extras.getBoolean("preselect_gmt");
			m_bShowEPGOnly  = extras.getBoolean("show_epg_only");
		}

		// Registering here makes replies to the requests below arrive in OnReceiveResult.
		final SovokTvAPI api = SovokTvAPI.getInstance();
		if(api != null)
		{
			api.SetContext(this);
			api.SetMessageReciever(this);			
		}	    
	    
		
		ImageButton buttonPrev = (ImageButton)findViewById(R.id.prev_day);
		buttonPrev.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Steps back one day, keeping the time of day. Calendar.add rolls across months,
				// so the 1st of a month becomes the last day of the previous month.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(m_nGMT * 1000L);
				
				cal.add(Calendar.DAY_OF_MONTH, -1);

				int Day   = cal.get(Calendar.DAY_OF_MONTH);
				int Month = cal.get(Calendar.MONTH);
				int Year  = cal.get(Calendar.YEAR);
						
				// Setting year, month and day again leaves the hour and minute unchanged. For
				// example, 14:30 on the 10th becomes 14:30 on the 9th.
				cal.set(Year, Month, Day);				
				
				m_nGMT = cal.getTimeInMillis() / 1000L;	
				// The list changes only when the EPG reply arrives, not here.
				api.GetEPG(m_nChannelID, m_nGMT);							
			}			
		});
		
		ImageButton buttonNext = (ImageButton)findViewById(R.id.next_day);
		buttonNext.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(m_nGMT * 1000L);
				
				cal.add(Calendar.DAY_OF_MONTH, 1);
				
				int Day   = cal.get(Calendar.DAY_OF_MONTH);
				int Month = cal.get(Calendar.MONTH);
				int Year  = cal.get(Calendar.YEAR);
						
				cal.set(Year, Month, Day);				
				
				m_nGMT = cal.getTimeInMillis() / 1000L;
				api.GetEPG(m_nChannelID, m_nGMT);
			}			
		});			    
		
		
		boolean fUpdate = false;

		// Saved state overrides the intent extras. UpdateFromRestore is always true when present,
		// which skips the request below because onRestoreInstanceState sends one.
		if(savedInstanceState != null)
		{
			fUpdate   = savedInstanceState.getBoolean("UpdateFromRestore");	
			m_nChannelID = savedInstanceState.getInt("ChannelID");
			m_nStart = savedInstanceState.getLong("Start");
			m_nEnd   = savedInstanceState.getLong("End");			
			m_nGMT   = savedInstanceState.getLong("GMT");
			m_bPreselectGMT = savedInstanceState.getBoolean("preselect_gmt");
			m_bShowEPGOnly  = savedInstanceState.getBoolean("show_epg_only");
		}		
        
        
        m_bChannelsExpanded = false;
        m_btnExpander = (ExpanderButton)findViewById(R.id.expand_collapse);
        
        m_ChannelsGallery = (Gallery)findViewById(R.id.channels_gallery); 
        
        // The gallery is built from the channel list held by the API's data object.
        ResultDataObject data = api.GetDataObject();
        
        m_ChannelsGallery.setAdapter( new ChannelsGaleryAdapter(this, data.GetAllChannels()) );
        
        // Tapping a gallery channel reloads the guide for that channel on the same day.
        m_ChannelsGallery.setOnItemClickListener( new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				SovokTvChannel channel = (SovokTvChannel)m_ChannelsGallery.getAdapter().getItem(position);
				
				if(channel != null)
					UpdateArchive(channel);				
			}
        });
        
        // Highlights the opened channel in the gallery.
        PreselectGalleryChannel(m_nChannelID);
        
        
		// Initial guide request, skipped when restoring state.
		if(api != null && !fUpdate)
			api.GetEPG(m_nChannelID, m_nGMT);				        
	}
	
	
	/**
	 * Linear scan for the channel id; the first match is selected. With no match, the gallery
	 * selection is left as it is.
	 */
	private void PreselectGalleryChannel(int channel_id)
	{
		ChannelsGaleryAdapter adapter = (ChannelsGaleryAdapter)m_ChannelsGallery.getAdapter();
		
		if(adapter != null)
		{	
			for(int i = 0;i < adapter.getCount();i++)
			{			
				SovokTvChannel channel = (SovokTvChannel)adapter.getItem(i);
				
				if(channel != null)
				{
					if(channel.GetID() == channel_id)
					{
						m_ChannelsGallery.setSelection(i);
						break;
					}
				}			
			}			
		}		
	}

	
	/**
	 * Ignores null and the channel already shown. Channels without an archive switch to guide-only
	 * mode so rows cannot start playback. m_nGMT is kept, so the same day loads for the new
	 * channel.
	 */
	public void UpdateArchive(SovokTvChannel channel)
	{
		if((channel != null) && (m_nChannelID != channel.GetID()))
		{
			m_nChannelID = channel.GetID();
			m_bShowEPGOnly = false;

			if(!channel.HaveArchive())
			{
				m_bShowEPGOnly = true;
			}
						
			final SovokTvAPI api = SovokTvAPI.getInstance();
			api.GetEPG(m_nChannelID, m_nGMT);				        
		}
	}
	
	
	/**
	 * Selects the first program whose inclusive start..end range holds the current time, or
	 * m_nStart when preselect is on. With programs 10:00-11:00 and 11:00-12:00, a time of 11:00
	 * selects the first.
	 */
	private void PreselectProgramItem()
	{
		long nCurrentTime = System.currentTimeMillis() / 1000L;
	
        if(m_bPreselectGMT)
        	nCurrentTime = m_nStart;
        
		ArchiveAdapter adapter = (ArchiveAdapter)m_ProgramsList.getAdapter();
		
		if(adapter != null)
		{	
			// Clears the adapter's previous selection before the new match is chosen.
			adapter.ResetSelection();
			
			for(int i = 0;i < adapter.getCount();i++)
			{			
				SovokTvProgram program = adapter.getItem(i);
				
				if(program != null)
				{
					if(nCurrentTime >= program.GetStart() && nCurrentTime <= program.GetEnd())
					{
						m_ProgramsList.setSelection(i);
						break;
					}
				}			
			}			
		}
	}
	
	
	@Override
	protected void onDestroy() 
	{		
		setResult(RESULT_OK, null);
		
		super.onDestroy();
	}	
	
	
	/**
	 * Plays from the time stored on the pressed button if Globals.InArchive accepts it; otherwise
	 * shows a no-archive toast.
	 */
	public void ProgramSelected(View target)
	{
		if(m_ProgramsList != null)
		{
			ArchivePlayButton PlayButton = (ArchivePlayButton)target;
			
			if(PlayButton != null && m_nChannelID != -1)
			{
				final long nTime = PlayButton.GetTime();
				
				if(Globals.InArchive(nTime) == true)
				{
					final SovokTvAPI api = SovokTvAPI.getInstance();
					api.GetURL(m_nChannelID, nTime);
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.no_archive), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}



	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id)
	{
		// Only rows of the program list start playback, and only outside guide-only mode with a
		// known channel.
		if(m_bShowEPGOnly == false && adapter == m_ProgramsList && m_nChannelID != -1) 
		{
			GetURL(index);
		}
	}

	
	/**
	 * Requests a stream URL for the program's start time; the answer arrives later as a URL
	 * message.
	 */
	public void GetURL(int nIndex)
	{
		if(m_nChannelID != -1)
		{
			SovokTvProgram program = (SovokTvProgram)m_ProgramsList.getAdapter().getItem(nIndex);							

			if(program != null)
			{
				final SovokTvAPI api = SovokTvAPI.getInstance();
				api.GetURL(m_nChannelID, program.GetStart());
			}		
		}
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}

	
	/**
	 * Writes the weekday name for m_nGMT, from Russian locale and with its first letter
	 * upper-cased, plus the date as two-digit day and month and a four-digit year. An empty day
	 * name is shown unchanged.
	 */
	public void UpdateDayText()
	{
		TextView text1 = (TextView)findViewById(R.id.day_of_week);

		if(text1 != null)
		{
			Date date = new Date(m_nGMT*1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int nDay = cal.get(Calendar.DAY_OF_WEEK);
            
            String strDay = Globals.formatDay(nDay, new Locale("ru"));            
            String szFirstLetter = strDay;
            
    		if(strDay.length() > 0)
    			szFirstLetter = strDay.substring(0, 1).toUpperCase() + strDay.substring(1);
    		
    		text1.setText(szFirstLetter);
    		} 
				
		text1 = (TextView)findViewById(R.id.date);
		if(text1 != null)
		{
		    Date date = new Date(m_nGMT*1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            sdf.setCalendar(cal);
            text1.setText(sdf.format(date));
		}
	}
	
	
	@Override
	public void OnReceiveResult(final ResultDataObject obj) 
	{
		// Dispatches on the kind of reply the API last produced; other message kinds are ignored.
		switch(obj.GetLastMessage())
		{
			case URL:
			{
				String strURL = obj.GetURL();
				
				if(strURL.length() != 0)
				{	
					strURL = strURL.replace("http/ts", "http");
					strURL = strURL.split("\\s+")[0];
					
					if(Globals.UseInternalPlayer(getApplicationContext()))
					{
						Intent myIntent = new Intent(this, VideoPlayer.class);
						myIntent.putExtra("url", strURL);
						
						ArchiveActivity.this.startActivity(myIntent);
					}
					else
					{
						Intent i = new Intent(Intent.ACTION_VIEW);  
						Uri uri = Uri.parse(strURL);
				
						i.setDataAndType(uri, "video/*");  
						ArchiveActivity.this.startActivity(i);  
					}						
				}
				else
				{
					Context context = this;
					String text 	= getResources().getString(R.string.url_failed);
					int duration 	= Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();		
				}
			}
			break;
						
			case EPG:	
			{
				// Finds the shown channel in the reply to update the icon, the underlined name and
				// the day text, and to remember it for favourites. If it is absent, the header
				// stays as it was, but the list still reloads.
				ArrayList<SovokTvChannel> channels = obj.GetAllChannels();
				
				for(SovokTvChannel ch : channels)
				{
					if(m_nChannelID != -1 && ch != null && ch.GetID() == m_nChannelID)
					{
						m_ChannelAct 	= ch;
						
						ImageView imgView = (ImageView)this.findViewById(R.id.channel_icon);
						if(imgView != null)
						{
						    ImageDownloader imgDownloader = ImageDownloader.getInstance();
						    imgDownloader.download(ch.GetIconPath(), imgView);
						}
						
						TextView channelName = (TextView)findViewById(R.id.channel);
						if(channelName != null)
						{		
							SpannableString content = new SpannableString(ch.GetName());
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							channelName.setText(content);
						}
						
						UpdateDayText();						
						break;
					}
				}					

				
				// The existing adapter is reused through Reload; one is created only on the first
				// reply.
				ArchiveAdapter adapter = (ArchiveAdapter)m_ProgramsList.getAdapter() ;
						
				if(adapter != null)
				{						
					adapter.Reload(obj);
				}
				else
					adapter = new ArchiveAdapter(this, obj);				
					
				adapter.SetShowEPGOnly(m_bShowEPGOnly); 						
				m_ProgramsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();	

				// Runs after setAdapter because it reads the adapter back from the list.
				PreselectProgramItem();									
			}	
			break;
		}
	}

	
	public void ShowDlg() 
	{
		showDialog(DAYS_OF_WEEK);		
	}

	
	/**
	 * Runs on every showDialog, so the picker opens on the current day even though it is built
	 * only once.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch(id)
		{
			case DAYS_OF_WEEK:
			{
				if(pDialog != null) 
					pDialog.SetGMT(m_nGMT);
			}
			break;
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		
		if(id == DAYS_OF_WEEK)
		{
			pDialog = new DaysOfWeek(this, m_nGMT);
			
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{	
					// Only a confirmed choice changes the day; a plain cancel leaves m_nGMT and
					// the list untouched.
					if(pDialog.GetResult() == true)
					{
						Date date = pDialog.GetDate();
						
						Calendar cal = Calendar.getInstance();	
						cal.setTimeInMillis(date.getTime());
						
						int Day   = cal.get(Calendar.DAY_OF_MONTH);
						int Month = cal.get(Calendar.MONTH);
						int Year  = cal.get(Calendar.YEAR);
						
						// Keeps the chosen date's time of day, as the arrow buttons do, and then
						// requests that day's guide.
						cal.set(Year, Month, Day);
						
						m_nGMT = cal.getTimeInMillis() / 1000L;
				
						SovokTvAPI api = SovokTvAPI.getInstance();
						api.GetEPG(m_nChannelID, m_nGMT);							
					}
				}
			});

			result = pDialog;			
		}
		else
		{
			result = super.onCreateDialog(id);
		}
		
		return result;		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{		
		savedInstanceState.putInt("ChannelID", m_nChannelID);			
		savedInstanceState.putLong("Start", m_nStart);
		savedInstanceState.putLong("End",   m_nEnd);
		savedInstanceState.putLong("GMT",   m_nGMT);
		
		// This flag tells onCreate that onRestoreInstanceState will send the guide request itself.
		savedInstanceState.putBoolean("UpdateFromRestore", true);
		savedInstanceState.putBoolean("preselect_gmt", m_bPreselectGMT);
		savedInstanceState.putBoolean("show_epg_only", m_bShowEPGOnly);

		super.onSaveInstanceState(savedInstanceState);
	}

	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Only the id and times are read here; the two flags are restored in onCreate.
		// Re-registering before the request routes the reply to this instance.
		m_nChannelID = savedInstanceState.getInt("ChannelID");
		m_nStart = savedInstanceState.getLong("Start");
		m_nEnd   = savedInstanceState.getLong("End");
		m_nGMT   = savedInstanceState.getLong("GMT");		

		SovokTvAPI api = SovokTvAPI.getInstance();
		if(api != null)
		{
			api.SetContext(this);
			api.SetMessageReciever(this);
			api.GetEPG(m_nChannelID, m_nGMT);  				
		}
	}


	/**
	 * Copies the matched channel's attributes and the program's times and name into a favourite
	 * record. The database is opened and closed for each add.
	 */
	public void SetFavoriteProgram(View target) 
	{
		FavoriteProgramButton favBtn = (FavoriteProgramButton)target;
		
		if(favBtn != null)
		{
			SovokTvProgram program = favBtn.GetProgram();
			
			if(program != null && m_ChannelAct != null)
			{	
				Database db = new Database(this);
				db = db.open();			

				FavoriteProgram fav = new FavoriteProgram();
				fav.SetChannelIcon(m_ChannelAct.GetIconPath());
				fav.SetChannelID(m_ChannelAct.GetID());
				fav.SetChannelName(m_ChannelAct.GetName());
				fav.SetProtected(m_ChannelAct.IsProtected());
				fav.SetHaveArchive(m_ChannelAct.HaveArchive());
				fav.SetColor(m_ChannelAct.GetColor());
				fav.SetBegin(program.GetStart());
				fav.SetEnd(program.GetEnd());
				fav.SetDescription(program.GetName());
				
				db.favAddProgram(fav);			
				db.close();
				
				m_bUpdateFavoritePrograms = true;
         
				String strText = String.format(getResources().getString(R.string.add_fav_program_fmt), program.GetName());
				
				Toast.makeText(this, strText, Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	@Override
	public void finish() 
	{
		// The result carries whether any favourite was added, so the caller can refresh its
		// list.
		Intent intent = new Intent();
		intent.putExtra("UpdateFavoritePrograms", m_bUpdateFavoritePrograms);
		// Uses the app's own result code, not RESULT_OK.
		setResult(Globals.ARCHIVE_RET, intent);         
		super.finish();
	}
 
	
	/**
	 * Each call flips visibility and the expander icon: collapsed hides the gallery with GONE,
	 * expanded shows it.
	 */
	public void ExpandCollapseArchiveChannels(View view) 
	{
		m_bChannelsExpanded = !m_bChannelsExpanded;
		
		if(!m_bChannelsExpanded)
		{
			m_ChannelsGallery.setVisibility(View.GONE);
			m_btnExpander.SetCollapsed();
		}
		else
		{
			m_ChannelsGallery.setVisibility(View.VISIBLE);
			m_btnExpander.SetExpanded();
		}
	}
	  
	
	/**
	 * Same toggle, bound to the channel-name view.
	 */
	public void ExpandCollapseArchiveChannelsName(View view) 
	{
		ExpandCollapseArchiveChannels(view);
	}	
	
	
    /**
     * Gallery adapter over copies of the video channels; when Globals.ShowAllChannels is off,
     * hidden channels are left out.
     */
    private class ChannelsGaleryAdapter extends BaseAdapter 
    {
        private Context 				m_context;
        private ArrayList<SovokTvChannel> m_channels = null;

        
        private ChannelsGaleryAdapter(Context context, ArrayList<SovokTvChannel> channels) 
        {
            m_context = context;
        
            m_channels = new ArrayList<SovokTvChannel>();
                
            for(int i = 0;i < channels.size();i++)
            {
            	SovokTvChannel channel = channels.get(i);
            	
            	boolean fAdd = true;
            	
            	if(!Globals.ShowAllChannels(context) && (channel.IsHidden() || Globals.ShowAllChannels(context)))
            		fAdd = false;
    		
            	if(channel != null && channel.IsVideo() && fAdd == true)
            	{    			        	  
                	m_channels.add(new SovokTvChannel(channel));
            	}
            }
        }

        
        @Override
        public int getCount() 
        {
            return m_channels.size();
        }

        
        @Override
        public Object getItem(int position) 
        {
            return m_channels.get(position);
        }

        
        @Override
        public long getItemId(int position) 
        {
            // The position doubles as the item id.
            return position;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	SovokTvChannel channel = m_channels.get(position);
        	
            ViewGroup view = null;
            
            // Recycled views are reused; a new item layout is inflated only when none is given.
            if(convertView == null) 
            {
            	view = (ViewGroup)View.inflate(ArchiveActivity.this, R.layout.channel_gallery_item, null);
            }
            else
            {
            	view = (ViewGroup)convertView;
            }
            
            ImageView image = (ImageView)view.findViewById(R.id.channel_icon);
            
            ImageDownloader imgDownloader = ImageDownloader.getInstance();
            // The icon download is started on every bind, including for recycled views.
            imgDownloader.download(channel.GetIconPath(), image);
            
            TextView title = (TextView)view.findViewById(R.id.channel_name);
            title.setText(channel.GetName());
            
            return view;
        }
    }		
}

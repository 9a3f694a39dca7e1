/*
 * Builds the preferences screen and passes each edited value to the shared SovokTvAPI singleton
 * through a change listener on that preference. The stream server, timeshift, bitrate and caching
 * lists start with a single error entry. OnReceiveResult fills them through a chain of server
 * replies: stream servers, then bitrate, caching, timeshift and finally timezone. Each step asks
 * for the next one only when its own list came back non-empty. The API's context and message
 * receiver are pointed at this activity in onCreate and again in onResume, so that replies reach
 * OnReceiveResult. finish reports to the caller whether the login or the password was edited.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.ArrayList;

public class Settings extends PreferenceActivity implements  HTTPRequestReciever, SharedPreferences.OnSharedPreferenceChangeListener  
{
	/**
	 * Shared API singleton. It is re-pointed at this activity so its replies come back through
	 * OnReceiveResult.
	 */
	private SovokTvAPI m_KartinaAPI = null;
	private Context m_Context;
	/**
	 * Set by the login listener and read only in finish to choose the result value.
	 */
	private boolean m_bLoginChanged;
	private boolean m_bPasswordChanged;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.settings);
	    
	    m_bLoginChanged = false;
	    m_bPasswordChanged = false;	    
	    
	    m_KartinaAPI = SovokTvAPI.getInstance();
	    m_KartinaAPI.SetContext(this);
	    m_KartinaAPI.SetMessageReciever(this);
	    m_Context = this;
	    
	    
        // The localized error text serves as both label and value. A list keeps this placeholder
        // until its step in the reply chain succeeds.
        CharSequence[] arrayErrors = {getResources().getString(R.string.error)};
	    
	    ListPreference StreamServer = (ListPreference)findPreference("stream_server");
	    if(StreamServer != null)
	    {
	    	
			StreamServer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newStreamServer = newValue.toString();
					// The new value is the entry value, not the label. For this list that is the
					// server IP set in the SETTINGS_GET_STREAM_SERVER case.
					m_KartinaAPI.SetStreamServer(newStreamServer);
			        return true;// update the changes
			    }
			});
			StreamServer.setEntries(arrayErrors);
			StreamServer.setEntryValues(arrayErrors);
			
	    }
	    ListPreference Timezone = (ListPreference)findPreference("timezone");
	    if(Timezone != null)
	    {
			Timezone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newTimezone = newValue.toString();
					m_KartinaAPI.SetTimezone(newTimezone);
			        return true;// update the changes
			    }
			});
	    }
	    ListPreference Timeshift = (ListPreference)findPreference("timeshift");
	    if(Timeshift != null)
	    {
			Timeshift.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newTimeshift = newValue.toString();
					m_KartinaAPI.SetTimeshift(newTimeshift);
			        return true;// update the changes
			    }
			});

			Timeshift.setEntries(arrayErrors);
			Timeshift.setEntryValues(arrayErrors);
	    }
	    
	    ListPreference Bitrate = (ListPreference)findPreference("bitrate");
	    if(Bitrate != null)
	    {
			Bitrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newBitrate = newValue.toString();
					m_KartinaAPI.SetBitrate(newBitrate);
			        return true;// update the changes
			    }
			});

			Bitrate.setEntries(arrayErrors);
			Bitrate.setEntryValues(arrayErrors);
	    }
		    
	    ListPreference Caching = (ListPreference)findPreference("caching");
	    if(Caching != null)
	    {
	    	Caching.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newCaching = newValue.toString();
					m_KartinaAPI.SetCaching(newCaching);
			        return true;// update the changes
			    }
			});
	    	
	    	Caching.setEntries(arrayErrors);
	    	Caching.setEntryValues(arrayErrors);
	    	
	    }

	    ListPreference VideoPlayer = (ListPreference)findPreference("video_player");
	    if(VideoPlayer != null)
	    {
	    	VideoPlayer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newVideoPlayer = newValue.toString();
					// Choosing value "0" shows a warning but is still accepted, because the
					// listener returns true either way.
					if(newVideoPlayer.equals("0"))
					{
				        Toast.makeText(Settings.this, getString(R.string.player_warning), 
					            Toast.LENGTH_LONG).show();
					}
			        return true;// update the changes
			    }
			});
	    }
	    
	    EditTextPreference ParentalCode = (EditTextPreference)findPreference("parental_code");
	    if(ParentalCode != null)
	    {
	    	ParentalCode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newParentalCode = newValue.toString();
					m_KartinaAPI.SetProtectCode(newParentalCode);
			        return true;// update the changes
			    }
			});
	    }
	    
	    EditTextPreference Login = (EditTextPreference)findPreference("login");
	    if(Login != null)
	    {
	    	Login.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newLogin = newValue.toString();
					m_KartinaAPI.SetLogin(newLogin);
					// Records the edit so that finish returns SETTINGS_RET_UPDATE_LOGIN.
					m_bLoginChanged = true;
			        return true;// update the changes
			    }
			});
	    }
	    
	    EditTextPreference Password = (EditTextPreference)findPreference("password");
	    if(Password != null)
	    {
	    	Password.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
			{
			    public boolean onPreferenceChange(Preference preference, Object newValue) 
			    {
					String newPassword = newValue.toString();
					m_KartinaAPI.SetPassword(newPassword);
					// Same flag logic as for the login: either edit alone leads to
					// SETTINGS_RET_UPDATE_LOGIN.
					m_bPasswordChanged = true;
			        return true;// update the changes
			    }
			});
	    }
	    // Sets the summaries once at start. Later edits refresh them through
	    // onSharedPreferenceChanged while the listener is registered, between onResume and
	    // onPause.
	    update();
	    // Starts the chain of replies that fills the lists (see OnReceiveResult).
	    m_KartinaAPI.GetStreamServers();
	}
	  
    /**
     * Shows the chosen entry of each list under its title.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    {
		update();
	}

	protected void update() {
		// The key list is fixed. Keys that findPreference does not find on this screen return null
		// and are skipped.
		for (String key : new String[] {"stream_server", "bitrate", "caching", "timeshift", "timezone", "video_player", "internal_video_quality", "font_size"}) {
			ListPreference pref = (ListPreference)findPreference(key);
			if (pref != null)
				pref.setSummary(pref.getEntry());
		}
	}

	// An active index of -1 (the server's value is not in its list) leaves the value unchanged.
	private static void SetActiveIndex(ListPreference pref, int nIndex) {
		if (nIndex >= 0)
			pref.setValueIndex(nIndex);
	}


	@Override
	public void finish() 
	{
		
	    // The result value is SETTINGS_RET when neither login nor password was edited and
	    // SETTINGS_RET_UPDATE_LOGIN when either was,
	    // so the caller can tell a credentials change apart.
	    Intent intent = new Intent();
	    if(!m_bLoginChanged)
	    {
	    	if(!m_bPasswordChanged)
	    		intent.putExtra("retValue",Globals.SETTINGS_RET);
	    	else
	    		intent.putExtra("retValue",Globals.SETTINGS_RET_UPDATE_LOGIN);
	    }
	    else
	    {
	    	intent.putExtra("retValue",Globals.SETTINGS_RET_UPDATE_LOGIN);
	    }
	    // The result code is RESULT_OK on every exit through finish. Only the retValue extra
	    // distinguishes the cases.
	    setResult(RESULT_OK,intent);
		super.finish();
	}
	public void OnReceiveResult(ResultDataObject DataObj) 
	{
		// Handles one step of the reply chain started in onCreate. The message type tells which
		// list the reply belongs to.
		switch(DataObj.GetLastMessage())
		{
			case SETTINGS_GET_BITRATE:
			{			
				ListPreference Bitrate = (ListPreference)findPreference("bitrate");
			    if(Bitrate != null)
			    {
			    	ArrayList<String> Bitrates = SovokTvSettings.getInstance().GetBitrates();
			        if(Bitrates != null && Bitrates.size() > 0)
			        {
			        	CharSequence[] CharBitrate = new CharSequence[Bitrates.size()];
			        	// toArray fills the presized array and returns it, so both names refer to
			        	// the same array.
			        	CharSequence[] CharBitrateFinish = Bitrates.toArray(CharBitrate);
			        	Bitrate.setEntries(CharBitrateFinish);
			        	// The same strings are used as labels and values, so the stored preference
			        	// value is the displayed text.
			        	Bitrate.setEntryValues(CharBitrateFinish);
			        	SetActiveIndex(Bitrate, SovokTvSettings.getInstance().GetActiveBitrate());
			        	// Moves to the next step only after this list was filled. An empty or null
			        	// result stops the chain, and caching, timeshift and timezone are left as
			        	// they were.
			        	m_KartinaAPI.GetCaching();
			        }
			        else
			        {
			        	// Falls back to the same single error entry that onCreate set.
			        	CharSequence[] setErrors = {getResources().getString(R.string.error)};
			        	Bitrate.setEntries(setErrors);
			        	Bitrate.setEntryValues(setErrors);
			        }
			    }
		     break;
			}
		    case SETTINGS_GET_STREAM_SERVER:
		    {
				ListPreference StreamServer = (ListPreference)findPreference("stream_server");
				if(StreamServer != null)
				{
					ArrayList<String> StrServersDescr = SovokTvSettings.getInstance().GetStreamServers();
					if(StrServersDescr != null && StrServersDescr.size() > 0)
					{
						CharSequence[] CharStrServerDescr = new CharSequence[StrServersDescr.size()];
						CharSequence[] CharStrServerDescreReady = StrServersDescr.toArray(CharStrServerDescr);
						StreamServer.setEntries(CharStrServerDescreReady);
						
						// Values come from a parallel list. Entry i shows description i and stores
						// IP i, which is why the stream server listener receives an IP.
						ArrayList<String> StrServersIP = SovokTvSettings.getInstance().GetStreamServerIP();
						CharSequence[] CharStrServerIP = new CharSequence[StrServersIP.size()];
						CharSequence[] CharStrServerIPReady = StrServersIP.toArray(CharStrServerIP);
						StreamServer.setEntryValues(CharStrServerIPReady);
						
						// Selects the server the API reports as active. An index of -1 keeps the
						// current value.
						SetActiveIndex(StreamServer, SovokTvSettings.getInstance().GetActiveStreamServer());
						m_KartinaAPI.GetBitrate();
					}
					else
					{
						CharSequence[] setErrors = {getResources().getString(R.string.error)};
						StreamServer.setEntries(setErrors);
						StreamServer.setEntryValues(setErrors);
					}
				}
			break;
		    }	
		    case SETTINGS_GET_CACHING:
		    {	
				ListPreference Caching = (ListPreference)findPreference("caching");
			    if(Caching != null)
			    {
			    	ArrayList<String> HttpCaching = SovokTvSettings.getInstance().GetHttpCaching();
			        if(HttpCaching != null && HttpCaching.size() > 0)
			        {
			        	CharSequence[] CharHttpCaching = new CharSequence[HttpCaching.size()];
			        	CharSequence[] CharHttpCachingFinish = HttpCaching.toArray(CharHttpCaching);
			        	Caching.setEntries(CharHttpCachingFinish);
			        	Caching.setEntryValues(CharHttpCachingFinish);
			        	SetActiveIndex(Caching, SovokTvSettings.getInstance().GetActiveHttpCaching());
			        	m_KartinaAPI.GetTimeshift();
			        }
			        else
			        {
			        	CharSequence[] setErrors = {getResources().getString(R.string.error)};
			        	Caching.setEntries(setErrors);
			        	Caching.setEntryValues(setErrors);
			        }
			    }
			break;
		    }
		    case SETTINGS_GET_TIMESHIFT:
		    {
				ListPreference Timeshift = (ListPreference)findPreference("timeshift");
			    if(Timeshift != null)
			    {
			    	ArrayList<String> Timeshifts = SovokTvSettings.getInstance().GetTimeshifts();
			        if(Timeshifts != null && Timeshifts.size() > 0)
			        {
			        	CharSequence[] CharTimeshifts = new CharSequence[Timeshifts.size()];
			        	CharSequence[] CharTimeshiftsFinish = Timeshifts.toArray(CharTimeshifts);
			        	Timeshift.setEntries(CharTimeshiftsFinish);
			        	Timeshift.setEntryValues(CharTimeshiftsFinish);
			        	SetActiveIndex(Timeshift, SovokTvSettings.getInstance().GetActiveTimeshift());
			        	m_KartinaAPI.GetTimezone();
			        }
			        else
			        {
			        	CharSequence[] setErrors = {getResources().getString(R.string.error)};
			        	Timeshift.setEntries(setErrors);
			        	Timeshift.setEntryValues(setErrors);
			        }
			    }
			break;
		    }
		    case SETTINGS_GET_TIMEZONE:
		    {
			    ListPreference Timezone = (ListPreference)findPreference("timezone");
			    if(Timezone != null)
			    {
			    	// Last step of the chain, so no further request follows. Only the value is set
			    	// here; this activity never replaces the timezone entries.
			    	Timezone.setValue(SovokTvSettings.getInstance().GetActiveTimezone());
			    }
		     break;
		    }
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-points the shared API at this activity on return. onCreate runs only once per
		// instance, and another screen may have set itself as receiver in the meantime.
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
		// Registered only while the screen is in front, paired with the unregister in onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() 
	{
		// Unregisters before super.onPause, so no summary updates run while the screen is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
}

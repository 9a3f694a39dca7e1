/*
 * Shows the channels of every group whose ID is ALL_CHANNELS_ID in an expandable list, loaded from
 * the shared SovokTvAPI. UpdateChannels requests the full channel list, and the reply arrives in
 * OnReceiveResult, which rebuilds the adapter. The menu's reset item sends a reset request. Its
 * RESET_CHANNELS reply clears the hidden flag of each listed channel, using the groups held in the
 * API's data object. Error code 19 on a reply shows a wrong-password message instead of changing
 * the list.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Screen listing the channels of the all-channels group and offering a menu action to reset them.
 */
public class ShowHideChannels extends Activity  implements HTTPRequestReciever
{
	private ExpandableListView m_ChannelsList = null;
	private SovokTvAPI m_KartinaAPI = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_hide_channels);
		
		m_KartinaAPI = SovokTvAPI.getInstance();
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
		
		m_ChannelsList = (ExpandableListView) findViewById(R.id.channels_list);
		m_ChannelsList.setClickable(true);
		// Starts with empty lists. Rows appear only once a CHANNEL_LIST_FULL reply is handled.
		ShowHideChannelsAdapter expListAdapter = new ShowHideChannelsAdapter(this, new ArrayList<>(), new ArrayList<>());
		
		m_ChannelsList.setAdapter(expListAdapter);
		m_ChannelsList.setGroupIndicator(null); 
		m_ChannelsList.setDivider(null);
				
		UpdateChannels();
	}
	public void OnReceiveResult(ResultDataObject iDataObject) 
	{
		switch(iDataObject.GetLastMessage())	
		{
			case CHANNEL_LIST_FULL:	
				// With error 19 the current list stays as it is and only the message is shown.
				if(iDataObject.GetLastErrorCode() == 19)
				{
					Toast.makeText(this, getResources().getString(R.string.channels_list_wrong_password), 
		                    Toast.LENGTH_LONG).show();
				}
				else
				{
					UpdateListAndGroups(iDataObject);
				}
				break;
			case RESET_CHANNELS:	
				// On error 19 no channel is unhidden locally.
				if(iDataObject.GetLastErrorCode() == 19)
				{
					Toast.makeText(this, getResources().getString(R.string.channels_list_wrong_password), 
		                    Toast.LENGTH_LONG).show();
				}
				else
				{
					ResetChannels();
				}
				break;
			case SHOW_HIDE_CHANNEL:
				// A refused change is undone by reloading the list from the server.
				if(iDataObject.HaveLastError())
				{
					if(iDataObject.GetLastErrorCode() == 19)
						Toast.makeText(this, getResources().getString(R.string.channels_list_wrong_password), 
			                    Toast.LENGTH_LONG).show();
					// The reload happens for every error, while the toast appears only for code
					// 19.
					UpdateChannels();
				}
				break;
				
		}
	}
    public void UpdateChannels()
    {
    	
        // When not authenticated, no request is sent and the list stays as it is.
        if(!m_KartinaAPI.IsAuthenticated()) 
        {
             Toast.makeText(this, getResources().getString(R.string.login_failed), 
                     Toast.LENGTH_LONG).show();
        } 
        else 
        {
        	
        	// Re-points the API here before the request, because this method is also called from
        	// the reply handler and from onCreate.
        	m_KartinaAPI.SetContext(this);
    		m_KartinaAPI.SetMessageReciever(this);
        	m_KartinaAPI.GetChannelListFull();

        }
    }
    public void UpdateListAndGroups(ResultDataObject iDataObject) 
    {

    	// The list is rebuilt from scratch: cleared, then filled only from groups whose ID is
    	// ALL_CHANNELS_ID. If several groups carry that ID, channels of all of them are added.
    	ShowHideChannelsAdapter expListAdapter = (ShowHideChannelsAdapter)m_ChannelsList.getExpandableListAdapter();
    	if(expListAdapter != null)
    	{
    		expListAdapter.Clear();
        	
    		ArrayList<SovokTvGroup> Groups = iDataObject.GetGroups();
    		
    		for (int i = 0; i < Groups.size(); i++ ) 
    		{
    			if(Groups.get(i).GetID() == Globals.ALL_CHANNELS_ID)
    			{
    				if(Groups.get(i).GetChannels().size() > 0 )
    				{
    					ArrayList<SovokTvChannel> HiddenChannels = Groups.get(i).GetChannels();
    					for(int j = 0; j < HiddenChannels.size(); j ++)
    					{
    						SovokTvChannel CurChannel = HiddenChannels.get(j);
    						expListAdapter.addItem(CurChannel);
    					}
    				}
    			}
    		}
    		
    			
    		expListAdapter.notifyDataSetChanged();
    		
    	}
    }
	public void ResetChannels() 
	{
		ShowHideChannelsAdapter expListAdapter = (ShowHideChannelsAdapter)m_ChannelsList.getExpandableListAdapter();
		if(expListAdapter != null)
		{
			expListAdapter.Clear();
			
			// Works on the groups held by the API's data object rather than on a fresh reply, so
			// the reset shows without fetching the list again.
			ArrayList<SovokTvGroup> Groups = m_KartinaAPI.GetDataObject().GetGroups();
			
			for (int i = 0; i < Groups.size(); i++ ) 
			{
				if(Groups.get(i).GetID() == Globals.ALL_CHANNELS_ID)
				{
					if(Groups.get(i).GetChannels().size() > 0 )
					{
						ArrayList<SovokTvChannel> HiddenChannels = Groups.get(i).GetChannels();
						for(int j = 0; j < HiddenChannels.size(); j ++)
						{
							SovokTvChannel CurChannel = HiddenChannels.get(j);
							// Every channel in the matching groups is shown as visible after a
							// successful reset.
							CurChannel.SetHidden(false);
							expListAdapter.addItem(CurChannel);
						}
					}
				}
			}
    		expListAdapter.notifyDataSetChanged();
		}
		
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The item ID must match the case in onOptionsItemSelected. The reset result comes back as
		// RESET_CHANNELS.
		menu.add(0,Globals.ID_RESET_CHANNELS,0,getResources()
				.getString(R.string.reset_channels)).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	switch (item.getItemId())
    	{
    		case Globals.ID_RESET_CHANNELS:
    		{
    			// Only sends the request. The list changes when the RESET_CHANNELS reply reaches
    			// OnReceiveResult.
    			m_KartinaAPI.ResetChannels();
    			return true;
    		}
			default:
				// Other menu items are left to the default handling.
				return super.onOptionsItemSelected(item);
    	}
	}


}

/*
 * Lists saved favorite programs from the Database in a ListView and lets the user play, delete, or
 * open the archive or EPG for each one. A tap calls Play, which asks the shared SovokTvAPI
 * singleton for a stream URL; the answer arrives in OnReceiveResult, which starts the internal
 * VideoPlayer or an external video viewer. A long press builds a QuickAction menu for that row.
 * Deletion can pass through a confirmation dialog, then removes the row from the database and asks
 * the parent SovokTvActivity to refresh. The activity registers itself as context and receiver on
 * the singleton at creation, on activation and on return from the archive screen, so that results
 * reach this screen.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.rallerel.SovokTV.Database.OrderType;

import java.util.ArrayList;
import java.util.Date;

public class FavoriteProgramsActivity extends Activity implements HTTPRequestReciever, 
												OnItemClickListener,
												OnItemLongClickListener,
												OnItemSelectedListener{
	/**
	 * Quick-action ids; ID_ARCHIVE and ID_EPG both lead to StartArchive, which decides between
	 * archive and EPG-only mode.
	 */
	private static final int ID_DELETE_FAV_PROGRAM		  	= 1;
	private static final int ID_PLAY					  	= 2;
	private static final int ID_ARCHIVE						= 3;
	private static final int ID_EPG							= 4;
	
	/**
	 * Written by SetActive and read only there to decide whether to register with the API again.
	 */
	private boolean m_bActive;
	private SovokTvAPI m_KartinaAPI = null;
    private ListView  m_ProgramsList = null;
    private QuickAction quickAction = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_programs_main_layout);

		m_bActive = false;

        m_KartinaAPI = SovokTvAPI.getInstance();
    	m_KartinaAPI.SetContext(this);
    	m_KartinaAPI.SetMessageReciever(this);
    	
        m_ProgramsList = (ListView) findViewById(R.id.programs_list);
        m_ProgramsList.setOnItemClickListener(this);
        m_ProgramsList.setOnItemLongClickListener(this);
        m_ProgramsList.setClickable(true);    
        
        // An empty adapter is attached first so UpdateProgramList can fetch it with getAdapter and
        // reload it in place.
        FavoriteProgramsAdapter adapter = new FavoriteProgramsAdapter(this, new ArrayList<FavoriteProgram>());        
        m_ProgramsList.setAdapter(adapter);
        
        UpdateProgramList();
	}
	
	/**
	 * Activating the screen registers it with the shared API again; deactivating only clears the
	 * flag.
	 */
	public void SetActive(boolean active)
	{
		m_bActive = active;
		if (m_bActive)
		{
	    	m_KartinaAPI.SetContext(this);
	    	m_KartinaAPI.SetMessageReciever(this);
		}
	}
	
	/**
	 * Only the URL message is handled; any other message type falls through the switch and is
	 * ignored.
	 */
	public void OnReceiveResult(ResultDataObject obj)
	{
		switch (obj.GetLastMessage())
		{ 	
			// URL to play
			case URL:
			{
				String strURL = obj.GetURL();
				if (strURL.length() != 0)
				{
					strURL = strURL.replace("http/ts", "http");
					strURL = strURL.split("\\s+")[0];

					if (Globals.UseInternalPlayer(getApplicationContext()))
					{
						Intent intent = new Intent(this, VideoPlayer.class);
	        
						intent.putExtra("url", strURL);
						startActivity(intent);
					}
					else
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(strURL);
						i.setDataAndType(uri, "video/*");
						startActivity(i);	
					}
				}
				else
				{
					// An empty URL only produces a toast; nothing is started.
					Toast.makeText(this, getResources().getString(R.string.url_failed) , Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	/**
	 * Takes the clicked view as a RemoveButton and reads the FavoriteProgram that the adapter
	 * stored on it.
	 */
	public void RemoveFavoriteProgram(View target)
	{
		RemoveButton removeBtn = (RemoveButton) target;
		if (removeBtn != null)
		{
			FavoriteProgram program = removeBtn.GetFavProgram();
			if (program != null)
			{
				DeleteFavoriteProgram(program);
			}
		}
	}
	
	private void DeleteFavoriteProgram(final FavoriteProgram program)
	{	
		// The preference defaults to true, so the warning appears until the user ticks the
		// checkbox and confirms.
		boolean bShowWarningMessage = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
        											 .getBoolean("delete_favorite_programs_warning_message", true);
		
		if (bShowWarningMessage)
		{
			LayoutInflater factory = getLayoutInflater();
			
			final View checkboxLayout = factory.inflate(R.layout.delete_favorite_programs, null);
			final CheckBox cb = (CheckBox) checkboxLayout.findViewById(R.id.delete_favorite_check_not_show_again);
			String checkMessage = getResources().getString(R.string.check_not_show_again);
			cb.setText(checkMessage);  

			String longMessage = getResources().getString(R.string.delete_favorite_program_warning_msg);
			TextView tv = (TextView) checkboxLayout.findViewById(R.id.delete_favorite_programs_warning_message);
			tv.setText(longMessage);
			
			cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton cb, boolean b) {
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
        		.setTitle(R.string.warning)
     			.setIcon(android.R.drawable.ic_dialog_alert)
     			.setView(checkboxLayout)
     			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
     				// Cancel closes the dialog without deleting anything or changing the
     				// preference.
     				public void onClick(DialogInterface dialog, int which) {
      				
     				}
     			})
     			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
     				public void onClick(DialogInterface dialog, int which) {
     					// The checkbox state is read only when OK is pressed, so ticking it and
     					// then cancelling stores nothing.
     					boolean isChecked = cb.isChecked();
     	        
     					SharedPreferences.Editor prefs = 
     					        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
     					
     					// Stores the inverse: a ticked "don't show again" box saves false, which
     					// skips the dialog next time.
     					prefs.putBoolean("delete_favorite_programs_warning_message", !isChecked);
     					prefs.commit();
                		
     					// The FavoriteProgram argument selects the private overload below, not the
     					// View click handler.
     					RemoveFavoriteProgram(program);       
     				}
     			});

			AlertDialog dialog = builder.create();
			dialog.show(); 
		}
		else
		{
			RemoveFavoriteProgram(program);  
		}
	}
	
	/**
	 * Deletes the favorite that matches this channel id and begin time, opening and closing the
	 * database for this single call, then asks the parent to refresh.
	 */
	private void RemoveFavoriteProgram(FavoriteProgram program)
	{	
		Database db = new Database(this);
		db = db.open();
		db.favDeleteProgram(program.GetChannelID(), program.GetBegin());
		db.close();
		
		UpdateFavoriteProgramsActivity();
	}
	
	/**
	 * Nothing is refreshed when the activity has no parent; otherwise the parent is cast to
	 * SovokTvActivity and asked to update this screen.
	 */
	private void UpdateFavoriteProgramsActivity()
	{
		if (getParent() != null)
		{
			SovokTvActivity parent = (SovokTvActivity)getParent();
			if (parent != null)
			{
				parent.UpdateFavoriteProgramsActivity();
			}
		}	
	}
	
	/**
	 * Builds a new QuickAction on every long press: delete and play always appear, followed by the
	 * archive item if the program has an archive and the EPG item if it does not.
	 */
	private void InitQuickActions(final FavoriteProgram program)
	{		   
		ActionItem favDeleteItem  = new ActionItem(ID_DELETE_FAV_PROGRAM,	getResources().getString(R.string.remove_fav_channel),  getResources().getDrawable(R.drawable.delete));
		ActionItem favPlay        = new ActionItem(ID_PLAY,	                getResources().getString(R.string.play_video),  	   getResources().getDrawable(R.drawable.play_icon));
		ActionItem archiveItem    = new ActionItem(ID_ARCHIVE,              getResources().getString(R.string.show_archive),       getResources().getDrawable(R.drawable.epg_icon));
		ActionItem epgItem        = new ActionItem(ID_EPG,                  getResources().getString(R.string.show_epg),       	   getResources().getDrawable(R.drawable.epg_icon));

	   	quickAction 	= new QuickAction(this, 1);  	
	   	
	   	quickAction.addActionItem(favDeleteItem);
	   	quickAction.addActionItem(favPlay);
	   	
	   	if (program.HaveArchive())
	   	{
	   		quickAction.addActionItem(archiveItem);
	   	}
	   	else
	   	{
		   	quickAction.addActionItem(epgItem);
	   	}
    
	   	//setup the action item click listener
	   	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
           	@Override
           	public void onItemClick(QuickAction source, int pos, int actionId) {           	
				// The item is looked up by position and dispatched on its action id, so the order
				// in which items are added does not matter.
				ActionItem actionItem = quickAction.getActionItem(pos);
               
				switch(actionItem.getActionId())
				{
					case ID_DELETE_FAV_PROGRAM:
					{
						DeleteFavoriteProgram(program);
					}
					break;
					
					case ID_PLAY:
					{
						Play(program);
					}
					break;
					
					case ID_ARCHIVE:  
					{
						StartArchive(program);
					}
					break;
					
					case ID_EPG:  
					{
						// The same call as for the archive; StartArchive sets show_epg_only to
						// true when the program has no archive.
						StartArchive(program);
					}
					break;
				}
			}
	   	});
    
	   	//setup on dismiss listener
	   	quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {	
           	@Override
           	public void onDismiss() {
        
           	}
	   	});
	}
	
	private void Play(FavoriteProgram program)
	{
		if (program != null)
		{
			// If program is protected and protect code is empty, then show msg to inform user to set parental protect code before use it 
			if (program.IsProtected() && (m_KartinaAPI.GetProtectCode() == ""))
			{
				Toast.makeText(this, getResources().getString(R.string.parental_code_empty) , Toast.LENGTH_LONG).show();
			}
			else
			{
				// The stream URL comes back through OnReceiveResult's URL case.
				m_KartinaAPI.GetURL(program.GetChannelID(), program.GetBegin());
			}
		}
	}
	
	/**
	 * Same pattern as RemoveFavoriteProgram(View): the target is taken as the row's EpgButton and
	 * its stored program is opened.
	 */
	public void OpenArchiveFromFavoriteProgram(View target)
	{
		EpgButton btn = (EpgButton) target;
		if (btn != null)
		{
			FavoriteProgram program = btn.GetFavProgram();
			if (program != null)
			{				
				StartArchive(program);
			}
		}
	}
	
	private void StartArchive(FavoriteProgram program)
	{
    	// Only programs whose begin time passes Globals.InArchive open ArchiveActivity; any other
    	// program only shows a toast.
    	if (Globals.InArchive(program.GetBegin()))
    	{
    		Intent archive = new Intent(this, ArchiveActivity.class);
    		archive.putExtra("cid",   program.GetChannelID());
    		archive.putExtra("start", program.GetBegin());
    		archive.putExtra("end",   program.GetEnd());
    		
    		// The "gmt" extra is the program's day start in seconds: the begin seconds are
    		// multiplied by 1000 into a Date, passed through Globals.startOfDay, then divided by
    		// 1000 again.
    		long startMillis = program.GetBegin() * 1000L;
		    Date date = new Date(startMillis);
		    date = Globals.startOfDay(date);
			    	
			long nTime = date.getTime()/1000L;    		
			archive.putExtra("gmt",   nTime);
    		  		
    		archive.putExtra("preselect_gmt", true);
    		archive.putExtra("show_epg_only", !program.HaveArchive());
    		// The request code is matched in onActivityResult.
    		startActivityForResult(archive, Globals.ARCHIVE_RET);
    	}
    	else
    	{
    		Toast.makeText(this, getResources().getString(R.string.no_archive) , Toast.LENGTH_LONG).show();
    	}	
	}
	
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}
    
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Shows the quick-action menu anchored on the pressed row; returning true consumes the long
	 * press so onItemClick is not also fired.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ListView listView = (ListView) parent;
		FavoriteProgramsAdapter adapter =  (FavoriteProgramsAdapter) listView.getAdapter();
		FavoriteProgram program = adapter.getItem(position);
		
		if (program != null)
		{
			InitQuickActions(program);
			quickAction.show(view); 
			quickAction.setAnimStyle(4);		
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter item at the tapped position; Play does nothing for a null program.
		FavoriteProgram program = (FavoriteProgram)m_ProgramsList.getItemAtPosition(position);
		
		Play(program);
	}
	
	public void UpdateProgramList()
	{
		UpdateProgramList(Globals.GetOrderType(this));
	}
	
	/**
	 * Reloads the full list from the database in the given order and refills the existing adapter
	 * in place.
	 */
	public void UpdateProgramList(OrderType order)
	{
		Database db = new Database(this);
		db = db.open();
		ArrayList<FavoriteProgram> programs = db.favGetPrograms(order);
		db.close();

		FavoriteProgramsAdapter adapter = (FavoriteProgramsAdapter)m_ProgramsList.getAdapter();		
		if (adapter != null)
		{
			adapter.reload(programs);
		}
		
		m_ProgramsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
    /**
     * Registers this activity with the API again on return before handling the result, so later
     * URL replies come back here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == Globals.ARCHIVE_RET)
    	{
        	m_KartinaAPI.SetMessageReciever(this);
        	m_KartinaAPI.SetContext(this);
        	
    		switch (requestCode) {
    			case Globals.ARCHIVE_RET:
    			{
    				// The flag stays false when there is no result intent, no extras or no
    				// "UpdateFavoritePrograms" key; only true triggers the parent refresh.
    				boolean bRet = false;
    				if (data != null)
    				{
    					Bundle extras = data.getExtras(); 
    					if (extras != null)  
    					{    	    	
    						bRet = extras.getBoolean("UpdateFavoritePrograms");
    					}
    				}
    				
    				if (bRet)
    				{
    					UpdateFavoriteProgramsActivity();
    				}
    			}
    			break;
    		}
    	}
	}
}

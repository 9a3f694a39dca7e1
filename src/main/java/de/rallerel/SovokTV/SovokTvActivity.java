/*
 * Builds the main screen as tabs for channels, video on demand when the account offers it,
 * favorite programs and about, each tab running its own embedded activity that is looked up by tab
 * tag. Switching tabs marks only the embedded activity now shown as active. The options menu is
 * rebuilt from the current tab every time it opens, and picked items are forwarded to that tab's
 * embedded activity. Saving new login data in the settings screen starts a new authentication
 * whose LOGIN reply, delivered to OnReceiveResult, refreshes the channel list.
 */
package de.rallerel.SovokTV;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

/**
 * Hosts the channels, video, favorite programs and about tabs and handles login results delivered through
 * HTTPRequestReciever.
 */
public class SovokTvActivity extends TabActivity implements TabHost.OnTabChangeListener, HTTPRequestReciever {

    /**
     * Base menu ids for the two sort submenus: favorite program orders take 300 to 304 and channel
     * orders 400 to 402. The ranges are kept apart so onOptionsItemSelected can tell which submenu
     * an id came from.
     */
    private static final int ID_CHANNELS_SORT_BEGIN = 400;
    private static final int ID_SORT_BEGIN = 300;
        
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature (Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        // The same API instance is later checked for a successful login and registered for the
        // settings-triggered authentication.
        m_api = SovokTvAPI.getInstance();

        Resources res = this.getResources();
        TabHost tabHost = getTabHost();

        // Tab for Channels
        Intent intent = new Intent(this, ChannelsActivity.class);

        // Each tab tag also names that tab's embedded activity, so these tags must stay equal to
        // the strings used with getLocalActivityManager().getActivity in ChangeTab and the menu
        // code.
        TabHost.TabSpec spec = tabHost.newTabSpec("channels");

        Drawable drawable = res.getDrawable(R.drawable.channels_unselected);

        spec = spec.setIndicator(this.getResources().getString(R.string.channels), drawable).setContent(intent);

        tabHost.addTab(spec);

        // Returning true consumes long presses on the channels tab indicator without doing
        // anything, so no default long-click handling runs.
        tabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        // Tab for video on demand, only when the account has it
        if (m_api.IsVODAvailable()) {
            intent = new Intent(this, VODActivity.class);
            spec = tabHost.newTabSpec("vod").setIndicator(res.getString(R.string.vod), res.getDrawable(R.drawable.vod)).setContent(intent);
            tabHost.addTab(spec);
        }

        // Tab for favorite programs
        intent = new Intent(this, FavoriteProgramsActivity.class);
        spec = tabHost.newTabSpec("fav_programs").setIndicator(res.getString(R.string.fav_programs), res.getDrawable(R.drawable.favorite_program_icon)).setContent(intent);
        tabHost.addTab(spec);

        // Tab for About        
        intent = new Intent(this, AboutActivity.class);
        
        spec = tabHost.newTabSpec("about");
        
        drawable = res.getDrawable(R.drawable.info);
        
        spec = spec.setIndicator(this.getResources().getString(R.string.about), drawable).setContent(intent);

        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

        // The listener is registered after all tabs are added and the first tab is selected, so
        // the setup itself does not run ChangeTab.
        tabHost.setOnTabChangedListener(this);

    }
    
    @Override
    public void onTabChanged(String tabId) {
        
        ChangeTab(tabId);
    }
    
    /**
     * Sets the active flag on each of the three embedded activities, true only for the one whose
     * tag matches strTabName; the about tab or any other tag turns all three off. getActivity
     * returns null for a tab whose activity has not been started, such as a VOD tab that was never
     * added or never opened, hence the null checks.
     */
    private void ChangeTab(String strTabName){
    	
        if(strTabName == "channels") {

            ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

            if(children != null) {

                children.SetActive(true);
            }

            VODActivity vodActivity = ((VODActivity) getLocalActivityManager().getActivity("vod"));

            if(vodActivity != null) {

                vodActivity.SetActive(false);
            }

            FavoriteProgramsActivity fav_programs = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity("fav_programs"));

            if(fav_programs != null) {

                fav_programs.SetActive(false);
            }


        }
        else if(strTabName == "vod") {

            ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

            if(children != null) {

                children.SetActive(false);
            }
            
            VODActivity vodActivity = ((VODActivity) getLocalActivityManager().getActivity("vod"));

            if(vodActivity != null) {

                vodActivity.SetActive(true);
            }

            FavoriteProgramsActivity fav_programs = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity("fav_programs"));
                        
            if(fav_programs != null) {

                fav_programs.SetActive(false);
            }

        }
        else if(strTabName == "fav_programs") {

            ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

            if(children != null) {

                children.SetActive(false);
            }

            VODActivity vodActivity = ((VODActivity) getLocalActivityManager().getActivity("vod"));

            if(vodActivity != null) {

                vodActivity.SetActive(false);
            }
            
            FavoriteProgramsActivity fav_programs = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity("fav_programs"));            
            
            if(fav_programs != null) {
                
                fav_programs.SetActive(true);
            }
        }        
        else {

            ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

            if(children != null) {

                children.SetActive(false);
            }

            VODActivity vodActivity = ((VODActivity) getLocalActivityManager().getActivity("vod"));

            if(vodActivity != null) {

                vodActivity.SetActive(false);
            }
            
            FavoriteProgramsActivity fav_programs = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity("fav_programs"));            
            
            if(fav_programs != null) {
                
                fav_programs.SetActive(false);
            }
        }    
    	
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Android calls this every time the menu is shown, so the menu is cleared first; without
        // it each opening would append another copy of every item.
        menu.clear();

        menu.add(0, Globals.ID_PREF, 0, (this.getResources().getString(R.string.settings))).setIcon(android.R.drawable.ic_menu_preferences);

        TabHost tabHost = getTabHost();
        
        String strCurrentTab = tabHost.getCurrentTabTag();

        // The about tab gets only the settings and exit items.
        if (strCurrentTab != "about") {

            boolean bShowRefreshOption = true;

            if (strCurrentTab == "channels") {

                ChannelsActivity channelsActivity = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

                // Refresh is left out while the channels list is in search mode.
                if (channelsActivity != null)
                    bShowRefreshOption = !channelsActivity.InSearchMode();
            }

            if (bShowRefreshOption)
                menu.add(0, Globals.ID_REFRESH, 0, (this.getResources().getString(R.string.refresh))).setIcon(R.drawable.refresh);

            //sorting in complete programs list
            if (strCurrentTab == "fav_programs") {

                SubMenu sub= menu.addSubMenu(this.getResources().getString(R.string.sort));

                sub.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
                
                // Post-increment gives the five items ids 300 through 304 in this order. The
                // offset later becomes the index passed to Globals.GetOrderTypeByIndex and saved
                // as fav_programs_sort, so moving a line changes which order its label selects.
                int nIndex = 0;
                
                sub.add(0, ID_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.NO_ORDER));
                sub.add(0, ID_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_BEGIN_ASC));
                sub.add(0, ID_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_BEGIN_DESC));
                sub.add(0, ID_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_CHANNEL_NAME_ASC));
                sub.add(0, ID_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_CHANNEL_NAME_DESC));
            }

            if (strCurrentTab == "channels") {
                
                ChannelsActivity channelsActivity = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));

                if (channelsActivity != null) {
                    
                    SubMenu sub= menu.addSubMenu(this.getResources().getString(R.string.sort));

                    sub.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
                    
                    // Ids 400 through 402; the offset is the index handed to
                    // Globals.SetChannelsSortType and ChannelsActivity.SetSort.
                    int nIndex = 0;
                    sub.add(0, ID_CHANNELS_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.NO_ORDER));
                    sub.add(0, ID_CHANNELS_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_CHANNEL_NAME_ASC));
                    sub.add(0, ID_CHANNELS_SORT_BEGIN + nIndex++, 0, this.getResources().getString(R.string.ORDER_BY_CHANNEL_NAME_DESC));                                        

                    // The show and hide entry is offered only when the channels activity exists,
                    // since choosing it calls ShowHideChannelsDlg on that activity.
                    menu.add(0, Globals.ID_SHOW_HIDE_PROGRAMS, 0, this.getResources().getString(R.string.show_hide_programs)).setIcon(android.R.drawable.ic_menu_view);
                }                            
                
            }

        }

        // Exit is added on every tab, as the last item.
        menu.add(0, Globals.ID_EXIT, 0, this.getResources().getString(R.string.exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reapplies the active flags for the current tab, then reloads the channel list when that tab
     * is the channels tab, returning true only in that case. Called after a successful login.
     */
    private boolean RefreshChannels() {

        String strTabName = getTabHost().getCurrentTabTag();
        
        ChangeTab(strTabName);
        
        boolean bRetValue = false;

        if (strTabName.equals("channels")) {

            ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity(strTabName));

            children.UpdateChannels();
            bRetValue = true;
        }        
        
        return bRetValue;

    }

    /**
     * Does nothing when the favorites activity has not been created yet.
     */
    public void UpdateFavoriteProgramsActivity() {
        
        FavoriteProgramsActivity fav_programs = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity("fav_programs"));

        if(fav_programs != null) {
    
            fav_programs.UpdateProgramList();
        }                
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                
        int nMenuID = item.getItemId();
                       
        // Whole id ranges are mapped to the pseudo ids SORT_FAV_PROGRAMS and SORT_CHANNELS so one
        // switch case can serve each range. The real id is read again inside the case to recover the index.
        if(item.getItemId() >= ID_SORT_BEGIN && item.getItemId() <= ID_SORT_BEGIN + 4)
            nMenuID = Globals.SORT_FAV_PROGRAMS;
        
        if(item.getItemId() >= ID_CHANNELS_SORT_BEGIN && item.getItemId() <= ID_CHANNELS_SORT_BEGIN + 4)
            nMenuID = Globals.SORT_CHANNELS;
        
        switch (nMenuID) {

        case Globals.ID_PREF:

            Intent intent = new Intent(this, Settings.class);

            // Request code 0 is the one onActivityResult checks to read the settings result.
            startActivityForResult(intent, 0);
                        
            break;

        case Globals.ID_REFRESH:

            String strTabName = getTabHost().getCurrentTabTag();

            if (strTabName.equals("channels")) {
                
                ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity(strTabName));
                // Refresh on the channels tab reloads the channel list and consumes the item; on
                // any tab other than channels or favorites it breaks out to the default handling.
                children.UpdateChannels();
                return true;
            }
            
            if (strTabName.equals("fav_programs")) {
                
                FavoriteProgramsActivity children = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity(strTabName));
                // Reloads the favorites with the order Globals.GetOrderType reports for this
                // context.
                children.UpdateProgramList(Globals.GetOrderType(this));
                return true;
            }
            break;

        case Globals.ID_EXIT:

            // The result code is set before finish so it reaches the activity that started this
            // one for a result.
            setResult(Globals.KTV_ACTIVITY_RET);

            finish();
            
            return true;

        case Globals.ID_SHOW_HIDE_PROGRAMS:

            strTabName = getTabHost().getCurrentTabTag();

            if (strTabName.equals("channels")) {

                ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity(strTabName));

                children.ShowHideChannelsDlg();

                return true;
            }
            break;
        case Globals.SORT_FAV_PROGRAMS:        

            strTabName = getTabHost().getCurrentTabTag();

            if (strTabName.equals("fav_programs")) { 
            
                // Only ids 300–304 are mapped to this case, so the index here is 0–4.
                if(item.getItemId() >= ID_SORT_BEGIN && item.getItemId() <= ID_SORT_BEGIN + 6) {
            
                    // Example: the third sort item has id 302, giving index 2. That index is saved
                    // under fav_programs_sort with a synchronous commit, and its order type is
                    // used to reload the list.
                    int nIndex = item.getItemId() - ID_SORT_BEGIN;
                    
                    Database.OrderType nOrderType = Globals.GetOrderTypeByIndex(nIndex);
                
                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
                    ed.putInt("fav_programs_sort", nIndex);
                    ed.commit();

                    FavoriteProgramsActivity children = ((FavoriteProgramsActivity) getLocalActivityManager().getActivity(strTabName));

                    children.UpdateProgramList(nOrderType);
                }
                
                // The item counts as handled even when its id fails the range check.
                return true;
            }
            break;
            
        case Globals.SORT_CHANNELS:        

            strTabName = getTabHost().getCurrentTabTag();

            if (strTabName.equals("channels")) { 
            
                if(item.getItemId() >= ID_CHANNELS_SORT_BEGIN && item.getItemId() <= ID_CHANNELS_SORT_BEGIN + 4) {
            
                    int nIndex = item.getItemId() - ID_CHANNELS_SORT_BEGIN;
                    
                    // Example: id 401 gives index 1, which is saved through Globals and set on the
                    // channels activity before UpdateSort reorders the list.
                    Globals.SetChannelsSortType(nIndex, this.getBaseContext());              
                                        
                    ChannelsActivity children = ((ChannelsActivity) getLocalActivityManager().getActivity("channels"));
                    children.SetSort(nIndex);
                    children.UpdateSort();
                    
                }
                
                return true;
            }
            break;            
        }

        // Ids not handled above, and cases that break out, fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnReceiveResult(ResultDataObject obj) {

        // Only LOGIN replies are acted on; other message types are ignored.
        switch(obj.GetLastMessage()) {

        case LOGIN:

          // A login counts as successful only when the API reports authentication and the reply
          // carries no error; otherwise a long toast reports the failure.
          if (m_api.IsAuthenticated() && !obj.HaveLastError()) {

              RefreshChannels();              

          } else 
              
              Toast.makeText(this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {

        // Request code 0 is the Settings activity started from menu id ID_PREF. A missing Bundle
        // or extra leaves the value at -1, and only SETTINGS_RET_UPDATE_LOGIN triggers a new login. Results other than
        // RESULT_OK fall through to the default branch.
        case 0:

            if(resultCode == RESULT_OK) {

                int nRetValue = -1;

                if(data != null) {

                    Bundle b = data.getExtras();

                    if(b != null) {

                        nRetValue = b.getInt("retValue");
                    }
                }

                if(nRetValue == Globals.SETTINGS_RET_UPDATE_LOGIN) {

                    // New login or password: log in again; the LOGIN reply refreshes the channels.
                    m_api.SetContext(this);
                    // Registering this activity as the receiver before calling authenticate makes
                    // the LOGIN reply arrive at OnReceiveResult here.
                    m_api.SetMessageReciever(this);
                    m_api.authenticate();
                }

                break;
            } 

        default:

            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The API singleton, assigned in onCreate and used by the login reply and settings handlers.
     */
    private SovokTvAPI  m_api;
}

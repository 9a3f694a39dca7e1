/*
 * Full-screen activity that plays the URL from the launching intent's "url" extra in a Vitamio
 * VideoView with a MediaController. Once the stream is prepared, the listener stores its audio
 * track map and rebuilds the options menu. onCreateOptionsMenu offers one item per track, each
 * carrying the track id in an intent, and onOptionsItemSelected reads that id back and switches
 * tracks. The URL is saved in the instance state, and every resume asks the application object to
 * update the orientation.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;

public class VideoPlayer extends Activity {
	  /**
	   * Base menu id for track items: the n-th listed track gets ID_AUDIO_TRACKS + n, so three
	   * tracks get 555, 556 and 557.
	   */
	  static final int ID_AUDIO_TRACKS = 555;
   
	  static final int ID_VIDEO_SIZE   = 777;
	   
	  private static final String TAG = "KartinaDroid Video Player";

	  /**
	   * Track label to track id; stays null until onPrepared runs, so an earlier menu has no track
	   * submenu.
	   */
	  private HashMap<String, Integer> m_tracks = null;
	  private VideoView mVideoView;
	  /**
	   * Stays empty when the intent carries no extras.
	   */
	  private String m_strURL = "";
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      // Configure the window that will host our video.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      // requestWindowFeature must run before content is set, which is why the window is set up
	      // before setContentView.
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      super.onCreate(savedInstanceState);
	
	      Globals.IsVitamioInstalled(this);
	
	      setContentView(R.layout.videoview_ex);
	
	      // Retrieve the URL to be streamed.
	      Bundle extras = getIntent().getExtras();
	      if (extras != null) {
	          m_strURL = extras.getString("url");
	      }
	
	      mVideoView = (VideoView) findViewById(R.id.surface);
	      mVideoView.setVideoPath(m_strURL);
	
	      MediaController controller = new MediaController(this);
	      mVideoView.setMediaController(controller);
	      mVideoView.requestFocus();
	
	      mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	          @Override
	          public void onPrepared(MediaPlayer mediaPlayer) {
	              mediaPlayer.setBufferSize(0);

	              mediaPlayer.setVideoQuality(Globals.GetVideoPlayerQuality(getApplicationContext()));
	
	              // Remember the available audio tracks for the options menu
	              String strEncoding = mediaPlayer.getMetaEncoding();
	              // Tracks are known only after preparation, so the menu is built again with them.
	              m_tracks = mediaPlayer.getAudioTrackMap(strEncoding);
	              invalidateOptionsMenu();
	          }
	      });

	      // setting listener for subtitle update
	      mVideoView.setOnSubtitleUpdateListener(new MediaPlayer.OnSubtitleUpdateListener() {
	          @Override
	          public void onSubtitleUpdate(byte[] textBytes, int type, int encoding) {
	          }

	          @Override
	          public void onSubtitleUpdate(String text) {
	          }
	      });

	      mVideoView.setOnTouchListener(new View.OnTouchListener() {
	          @Override
	          public boolean onTouch(View v, MotionEvent event) {
	               return false;
	          }
	      });
	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      if (mVideoView != null) {
	          // Reapplies layout mode mLayout with 0 as the second argument after a change such as
	          // rotation.
	          mVideoView.setVideoLayout(mLayout, 0);
	      }
	      super.onConfigurationChanged(newConfig);
	  }
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	
	      // Select audio track
	      if ( m_tracks != null && m_tracks.size() > 1 ) {
	          // A submenu appears only when there are two or more tracks to choose from.
	          SubMenu subMenu = menu.addSubMenu(getResources().getString(
	                  R.string.audio_track));
	          subMenu.setIcon(android.R.drawable.ic_menu_share);
	          	
	          int nIndex = 0;
	          // HashMap iteration order decides which key gets id 555, so items may not follow
	          // track order.
	          for (String key : m_tracks.keySet()) {
	              int nTrackID = m_tracks.get(key);
	              MenuItem newMenu = subMenu.add(0, nIndex + ID_AUDIO_TRACKS, 0, key);
	              // The track id rides in the item's intent so the selection handler can recover
	              // it without the map.
	              Intent intent = new Intent();
	              intent.putExtra("id", nTrackID);
	              newMenu.setIntent(intent);
	              nIndex ++;
	          }
	      }
	
	      return super.onCreateOptionsMenu(menu);
	  }
	
	  // Vitamio video layout mode used when the configuration changes
	  private int mLayout = 2;
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      // Ids 555 to 575 count as track items; with three tracks only 555 to 557 occur.
	      if ( item.getItemId() >= ID_AUDIO_TRACKS && item.getItemId() <= ID_AUDIO_TRACKS + 20 ) {
	          Intent newIntent = item.getIntent();
	          if (newIntent != null && newIntent.getExtras() != null ) {
	              int nTrackID = newIntent.getExtras().getInt("id");
	              mVideoView.setAudioTrack(nTrackID);
	          }
	      }
	
	      // Track items also fall through to the default handling.
	      return super.onOptionsItemSelected(item);
	  }
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		  // Saved under the same "url" key the launching intent uses.
		  outState.putString("url", m_strURL);
		  super.onSaveInstanceState(outState);
	 }
	 
	 @Override
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState( savedInstanceState );	
		 // This runs after onCreate, so the path handed to the VideoView there came from the
		 // intent extras.
		 m_strURL = savedInstanceState.getString( "url" );
	 }
	 
	 @Override
	 public void  onResume() {
		 super.onResume();
		 SovokTvApplication app = (SovokTvApplication)getApplication( );
		 if ( app != null ) {
			 // Runs on every resume, including the first, so the orientation update is repeated
			 // each time the player returns to the foreground.
			 app.updateOrientationConfiguration( this );
		 }
	 }
}

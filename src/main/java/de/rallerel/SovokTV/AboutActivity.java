/*
 * Shows an about screen with the app name and version, followed by the user id, package name and
 * expiry date read from the shared SovokTvAPI instance. Each value is shown after its label from
 * the string resources.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	@Override protected void onCreate( Bundle savedInstanceState )
	{
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android only accepts window features before any content is added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.about_layout );
				
		SovokTvAPI api = SovokTvAPI.getInstance();
		TextView prgName = (TextView)findViewById( R.id.prgName );
		if( prgName != null)
		{
			String strVersion = "";

			// If the package lookup fails, strVersion stays empty and the title reads as the app
			// name followed by a bare "v".
			try
			{
				strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch( PackageManager.NameNotFoundException e ) {}
			
			prgName.setText( String.format( "%s v%s", getResources().getString( R.string.app_name ), strVersion ) );
		}
		
		
		TextView wndUserID = (TextView)findViewById( R.id.wndUserID );
		wndUserID.setText( String.format( "%s %s", getResources().getString( R.string.user_id ), api.GetUserID() ) );
		
		TextView wndPacketName = (TextView)findViewById( R.id.wndPacketName );
		wndPacketName.setText( String.format( "%s %s", getResources().getString( R.string.packet_name ), api.GetPacketName() ) );
		
		TextView wndExpired = (TextView)findViewById( R.id.wndExpired );
		wndExpired.setText( String.format( "%s %s", getResources().getString( R.string.packet_valid ), api.GetPacketExpire() ) );
	}
}

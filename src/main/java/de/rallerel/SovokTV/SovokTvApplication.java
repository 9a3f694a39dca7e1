/*
 * Binds the application context into FavoritesManager and Reporter when the process starts. Also
 * offers activities a helper that applies the orientation preference: with allow_reorientation on,
 * the activity follows the sensor; otherwise it is locked to whatever orientation it currently
 * has.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

public class SovokTvApplication extends Application {

    @Override
    public void onCreate() {
        
        FavoritesManager.getInstance().SetContext(getApplicationContext());
        Reporter.bindReporter(getApplicationContext());
        super.onCreate();
        
    }

    public void updateOrientationConfiguration(Activity activity) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if(prefs.getBoolean("allow_reorientation", false)) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            
        } else {

            // A configuration that is neither landscape nor portrait leaves the requested
            // orientation unchanged.
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);            
            }

            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
            }
        }
    }

}

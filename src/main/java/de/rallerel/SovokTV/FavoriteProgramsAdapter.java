/*
 * An ArrayAdapter that draws each FavoriteProgram as a list row. Each row gets a background
 * gradient from the program's color to black, the channel icon loaded through ImageDownloader, the
 * channel name, a weekday and date line, and the time range joined with the description. Row views
 * are reused through a ViewHolder kept in the view tag. The row's EpgButton and RemoveButton are
 * handed the program so the activity's click handlers can find it. reload swaps in a new list.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class FavoriteProgramsAdapter extends ArrayAdapter<FavoriteProgram> {
	/**
	 * Caches the row's child views so findViewById runs only when a new row is inflated.
	 */
	static public class ViewHolder {
		public View							v;
		public ImageView 					myImageView;
		public TextView 					Channel;
		public TextView 					Day;
		public TextView 					Description;
		public EpgButton   			 		epgBtn;
		public RemoveButton   			 	removeBtn;
	}

	private Context m_context;
	
	
    public FavoriteProgramsAdapter(Context context, ArrayList<FavoriteProgram> items) {
    	 // The superclass starts empty; the given items are copied in with add, one at a time.
    	 super(context, R.layout.fav_program_item);
    	 
    	 m_context = context;
    	 
    	 for (int i=0; i < items.size(); i++)
    	 {
    		add(items.get(i));    	 
    	 }
    }

    public int getCount()
    {
    	return super.getCount();
    }
    
    public void Clear()
    {
    	clear();
    }
    
    /**
     * Clears and refills; by ArrayAdapter's default, each clear and add notifies observers.
     */
    public void reload(ArrayList<FavoriteProgram> items)
    {
    	clear();
    	
    	 for (int i=0; i < items.size(); i++)
    	 {
    		add(items.get(i));    	 
    	 }    	
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// Reuses a recycled view only if its tag is a ViewHolder; otherwise a new row is inflated
		// and tagged.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
		    holder = new ViewHolder();
		    
			convertView = inflater.inflate(R.layout.fav_program_item, null);

			holder.myImageView		= (ImageView) 		convertView.findViewById(R.id.iconID);
			holder.Channel 			= (TextView) 		convertView.findViewById(R.id.channel);
			holder.Day				= (TextView) 		convertView.findViewById(R.id.day);
			holder.Description	 	= (TextView) 		convertView.findViewById(R.id.description);
			holder.epgBtn		 	= (EpgButton) 		convertView.findViewById(R.id.epg_button);
			holder.removeBtn	 	= (RemoveButton) 	convertView.findViewById(R.id.fav_program_remove_button);
			convertView.setTag(holder);
		}		
		FavoriteProgram favProgram = getItem(position);
	    if (favProgram != null) {
	    	
	    	int nColor = favProgram.GetColor();	    	
	    			
			// The gradient runs from the program color through three black stops, with
			// transparency set to 70.
			GradientEx gradient = new GradientEx(new int[]{nColor, Color.BLACK, Color.BLACK, Color.BLACK}, 0).SetTransparency(70);
			convertView.setBackgroundDrawable(gradient);
	    	
	    	if (holder.myImageView != null)
	    	{
			    ImageDownloader imageDownloader = ImageDownloader.getInstance();
			    imageDownloader.download(favProgram.GetChannelIcon(), holder.myImageView);
			}
	    	
	    	if (holder.Channel != null)
	    	{
	    		holder.Channel.setText(favProgram.GetChannelName());
	    		holder.Channel.setTextColor(Color.WHITE);
	    	}
	    	
	    	if (holder.Day != null)
	    	{
	    		// The day line is written only when both begin and end are non-zero.
	    		if ((favProgram.GetBegin() != 0) && (favProgram.GetEnd() != 0))
	    		{
	    			// Begin is in seconds, so it is scaled to milliseconds.
	    			Date dateStart =  new Date(favProgram.GetBegin()*1000L);
	    			Calendar calendar  = Calendar.getInstance();
	    			
	    		    calendar.setTime(dateStart);
	    		    int day = calendar.get(Calendar.DAY_OF_WEEK);
	    		    String strDay = Globals.formatDay(day, new Locale("ru"));
	    		    // Uppercases the first letter of the weekday returned by Globals.formatDay, so
	    		    // "mon" becomes "Mon"; an empty string is left as is.
	    		    if (strDay.length() > 0)
	    		    {
	    		    	strDay = strDay.substring(0,1).toUpperCase() + strDay.substring(1);
	    		    }
			    	
	    		    SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
	    		    // The date formatter uses the same calendar as the weekday lookup, giving text
	    		    // such as "Mon, dd.MM.yyyy".
	    		    fmt.setCalendar(calendar);
	    			String strTime = String.format("%s, %s", strDay, fmt.format(dateStart));
	    			holder.Day.setText(strTime);
	    		}
	    	}
	    	
	    	if (holder.Description != null)
	    	{   
	    		String strTime = "";
	    		
	    		if ((favProgram.GetBegin() != 0) && (favProgram.GetEnd() != 0))
	    		{
		    		Date dateStart =  new Date(favProgram.GetBegin()*1000L);
		    		Date dateEnd   =  new Date(favProgram.GetEnd()*1000L);
		    			    			    		
		    		String DATE_FORMAT = "HH:mm";
		    		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		    			    		
					strTime = String.format("%s - %s", sdf.format(dateStart), sdf.format(dateEnd));
	    		}
	    		
				// With times, the text reads like "20:00 - 21:30 - News"; without them, only the
				// description is shown.
				String strFullDescription = String.format("%s - %s", strTime, favProgram.GetDescription());
				// strTime is still the literal "" only when the times were skipped, so this
				// reference comparison separates the two cases.
				if (strTime != "")
				{
					holder.Description.setText(strFullDescription);
		    	}
		    	else
		    	{
		    		holder.Description.setText(favProgram.GetDescription());
		    	} 
	    	}
	    	
	    	// Attaches the program to the row's buttons; the activity's click handlers read it
	    	// back from them.
	    	if (holder.epgBtn != null)
	    	{
	    		holder.epgBtn.SetFavProgram(favProgram);
	    	}
	    	
	    	if (holder.removeBtn != null)
	    	{
	    		holder.removeBtn.SetFavProgram(favProgram);
	    	}
	    }
	    
	    return convertView;
	}

}

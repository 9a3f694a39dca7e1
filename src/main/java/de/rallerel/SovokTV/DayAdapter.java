/*
 * An ArrayAdapter that shows each date as two lines: a weekday name in the Russian locale with its
 * first letter upper-cased, and the date in dd.MM.yyyy form. Reload replaces the items, and
 * getView fills a row inflated from the day layout, reusing convertView when the list passes one
 * in.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DayAdapter extends ArrayAdapter<Date>
{
	public DayAdapter(Context context, ArrayList<Date> days)
	{
		super(context, R.layout.day);
		m_context = context;
		Reload(days);
	}
	
	/**
	 * Clears the items and then appends the new dates in list order; the caller still calls
	 * notifyDataSetChanged.
	 */
	public void Reload(ArrayList<Date> days)
	{
		clear();
		for(int i = 0; i < days.size(); i++)
		{
			add(days.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View v = convertView;
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.day, null);			
		}
		Date currentDate = getItem(position);
		if (currentDate != null) 
		{
			TextView dayView = (TextView) v.findViewById(R.id.day);
			if(dayView != null)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentDate);
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				String strDay = Globals.formatDay(day, new Locale("ru"));
				// The length check keeps substring(0, 1) from failing when formatDay returns an
				// empty string.
				if(strDay.length() > 0)
				{
					strDay = strDay.substring(0, 1).toUpperCase() + strDay.substring(1);
				}
				dayView.setText(strDay);
			}			
			
			TextView dateView = (TextView) v.findViewById(R.id.date);
			if(dateView != null)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentDate);
				SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
				fmt.setCalendar(calendar);
				dateView.setText(fmt.format(currentDate));
			}				
		}
		return v;		
	}
	
	private Context m_context;
}

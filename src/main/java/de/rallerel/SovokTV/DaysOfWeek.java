/*
 * A dialog that lists days, newest first, from today back fourteen days, and records the one the
 * user taps. Tapping a day stores it, sets the result flag and cancels the dialog, so after the
 * dialog closes the caller reads GetResult and then GetDate. While the stored value is -1 the list
 * stays empty; the value is only compared with -1, never used in the date arithmetic.
 */
package de.rallerel.SovokTV;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

public class DaysOfWeek extends AlertDialog
{
	public DaysOfWeek(Context context, long gmt) 
	{
		super(context);
		m_listView = null;
		m_nGMT = gmt;
		m_bResult = false;
	}
	
	private long m_nGMT;
	public DaysOfWeek(Context context, int theme) 
	{
		super(context, theme);
		m_bResult = false;
		m_nGMT = -1;
		m_listView = null;
	}

	/**
	 * The view and title are set before super.onCreate, because requestWindowFeature has to run
	 * before the dialog installs its content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.rewind_days_of_week, null);						
		setView(view);
		setCancelable(true);
		setTitle(R.string.selectDay);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		m_listView = (ListView) view.findViewById(R.id.days);

		ArrayList<Date> dates = new ArrayList<Date>();
		m_listView.setAdapter(new DayAdapter(getContext(), dates));		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				DayAdapter adapter = (DayAdapter) m_listView.getAdapter();
				if(adapter != null)
				{
					m_Date = adapter.getItem(position);
				}
				m_bResult = true;
				cancel();				
			}
		});
		InitUpdate();
	}
	
	public void SetGMT(long gmt)
	{
		m_nGMT = gmt;
		InitUpdate();
	}
	
	/**
	 * Walks down in 86400-second steps from the start of today to the start of the day fourteen
	 * days earlier, both included, which gives 15 dates when every day is 86400 seconds long. For
	 * example, if today starts at 1,209,600 seconds, the list runs 1,209,600, 1,123,200 … down to
	 * 0.
	 */
	private void InitUpdate()
	{
		if(m_nGMT != -1)
		{
			Date dateNow = Globals.startOfDay(System.currentTimeMillis()/1000);
			long nTodayMillis = dateNow.getTime();
			long nArchiveStart = nTodayMillis/1000;
			
			// the archive reaches back two weeks
			Date dateMinusTwoWeeks = Globals.startOfDay(System.currentTimeMillis()/1000 - 3600*24*14);
			long nPrevDate = dateMinusTwoWeeks.getTime();
			long nArchiveEnd = nPrevDate/1000;
			
			ArrayList<Date> dates = new ArrayList<Date>();
			for(long i =  nArchiveStart; i >= nArchiveEnd; i = i - 3600*24)
			{
				Date currentDate = new Date(i*1000);
				dates.add(currentDate);
			}
			
			DayAdapter adapter = (DayAdapter) m_listView.getAdapter();
			if(adapter != null)
			{
				adapter.Reload(dates);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public Date GetDate()
	{
		return m_Date;
	}
	
	public boolean GetResult()
	{
		return m_bResult;
	}
	private Date m_Date;
	/**
	 * Only becomes true when a day is tapped, so cancelling the dialog any other way leaves it
	 * false.
	 */
	boolean m_bResult;
	private ListView m_listView;
}

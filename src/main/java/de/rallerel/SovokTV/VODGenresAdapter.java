package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This is an ArrayAdapter class container where are pushed all VOD Genres
 */
public class VODGenresAdapter extends ArrayAdapter<VODGenre>
{
	// The current context.
	private Context m_context = null;

	/**
	 * Constructor.
	 */
	public VODGenresAdapter(Context context, ArrayList<VODGenre> genres)
	{
		// The layout id given here is unused for inflation because getView and getDropDownView
		// both go through getCustomView.
		super(context, R.layout.vod_genres_spinner);

		// move the genres into the ArrayAdapter
		m_context = context;
		Reload(genres);
	}

	
	/**
	 * Getter of one category by index
	 * @param nIndex
	 * @return category by index
	 */
	public VODGenre GetGenre(int nIndex)
	{
		return getItem(nIndex);
	}
	
	/**
	 * Populate new genres into the ArrayAdapter.
	 * @param objects The genres to represent in the spinner.
	 */
	public void Reload(ArrayList<VODGenre> objects)
	{
		// Reload replaces the contents. Adding through the ArrayAdapter notifies attached views by
		// default.
		clear();
		for (int i = 0; i < objects.size(); i++)
		{
			this.add(objects.get(i));
		}
	}

	/**
	 * The closed spinner and its drop-down list share one row layout.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}
	
	/**
	 * Getter view
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
		// ... Inflate the layout for each row when needed.
		LayoutInflater inflater = ( LayoutInflater )m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		
		// A recycled row is reused instead of being inflated again.
		if (convertView == null)
			row = inflater.inflate(R.layout.vod_genres_spinner, parent, false);
		else
			row = convertView;
		
		// Set the text in the TextView.
		VODGenre genre = getItem(position);
		if (genre != null)
		{
			TextView label = (TextView)row.findViewById(R.id.genre_name);
			
			String strGenreUpper = genre.GetName();
			// The first letter is upper-cased, e.g. "comedy" becomes "Comedy". Empty names are
			// skipped because substring(0, 1) would throw.
			if (genre.GetName().length() > 0)
				strGenreUpper = genre.GetName().substring(0, 1).toUpperCase() + genre.GetName().substring(1);
			
			label.setText(strGenreUpper);
			label.setPadding(5, 7, 5, 7);
		}
		
		return row;
	}
}

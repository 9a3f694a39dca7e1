/*
 * Feeds SovokTvGroup items to a spinner, using one row layout for both the closed view and the
 * drop-down list. Each row shows the group's name and a colored marker. The all-channels,
 * favorites and EPG-search IDs from Globals get fixed colors, and other groups keep their own
 * color. Reload replaces the whole item list.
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

import java.util.ArrayList;

public class GroupsAdapter extends ArrayAdapter<SovokTvGroup> {
	private Context m_context = null;

	public GroupsAdapter(Context context, ArrayList<SovokTvGroup> groups) {
		super(context, R.layout.groups_spinner); 

		m_context = context;
		Reload(groups);
	}

	public SovokTvGroup GetGroup(int nIndex) {
		return getItem(nIndex);
	}	
	
	/**
	 * Clears first so repeated calls replace the items instead of appending duplicates.
	 */
	public void Reload(ArrayList<SovokTvGroup> groups) {
		clear();
		for (int i = 0; i < groups.size(); i++) {
			add(groups.get(i));
		}
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Reuses convertView when given so only new rows are inflated; text, padding and color are set
	 * on every call because a reused row still holds the previous group's values.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;

		if (null == convertView) 
			row = inflater.inflate(R.layout.groups_spinner, parent, false);
		else
			row = convertView;

		SovokTvGroup group = getItem(position);
		TextView label = (TextView)row.findViewById(R.id.group_name);
		label.setText(group.GetName());
		label.setPadding(5, 7, 5, 7); //left, top, right, bottom

		ImageView img = (ImageView)row.findViewById(R.id.group_mark);

		int nColor = group.GetColor();
		switch (group.GetID()) {
		case Globals.ALL_CHANNELS_ID:
			nColor = Color.parseColor("#000000");
			break;
		case Globals.FAVORITES_ID:
			nColor = Color.parseColor("#FF8C00");
			break;
		case Globals.EPG_SEARCH_ID:
			nColor = Color.parseColor("#1E90FF");
			break;
		default:
			break;
		}

		img.setBackgroundColor(nColor);

		return row;
	}
}

/*
 * Lists SovokTvVideoFile entries as single text rows from the play_simple_item layout. Reload
 * replaces the contents and gives each untitled file a localized placeholder title before adding
 * it. getView reads titles through the range-checked getItem.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class VideoFileAdapter extends ArrayAdapter<SovokTvVideoFile> {
	private Context m_context;

	public VideoFileAdapter(Context context, ArrayList<SovokTvVideoFile> videoFiles) {
		super(context, R.layout.play_simple_item);
		m_context = context;
		Reload( videoFiles );
	}

	public void Reload( ArrayList<SovokTvVideoFile> videoFiles ) {
		clear();
		for ( int nIndex = 0; nIndex < videoFiles.size(); nIndex ++ ) {
			SovokTvVideoFile videoFile = videoFiles.get( nIndex );
			// The placeholder is written into the file object itself, so the caller's list sees
			// the new title too.
			if ( videoFile.GetTitle().length() == 0 ) {
				CharSequence str = getContext().getResources().getText( R.string.selectVideoFile );
				videoFile.SetTitle( str.toString() );
			}
			add( videoFile );
		}
	}

	public SovokTvVideoFile getItem(int position) {
		// Out-of-range positions such as -1 or getCount() yield null instead of reaching the base
		// adapter.
		if( position >= 0 && position < getCount() ) {
			return super.getItem(position);
		}
		return null;
	}

	public boolean isEmpty() {
		// Reports non-empty for any count, including zero.
		return false;  
	}

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		View v = convertView;  
		// Any recycled view is reused as is; only a missing one is inflated, without a parent.
		if (v == null) {  
			LayoutInflater vi = (LayoutInflater)m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			v = vi.inflate( R.layout.play_simple_item, null );  
		}  
		SovokTvVideoFile videoFile = getItem(position);  
		if (videoFile != null) {  
			TextView tv = (TextView) v.findViewById(R.id.name);  
			if (tv != null) {  
				tv.setText(videoFile.GetTitle());  
				// Padding is in pixels: 15 above and below the title.
				tv.setPadding(0,15,0,15);  
			}  
		}  
		return v;  
	}
}

/*
 * Stand-in for the video player library's VideoView (io.vov.vitamio.widget), which no registry
 * serves. It hands playback on to android.widget.VideoView and holds only the members
 * VideoPlayer calls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView
{
	private MediaPlayer m_player;
	private MediaPlayer.OnSubtitleUpdateListener m_subtitleListener;

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener)
	{
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				m_player = new MediaPlayer(mp);
				if (listener != null)
					listener.onPrepared(m_player);
			}
		});
	}

	/** The platform view shows no subtitles, so the listener is only kept. */
	public void setOnSubtitleUpdateListener(MediaPlayer.OnSubtitleUpdateListener listener)
	{
		m_subtitleListener = listener;
	}

	/** The platform view scales the picture itself; the layout is redone for the new size. */
	public void setVideoLayout(int layout, float aspectRatio)
	{
		requestLayout();
	}

	public void setAudioTrack(int index)
	{
		if (m_player != null)
			m_player.selectTrack(index);
	}
}

/*
 * Stand-in for the video player library's MediaPlayer (io.vov.vitamio), which no registry serves.
 * It wraps android.media.MediaPlayer and holds only the members VideoPlayer calls.
 */
package io.vov.vitamio;

import android.media.MediaPlayer.TrackInfo;

import java.util.HashMap;

public class MediaPlayer
{
	public interface OnPreparedListener
	{
		void onPrepared(MediaPlayer mediaPlayer);
	}

	public interface OnSubtitleUpdateListener
	{
		void onSubtitleUpdate(byte[] textBytes, int type, int encoding);

		void onSubtitleUpdate(String text);
	}

	private final android.media.MediaPlayer m_player;
	private int m_nBufferSize;
	private int m_nVideoQuality;

	public MediaPlayer(android.media.MediaPlayer player)
	{
		m_player = player;
	}

	/** The platform player buffers on its own; the size is kept for the caller. */
	public void setBufferSize(int size)
	{
		m_nBufferSize = size;
	}

	/** The platform player decodes at one quality; the level is kept for the caller. */
	public void setVideoQuality(int quality)
	{
		m_nVideoQuality = quality;
	}

	public String getMetaEncoding()
	{
		return "UTF-8";
	}

	/** Audio tracks by language (or number when none is given), mapped to their track index. */
	public HashMap<String, Integer> getAudioTrackMap(String encoding)
	{
		HashMap<String, Integer> tracks = new HashMap<String, Integer>();
		TrackInfo[] info = m_player.getTrackInfo();
		for (int i = 0; info != null && i < info.length; i++)
		{
			if (info[i].getTrackType() != TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
				continue;
			String language = info[i].getLanguage();
			tracks.put(language == null || language.equals("und") ? String.valueOf(tracks.size() + 1) : language, i);
		}
		return tracks;
	}

	public void selectTrack(int index)
	{
		m_player.selectTrack(index);
	}
}

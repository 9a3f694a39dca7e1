/*
 * Counts down once and, when the time runs out, calls UpdateChannels on the given
 * ChannelsActivity; intermediate ticks do nothing.
 */
package de.rallerel.SovokTV;

import android.os.CountDownTimer;

public class MyTimer extends CountDownTimer
{
	private ChannelsActivity m_context;

	public MyTimer (long millisInFuture, long countDownInterval, ChannelsActivity context)
	{
		super(millisInFuture, countDownInterval);
		m_context = context;
	}

	@Override
	public void onFinish()
	{
		m_context.UpdateChannels();
	}

	@Override
	public void onTick(long millisUntilFinished) { }
}

package de.rallerel.SovokTV;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler bound by Reporter: logs the crash with the app's package, then hands
 * it on to the handler that was there before.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final Context m_context;
	private final Thread.UncaughtExceptionHandler m_previous;

	private MyExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous)
	{
		m_context = context;
		m_previous = previous;
	}

	public static MyExceptionHandler inContext(Context context)
	{
		return new MyExceptionHandler(context, Thread.getDefaultUncaughtExceptionHandler());
	}

	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e(m_context.getPackageName(), "Uncaught exception in " + thread.getName(), ex);
		if (m_previous != null)
			m_previous.uncaughtException(thread, ex);
	}
}

package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import sovokstub.StubApiServer;

/** Starts the stand-in API server once, points the app at it and drives the app's screens. */
final class TestApp
{
	static StubApiServer server;

	static void startServer() throws IOException
	{
		if (server == null && System.getProperty("sovok.host") == null)
		{
			server = new StubApiServer(0);
			System.setProperty("sovok.host", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** Runs the main looper (and its frames) until the condition holds; the API's requests run on other threads. */
	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		fail("timed out waiting for " + what);
	}

	static LoginActivity clickLogin(String login, String password) throws IOException
	{
		startServer();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.editText1)).setText(login);
		((TextView) activity.findViewById(R.id.editText2)).setText(password);
		activity.findViewById(R.id.ok).performClick();
		return activity;
	}

	/** Logs in through the login screen (password = login) and opens the screen that it starts, once its channels are in. */
	static SovokTvActivity logIn(String login) throws IOException
	{
		return openMain(clickLogin(login, login));
	}

	static SovokTvActivity openMain(LoginActivity activity)
	{
		Intent started = waitForStart(activity, SovokTvActivity.class);
		SovokTvActivity main = Robolectric.buildActivity(SovokTvActivity.class, started).setup().get();
		tab(main, "channels");
		waitFor("channel list", () -> channelList(main).getCount() > 0);
		return main;
	}

	static ChannelsActivity channels(SovokTvActivity main)
	{
		return (ChannelsActivity) main.getLocalActivityManager().getActivity("channels");
	}

	/** Shows a tab and returns its activity, with its parent known to Robolectric's shadow too. */
	static Activity tab(SovokTvActivity main, String tag)
	{
		main.getTabHost().setCurrentTabByTag(tag);
		Activity activity = main.getLocalActivityManager().getActivity(tag);
		if (activity != null)
			shadowOf(activity).setParent(main);
		return activity;
	}

	static ListView channelList(SovokTvActivity main)
	{
		return (ListView) channels(main).findViewById(R.id.channels_list);
	}

	/** Position of the channel row with this name in the channel list. */
	static int row(SovokTvActivity main, String name)
	{
		ListAdapter adapter = channelList(main).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.isEnabled(i) && name.equals(((SovokTvChannel) adapter.getItem(i)).GetName()))
				return i;
		throw new AssertionError(name + " is not in the channel list");
	}

	/** Clicks a button of a channel's row, as the list shows it. */
	static void clickInRow(SovokTvActivity main, String name, int buttonId)
	{
		ListView list = channelList(main);
		list.getAdapter().getView(row(main, name), null, list).findViewById(buttonId).performClick();
	}

	/** Long-presses a channel's row and clicks the quick action with this title. */
	static void quickAction(SovokTvActivity main, String name, int titleId)
	{
		ListView list = channelList(main);
		int row = row(main, name);
		assertTrue("long press consumed", list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		String title = main.getString(titleId);
		for (int i = 0; i < items.getChildCount(); i++)
			if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
			{
				items.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError(title + " is not among the quick actions");
	}

	static void selectGroup(SovokTvActivity main, String name)
	{
		Spinner groups = (Spinner) channels(main).findViewById(R.id.groups_spinner);
		for (int i = 0; i < groups.getCount(); i++)
			if (name.equals(((SovokTvGroup) groups.getItemAtPosition(i)).GetName()))
				groups.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setPreference(String key, Object value)
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean)
			edit.putBoolean(key, (Boolean) value);
		else
			edit.putString(key, String.valueOf(value));
		edit.commit();
	}

	/** The next activity started, of the expected class (null for one started by action). */
	static Intent waitForStart(Activity from, Class<?> expected)
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		waitFor("start of " + expected, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				|| (started[0] = app.getNextStartedActivity()) != null);
		if (expected != null)
			assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}
}

/*
 * Robolectric tests of the settings screen and the about tab. Settings are opened through menu
 * item 1 and count as loaded once the timeshift list has seven entries. Values shown come from the
 * server, a changed value is sent back and read again, and a changed password makes the main
 * screen log in anew. The about tab must show the packet name and the API's expiry text.
 */
package de.rallerel.SovokTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static Settings openSettings(SovokTvActivity main)
	{
		shadowOf((Activity) main).clickMenuItem(1);
		Settings settings = Robolectric.buildActivity(Settings.class, TestApp.waitForStart(main, Settings.class)).setup().get();
		ListPreference timeshift = (ListPreference) settings.findPreference("timeshift");
		// Seven timeshift entries show that the server's settings have arrived.
		TestApp.waitFor("settings from the server", () -> timeshift.getEntries().length == 7);
		return settings;
	}

	@Test
	public void accountSettingsAreReadAndChanged() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		Settings settings = openSettings(main);
		ListPreference bitrate = (ListPreference) settings.findPreference("bitrate");
		// Bitrate, its three choices and the stream server all come from the account on the
		// server.
		assertEquals("1500", bitrate.getValue());
		assertEquals(3, bitrate.getEntries().length);
		assertEquals("127.0.0.1", ((ListPreference) settings.findPreference("stream_server")).getValue());

		// The change listener accepts 2500; setValue then makes the summary show it.
		assertTrue(bitrate.getOnPreferenceChangeListener().onPreferenceChange(bitrate, "2500"));
		bitrate.setValue("2500");
		assertEquals("2500", bitrate.getSummary().toString());
		settings.finish();
		// The local preference is overwritten with 900, yet reopening shows 2500, so the screen
		// takes the value from the server.
		TestApp.setPreference("bitrate", "900");

		ListPreference reread = (ListPreference) openSettings(main).findPreference("bitrate");
		assertEquals("2500", reread.getValue());
	}

	@Test
	public void changedPasswordLogsInAgain() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		Settings settings = openSettings(main);
		EditTextPreference password = (EditTextPreference) settings.findPreference("password");
		password.getOnPreferenceChangeListener().onPreferenceChange(password, "wrong");
		settings.finish();
		// The Settings result is handed to the main screen by hand; the main screen then logs in
		// again with the wrong password and shows login_failed.
		shadowOf((Activity) main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		TestApp.waitFor("refused login", () -> ShadowToast.showedToast(main.getString(R.string.login_failed)));
	}

	@Test
	public void aboutShowsPacketAndExpiry() throws Exception
	{
		SovokTvActivity main = TestApp.logIn("demo");
		Activity about = TestApp.tab(main, "about");
		assertTrue(((TextView) about.findViewById(R.id.wndPacketName)).getText().toString().endsWith("Full packet"));
		String expiry = ((TextView) about.findViewById(R.id.wndExpired)).getText().toString();
		// The expiry must differ from the text for Unix time 0, so the about tab shows a real
		// date.
		assertNotEquals(Globals.UnixTimeToString(0), SovokTvAPI.getInstance().GetPacketExpire());
		assertTrue(expiry.endsWith(SovokTvAPI.getInstance().GetPacketExpire()));
	}
}
